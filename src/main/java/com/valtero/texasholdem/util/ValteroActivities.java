/*
 * Shared lifecycle plumbing for three activity base classes: two built on Activity and one on the
 * support FragmentActivity. Each class's onCreate(Bundle, int) registers a kill broadcast
 * receiver, sets the layout and starts analytics through the static onCreate, takes a fresh id
 * from AppState, and registers itself under that id with the application's shared
 * DetachableResultReceiver. Service intents carry that receiver and id, so every activity sees
 * every result and keeps only those tagged with its own id. onDestroy undoes these registrations,
 * and the kill broadcast clears stored credentials and finishes every live activity.
 */
package com.valtero.texasholdem.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.valtero.texasholdem.Manifest;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.service.QueryService;
import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

/**
 * Basic Activities that act as wrappers, so that we can plugin features like analytics, logging etc to all
 * of the Activities
 */
@SuppressLint("Registered")
public class ValteroActivities {

    /**
     * Action of the kill broadcast. The filters below also match on CONTENT_TYPE as the MIME type,
     * so a sender must set both the action and that type.
     */
    public static final String KILL_ACTION = "ValteroKillActivities";
    /** The app's signature permission: only the app itself can send the kill broadcast to its activities. */
    public static final String KILL_PERMISSION = Manifest.permission.KILL_ACTIVITIES;
    /**
     * MIME type the kill filters require. It is read when each activity registers its receiver.
     */
    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.ValteroActivities";

    /**
     * Shared setup for all three base classes. It returns the Application object cast to AppState,
     * so the manifest's application class must be AppState.
     */
    public static AppState onCreate(Bundle savedInstanceState, int contenViewRes, Activity activity) {
        BLog.i(activity.getClass(), "ValteroActivities onCreate");
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(contenViewRes);
        AppState mState = (AppState) activity.getApplication();

        // Analytics run only outside dev mode. Each session started here is ended in onDestroy
        // under the same check.
        if (!AppState.DEV_MODE) {
            FlurryAgent.setVersionName(AppState.VERSION);
            FlurryAgent.onStartSession(activity, AppState.FLURRYKEY);
            FlurryAgent.onPageView();
        }
        return mState;
    }

    /**
     * Default handling for results that match an activity's id: it only logs STATUS_FINISHED and
     * ignores mState and every other code. Subclasses override processResult to do real work.
     */
    public static void onReceiveResult(int resultCode, Bundle resultData, AppState mState, Context context) {
        switch (resultCode) {
            case QueryService.STATUS_FINISHED:
                BLog.i(context.getClass(), "SUPER STATUS_FINISHED");
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses must call onCreate(Bundle, int) from their own onCreate(Bundle) instead of
     * super.onCreate(Bundle). This method calls super itself and also sets up the id, state and
     * receivers.
     */
    public static class ValteroActivity extends Activity implements DetachableResultReceiver.Receiver {

        /**
         * Set false in onResume and true in onPause.
         */
        protected boolean isPaused = false;
        protected AppState mState;
        protected AlertDialog errorDialog;
        /**
         * Each instance gets a new id, so a recreated activity does not receive results addressed
         * to its previous instance.
         */
        protected String activityId;
        protected Vibrator mVibrator;
        protected Context mContext;
        private KillReceiver mKillReceiver;

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            BLog.i(getClass(), "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
        }
        
        public void onCreate(Bundle savedInstanceState, int contentViewRes) {
            super.onCreate(savedInstanceState);
            mKillReceiver = new KillReceiver();
            // The receiver stays registered until onDestroy, so the kill reaches every created
            // activity, including stopped ones.
            registerReceiver(mKillReceiver, IntentFilter.create(KILL_ACTION, CONTENT_TYPE), KILL_PERMISSION, null);
            mContext = this;
            // mState must be set before the id is created and the receiver registered below, since
            // both go through it.
            mState = ValteroActivities.onCreate(savedInstanceState, contentViewRes, this);
            activityId = mState.createUUID();
            // From here on, every result sent to the shared receiver reaches this activity, which
            // filters them in onReceiveResult.
            mState.mReceiver.addReceiver(this, activityId);
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        /**
         * Views still receive the event through super, but the activity always returns false to
         * its caller.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            super.dispatchTouchEvent(ev);
            return false;
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        @Override
        protected void onDestroy() {
            BLog.i(getClass(), "onDestroy - " + activityId);
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEndSession(this);
            }
            // These null checks cover a subclass that never reached onCreate(Bundle, int).
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered.
            if(mState != null) {
                mState.mReceiver.removeReceiver(activityId);
            }
            if (mKillReceiver != null) {
                unregisterReceiver(mKillReceiver);
            }
            super.onDestroy();
        }
        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The menu key simulates a click on the home button container when the layout has one.
            // The key is passed to super either way.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                View menuButton = findViewById(R.id.home_button_container);
                if (menuButton != null) {
                    menuButton.performClick();
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            String resultId = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_ID");
            if (activityId.equals(resultId)) {
                processResult(resultCode, resultData);
            }
        }

        /**
         * Override point for subclasses. The default only logs, through the static helper.
         */
        public void processResult(int resultCode, Bundle resultData) {
            ValteroActivities.onReceiveResult(resultCode, resultData, mState, this);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            BLog.i(getClass(), "onRestoreInstanceState");
            super.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        protected void onResume() {
            BLog.i(this.getClass(), "onResume");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Resumed");
            }
            isPaused = false;
            super.onResume();
        }

        @Override
        public Object onRetainNonConfigurationInstance() {
            BLog.i(getClass(), "onRetainNonConfigurationInstance");
            return mState;
        }
        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            BLog.i(getClass(), "onSaveInstanceState");
            super.onSaveInstanceState(outState);
        }

        @Override
        public void finish() {
            BLog.i(getClass(), "onStart");
            super.finish();
            UIUtils.startTransitionAnimation(this);
        }

        @Override
        protected void onStart() {
            BLog.i(getClass(), "onStart");
            super.onStart();
            // Urban Airship is told of start and stop after the super call. activityStarted here
            // pairs with activityStopped in onStop.
            UAirship.shared().getAnalytics().activityStarted(this);
        }

        @Override
        public void onPause() {
            BLog.i(this.getClass(), "onPause");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Suspended");
            }
            isPaused = true;
            super.onPause();
        }

        @Override
        public void onStop() {
            BLog.i(this.getClass(), "onStop");
            super.onStop();
            UAirship.shared().getAnalytics().activityStopped(this);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            BLog.i(getClass(), "onWindowFocusChanged - " + hasFocus);
            super.onWindowFocusChanged(hasFocus);
        }

        /**
         * Clears stored credentials and finishes. Every live activity runs this, and the resulting
         * onDestroy unregisters the receiver.
         */
        private final class KillReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Utils.clearUserCredentials(mContext);
                finish();
            }
        }

        /**
         * Builds a service intent holding the shared receiver and this activity's id, so results
         * route back here. Unlike the request made in ValteroFragmentActivity.onCreate, it sets no
         * type or URL-extension extras.
         */
        protected Intent prepareQueryServiceIntent() {
            Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, this.getBaseContext(), QueryService.class);
            serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
            return serviceIntent;
        }

    }

    /**
     * Same registration, result filtering and teardown as ValteroActivity, but without the touch,
     * menu-key, state-saving and focus overrides or prepareQueryServiceIntent. Touch events
     * therefore return whatever super returns.
     */
    public static class ValteroBasicActivity extends Activity implements DetachableResultReceiver.Receiver {

        protected boolean isPaused = false;
        protected AppState mState;
        protected AlertDialog errorDialog;
        protected String activityId;
        protected Vibrator mVibrator;
        protected Context mContext;
        private KillReceiver mKillReceiver;

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            BLog.i(getClass(), "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
        }
        
        /**
         * Subclasses must call this instead of super.onCreate(Bundle), for the same reasons as in
         * ValteroActivity.
         */
        public void onCreate(Bundle savedInstanceState, int contentViewRes) {
            super.onCreate(savedInstanceState);
            mKillReceiver = new KillReceiver();
            registerReceiver(mKillReceiver, IntentFilter.create(KILL_ACTION, CONTENT_TYPE), KILL_PERMISSION, null);
            mContext = this;
            mState = ValteroActivities.onCreate(savedInstanceState, contentViewRes, this);
            activityId = mState.createUUID();
            // Registration comes after mState and activityId are set, because both are needed
            // here.
            mState.mReceiver.addReceiver(this, activityId);
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        @Override
        protected void onDestroy() {
            BLog.i(getClass(), "onDestroy - " + activityId);
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEndSession(this);
            }
            // These guards let onDestroy run even when onCreate(Bundle, int) was never called.
            if(mState != null) {
                mState.mReceiver.removeReceiver(activityId);
            }
            if (mKillReceiver != null) {
                unregisterReceiver(mKillReceiver);
            }
            super.onDestroy();
            
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Only results tagged with this activity's id reach processResult.
            String resultId = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_ID");
            if (activityId.equals(resultId)) {
                processResult(resultCode, resultData);
            }
        }

        public void processResult(int resultCode, Bundle resultData) {
            ValteroActivities.onReceiveResult(resultCode, resultData, mState, this);
        }
        
        @Override
        public void finish() {
            super.finish();
            UIUtils.startTransitionAnimation(this);
        }

        @Override
        protected void onResume() {
            BLog.i(this.getClass(), "onResume");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Resumed");
            }
            isPaused = false;
            super.onResume();
        }

        @Override
        public void onPause() {
            BLog.i(this.getClass(), "onPause");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Suspended");
            }
            isPaused = true;
            super.onPause();
        }

        @Override
        protected void onStart() {
            super.onStart();
            UAirship.shared().getAnalytics().activityStarted(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            UAirship.shared().getAnalytics().activityStopped(this);
        }

        /**
         * The kill broadcast clears credentials and then finishes this activity.
         */
        private final class KillReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Utils.clearUserCredentials(mContext);
                finish();
            }
        }
    }

    /**
     * Support-library version. Its onCreate additionally requests the games and main account funds
     * when a username is stored.
     */
    public static class ValteroFragmentActivity extends FragmentActivity implements DetachableResultReceiver.Receiver {

        protected boolean isPaused = false;
        protected AppState mState;
        protected AlertDialog errorDialog;
        /**
         * Public, so code outside the class can tag service requests with this id and have the
         * results routed here.
         */
        public String activityId;
        protected Vibrator mVibrator;
        protected Context mContext;
        private KillReceiver mKillReceiver;

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            BLog.i(getClass(), "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
        }
        
        /**
         * Subclasses must call this instead of super.onCreate(Bundle). The funds requests below
         * need mState and activityId, so they come last.
         */
        public void onCreate(Bundle savedInstanceState, int contentViewRes) {
            super.onCreate(savedInstanceState);
            mKillReceiver = new KillReceiver();
            registerReceiver(mKillReceiver, IntentFilter.create(KILL_ACTION, CONTENT_TYPE), KILL_PERMISSION, null);
            mContext = this;
            mState = ValteroActivities.onCreate(savedInstanceState, contentViewRes, this);
            activityId = mState.createUUID();
            mState.mReceiver.addReceiver(this, activityId);
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            
            // If username exists then request the games and main account funds
            String username = ((AppState) getApplication()).getUsername();
            // With no stored username, no funds requests are sent.
            if (username != null) {
                Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, this.getBaseContext(), QueryService.class);
                serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
                serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);
                serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI);
                serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);

                // One intent object is started twice. After the first startService, the type and
                // URL extras are overwritten for the second request, while the receiver and id
                // stay the same, so both results come back tagged with this activity's id.
                startService(serviceIntent);
                serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", MainAccountFunds.CONTENT_TYPE);
                serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", MainAccountFunds.CONTENT_URI);
                startService(serviceIntent);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Views still receive the event, but the activity always returns false.
            super.dispatchTouchEvent(ev);
            return false;
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        @Override
        protected void onDestroy() {
            BLog.i(getClass(), "onDestroy - " + activityId);
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEndSession(this);
            }
            // These guards allow teardown when setup never ran; an unregistered receiver would
            // make unregisterReceiver throw.
            if(mState != null) {
                mState.mReceiver.removeReceiver(activityId);
            }
            if (mKillReceiver != null) {
                unregisterReceiver(mKillReceiver);
            }
            super.onDestroy();
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            String resultId = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_ID");
            if (activityId.equals(resultId)) {
                processResult(resultCode, resultData);
            }
        }

        public void processResult(int resultCode, Bundle resultData) {
            ValteroActivities.onReceiveResult(resultCode, resultData, mState, this);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            BLog.i(getClass(), "onRestoreInstanceState");
            super.onRestoreInstanceState(savedInstanceState);
        }
        
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            BLog.i(getClass(), "onSaveInstanceState");
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onStart() {
            BLog.i(getClass(), "onStart");
            super.onStart();
            UAirship.shared().getAnalytics().activityStarted(this);
        }

        @Override
        protected void onResume() {
            BLog.i(this.getClass(), "onResume");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Resumed");
            }
            isPaused = false;
            super.onResume();
        }
        
        @Override
        public void onPause() {
            BLog.i(this.getClass(), "onPause");
            if (!AppState.DEV_MODE) {
                FlurryAgent.onEvent("App Suspended");
            }
            isPaused = true;
            super.onPause();
        }

        @Override
        public void onStop() {
            BLog.i(this.getClass(), "onStop");
            super.onStop();
            UAirship.shared().getAnalytics().activityStopped(this);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            BLog.i(getClass(), "onWindowFocusChanged - " + hasFocus);
            super.onWindowFocusChanged(hasFocus);
        }

        private final class KillReceiver extends BroadcastReceiver {
            /**
             * Clears credentials and then finishes this activity, which triggers onDestroy and
             * unregisters the receiver.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                Utils.clearUserCredentials(mContext);
                finish();
            }
        }

        /**
         * Same base intent as in ValteroActivity: the shared receiver and this id, with no type or
         * URL extras.
         */
        protected Intent prepareQueryServiceIntent() {
            Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, this.getBaseContext(), QueryService.class);
            serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
            return serviceIntent;
        }  
    }
}
