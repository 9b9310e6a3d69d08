package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fragment that draws the poker game screen from the channel snapshot held in AppState. It covers
 * the hands, community cards, prices, P/L, the betting-window bar and the bet and cashout dialogs.
 */
public class EngineFragment extends Fragment {
    private CustomProgressDialog progressDialog;
    private ImageView customProgressBar;
    private List<ExtendedImageView> communityCards;
    private List<PlayHand> playingHands;

    private View mFragmentView;
    private Activity mActivity;
    private AlertDialog errorDialog;
    private int selectedHand;
    private Dialog backDialog;
    private Dialog layDialog;
    private Dialog cashoutDialog;
    private int customProgressBarFullWidth;
    private int previousProgress;
    private LinearLayout linearLayoutCashout;
    private LinearLayout footerButtonsContainer;
    private BigDecimal chipsStake;
    private RelativeLayout handsEndOfRoundOverlay;
    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    private Calendar cashoutTime;
    private boolean bettingLocked;
    private TextView roundsLabel;
    
    /**
     * Redraws the screen from the current channel snapshot and polls matched bets for cashout. All
     * view changes run through runOnUiThread.
     */
    public void updateUI() {
        final ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
        // A null snapshot, a missing game or a detached fragment skips rendering silently. Only a
        // failure snapshot raises the error dialog.
        if (channelSnapshot == null || channelSnapshot.getGame() == null
                || channelSnapshot.isFailure() || isDetached()) {
            if (channelSnapshot != null && channelSnapshot.isFailure()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // errorDialog must already exist before a failure snapshot arrives, because
                // isShowing is called on it without a null check. While a failure dialog is
                // showing, repeated failure snapshots do not stack new dialogs.
                if (!errorDialog.isShowing()) {
                    // The dialog is built and shown on the UI thread through runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder keyBuilder = new AlertDialog.Builder(mActivity);
                            keyBuilder.setTitle(R.string.game_fail_title);
                            String errorCode = channelSnapshot.getErrorCode().getString(mActivity);
                            // A non-empty error code string means the full details are shown on
                            // their own. Otherwise they are wrapped in the generic failure text.
                            if (errorCode != null && errorCode.length() >= 1) {
                                keyBuilder.setMessage(channelSnapshot.getFullErrorDetails(mActivity));
                            } else {
                                keyBuilder.setMessage(getString(R.string.other_fail,
                                        channelSnapshot.getFullErrorDetails(mActivity)));
                            }
                            keyBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            // Handle dismissal of the dialog.
                            DialogInterface.OnClickListener clickActionRetry = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((AppState) mActivity.getApplication()).setChannelSnapshot(null);
                                    dialog.dismiss();
                                    progressDialog.show();
                                }
                            };
                            DialogInterface.OnClickListener clickActionQuit = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .cancel(16343);
                                    Utils.clearUserCredentials(mActivity);
                                    CookieSyncManager.createInstance(mActivity);
                                    CookieSyncManager.getInstance().stopSync();
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            };
                            keyBuilder.setPositiveButton(mActivity.getString(R.string.retry), clickActionRetry);
                            keyBuilder.setNegativeButton(mActivity.getString(R.string.quit), clickActionQuit);
                            errorDialog = keyBuilder.create();
                            // With cancel disabled, the user must choose either retry or quit.
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }
                    });
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Betting is locked while the first market is round-over, settling or settled, and
            // unlocked for any other status.
            if (!"SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())
                    && !"SUSPENDED_GAME_SETTLING".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())
                    && !"SETTLED".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())) {
                bettingLocked = false;
            } else {
                bettingLocked = true;
                // hide the cashout if it is visible
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (linearLayoutCashout.getVisibility() == View.VISIBLE) {
                            linearLayoutCashout.setVisibility(View.GONE);
                            mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
                        }
                        mFragmentView.findViewById(R.id.linearLayoutChipsStake).setVisibility(View.GONE);
                        // Any pending chip stake is discarded once betting locks.
                        chipsStake = BigDecimal.valueOf(0);
                    }
                });
            }

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Footer buttons are shown only for a logged-in user. INVISIBLE keeps their
                    // layout space so the screen does not reflow.
                    if (((AppState) mActivity.getApplication()).getUsername() != null) {
                        footerButtonsContainer.setVisibility(View.VISIBLE);
                    } else {
                        footerButtonsContainer.setVisibility(View.INVISIBLE);
                    }
                                        
                    Animation animation;
                    final int ANIMATION_DURATION = 1900;
                    // At 89% or more the bar slides back to offset 0 over the full duration and
                    // the next animation starts from 0. Values below 89 never reach the full-width
                    // end here.
                    if (channelSnapshot.getGame().getBettingWindowPercentageComplete() >= 89) {
                        animation = new TranslateAnimation(previousProgress, 0, 0, 0);
                        animation.setDuration(ANIMATION_DURATION);
                        previousProgress = 0;
                    } else {
                        int progress = channelSnapshot.getGame().getBettingWindowPercentageComplete()
                                * (customProgressBarFullWidth / 100);
                        progress = progress - customProgressBarFullWidth;
                        animation = new TranslateAnimation(previousProgress, progress, 0, 0);
                        // At 0% a new betting window has begun, so the shorter 500 ms duration
                        // moves the bar back quickly.
                        if (channelSnapshot.getGame().getBettingWindowPercentageComplete() == 0) {
                            animation.setDuration(500);
                        } else {
                            animation.setDuration(ANIMATION_DURATION);
                        }
                        // The next update starts its animation from this offset, so the bar keeps
                        // moving on from where the previous animation stopped.
                        previousProgress = progress;
                    }
                    // Fill before and after keep the bar at the animation's end offset between
                    // updates. Without this it would jump back to its laid-out position.
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    animation.setFillBefore(true);
                    animation.setInterpolator(new LinearInterpolator());
                    customProgressBar.startAnimation(animation);
                    customProgressBar.setDrawingCacheEnabled(true);
                    customProgressBar.buildDrawingCache();

                    TextView gameId = (TextView) mFragmentView.findViewById(R.id.game_id);
                    if (channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null && !gameId.getText()
                            .equals(channelSnapshot.getGame().getMarkets().get(0).getId())) {
                        if (!gameId.getText().toString()
                                .equals(String.valueOf(channelSnapshot.getGame().getMarkets().get(0).getId()))) {
                            gameId.setText(String.valueOf(channelSnapshot.getGame().getMarkets().get(0).getId()));
                        }
                        // Win and loss analytics are sent only outside dev mode, and only inside
                        // the game-id branch above.
                        if (!AppState.DEV_MODE) {
                            BigDecimal totalProfit = BigDecimal.ZERO;
                            for (int i = 0; i < channelSnapshot.getGame().getMarkets().get(0).getSelections().size(); i++) {

                                if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(i)
                                        .getProfitLoss() != null) {
                                    if ("WINNER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                            .getSelections().get(i).getStatus())) {
                                        totalProfit = totalProfit.add(channelSnapshot.getGame().getMarkets()
                                                .get(0).getSelections().get(i).getProfitLoss());
                                    } else if ("LOSER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                            .getSelections().get(i).getStatus())) {
                                        totalProfit = totalProfit.add(channelSnapshot.getGame().getMarkets()
                                                .get(0).getSelections().get(i).getProfitLoss());
                                    } else if ("TIED_DEAD_HEAT".equals(channelSnapshot.getGame().getMarkets()
                                            .get(0).getSelections().get(i).getStatus())) {
                                        // A dead-heat selection adds half its profit or loss, so
                                        // 10 becomes 5.0. Dividing by 2 always terminates, so the
                                        // divide cannot throw. Statuses other than WINNER, LOSER
                                        // and TIED_DEAD_HEAT add nothing.
                                        totalProfit = totalProfit.add((channelSnapshot.getGame().getMarkets().get(0)
                                                .getSelections().get(i).getProfitLoss())
                                                .divide(BigDecimal.valueOf(2.0)));
                                    }
                                }
                            }
                            totalProfit.setScale(0, RoundingMode.FLOOR);

                            Map<String, String> gameParams = Maps.newHashMap();
                            gameParams.put("amount", totalProfit.toString());
                            // A total of exactly zero sends no analytics event.
                            if (totalProfit.compareTo(BigDecimal.ZERO) > 0) {
                                FlurryAgent.onEvent("Game Won", gameParams);
                            } else if (totalProfit.compareTo(BigDecimal.ZERO) < 0) {
                                FlurryAgent.onEvent("Game Lost", gameParams);
                            }
                        }
                    }

                    roundsLabel.setText(UIUtils.setRound(channelSnapshot.getGame().getRound(), mActivity));

                    // At the end of a round, a logged-in user's account funds are refreshed
                    // through QueryService.
                    if ("SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus())) {
                        if (((AppState) mActivity.getApplication()).getUsername() != null) {
                            Intent accountIntent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);
                            accountIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
                                    AppState.sAppState.mReceiver);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
                                    GamesAccountFunds.CONTENT_TYPE);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                                    GamesAccountFunds.CONTENT_URI);
                            accountIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
                                    ((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
                            mActivity.startService(accountIntent);
                        }

                        // Odds are hidden and the overlay is toggled only for rounds 1 to 4.
                        if (channelSnapshot.getGame().getRound() > 0 && channelSnapshot.getGame().getRound() < 5) {
                            // hide odds at the end of the round

                            for (PlayHand hand : playingHands) {
                                hand.getBackOdds().setVisibility(View.INVISIBLE);
                                hand.getLayOdds().setVisibility(View.INVISIBLE);
                            }

                            if (aWinnerExists()) {
                                if (handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {
                                    handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                                    handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // The overlay fades in only from INVISIBLE; a GONE overlay is left
                                // as it is.
                                if (View.INVISIBLE == handsEndOfRoundOverlay.getVisibility()) {
                                    handsEndOfRoundOverlay.startAnimation(fadeInAnimation);
                                    handsEndOfRoundOverlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } else if ("SUSPENDED_GAME_SETTLING".equals(channelSnapshot.getGame().getMarkets().get(0)
                            .getStatus())) {
                        
                        for (PlayHand hand : playingHands) {
                            hand.getBackOdds().setVisibility(View.INVISIBLE);
                            hand.getLayOdds().setVisibility(View.INVISIBLE);
                        }
                        
                        // While settling, the overlay fades out only once a winner exists. It is
                        // never faded in here.
                        if (aWinnerExists() && handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {
                            handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                            handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                        }
                        
                        
                    } else {                
                        for (PlayHand hand : playingHands) {
                            // The P/L view is made visible when the preference is set, but this
                            // loop never hides it.
                            if (AppState.sAppState.getUserPrefs().getShowPL()) {
                                hand.getPAndL().setVisibility(View.VISIBLE);
                            }

                            hand.getBackOdds().setVisibility(View.VISIBLE);
                            hand.getLayOdds().setVisibility(View.VISIBLE);
                        }

                        // Outside round-over and settling, the end-of-round overlay is always
                        // faded out if visible.
                        if (handsEndOfRoundOverlay.getVisibility() == View.VISIBLE) {

                            handsEndOfRoundOverlay.startAnimation(fadeOutAnimation);
                            handsEndOfRoundOverlay.setVisibility(View.INVISIBLE);
                        }

                    }

                    // Selections are matched to hands by position, so there must be at least as
                    // many selections as hands. indexOf returns the first equal element, so every
                    // hand in the list must be distinct.
                    if (channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null
                            && channelSnapshot.getGame().getMarkets().get(0).getSelections() != null) {
                        String currencySymbol = channelSnapshot.getGame().getMarkets().get(0).getCurrency().getSymbol();
                        for (PlayHand hand : playingHands) {
                            int index = playingHands.indexOf(hand);
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                    .get(playingHands.indexOf(hand)) != null) {
                                handleHandFinalResult(hand, channelSnapshot.getGame().getMarkets().get(0)
                                        .getSelections().get(index).getStatus());
                            }
                            // When a price list is present, its first entry is read unchecked, so
                            // a non-null list must not be empty.
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                    .get(playingHands.indexOf(hand)) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getBestAvailableToBackPrices() != null) {
                                // Text is compared before it is set so that unchanged prices do
                                // not trigger a redundant redraw.
                                if (!hand.getBackOdds()
                                        .getText()
                                        .equals(String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToBackPrices().get(0).getPrice()))) {
                                    hand.getBackOdds().setText(
                                            String.valueOf(channelSnapshot.getGame().getMarkets().get(0)
                                                    .getSelections().get(index).getBestAvailableToBackPrices()
                                                    .get(0).getPrice()));
                                }
                                if (!hand.getBackAmount().getText().equals(
                                        currencySymbol
                                        + String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToBackPrices().get(0).getAmount()))) {
                                    hand.getBackAmount().setText(
                                            currencySymbol
                                                    + Utils.formatLiquidity(channelSnapshot.getGame()
                                                            .getMarkets().get(0).getSelections().get(index)
                                                            .getBestAvailableToBackPrices().get(0).getAmount()));
                                }
                            } else {
                                if (!hand.getBackOdds().getText().equals("")) {
                                    hand.getBackOdds().setText("");
                                }
                                if (!hand.getBackAmount().getText().equals("")) {
                                    hand.getBackAmount().setText("");
                                }
                            }
                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getBestAvailableToLayPrices() != null) {
                                if (!hand.getLayOdds()
                                        .getText()
                                        .equals(String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToLayPrices().get(0).getPrice()))) {
                                    hand.getLayOdds().setText(
                                            String.valueOf(channelSnapshot.getGame().getMarkets().get(0)
                                                    .getSelections().get(index).getBestAvailableToLayPrices()
                                                    .get(0).getPrice()));
                                }
                                if (!hand.getLayAmount().getText().equals(
                                        currencySymbol
                                        + String.valueOf(channelSnapshot
                                                .getGame().getMarkets().get(0).getSelections().get(index)
                                                .getBestAvailableToLayPrices().get(0).getAmount()))) {
                                    hand.getLayAmount().setText(
                                            currencySymbol
                                                    + Utils.formatLiquidity(channelSnapshot.getGame()
                                                            .getMarkets().get(0).getSelections().get(index)
                                                            .getBestAvailableToLayPrices().get(0).getAmount()));
                                }
                            } else {
                                if (!hand.getLayOdds().equals("")) {
                                    hand.getLayOdds().setText("");
                                }
                                if (!hand.getLayAmount().equals("")) {
                                    hand.getLayAmount().setText("");
                                }
                            }

                            if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index) != null
                                    && channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getProfitLoss() != null) {
                                if (!hand.getPAndL().equals(
                                                channelSnapshot.getGame().getMarkets().get(0)
                                                        .getSelections().get(index).getProfitLoss().toString())) {
                                    // Positive P/L gets the profit background and green text.
                                    // Negative P/L gets the loss background with normal text. Zero
                                    // gets the normal background.
                                    if (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(index)
                                            .getProfitLoss().compareTo(BigDecimal.ZERO) > 0) {
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_profit));
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_green_text));
                                    } else if (channelSnapshot.getGame().getMarkets().get(0).getSelections()
                                            .get(index).getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_normal));
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_loss));
                                    } else {
                                        hand.getPAndLContainer().setBackgroundDrawable(
                                                mActivity.getResources().getDrawable(R.drawable.hand_container_pl_normal));
                                        hand.getPAndL().setTextColor(
                                                mActivity.getResources().getColor(R.color.pl_normal));
                                    }

                                    hand.getPAndL().setText(
                                            channelSnapshot.getGame().getMarkets().get(0).getCurrency().getSymbol()
                                            + Utils.formatBigDecimal(channelSnapshot.getGame()
                                                    .getMarkets().get(0).getSelections().get(index).getProfitLoss()));
                                }
                            }
                        }
                    }

                    for (PlayHand hand : playingHands) {
                        int index = playingHands.indexOf(hand);
                        // Each hand's two cards come from the game data entry at the hand's own
                        // index, drawn tilted -5 and +5 degrees. The game data list must hold an
                        // entry for every hand, and each entry needs at least two cards.
                        getCardResource(mActivity.getResources(), -5,
                                channelSnapshot.getGame().getGameData().get(index).getCards().get(0).getValue(),
                                hand.getCardOne(), false, false);
                        getCardResource(mActivity.getResources(), 5, 
                                channelSnapshot.getGame().getGameData().get(index).getCards().get(1).getValue(),
                                hand.getCardTwo(), false, false);
                    }

                    for (int i = 0; i < communityCards.size(); i++) {
                        // Community cards fan out evenly: indices 0 to 4 give -4, -2, 0, 2 and 4
                        // degrees. They are always read from game data entry 4.
                        float degrees = (i * 2) - 4;
                        EngineFragment.this.getCardResource(mActivity.getResources(), degrees, 
                                channelSnapshot.getGame().getGameData().get(4).getCards().get(i).getValue(),
                                communityCards.get(i), true, false);
                    }

                    // Setup the listeners for the back and lay buttons
                    setOnClickBackAndLayButttonsListener(0);
                    setOnClickBackAndLayButttonsListener(1);
                    setOnClickBackAndLayButttonsListener(2);
                    setOnClickBackAndLayButttonsListener(3);

                    // An open back or lay dialog is refreshed with the latest prices for the hand
                    // it was opened for.
                    if (backDialog != null && backDialog.isShowing()) {
                        updateDialog(backDialog, selectedHand, true);
                    }

                    if (layDialog != null && layDialog.isShowing()) {
                        updateDialog(layDialog, selectedHand, false);
                    }

                    // The cashout dialog is dismissed when the round is over or the game, markets
                    // or first market are missing. The empty branch leaves it open otherwise.
                    if (channelSnapshot.getGame() != null
                            && channelSnapshot.getGame().getMarkets() != null
                            && channelSnapshot.getGame().getMarkets().get(0) != null
                            && !"SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0)
                                    .getStatus())) {
                    } else {
                        if (cashoutDialog != null && cashoutDialog.isShowing()) {
                            cashoutDialog.dismiss();
                        }
                    }

                }
            });

        }
        // This poll runs on every call, whatever the snapshot state, including a failure or
        // missing game. A request is sent only when the SECOND field of the difference is at least
        // 4. cashoutTime is reset only when a request is actually started.
        if (AppState.CASHOUT) {
            // poll the matched bets for cashout at most every few seconds
            if (cashoutTime == null
                    || Utils.getDifferenceOfCalendars(Calendar.getInstance(), cashoutTime).get(Calendar.SECOND) >= 4) {
                // Matched bets are requested only for a logged-in user; without a username the
                // timer is not reset.
                if (((AppState) mActivity.getApplication()).getUsername() != null) {
                    cashoutTime = Calendar.getInstance();
                    final Intent betsIntent = new Intent(Intent.ACTION_SYNC, null, mActivity, QueryService.class);

                    BetSnapshot bets = new BetSnapshot();
                    bets.setBetStatus("Matched");
                    betsIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                            BetSnapshot.CONTENT_URI);
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END",
                            bets.getUrlEnd(mActivity));
                    betsIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
                            ((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
                    mActivity.startService(betsIntent);
                }
            }
        }
    }        
}
