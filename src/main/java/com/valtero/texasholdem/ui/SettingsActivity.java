/*
 * Edits the user's preferences and writes them back when the screen is left. onCreate copies each
 * stored value into its control before attaching listeners, so the initial setup fires no
 * handlers. savePrefs writes the controls back on pause and on back or cancel. Ticking the PIN box
 * opens PinSetupActivity, and onActivityResult can untick it again. Toggling push notifications
 * opens a Diffusion connection on a worker thread. On connect it registers marketing notifications
 * with the box's current state; on error it reverts the box, using setFromCode so the revert does
 * not start another connection.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.diffusion.DiffusionConnector;
import com.valtero.texasholdem.diffusion.ServicesListener;
import com.valtero.texasholdem.push.RegisterForNotification;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.flurry.android.FlurryAgent;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.ServerDetails;
import com.dortaria.mobile.TopicMessage;
import com.urbanairship.push.PushManager;

import java.math.BigDecimal;

public class SettingsActivity extends ValteroActivities.ValteroBasicActivity {

	/**
	 * This request code lets onActivityResult tell the PIN setup result apart from other results.
	 */
	public static final int REQUEST_CODE_PIN_SETUP = 1;

	private CheckBox liquidityCheckbox;
	private CheckBox profitLossCheckbox;
	private NumberPicker stakeValue;
	private CheckBox pinLoginCheckBox;
	private CheckBox chipsCheckBox;
	private CheckBox confirmBet;
	private CheckBox tutorialCheckbox;
	private DiffusionConnector pnsDiffusion;

	/**
	 * This flag is set only by the chips listener, which is attached after the initial setChecked
	 * call, so it means the user toggled chips on this screen. savePrefs reads it to decide
	 * whether to log an analytics event.
	 */
	private boolean chipsModified = false;
	/**
	 * This flag is set when the user unticks the PIN box. savePrefs clears the stored PIN settings
	 * only when it is true and the box is still unticked.
	 */
	private boolean pinDisabled = false;
	private ProgressDialog mProgressDialog;
	
	/**
	 * For handling responses from pns
	 */
	private Handler mHandler;
	
	/**
	 * Changed via code so this is to stop onChangedListener being fired
	 */
	private boolean setFromCode;
	private CheckBox pushNotificationsCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_default_settings);
		
		// for updating the UI after pns has finished.
		mHandler = new Handler();

		((ScrollView) findViewById(R.id.settings_screen_body)).
			setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked.onClick(v);
			}
		});

		pushNotificationsCheckBox = ((CheckBox) findViewById(R.id.settings_screen_push_notification_checkbox));
		pinLoginCheckBox = (CheckBox) findViewById(R.id.settings_screen_pin_login_checkbox);
		chipsCheckBox = (CheckBox) findViewById(R.id.settings_screen_chips_checkbox);
		profitLossCheckbox = (CheckBox) findViewById(R.id.settings_screen_profit_loss_checkbox);
		liquidityCheckbox = (CheckBox) findViewById(R.id.settings_screen_liquidity_checkbox);
		stakeValue = (NumberPicker) findViewById(R.id.settings_screen_stake_value);
		confirmBet = (CheckBox) findViewById(R.id.settings_screen_confirm_bet_checkbox);
		tutorialCheckbox = (CheckBox) findViewById(R.id.settings_screen_tutorial_checkbox);
		
		// Without a session id the push row is hidden. It is also hidden below when the app state
		// says push is not shown.
		if(AppState.getSSOID() == null){
			findViewById(R.id.settings_screen_push_notificaion_relative_layout).setVisibility(View.GONE);
		}
		
		if (mState.getUsername() != null) {
			findViewById(R.id.settings_screen_pin_login_relative_layout).setVisibility(View.VISIBLE);
			
			// The box is set before its listener is attached, so restoring a saved "on" state does
			// not launch PIN setup.
			if (mState.getUserPrefs().getPinLogin()) {
				pinLoginCheckBox.setChecked(true);
			} else {
				pinLoginCheckBox.setChecked(false);
			}

			pinLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						startActivityForResult(new Intent(SettingsActivity.this, PinSetupActivity.class),
								REQUEST_CODE_PIN_SETUP);
					} else {
						pinLoginCheckBox.setChecked(false);
						pinDisabled = true;
						UIUtils.userAlert(mContext, R.string.app_name, R.string.pin_disabled, null, false);
					}
				}
			});
		} else {
			findViewById(R.id.settings_screen_pin_login_relative_layout).setVisibility(View.GONE);
		}
		if (AppState.sAppState.isShowPush()){
			// Push notifications
			if (mState.getUserPrefs().getPushEnabled()) { 
				pushNotificationsCheckBox.setChecked(true);
			} else {
				pushNotificationsCheckBox.setChecked(false);
			}

			pushNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
					// A true flag means errorConnecting has just unticked the box. This call only
					// consumes the flag, so no new connection starts and no dialog appears.
					if(setFromCode ){
						setFromCode = false;
					}else{
						mProgressDialog = new ProgressDialog(SettingsActivity.this);
						mProgressDialog.setMessage(
								SettingsActivity.this.getResources().getString(R.string.loading_game_dots));
	
						mProgressDialog.show();
						
						// stop the user from trying to navigate while data is loading
						mProgressDialog.setCancelable(false);
						
						// The connection is set up off the UI thread. The update callback may also
						// arrive off it, so the dialog is dismissed through mHandler.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								pnsDiffusion = createaDiffusionConnection(R.string.pns_diffusion_url, R.string.pns_topic_name, R.string.pns_request_type, null);
								pnsDiffusion.setListener(new ServicesListener<byte[]>() {
	
									@Override
									public void update(byte[] response) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												mProgressDialog.dismiss();
											}
										});
									}});
							}}).start();
					}
				}
			});
		} else{
			findViewById(R.id.settings_screen_push_notificaion_relative_layout).setVisibility(View.GONE);
		}

		// Chip value
		if (mState.getUserPrefs().getChipsEnabled()) {
			chipsCheckBox.setChecked(true);
		} else {
			chipsCheckBox.setChecked(false);
		}

		chipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chipsModified = true;
			}
		});
		
		findViewById(R.id.buttonChipsValues).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, SetupChipsActivity.class));
			}
		});

		// Profit & Loss
		if (mState.getUserPrefs().getShowPL()) {
			profitLossCheckbox.setChecked(true);
		} else {
			profitLossCheckbox.setChecked(false);
		}

		// Liquidity
		if (mState.getUserPrefs().getShowLiquidity()) {
			liquidityCheckbox.setChecked(true);
		} else {
			liquidityCheckbox.setChecked(false);
		}

		// Tutorial
		if (mState.getUserPrefs().getTutorialEnabled()) {
			tutorialCheckbox.setChecked(true);
		} else {
			tutorialCheckbox.setChecked(false);
		}

		// Confirm bet placement
		if (mState.getUserPrefs().getConfirmBetPlacement()) {
			confirmBet.setChecked(true);
		} else {
			confirmBet.setChecked(false);
		}

		// Stake value
		stakeValue.setRange(new BigDecimal(2), new BigDecimal(9999));
		if (((AppState) getApplication()).getSelectedCurrency() != null) {
			stakeValue.changeCurrent(mState.getUserPrefs().getStakeSize(((AppState) getApplication()).getSelectedCurrency().getMinStake()));
		} else {
			stakeValue.changeCurrent(mState.getUserPrefs().getStakeSize(new BigDecimal(2)));
		}
		
		final Activity activity = this;
		
		findViewById(R.id.manual_tutorial_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppState)getApplication()).tutorialFromSettings = true;
				startActivity(new Intent(getBaseContext(), TutorialActivity.class));
				UIUtils.startTransitionAnimation(activity);
			}
		});
	}

	/**
	 * Both the on-screen back button and onBackPressed go through here, so leaving the screen
	 * always saves first.
	 */
	View.OnClickListener cancelClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			savePrefs();
			finish();
		}
	};

	private void savePrefs() {
		
		// Clear focus from the stake value to ensure text view changes have been applied.
		stakeValue.clearFocus();

		// Every control is written back on each call, whether or not it changed. A back press
		// saves here and again in onPause, with the same values both times.
		mState.getUserPrefs().setShowPL(profitLossCheckbox.isChecked());
		mState.getUserPrefs().setShowLiquidity(liquidityCheckbox.isChecked());
		mState.getUserPrefs().setStakeSize(stakeValue.getCurrent());
		mState.getUserPrefs().setConfirmBetPlacement(confirmBet.isChecked());
		mState.getUserPrefs().setTutorialEnabled(tutorialCheckbox.isChecked());
		
		if (chipsCheckBox.isChecked()) {
			mState.getUserPrefs().setChipsEnabled(true);
		} else {
			mState.getUserPrefs().setChipsEnabled(false);
		}
		
		// Was the chip value modified?
		if (!AppState.DEV_MODE && chipsModified) {
			// Report the chip setting change to Flurry
			if (chipsCheckBox.isChecked()) {
				// Chip events are sent only when the user toggled chips on this screen, and never
				// in DEV_MODE.
				FlurryAgent.onEvent("Chips enabled");
			} else {
				FlurryAgent.onEvent("Chips disabled");
			}
		}

		// Both conditions are needed: pinDisabled records an untick, and isChecked confirms it was
		// not ticked again afterwards.
		if (!pinLoginCheckBox.isChecked() && pinDisabled) {
			mState.getUserPrefs().setPinActivatedMessage(false);
			mState.getUserPrefs().setPinLogin(false);
			if (!AppState.DEV_MODE) {
				FlurryAgent.onEvent("PIN login disabled");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUEST_CODE_PIN_SETUP:
			if (resultCode == RESULT_OK) {
				// An OK result whose "state" extra is "cancel" means setup did not finish, so the
				// stored flag and the box are both turned back off.
				if (data.getStringExtra("state").equals("cancel")) {
					mState.getUserPrefs().setPinLogin(false);
					pinLoginCheckBox.setChecked(false);
				}
			}
			break;

		}

	}

	@Override
	public void onBackPressed() {
		// The listener ignores its view argument, so null is enough here. Prefs are saved before
		// the default back handling finishes the activity.
		cancelClicked.onClick(null);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause also keeps changes when the user leaves by other means, such as
		// switching apps.
		savePrefs();
	}
	
	@SuppressLint("NewApi")
	private DiffusionConnector createaDiffusionConnection(int urlResourceId, int topicResourceId, int requestTypeResourceId, Integer appKeyResourceId) {
		
		String host = getResources().getString(urlResourceId);
		String topicName = getResources().getString(topicResourceId);
		String requestType = getResources().getString(requestTypeResourceId);
		
		String appKey = null;
		
		if(appKeyResourceId != null){
			appKey = getResources().getString(appKeyResourceId);
		}

		if (Build.VERSION.SDK_INT > 9) {
			// StrictMode exists from API 9, hence the version check. setThreadPolicy replaces the
			// calling thread's policy with one that detects nothing and permits network. Here that
			// is the worker thread started from the push listener.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}

		final DiffusionConnector diffusion = new DiffusionConnector(host, topicName, requestType, appKey);
		diffusion.setConnectionListener(new DiffusionConnectionListener() {
			
			@Override
			public void onServerRejectedCredentials(ServerDetails arg0) {
			}
			
			@Override
			public void onPingMessage(PingMessage arg0) {
			}
			
			@Override
			public void onMessageNotAcknowledged(TopicMessage arg0) {
			}
			
			@Override
			public void onMessage(Message arg0) {
			}
			
			@Override
			public void onConnectionSequenceExhausted() {
			}
			
			@Override
			public void onConnectionDetailsAcquired(ServerDetails arg0) {
				
			}
			
			@Override
			public void errorConnecting(Exception arg0) {
				// The error is handled on the UI thread through mHandler, because it touches the
				// dialog and the checkbox. The dialog is dismissed only if it is still showing,
				// then an error dialog is shown and the box is unticked.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						
						// Alert the user
						UIUtils.createErrorDialog(
								SettingsActivity.this, getResources().getString(R.string.history_error)).show();
						
						// needed for when this is called first time when user turns it on and there is an error;
						// set only when the box is checked, as an unchanged box fires no listener to clear it
						setFromCode = pushNotificationsCheckBox.isChecked();
						pushNotificationsCheckBox.setChecked(false);
					}
					
				});
			}
			
			@Override
			public void disconnected(ServerDetails arg0) {
				
			}
			
			@Override
			public void connectionAborted(ServerDetails arg0) {
				
			}
			
			@Override
			public void connected(ServerDetails arg0) {
				// The push id and the numeric app id from resources identify this device.
				// Integer.parseInt throws if the app_id string is not a plain integer.
				String registrationId = PushManager.shared().getPreferences().getPushId();
				
				RegisterForNotification notification = new RegisterForNotification(
						diffusion, 
						Integer.parseInt(getResources().getString(R.string.app_id)), 
						registrationId);

				// The box's current state is sent, so both ticking and unticking reach the server
				// through this same call.
				notification.updateMarketingNotifications(pushNotificationsCheckBox.isChecked());
			}
		});
		diffusion.connectToTopic();
		
		return diffusion;
	}
}
