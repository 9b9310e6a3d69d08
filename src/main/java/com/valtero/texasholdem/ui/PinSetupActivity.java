/*
 * Walks the user through turning on PIN login in three steps on one screen, tracked by the screen
 * field: enter a four-character PIN, repeat it, then enter the account password. On the last step
 * a background thread hashes AppState.uniquePhoneId plus the PIN with SHA-256 and makes a fresh
 * random UUID as the unique account id. It then sets a listener on the DiffusionConnector opened
 * in onCreate and sends a store-pin-hash request. OK stores the PIN flag and account id and opens
 * MainFragmentActivity with STATE set to SUCCESS; other answers show errors posted to the UI
 * thread through a Handler.
 */
package com.valtero.texasholdem.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.diffusion.AuthentificationService;
import com.valtero.texasholdem.diffusion.DiffusionConnector;
import com.valtero.texasholdem.diffusion.McsEventObjectFactory;
import com.valtero.texasholdem.diffusion.McsRequestMessageFactory;
import com.valtero.texasholdem.diffusion.ServicesListener;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.util.UUID;

//TODO: check if pin contains only digits
public class PinSetupActivity extends ValteroActivities.ValteroBasicActivity {
	
	/**
	 * Extra key and values put in this activity's Intents: SUCCESS on the activity started after
	 * setup, CANCEL on the result set when Back is pressed.
	 */
	public static final String STATE = "state";
	public final static String SUCCESS = "success";
	public final static String CANCEL = "cancel";

	
	/**
	 * Current step, starting at SCREEN_SETUP and only moving forward; a mismatched confirmation
	 * stays on SCREEN_CONFIRM rather than going back to the first entry.
	 */
	private int screen;
	/**
	 * The first entry, kept so the confirmation step can compare against it and the password step
	 * can hash it.
	 */
	private String pin;
		
	private int SCREEN_SETUP = 1;
	private int SCREEN_CONFIRM = 2;
	private int SCREEN_ENTER_PASSWORD = 3;
	
	private Button mButtonNext;
	private EditText mEdittextPin;
	private EditText mEdittextPassword;
	private TextView mTextViewTitle;
    private DiffusionConnector mcsDiffusion;
    private ProgressDialog progressDialog;
    
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_pin_setup);
		
		screen = SCREEN_SETUP;
		
		// Replaces this thread's StrictMode policy with one that permits network access, before
		// the Diffusion connection is made below.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		      StrictMode.setThreadPolicy(policy);
		    }


		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mTextViewTitle = (TextView) findViewById(R.id.textViewPinSetupTitle);
		mEdittextPin = (EditText) findViewById(R.id.editTextPin);
		mEdittextPassword = (EditText) findViewById(R.id.editTextPassword);
		mButtonNext = (Button) findViewById(R.id.buttonPinSetupNext);
		mButtonNext.setOnClickListener(mOnClickListenerButtonNext);
		
		// One dialog is reused for every submit; the worker thread shows and dismisses it only
		// through handler.post.
		progressDialog = new ProgressDialog(this);
		// Opened once per activity and kept for every attempt; it is unsubscribed only after a
		// successful store.
		mcsDiffusion = createaDiffusionConnection(R.string.mcs_diffusion_url, R.string.mcs_topic_name, R.string.mcs_request_type, R.string.mcs_application_key);
	}
	
	/**
	 * Reads the four strings from resources, leaving appKey null when no key id is passed, and
	 * calls connectToTopic before returning the connector.
	 */
	private DiffusionConnector createaDiffusionConnection(int urlResourceId, int topicResourceId, int requestTypeResourceId, Integer appKeyResourceId) {
		String host = getResources().getString(urlResourceId);
		String topicName = getResources().getString(topicResourceId);
		String requestType = getResources().getString(requestTypeResourceId);
		String appKey = null;
		if (appKeyResourceId != null) {
			appKey = getResources().getString(appKeyResourceId);	
		}
		DiffusionConnector diffusion = new DiffusionConnector(host, topicName, requestType, appKey);
		diffusion.connectToTopic();
		
		return diffusion;
	}
	
	View.OnClickListener mOnClickListenerButtonNext = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The same EditText holds both the PIN and its confirmation, so it is cleared when
			// moving to the confirmation step and again after a mismatch.
			if (screen == SCREEN_SETUP) {
				pin = mEdittextPin.getText().toString();
				// Exactly four characters are required: "123" and "12345" both give the length
				// error, and an empty field gives the missing-PIN error.
				if (pin != null && pin.length() == 4) {
					mTextViewTitle.setText(R.string.pin_login_confirm);
					mEdittextPin.setText("");
					screen = SCREEN_CONFIRM;
				} else if ((pin != null && pin.length() == 0) || pin == null) {
					UIUtils.createErrorDialog(
						PinSetupActivity.this, getString(R.string.error_pin_missing))
						.show();
				} else if (pin != null && pin.length() != 4){
					UIUtils.createErrorDialog(
							PinSetupActivity.this,
							getString(R.string.error_pin_length))
							.show();
				}
			} else if (screen == SCREEN_CONFIRM) {
				String pinConfirm =  mEdittextPin.getText().toString();
				// On a mismatch the first PIN is kept, so the user only retries the confirmation.
				if (pinConfirm != null && pinConfirm.length() == 4 && pin.equals(pinConfirm)) {
					mTextViewTitle.setText(R.string.enter_password);
					// The PIN field is hidden and the password field shown, so the last step
					// reuses the same layout and button.
					mEdittextPin.setVisibility(View.GONE);
					mEdittextPassword.setVisibility(View.VISIBLE);
					mButtonNext.setText(R.string.ok);
					screen = SCREEN_ENTER_PASSWORD;
				}  else {
					mEdittextPin.setText("");
					UIUtils.createErrorDialog(
							PinSetupActivity.this, getString(R.string.error_pin_doesnt_match))
							.show();
				}
				
			} else if (screen == SCREEN_ENTER_PASSWORD) {
				if (mEdittextPassword.getText().toString() != null) {
					// The Handler is created on the UI thread, so the worker can post dialog
					// changes back to it while the hashing, listener set-up and send run on
					// updateThread.
					final Handler handler = new Handler();
					final Thread updateThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
						    handler.post(new Runnable() {
				                 @Override
				                 public void run() {
				                         progressDialog.setCancelable(false);
				                         progressDialog.setMessage(getString(R.string.setup_pin));
				                         progressDialog.show();
				                 }
				            });
								
							// Same input as the PIN login screen: uniquePhoneId followed by the
							// PIN, so "abc" and "1234" hash "abc1234"; here the Base64 result is
							// not URL-encoded.
							String phoneIdPin = AppState.uniquePhoneId + pin;
							String pinHash = Base64.encodeToString(Utils.getSHA256Hash(phoneIdPin), Base64.DEFAULT);
							// A new UUID is made on each attempt but saved to the prefs only on
							// OK, so a failed attempt leaves the stored account id unchanged.
							final String uniqueAccountId = UUID.randomUUID().toString();					
							mcsDiffusion.setListener(new ServicesListener<byte[]>() {
								@Override
								public void update(byte[] event) {
									
								    handler.post(new Runnable() {
						                 @Override
						                 public void run() {
						                         // The dialog is closed for every event, before the
						                         // type check; events that are not store-pin-hash
						                         // responses are otherwise ignored.
						                         progressDialog.dismiss();
						                 }
						            });
									
									if (McsEventObjectFactory.isStorePinHashResponse(event)) {
										AuthentificationService.StorePinHashResponse response = McsEventObjectFactory.parseStorePinHashResponse(event);
										
										// Only a RESPONSE_OK status is inspected further.
										// INVALID_PASSWORD shows that error and stays on the
										// password step for a retry, and any other status shows
										// the network error.
										if (response.getResponseStatus() == AuthentificationService.AsResponseStatus.RESPONSE_OK) {
											switch (response.getAuthenticationDetails().getAuthenticationStatus()) {
												case OK:{
													if (!AppState.DEV_MODE) FlurryAgent.onEvent("PIN login enabled");
													mState.getUserPrefs().setPinLogin(true);
													//Set unique account id
													mState.getUserPrefs().setUniqueAccountId(uniqueAccountId);
													// Success opens MainFragmentActivity with STATE set
													// to SUCCESS instead of returning a result, then
													// unsubscribes the connection and finishes.
													Intent resultIntent = new Intent(PinSetupActivity.this, MainFragmentActivity.class);
													resultIntent.putExtra(STATE, SUCCESS);
													startActivity(resultIntent);
													mcsDiffusion.unsubscribe();
													finish();
													break;
												}
												case INVALID_PASSWORD: {
													handler.post(new Runnable() {

									                     @Override
									                     public void run() {
								
									                             UIUtils.createErrorDialog(
									                            		 mContext, getResources().getString(R.string.incorrect_password))
									                                            .show();
														}
														
													});
													break;
												}
												default:
													handler.post(new Runnable() {

									                     @Override
									                     public void run() {
								
									                             UIUtils.createErrorDialog(
									                            		 PinSetupActivity.this, getString(R.string.network_error))
									                                            .show();
														}
														
													});
													break;
											}
										} else {
											Log.d("Diffusion", response.toString());
											handler.post(new Runnable() {

							                     @Override
							                     public void run() {
							
							                             UIUtils.createErrorDialog(
							                                            PinSetupActivity.this, getString(R.string.network_error))
							                                            .show();
												}
												
											});
										}
									}
								}
							});
							// Sent once the listener is set, so the answer cannot reach an earlier request's listener.
							mcsDiffusion.sendMessage(McsRequestMessageFactory.createStorePinHashRequest(
									pinHash, 
									"texasholdem-android",
									AppState.PRODUCT,
									uniqueAccountId,
									mEdittextPassword.getText().toString(),
									AppState.getSSOID(),
									0,
									"android").toByteArray());
						}
					});
					// The tap returns at once; the outcome arrives later through the listener.
					updateThread.start();
				} else {
					UIUtils.createErrorDialog(
							PinSetupActivity.this, getString(R.string.incorrect_password))
							.show();
				}
			}
		}
	};

	
	/**
	 * Back sets a RESULT_OK result carrying STATE set to CANCEL, so a caller that started this for
	 * a result can tell a cancelled setup apart.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(STATE, CANCEL);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
}
