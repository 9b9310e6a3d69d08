package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.service.RealityCheckHelper;
import com.valtero.texasholdem.service.RealityCheckService;
import com.valtero.texasholdem.ui.BettingHistoryActivity;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;
import java.text.DecimalFormat;

public class EngineFragment extends Fragment {
    private AlertDialog realityDialog;

    /**
     * Shows pop-up dialog for reality check
     */
    public void showRealityCheckPopup(RealityCheckTimer checkTimer) {
        // Dialogs and views must be touched on the UI thread, so the work is posted there. The
        // disabled, expired and already-present checks run when the runnable runs, not when this
        // method is called.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTimerDisabled()) {
                    stopRealityCheckService();
                } else if (isTimerExpired()
                        && !AppState.sAppState.isRealityCheckPopupPresent()) {
                    // The popup-present flag keeps a second dialog from stacking on the first. It
                    // is set only after show() and cleared only in dismissRealityDialog. A null
                    // activity means the fragment is detached, and nothing is shown.
                    Activity finalActivity = getActivity();
                    if (finalActivity != null) {
                        AlertDialog.Builder realityDialogBuilder = new AlertDialog.Builder(
                                finalActivity);
                        LayoutInflater inflater = mActivity
                                .getLayoutInflater();
                        View dialogView = inflater.inflate(
                                R.layout.reality_check, null);
                        realityDialogBuilder.setView(dialogView);
                        realityDialog = realityDialogBuilder.create();
                        DialogInterface.OnClickListener clickActionContinue = createContinueListener();
                        DialogInterface.OnClickListener clickActionStop = createStopListener(finalActivity);

                        realityDialog.setTitle(R.string.reality_check_title);
                        realityDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        // Not cancelable, so Back cannot close the dialog. Only Continue or Stop
                        // close it, and both go through dismissRealityDialog, which clears the
                        // popup-present flag.
                        realityDialog.setCancelable(false);
                        realityDialog
                                .setButton(
                                        AlertDialog.BUTTON_POSITIVE,
                                        mActivity
                                                .getString(R.string.continue_playing),
                                        clickActionContinue);
                        realityDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                mActivity.getString(R.string.stop),
                                clickActionStop);

                        TextView realityCheckFirstRow = (TextView) dialogView
                                .findViewById(R.id.reality_check_first_row);
                        String playTimeMessageFormat = mActivity
                                .getResources()
                                .getText(R.string.reality_check_first_row)
                                .toString();
                        String playTime = String.valueOf(AppState.sAppState
                                .getRealityCheckTimer().getPlayTime());
                        realityCheckFirstRow.append(Html.fromHtml(String.format(
                                playTimeMessageFormat, playTime)));

                        TextView realityCheckSecondRow = (TextView) dialogView
                                .findViewById(R.id.reality_check_second_row);
                        double profitAndLoss = AppState.sAppState
                                .getRealityCheckTimer().getProfitAndLoss();
                        String profitAndLossMessageFormat = mActivity
                                .getResources()
                                .getText(R.string.reality_check_second_row_profit)
                                .toString();
                        // Zero counts as a loss. The amount is shown unsigned, so the wording
                        // carries the sign: -12.5 gives the loss text with symbol + "12.50".
                        if (profitAndLoss <= 0) {
                            profitAndLossMessageFormat = mActivity
                                    .getResources()
                                    .getText(
                                            R.string.reality_check_second_row_loss)
                                    .toString();
                        }
                        // Always at least one integer digit and exactly two decimals: 0.5 gives
                        // "0.50", 1234.567 gives "1234.57".
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        String profitAndLossValue = AppState.sAppState.getSelectedCurrency().getSymbol() + decimalFormat.format(Math.abs(profitAndLoss));
                        realityCheckSecondRow.append(Html
                                .fromHtml(String.format(
                                        profitAndLossMessageFormat,
                                        profitAndLossValue)));

                        // 3rd row
                        TextView realityCheckThirdRowLink = (TextView) dialogView
                                .findViewById(R.id.reality_check_third_row_link);
                        realityCheckThirdRowLink
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Launch betting history activity

                                        Intent intent = new Intent(
                                                finalActivity,
                                                BettingHistoryActivity.class);
                                        mActivity.startActivity(intent);

                                    }
                                });
                        // Showing a dialog on a finishing activity would fail. If it is skipped
                        // the flag stays false, so a later expiry can try again.
                        if (!mActivity.isFinishing()) {
						    	realityDialog.show();
						    	AppState.sAppState.setRealityCheckPopupPresent(true);
                        }


                    }
                }
            }

            /**
             * Perform action on stop button
             */
            private DialogInterface.OnClickListener createStopListener(final Activity finalActivity) {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class RealityCheckStop extends
                                AsyncTask<Void, Void, Void> {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Stop reality check
                                AppState.sAppState.setRealityCheckTimer(null);
                                realityCheckHelper.stopSession();
                                return null;
                            }

                        }

                        RealityCheckStop stop = new RealityCheckStop();
                        // Runs on a background thread, so the shutdown below goes ahead without
                        // waiting for stopSession to finish.
                        stop.execute();

                        // Shutdown the app
                        Intent intent = new Intent("ValteroKillActivities");
                        intent.setType(ValteroActivities.CONTENT_TYPE);
                        AppState.sAppState.sendBroadcast(intent);
                        Utils.clearUserCredentials(finalActivity);
                        dismissRealityDialog();
                        finalActivity.finish();
                    }
                };
            }

            /**
             * Perform action on continue button
             */
            private DialogInterface.OnClickListener createContinueListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class RealityCheckContinue extends
                                AsyncTask<Void, Void, Void> {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Continue reality check
                                AppState.sAppState.getRealityCheckTimer()
                                                        .setStatus("ACTIVE");
                                realityCheckHelper.continueSession();
                                return null;
                            }
                        }
                        RealityCheckContinue next = new RealityCheckContinue();
                        // The dialog is dismissed at once, without waiting for the background
                        // call.
                        next.execute();

                        // Dismiss pop up
                        dismissRealityDialog();
                    }
                };

            }
        });
    }

    /**
     * Dismisses reality dialog
     */
    public void dismissRealityDialog() {
        // Safe to call repeatedly. The flag is cleared only when a dialog was actually showing.
        if (realityDialog != null && realityDialog.isShowing()) {
            realityDialog.dismiss();
            AppState.sAppState.setRealityCheckPopupPresent(false);
        }
    }

    /**
     * Stops the reality check service if it was started
     */
    private void stopRealityCheckService() {
        // The started flag is reset, so repeated calls do nothing.
        if (AppState.sAppState.isRealityCheckServiceStarted()) {
            mActivity.stopService(new Intent(mActivity,
                    RealityCheckService.class));
            AppState.sAppState.setRealityCheckServiceStarted(false);
        }
    }

    /**
     * True while the right (current bets) tab is selected.
     */
    public boolean isCurrentBetShowing;
    private View mLeftButton;
    private View mRightButton;
    private LinearLayout footerButtonsContainer;
    private View mCurrentBetsMatchedButton;
    private Activity mActivity;
    private RealityCheckHelper realityCheckHelper;
    /**
     * Switches between the footer tabs on horizontal swipes
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // More than 250 px of vertical travel means this is not a horizontal swipe.
                if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
                    return false;
            	// Swipes switch tabs only while the footer buttons are visible. A swipe needs more
            	// than 120 px of travel and more than 200 px/s of horizontal speed.
            	if (footerButtonsContainer.getVisibility() == View.VISIBLE) {
	                // right to left swipe
	                if (!isCurrentBetShowing && e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
	                	// Each direction acts only from the opposite tab, so repeated swipes the
	                	// same way do nothing.
	                	isCurrentBetShowing = true;
	                	mRightButton.setPressed(true);
	                	mRightButton.setSelected(true);
	    				mLeftButton.setPressed(false);
	    				mLeftButton.setSelected(false);
	    				SwipeLeft();
	                	// Triggers the matched-bets button's own click handling after the tab
	                	// state is set.
	                	mCurrentBetsMatchedButton.performClick();
	                } else if (isCurrentBetShowing && e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
	                	isCurrentBetShowing = false;
	                	mRightButton.setPressed(false);
	                	mRightButton.setSelected(false);
	    				mLeftButton.setPressed(true);
	    				mLeftButton.setSelected(true);
	    				SwipeRight();
	                }
            	}
            } catch (Exception e) {
                // Any exception, for example from a null event, is printed and the fling is
                // ignored.
                e.printStackTrace();
            }
            // Always false, so the fling is never reported as consumed.
            return false;
        }
    }
}
