/*
 * Gates entry to the game: it starts crash reporting and analytics, checks the network in the
 * background, and runs an upgrade check only if that check succeeds. A failed network check hides
 * the loading view and shows a message whose OK button closes the activity; a mandatory upgrade
 * shows a close/upgrade choice and stops there. Any other upgrade outcome starts a chain of modal
 * dialogs (small-screen warning, then low-memory warning, then tutorial offer), each step
 * continuing from the previous button's handler. The chain ends by starting the tutorial or main
 * screen and finishing, and finish cancels both background tasks.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.InAppUpgradeCheck;
import com.valtero.texasholdem.util.NetChecker;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

/**
 * Lets executeOnExecutor and THREAD_POOL_EXECUTOR be referenced below API 11; the SDK_INT checks
 * keep them from being called on older devices.
 */
@SuppressLint("NewApi")
public class LoadingActivity extends ValteroActivities.ValteroBasicActivity {

    /**
     * Holds the network-check task started in onCreate; its NET_OK result is the only path that
     * creates the upgrade check.
     */
    public AsyncTask<Context, Integer, NetChecker.NetStatus> networkStatus;
    /**
     * The upgrade check that follows the network check, kept so finish can cancel it too.
     */
    private AsyncTask<Context, Integer, InAppUpgradeCheck.UpgradeAvailability> upgradeAvailability;

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.loading);

        Crittercism.init(getApplicationContext(), AppState.CRITTERKEY);

        if (!AppState.DEV_MODE) { //Production key
            FlurryAgent.onEvent("App Opened");
            Crittercism.init(getApplicationContext(), AppState.CRITTERKEY);
        } else {
            Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_DEV_APP_ID");
        }
        // The dev_text view is visible only in dev builds, so test builds can be told apart on
        // screen.
        if (AppState.DEV_MODE) {
            findViewById(R.id.dev_text).setVisibility(View.VISIBLE);
        }

        networkStatus = new GetNetworkStatus();
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
        // so the pool executor keeps this check from queuing behind other tasks in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            //Run on the thread pool executor for API level >= 11
            networkStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        else
            networkStatus.execute(this);

    }

    /**
     * Treats the display as small when either dimension falls short, measured in raw pixels of the
     * current orientation: 480x320 is small because 320 < 400, and 800x480 passes.
     */
    private boolean screenSizeCheck() {
        boolean smallScreen = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        if ((displaymetrics.heightPixels < 400) || (displaymetrics.widthPixels < 550)) {
            smallScreen = true;
        }
        return smallScreen;
    }

    /**
     * Converts both byte counts to whole megabytes with integer division, then flags low memory
     * when the system threshold is at least the available amount; equality counts as low. Example:
     * availMem 68,000,000 bytes gives 64 MB, threshold 67,108,864 gives 64 MB, so the result is
     * true.
     */
    private boolean memoryCheck() {
        boolean lowMemory = false;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        long thresholdMegs = mi.threshold / 1048576L;
        if (thresholdMegs >= availableMegs) {
            lowMemory = true;
        }
        return lowMemory;
    }

    /**
     * Cancelling with true interrupts a running doInBackground, and a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so no dialog or screen change is attempted after the
     * activity has finished.
     */
    @Override
    public void finish() {
        super.finish();
        if (networkStatus != null)
            networkStatus.cancel(true);   // stop the network check
        if (upgradeAvailability != null)
            upgradeAvailability.cancel(true);   // and the upgrade check
    }

    /**
     * Shared first step of both message screens: shows the message container and stops the text
     * view from reacting to taps or long presses.
     */
    public void setupScreenForMessage() {
        findViewById(R.id.webservice_down_container).setVisibility(View.VISIBLE);

        TextView mSiteDownView = (TextView) findViewById(R.id.site_unavailable_text);
        mSiteDownView.setClickable(false);
        mSiteDownView.setLongClickable(false);
    }

    /**
     * text is a string resource id whose value is rendered through Html.fromHtml, so it may carry
     * simple markup. With isClickable false the OK button is hidden and the user has no way out of
     * this screen; every call here passes true.
     */
    public void showAppUnavailableScreen(int text, boolean isClickable) {
        setupScreenForMessage();

        findViewById(R.id.loading_container).setVisibility(View.GONE);
        if (!isClickable) {
            findViewById(R.id.ok_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ok_button).setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    LoadingActivity.this.finish();
                }
            });
        }

        TextView mSiteDownView = (TextView) findViewById(R.id.site_unavailable_text);
        mSiteDownView.setText(Html.fromHtml(getString(text)));
    }

    /**
     * Reuses the message layout, relabels OK as close, and reveals the upgrade button. Both
     * buttons finish this activity, so loading never continues after a mandatory upgrade.
     */
    public void showMandatoryUpgradeScreen() {
        setupScreenForMessage();

        findViewById(R.id.loading_container).setVisibility(View.GONE);


        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(R.string.close);
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                LoadingActivity.this.finish();
            }
        });

        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The upgrade screen is started before finish so it replaces this one rather than
                // returning to it on back.
                startActivity(new Intent(getBaseContext(), InAppUpgradeActivity.class));
                LoadingActivity.this.finish();
            }
        });

        TextView mSiteDownView = (TextView) findViewById(R.id.site_unavailable_text);
        mSiteDownView.setText(Html.fromHtml(getString(R.string.mandatory_upgrade)));
    }

    /**
     * The View parameter is unused; a public void method taking one View is the form an
     * android:onClick layout attribute needs.
     */
    public void closeApp(View view) {
        this.finish();
    }

    /**
     * Unlike the other analytics calls here, this event is sent whatever DEV_MODE is, with the
     * message appended to an "UpgradeCheck - " prefix.
     */
    public void failSilently(String message) {
        Log.d("UpgradeCheck", message);
        FlurryAgent.onEvent("UpgradeCheck - " + message, null);
    }

    /**
     * First background stage. It also owns the rest of the loading sequence: the nested upgrade
     * task and loadingCompleted read its appContext.
     */
    private class GetNetworkStatus extends AsyncTask<Context, Integer, NetChecker.NetStatus> {

        private Context appContext;

        //following function checks for availablity of network
        @Override
        protected NetChecker.NetStatus doInBackground(Context... context) {

            // Saved for the dialogs built later; it is the activity passed from onCreate, which
            // AlertDialog.Builder needs as a window context.
            appContext = context[0];
            return NetChecker.checkNet(context[0]);

        }

        @Override
        protected void onPostExecute(NetChecker.NetStatus status) {

            // Runs on the UI thread. NO_NET and CONN_MISSING show the same connection message and
            // differ only in log and event text; FAULTY_URL shows the site-unavailable message
            // instead.
            switch (status) {
                case NET_OK: {

                    upgradeAvailability = new GetUpgradeAvailability();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        //Run on the thread pool executor for API level >= 11
                        upgradeAvailability.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoadingActivity.this);
                    else
                        upgradeAvailability.execute(LoadingActivity.this);
                    break;
                }
                case NO_NET: {
                    Log.e("Connection", "network enabled but errors");
                    showAppUnavailableScreen(R.string.connection_needed_text, true);
                    if(!AppState.DEV_MODE)
                    FlurryAgent.onEvent("Loading - network enabled but errors", null);
                    break;
                }

                case CONN_MISSING: {
                    Log.e("Connection", "no web connectivity");
                    showAppUnavailableScreen(R.string.connection_needed_text, true);
                    if(!AppState.DEV_MODE)
                    FlurryAgent.onEvent("Loading - no web connectivity", null);
                    break;
                }
                case FAULTY_URL: {
                    Log.e("Connection", "no API connectivity");
                    showAppUnavailableScreen(R.string.site_unavailable_text, true);
                    if(!AppState.DEV_MODE)
                    FlurryAgent.onEvent("Loading - no API connectivity", null);
                    break;
                }
                // Any other status leaves the loading view showing with no further step.
                default: {
                }

            }
        }

        /**
         * Declared inside GetNetworkStatus so it can use that task's appContext and
         * loadingCompleted. The Context argument is not used; the check gets the app version and
         * versions-file URL from AppState.
         */
        private class GetUpgradeAvailability extends AsyncTask<Context, Integer, InAppUpgradeCheck.UpgradeAvailability> {

            @Override
            protected InAppUpgradeCheck.UpgradeAvailability doInBackground(Context... context) {

                InAppUpgradeCheck inAppUpgrade = new InAppUpgradeCheck();
                return inAppUpgrade.checkAvailability(AppState.VERSION, AppState.VERSIONS_FILE_URL);
            }

            @Override
            protected void onPostExecute(InAppUpgradeCheck.UpgradeAvailability status) {

                // Every outcome except MANDATORY_UPGRADE breaks out and continues loading, so an
                // unreachable or malformed versions file does not block the user.
                switch (status) {
                    case NO_UPGRADE:
                        failSilently("No upgrade, fail silently");
                        break;
                    case RECOMMENDED_UPGRADE:
                        Log.d("UpgradeCheck", "Recommended upgrade - status bar notification");
                        if(!AppState.DEV_MODE)
                        FlurryAgent.onEvent("UpgradeCheck - Recommended upgrade, status bar notification", null);
                        break;

                    case MANDATORY_UPGRADE:
                        Log.d("UpgradeCheck", "Mandatory upgrade - show alert");
                        showMandatoryUpgradeScreen();
                        if(!AppState.DEV_MODE)
                        FlurryAgent.onEvent("UpgradeCheck - Mandatory upgrade, show alert", null);

                        // Returning here skips the dialog chain, leaving the mandatory-upgrade
                        // screen as the only way forward.
                        return; // Do not continue with loading sequence
                    case VERSIONS_FILE_SERVER_UNREACHABLE:
                        failSilently("Upgrade availability unknown, server unreachable");
                        break;
                    case VERSIONS_FILE_NOT_FOUND:
                        failSilently("Upgrade availability unknown, version file not found");
                        break;
                    case VERSIONS_FILE_WRONG_FORMAT:
                        failSilently("Upgrade availability unknown, wrong format in versions file");
                        break;
                    case INTERNAL_APP_VERSION_WRONG_FORMAT:
                        failSilently("Upgrade availability unknown, wrong format for internal app version number");
                        break;

                    default:
                }

                if(!AppState.DEV_MODE)
                FlurryAgent.onEvent("init", null);
                ((AppState) getApplication()).tutorialFromSettings = false;
                // Three paths lead to loadingCompleted: warning on and small screen gives the
                // screen dialog, then the memory check; warning on with an adequate screen, or
                // warning off, goes straight to the memory check. The memory check either shows
                // its dialog or calls loadingCompleted at once.
                if (mState.getUserPrefs().getSmallScreenWarning()) {
                    if (screenSizeCheck()) {
                        AlertDialog dialog = new AlertDialog.Builder(appContext).create();
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                        // Inflated with a null parent because the dialog adopts the view through
                        // setView; the same checkbox layout is reused by the tutorial dialog.
                        final LinearLayout checkArea = (LinearLayout) inflater.inflate(R.layout.tutorial_checkbox, null);
                        final CheckBox dontShowAgain = (CheckBox) checkArea.findViewById(R.id.skip);

                        dialog.setView(checkArea);
                        dialog.setTitle(R.string.screen_error_title);
                        dialog.setMessage(LoadingActivity.this.getString(R.string.screen_error_message));
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Ticking the box turns the warning off in the user preferences,
                                // so the next start takes the branch that skips this dialog.
                                if (dontShowAgain.isChecked()) {
                                    mState.getUserPrefs().setSmallScreenWarning(false);
                                }
                                // The memory check runs only after the screen warning is
                                // acknowledged, so the two dialogs never appear together.
                                if (memoryCheck()) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(appContext).create();
                                    alertDialog.setTitle(LoadingActivity.this.getString(R.string.memory_error_title));
                                    alertDialog.setMessage(LoadingActivity.this.getString(R.string.memory_error_message));
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                    DialogInterface.OnClickListener clickAction = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            loadingCompleted();
                                        }
                                    };
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.ok), clickAction);
                                    // Not cancelable, so back or an outside tap cannot close the
                                    // dialog without reaching loadingCompleted; the same holds for
                                    // every dialog in this chain.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();

                                } else {
                                    loadingCompleted();
                                }
                            }
                        };
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, LoadingActivity.this.getString(R.string.yes), clickActionOk);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // Same low-memory dialog as above, reached when the screen is large
                        // enough.
                        if (memoryCheck()) {
                            AlertDialog dialog = new AlertDialog.Builder(appContext).create();
                            dialog.setTitle(LoadingActivity.this.getString(R.string.memory_error_title));
                            dialog.setMessage(LoadingActivity.this.getString(R.string.memory_error_message));
                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                            DialogInterface.OnClickListener clickAction = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    loadingCompleted();
                                }
                            };
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.ok), clickAction);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            loadingCompleted();
                        }
                    }
                } else {
                    // Reached when the small-screen warning is switched off; only memory is
                    // checked.
                    if (memoryCheck()) {
                        AlertDialog dialog = new AlertDialog.Builder(appContext).create();
                        dialog.setTitle(LoadingActivity.this.getString(R.string.memory_error_title));
                        dialog.setMessage(LoadingActivity.this.getString(R.string.memory_error_message));
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        DialogInterface.OnClickListener clickAction = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadingCompleted();
                            }
                        };
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.ok), clickAction);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        loadingCompleted();
                    }
                }
            }
        }

        /**
         * Final step of every successful path. With the tutorial preference on, Yes opens the
         * tutorial and No opens the main screen, and either button applies the don't-show-again
         * checkbox first.
         */
        private void loadingCompleted() {
            // Offer the tutorial if it is enabled, otherwise go straight to the main screen
            if (mState.getUserPrefs().getTutorialEnabled()) {
                AlertDialog dialog = new AlertDialog.Builder(appContext).create();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

                final LinearLayout checkArea = (LinearLayout) inflater.inflate(R.layout.tutorial_checkbox, null);
                final CheckBox dontShowAgain = (CheckBox) checkArea.findViewById(R.id.skip);

                dialog.setView(checkArea);
                dialog.setTitle(R.string.tutorial_title);
                dialog.setMessage(LoadingActivity.this.getString(R.string.tutorial_message));
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                DialogInterface.OnClickListener clickActionCancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        if (dontShowAgain.isChecked()) {
                            // Disabling the preference makes later starts take the else branch and
                            // go directly to the main screen.
                            mState.getUserPrefs().setTutorialEnabled(false);
                        }

                        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class));
                        // Finishing removes the loading screen from the back stack, so back from
                        // the next screen does not rerun the checks.
                        LoadingActivity.this.finish();
                    }
                };
                DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (dontShowAgain.isChecked()) {
                            mState.getUserPrefs().setTutorialEnabled(false);
                        }

                        startActivity(new Intent(getBaseContext(), TutorialActivity.class));
                        LoadingActivity.this.finish();
                    }
                };
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, LoadingActivity.this.getString(R.string.yes), clickActionOk);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, LoadingActivity.this.getString(R.string.no), clickActionCancel);
                dialog.setCancelable(false);
                dialog.show();

            } else {
                // Same hand-off as the dialog's No button, without asking.
                startActivity(new Intent(getBaseContext(), MainFragmentActivity.class));
                LoadingActivity.this.finish();
            }
        }
    }
}
