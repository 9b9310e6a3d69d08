/*
 * Moves money between the user's main and games wallets. onCreate asks QueryService for both
 * balances, tagging each request with the shared receiver and this screen's id, and the replies
 * arrive in processResult, which shows the balances and records the wallet currency. The transfer
 * button checks the typed amount, builds a signed transfer order and asks for confirmation. Yes
 * posts the order as XML through the same service, and its reply comes back to processResult as
 * either a success dialog that closes the screen or a failure dialog that keeps it open. The games
 * radio button sets the direction: when it is checked, the amount sent is negative.
 */
package com.valtero.texasholdem.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.bet.PostTransferOrder;
import com.valtero.texasholdem.model.bet.ResponseTransferOrder;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;

public class TransferFundsActivity extends ValteroActivities.ValteroBasicActivity {
	private Intent gamesIntent;
	private Intent mainIntent;
	/**
	 * Set by whichever wallet reply arrives last; if no reply has arrived when the user transfers,
	 * the default currency is used instead.
	 */
	private Currency userCurrency;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.transfer_funds);

		
		// Request Games wallet info
		gamesIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
		gamesIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
		// The reply carries this status type back, which is how processResult tells the two
		// balance replies apart.
		gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);
		gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI);
		gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
		// No order between the two balance replies is relied on, because each is handled by its
		// own type.
		startService(gamesIntent);
		
		// Request Exchange wallet info
		mainIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
		mainIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
		mainIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", MainAccountFunds.CONTENT_TYPE);
		mainIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", MainAccountFunds.CONTENT_URI);
		mainIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
		startService(mainIntent);
		
		final RadioButton transferGames = (RadioButton) findViewById(R.id.transfer_funds_transfer_type_games);
		final RadioButton transferMain = (RadioButton) findViewById(R.id.transfer_funds_transfer_type_main);
		
		// Only the games button has a listener, because unchecking it is enough to move the bold
		// style to the main button.
		transferGames.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					transferGames.setTypeface(null,Typeface.BOLD);
					transferMain.setTypeface(null,Typeface.NORMAL);
				} else {
					transferGames.setTypeface(null,Typeface.NORMAL);
					transferMain.setTypeface(null,Typeface.BOLD);
				}
			}
		}) ;
		
		
		this.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		this.findViewById(R.id.transfer_funds_transfer_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final EditText  transferFunds = (EditText)findViewById(R.id.transfer_funds_balance);
				
				// Text without a digit (blank, or a lone point or sign) is rejected before parsing,
				// so parseDouble never sees it. Amounts of 0.01 or less are refused by isValueValid.
				if(!transferFunds.getText().toString().matches(".*[0-9].*")|| !isValueValid(Double.parseDouble(transferFunds.getText().toString()))){
					Toast.makeText(mContext,getResources().getString(R.string.invalid_number_varning), Toast.LENGTH_SHORT).show();
				}
				else{
					final PostTransferOrder postTransferOrder = new PostTransferOrder();
					
					// This fallback applies when no wallet reply has set a currency yet.
					if (userCurrency == null) {
						userCurrency = Currency.getDefault();
					}
					
					postTransferOrder.setCurrency(userCurrency);
					
					// Falls back to zero for text that parseDouble accepted but BigDecimal
					// rejects, such as "5d".
					try {
						postTransferOrder.setAmount(new BigDecimal(transferFunds.getText().toString()));
					}catch(NumberFormatException nfex){
						postTransferOrder.setAmount(BigDecimal.ZERO);
					}
					
					// errorDialog is reused for this confirmation and for the reply dialogs in
					// processResult, and each use replaces the previous dialog.
					errorDialog = new AlertDialog.Builder(mContext).create();
					
					errorDialog.setTitle(mContext.getString(R.string.transfer));
					
					final RadioButton transfer = (RadioButton)findViewById(R.id.transfer_funds_transfer_type_games);
					String message;
					
					// The message is built from the amount before any sign change, so it always
					// shows a positive figure. With games unchecked, the amount stays positive and
					// the text names "games". With games checked, the text names "main" and 25
					// becomes -25 in the order.
					if (!transfer.isChecked()) {
						message = mContext.getString(R.string.transfer_funds_confirm, userCurrency.getSymbol()+postTransferOrder.getAmount(), "games");
					
					} else {
						message = mContext.getString(R.string.transfer_funds_confirm, userCurrency.getSymbol()+postTransferOrder.getAmount(), "main");
						postTransferOrder.setAmount(postTransferOrder.getAmount().multiply(new BigDecimal(-1)));	
					};
						
					errorDialog.setMessage(message);
					errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						
					// The analytics text below uses the raw field contents rather than the signed
					// order amount.
					DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							
							Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
							serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", ResponseTransferOrder.CONTENT_TYPE);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", ResponseTransferOrder.CONTENT_URI);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
							// The order travels as its XML form in the post body, and the reply
							// comes back tagged with ResponseTransferOrder's type.
							serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", postTransferOrder.toXml());
							startService(serviceIntent);

							if (!AppState.DEV_MODE) {
								if (!transfer.isChecked()) {
									FlurryAgent.onEvent("Transfer " + userCurrency.getSymbol()+transferFunds.getText().toString() + " to games wallet");
									AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "transfer_funds_into_the_game_wallet", "", "");
								} else {
									FlurryAgent.onEvent("Transfer " + userCurrency.getSymbol()+transferFunds.getText().toString() + " to main wallet");
									AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "transfer_funds_out_of_the_game_wallet", "", "");
								}
							}
							
							dialog.dismiss(); 
						}
					}; 
					
					DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}
					}; 
					
					// No only dismisses the dialog, so no order is sent.
					errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.no), clickActionNo);
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.yes), clickActionYes);
					
					errorDialog.show();
				}
			}
		});
	}
	
	
	
	@Override
	public void processResult(int resultCode, Bundle resultData) {
		// Result codes other than the three handled below go only to the superclass call at the
		// end.
		switch(resultCode) {
		case QueryService.STATUS_RUNNING:
			BLog.i(getClass(), "STATUS_RUNNING");
			break;
		case QueryService.STATUS_ERROR:
			// Only the type is read here, which throws when resultData is null; that exception is
			// logged and nothing is shown to the user.
			try {
				resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch(NullPointerException npe) {
				BLog.e(getClass(), "No results found, probably network issues", npe);
			}
			break;
		case QueryService.STATUS_FINISHED:
			String intentReturnType;
			
			// A null bundle ends handling here through break, but the superclass call after the
			// switch still runs.
			try {
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch(NullPointerException npe) {
				BLog.e(getClass(), "No results found, probably network issues", npe);
				//TODO: handle this situation
				break;
			}
			
			if(GamesAccountFunds.CONTENT_TYPE.equals(intentReturnType)){ // Handling games wallet response
				final GamesAccountFunds accountFunds = new GamesAccountFunds (resultData);
				
				// On failure the spinner stays and the balance stays hidden.
				if(!accountFunds.isFailure()){

					userCurrency = accountFunds.getCurrency();
					
					View progressBar = findViewById(R.id.game_progress);
			    	progressBar.setVisibility(View.GONE);
					
					TextView gamesWalletBalance = (TextView)findViewById(R.id.games_wallet_balance);
					gamesWalletBalance.setVisibility(View.VISIBLE);
					// The games wallet shows the amount available to move out, while the main
					// wallet below shows the amount available to move in.
					gamesWalletBalance.setText(accountFunds.getCurrency().getSymbol()+""+accountFunds.getAvailableToTransferOut());
				}
			} else if(MainAccountFunds.CONTENT_TYPE.equals(intentReturnType)){ // Handling main wallet response
				final MainAccountFunds accountFunds = new MainAccountFunds (resultData);
				
				if(!accountFunds.isFailure()){
					userCurrency = accountFunds.getCurrency();
					
					TextView fundsSymbol = (TextView)findViewById(R.id.transfer_funds_symbol);
					fundsSymbol.setText(userCurrency.getSymbol());
					
					View progressBar = findViewById(R.id.main_progress);
			    	progressBar.setVisibility(View.GONE);
			    	
			    	TextView mainWalletBalance = (TextView)findViewById(R.id.main_wallet_balance);
			    	mainWalletBalance.setVisibility(View.VISIBLE);
			    	mainWalletBalance.setText(accountFunds.getCurrency().getSymbol()+""+accountFunds.getAvailableToTransferIn());
				}
			} else if(ResponseTransferOrder.CONTENT_TYPE.equals(intentReturnType)){ //Handling post response
				ResponseTransferOrder responseTransferOrder = new ResponseTransferOrder();
				responseTransferOrder.parseBundle(resultData);
				
				if(!responseTransferOrder.isFailure()){
					
					// The dialog is not cancelable, so the only way out is OK, which also closes
					// the screen.
					errorDialog = new AlertDialog.Builder(mContext).create();
					
					errorDialog.setTitle(R.string.successful_transfer_title);
					errorDialog.setMessage(getString(R.string.successful_transfer));
					errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
					
					DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
							finish();
						}
					}; 
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.ok), clickActionOk);
					errorDialog.setCancelable(false);
					errorDialog.show();
				} else {
					errorDialog = new AlertDialog.Builder(mContext).create();
					
					errorDialog.setTitle(R.string.failed_transfer_title);
					
					// A message is set only when the error text equals the insufficient-funds
					// string; any other failure shows a dialog with just the title and an OK
					// button.
					if(responseTransferOrder.getFullErrorDetails(mContext).equals(getString(R.string.insufficient_funds))){
						// The radio button is read when the reply arrives; checked games means the
						// transfer ran from games to main.
						if (((RadioButton) findViewById(R.id.transfer_funds_transfer_type_games)).isChecked()) {
							errorDialog.setMessage(getString(R.string.insufficient_funds_transfer_games_to_main));
						} else {
							errorDialog.setMessage(getString(R.string.insufficient_funds_transfer_main_to_games));
						}
					}
					
					errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
					
					DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}
					}; 
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.ok), clickActionOk);
					errorDialog.setCancelable(false);
					errorDialog.show();
				}
			}// end of handling post response
			BLog.i(getClass(), "STATUS_FINISHED: " + intentReturnType);
			break;
		}
		// Runs for every result code, after this screen's own handling.
		super.processResult(resultCode, resultData);
	}
	
	/**
	 * The comparison is on a double, so 0.02 passes and is the smallest two-place amount accepted.
	 */
	private boolean isValueValid(final double value){
		if ( value <= 0.01)
			return false;
		
		return true;
	}
	
}
