package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.RealityCheckService;
import com.valtero.texasholdem.service.SnapShotService;
import com.valtero.texasholdem.ui.LoginActivity;
import com.valtero.texasholdem.ui.MainFragmentActivity;
import com.valtero.texasholdem.ui.NotificationActivity;
import com.valtero.texasholdem.ui.PinLoginActivity;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.ui.custom.PlayHand;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class EngineFragment extends Fragment {
	
	private static final int NOTIFY_ID = 16343;
	private Activity mActivity;
	private View mFragmentView;
	
	private List<PlayHand> playingHands; 

	private View mCloseChipsButton;
	private TextView mTextViewChipsStake;
	private View mChipsStakeContainer;
	private BigDecimal chipsStake;
	private Button mButonChipRed, mButonChipYellow, mButonChipGreen, mButonChipBlue;

    private RelativeLayout mRelativeLayoutChips;
	
	/*
	 * id of hand user have clicked
	 */
	private int selectedHand;
	
	/*
	 * Dialog for back / lay mobile number picker
	 */
	private Dialog layDialog;
	
	//when true, taps on the chip buttons are ignored
	private boolean bettingLocked;
		
	//last odds select for lay /back bid
	private BigDecimal lastOdds;

	/*
	 * Currency attributes of user 
	 */
	private Currency accountCurrency;
	
	
	private CustomProgressDialog progressDialog;
	private boolean isServiceStarted = false;

private void layButtonPressed(int handLayButtonsNumber) {
    if (((AppState) mActivity.getApplication()).getUsername() != null) {
        selectedHand = handLayButtonsNumber;
        // The odds start at zero and stay there unless the snapshot gives a best lay price for
        // this hand in the first market.
        NumberPicker oddsAmount = (NumberPicker) layDialog.findViewById(R.id.bet_dialog_odds_amount);
        oddsAmount.setCurrent(BigDecimal.ZERO);
        ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
        // preset the odds with the best available lay price of the selected hand
        if (channelSnapshot != null && channelSnapshot.getGame().getMarkets().get(0) != null
                && ((Market) channelSnapshot.getGame().getMarkets().get(0)).getSelections().get(selectedHand) != null
                && ((Selection) ((Market) channelSnapshot.getGame().getMarkets().get(0)).getSelections()
                        .get(selectedHand)).getBestAvailableToLayPrices() != null) {
            oddsAmount.setCurrent(((Price) ((Selection) ((Market) channelSnapshot.getGame().getMarkets().get(0))
                    .getSelections().get(selectedHand)).getBestAvailableToLayPrices().get(0)).getPrice());
        }
        // This keeps the odds the dialog opened with, preset or zero.
        lastOdds = oddsAmount.getCurrent();
        NumberPicker stakeAmount = (NumberPicker) layDialog.findViewById(R.id.bet_dialog_stake_amount);
        // The stake defaults to the user's saved stake size, with the currency's minimum stake
        // passed in.
        stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
        layDialog.show();
        updateDialog(layDialog, handLayButtonsNumber, false);
        updateHandStats(layDialog, BidType.LAY);
    } else if (AppState.sAppState.getUserPrefs().getPinLogin()) {
        Intent myIntent = new Intent(mActivity, PinLoginActivity.class);
        startActivity(myIntent);
    } else {
        Intent myIntent = new Intent(mActivity, LoginActivity.class);
        startActivity(myIntent);
    }
}

@Override
public void onResume() {
    super.onResume();
    // A new dialog is only made when none is showing. isAdded() is checked because getString needs
    // the fragment to be attached.
    if (progressDialog == null || !progressDialog.isShowing()) {
        if(isAdded()) {
            progressDialog = new CustomProgressDialog(mActivity, mActivity);
            progressDialog.setMessage(getString(R.string.loading_game));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    setTitleBar(mActivity, AppState.sAppState, ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId,
            mFragmentView);
    if(AppState.sAppState.getUsername() != null) {
        View.OnClickListener clickListenerChips = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bettingLocked) {
                    if(mChipsStakeContainer.getVisibility() == View.VISIBLE) {
                        // Chip labels must parse as whole numbers, or Long.valueOf throws
                        // NumberFormatException. Taps add up while the stake box is open: tapping
                        // 5 and then 10 gives a stake of 15.
                        chipsStake = chipsStake.add(BigDecimal.valueOf(Long.valueOf(((Button) v).getText().toString())));
                        mTextViewChipsStake.setText(accountCurrency.getSymbol() + chipsStake);
                    } else {
                        // The first tap opens the stake box and starts the stake at that chip's
                        // value instead of adding to it.
                        mChipsStakeContainer.setVisibility(View.VISIBLE);
                        mTextViewChipsStake.setText(accountCurrency.getSymbol() + ((Button) v).getText());
                        chipsStake = BigDecimal.valueOf(Long.valueOf(((Button) v).getText().toString()));
                    }
                    // The close listener is set again on every tap. Closing hides the box and sets
                    // the stake back to zero, so the next tap starts a new total.
                    mCloseChipsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChipsStakeContainer.setVisibility(View.GONE);
                            chipsStake = BigDecimal.ZERO;
                        }
                    });
                }
            }
        };
        mButonChipRed.setOnClickListener(clickListenerChips);
        mButonChipYellow.setOnClickListener(clickListenerChips);
        mButonChipGreen.setOnClickListener(clickListenerChips);
        mButonChipBlue.setOnClickListener(clickListenerChips);
    } else {
        // Logged-out users never build a stake. A chip tap sends them to PIN login if it is
        // enabled, and to password login if not.
        View.OnClickListener clickListenerChips = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppState.sAppState.getUserPrefs().getPinLogin()) {
                    startActivity(new Intent(mActivity, PinLoginActivity.class));
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
            }
        };
        mButonChipRed.setOnClickListener(clickListenerChips);
        mButonChipYellow.setOnClickListener(clickListenerChips);
        mButonChipGreen.setOnClickListener(clickListenerChips);
        mButonChipBlue.setOnClickListener(clickListenerChips);
    }
    // The popup shows right away if the reality timer ran out while the fragment was paused.
    if(AppState.sAppState.isRealitySessionStarted() && isTimerExpired()) {
        showRealityCheckPopup(AppState.sAppState.getRealityCheckTimer());
    }
    // AppState's flag stops a second RealityCheckService from starting on a later resume. The
    // service is only started when the session has begun and the timer is not disabled.
    if(!AppState.sAppState.isRealityCheckServiceStarted() && AppState.sAppState.isRealitySessionStarted() && !isTimerDisabled()) {
        mActivity.startService(new Intent(mActivity, RealityCheckService.class));
        AppState.sAppState.setRealityCheckServiceStarted(true);
    }
    // The flag keeps SnapShotService from being started twice. onPause stops the service and
    // clears the flag, so snapshots only run while this fragment is resumed.
    if(!isServiceStarted) {
        mActivity.startService(new Intent(mActivity, SnapShotService.class));
        isServiceStarted = true;
    }
    // Every resume hides the stake box and clears the stake, so a total from before the pause is
    // never shown again.
    mChipsStakeContainer.setVisibility(View.GONE);
    chipsStake = BigDecimal.ZERO;
    if (AppState.sAppState.getUserPrefs().getChipsEnabled()) {
        mRelativeLayoutChips.setVisibility(View.VISIBLE);
        initializeChips();
    } else {
        mRelativeLayoutChips.setVisibility(View.GONE);
    }
    // Once the session time runs out, credentials are cleared and the app is reloaded through
    // MainFragmentActivity. Otherwise the start time is reset, so the limit counts from this
    // resume.
    if(AppState.sAppState.isSessionTimeExceeded()) {
        Utils.clearUserCredentials(mActivity);
        Intent reloadEngine = new Intent(mActivity, MainFragmentActivity.class);
        reloadEngine.putExtra(AppState.RELOAD_APP, true);
        startActivity(reloadEngine);
        mActivity.finish();
    } else {
        AppState.sAppState.resetStartTime();
    }
    // The Flurry event is sent only outside dev mode and only once an account id is known.
    if (!AppState.DEV_MODE
            && AppState.sAppState.getAccountId() != null) {
        Map<String, String> flurryMap = Maps.newHashMap();
        flurryMap.put("accountId", AppState.sAppState.getAccountId());
        FlurryAgent.onEvent("App opened", flurryMap);
    }

    checkPAndL();
    showOnGoingNotification();
}

private void checkPAndL() {
    for (PlayHand playingHand : playingHands) {
        // The P&L container uses INVISIBLE so it keeps its space in the layout. The liquidity
        // amounts use GONE and collapse.
        playingHand.getPAndLContainer().setVisibility(AppState.sAppState.getUserPrefs().getShowPL() ? View.VISIBLE : View.INVISIBLE);
        playingHand.getBackAmount().setVisibility(AppState.sAppState.getUserPrefs().getShowLiquidity() ? View.VISIBLE : View.GONE);
        playingHand.getLayAmount().setVisibility(AppState.sAppState.getUserPrefs().getShowLiquidity() ? View.VISIBLE : View.GONE);
    }
}

      /**
       * Returns true if any hand's win overlay is visible. An empty hand list gives false.
       */
      private boolean aWinnerExists() {
          boolean winnerExists = false;
          for (PlayHand playHand : playingHands) {
              if (playHand.getWinOverlay().getVisibility() == View.VISIBLE) {
                  winnerExists = true;
                  break;
              }
          }
          return winnerExists;
      }

private void setViewsToDefaultStates() {
    for (PlayHand playingHand : playingHands) {
        if(!AppState.sAppState.getUserPrefs().getShowLiquidity()) {
            playingHand.getBackAmount().setVisibility(View.GONE);
            playingHand.getLayAmount().setVisibility(View.GONE);
        } else {
            playingHand.getBackAmount().setVisibility(View.VISIBLE);
            playingHand.getLayAmount().setVisibility(View.VISIBLE);
        }
        if(!AppState.sAppState.getUserPrefs().getShowPL()) {
            // This hides only the P&L value, not the container that checkPAndL toggles.
            playingHand.getPAndL().setVisibility(View.INVISIBLE);
        } else {
            playingHand.getPAndL().setVisibility(View.VISIBLE);
        }
    }
}

@Override
public void onPause() {
    super.onPause();
    if (isServiceStarted) {
        mActivity.stopService(new Intent(mActivity, SnapShotService.class));
        isServiceStarted = false;
    }
    stopRealityCheckService();
    if(AppState.sAppState.isRealityCheckPopupPresent()) {
        dismissRealityDialog();
    }
    if(progressDialog != null) {
        progressDialog.dismiss();
    }

}

@Override
public void onDestroy() {
    NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels the ongoing notification so it does not outlive the fragment.
    mNotificationManager.cancel(NOTIFY_ID);
    super.onDestroy();
}

private void showOnGoingNotification() {
    NotificationManager mNotificationManager =
            (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(mActivity)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(mActivity.getResources().getString(R.string.app_name))
                    .setContentText(getString(R.string.app_running));


    Intent resultIntent = new Intent(mActivity, NotificationActivity.class);
    PendingIntent resultPendingIntent = PendingIntent.getActivity(
            mActivity,
            0,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
    );
    mBuilder.setContentIntent(resultPendingIntent);
    // A fixed id and FLAG_UPDATE_CURRENT mean each resume replaces the one notification instead of
    // adding another.
    mNotificationManager.cancel(NOTIFY_ID);
    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
}


}
