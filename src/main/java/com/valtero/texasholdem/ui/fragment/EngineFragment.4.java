package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.PostBetOrder;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.ui.LoginActivity;
import com.valtero.texasholdem.ui.PinLoginActivity;
import com.valtero.texasholdem.ui.custom.ExtendedImageView;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment behind the back/lay bet dialogs. Hands are numbered from zero in code and shown from
 * one, and only the first market of the current game snapshot is read.
 */
public class EngineFragment extends Fragment {

	// Bet Place variables
	private AlertDialog errorDialog;
	private Dialog backDialog;
	private ProgressDialog betInProgressDialog;
	private BigDecimal chipsStake;
	private boolean betInProgress;
	private boolean betMatchedCheck;
	
	private Activity mActivity;

	private void setMaxStakeIncrementor(Dialog finalDialog, Button button, final NumberPicker stakeAmount, final NumberPicker oddsAmount, final boolean isBack) {		
		button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// For a back bet the stake is the liability, so the whole balance is the maximum.
				// A lay bet overwrites this value below.
				stakeAmount.setCurrent(availiableToBetBalance);
				if(isBack) {
					// Called when setting max stake for bet back
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					// Called when setting max stake for bet lay
					BigDecimal odds = oddsAmount.getCurrent().subtract(BigDecimal.ONE);
					// The lay liability is stake * (odds - 1), so the largest stake is balance /
					// (odds - 1), rounded down to the balance's scale. Example: balance 50.00 at
					// odds 3.5 gives 50.00 / 2.5 = 20.00. Odds of exactly 1 give a zero divisor,
					// and divide throws ArithmeticException.
					BigDecimal stakeToSet = availiableToBetBalance.divide(odds, RoundingMode.DOWN);
					stakeAmount.setCurrent(new BigDecimal(Utils.formatBigDecimal(stakeToSet)));
					updateHandStats(finalDialog, BidType.LAY);
				}
			}
		});
	}
	
	/**
	 * Each click adds the fixed amount to the current stake. Nothing here caps the total at the
	 * available balance.
	 */
	private void setStakeIncrementor(Dialog finalDialog, Button button, final NumberPicker stakeAmount, final BigDecimal amount, final boolean isBack) {
		button.setText(accountCurrency.getSymbol() + amount.toString());
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				stakeAmount.setCurrent(stakeAmount.getCurrent().add(amount));
				
				if(isBack){
					// Called when incrementing stake amount for bet back
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					// Called when incrementing stake amount for when bet lay
					updateHandStats(finalDialog, BidType.LAY);
				}
			}
		});
		
	}
	
	private BigDecimal lastOdds;
	private int selectedHand;
	
	private BigDecimal availiableToBetBalance;

	private Currency accountCurrency;	
	
	/**
	 * Refreshes the title, wallet and card views of an open bet dialog from the latest channel
	 * snapshot.
	 */
	private void updateDialog(Dialog dialog, int handNumber, boolean isBack) {
		ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
		
		if (channelSnapshot != null && dialog != null) {
			if((channelSnapshot.getGame() == null) || (channelSnapshot.getGame().getMarkets() == null) || 
					(channelSnapshot.getGame().getMarkets().get(0) == null) || 
					("SUSPENDED_GAME_ROUND_OVER".equals(channelSnapshot.getGame().getMarkets().get(0).getStatus()))) {
				// The method does not return after dismissing. The labels below are still written
				// to the dismissed dialog.
				dialog.dismiss();
			}
			
			if(isBack){
				((TextView) dialog.findViewById(R.id.bet_dialog_header_title_label)).setText(getString(R.string.place_bet, "Back", (handNumber+1)));
			} else {
				((TextView) dialog.findViewById(R.id.bet_dialog_header_title_label)).setText(getString(R.string.place_bet, "Lay", (handNumber+1)));
			}
			
			((TextView) dialog.findViewById(R.id.bet_dialog_header_title_wallet_label)).setText(getString(R.string.bet_dialog_header_title_wallet, (accountCurrency.getSymbol() + availiableToBetBalance)));
			
			if((channelSnapshot.getGame().getMarkets() != null) && 
					(channelSnapshot.getGame().getMarkets().get(0) != null) && 
						(channelSnapshot.getGame().getMarkets().get(0).getSelections() != null) &&
							(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(handNumber) != null)){
				
				ExtendedImageView cardOne = (ExtendedImageView) dialog.findViewById(R.id.bet_dialog_card_one);
				ExtendedImageView cardTwo = (ExtendedImageView) dialog.findViewById(R.id.bet_dialog_card_two);
				TextView handDescription = (TextView) dialog.findViewById(R.id.hand_description);
				
				// Card images come from the game data at the same index as the selection. A new
				// bitmap is decoded only when the card differs from the one already shown.
				int returnValue = UIUtils.getCardResource(channelSnapshot.getGame().getGameData().get(handNumber).getCards().get(0).getValue());
				if(cardOne.getResourceId() != returnValue) {
					cardOne.setImageBitmap(getBitmapResource(cardOne.getResources(), returnValue));
				}
				
				int secondReturnValue = UIUtils.getCardResource(channelSnapshot.getGame().getGameData().get(handNumber).getCards().get(1).getValue()); 
				if(cardTwo.getResourceId() != secondReturnValue) {
					cardTwo.setImageBitmap(getBitmapResource(cardOne.getResources(), secondReturnValue));
				}
				
				if( (handDescription != null) && (!handDescription.getText().toString().equals(channelSnapshot.getGame().getGameData().get(handNumber).getDescription())) ) {
					handDescription.setText(channelSnapshot.getGame().getGameData().get(handNumber).getDescription());
				}
			}
		}		
	}
		
	private void backButtonPressed(int handBackButtonsNumber){
		// A null username means no one is logged in, so the login screen, or the PIN login screen
		// if that preference is set, opens instead of the dialog.
		if (((AppState) mActivity.getApplication()).getUsername() != null) {
	         selectedHand = handBackButtonsNumber;
	         NumberPicker oddsAmount = ((NumberPicker) backDialog.findViewById(R.id.bet_dialog_odds_amount));
			 // Reset to zero first, so that a hand with no back price shows 0 rather than the
			 // previous hand's odds.
			 oddsAmount.setCurrent(BigDecimal.ZERO);
			 ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
			 if(channelSnapshot != null && (channelSnapshot.getGame().getMarkets().get(0) != null) &&
					 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) &&
					 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null)) {
				oddsAmount.setCurrent(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
			 }
			 lastOdds = oddsAmount.getCurrent();
			 NumberPicker stakeAmount = ((NumberPicker) backDialog.findViewById(R.id.bet_dialog_stake_amount));
			 stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));	
			 // The dialog is shown before updateDialog, which may dismiss it straight away if the
			 // round is already over.
			 backDialog.show();
			 updateDialog(backDialog, handBackButtonsNumber, true);
			 updateHandStats(backDialog, BidType.BACK);
         } else {
	         if(AppState.sAppState.getUserPrefs().getPinLogin()){
		         Intent myIntent = new Intent(mActivity, PinLoginActivity.class);
		         startActivity(myIntent);
	         } else {
	        	 Intent myIntent = new Intent(mActivity, LoginActivity.class);
	        	 startActivity(myIntent);
	         }
         }
	}
	
	/**
	 * Refreshes the liability, profit and odds labels from the current stake and odds pickers.
	 */
	private void updateHandStats(Dialog dialog, BidType betType) {
		NumberPicker stakeAmount = ((NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount));
    	NumberPicker oddsAmount = ((NumberPicker) dialog.findViewById(R.id.bet_dialog_odds_amount));
    	
    	// Any failure, such as a missing text view, is swallowed. The labels then keep their
    	// previous values.
    	try {
	    	if(stakeAmount != null && oddsAmount != null) {
		    	BigDecimal stake = stakeAmount.getCurrent();
		    	BigDecimal odds = oddsAmount.getCurrent();
		    	
		    	BigDecimal potential_liability = BigDecimal.ZERO;
		    	BigDecimal potential_profit = BigDecimal.ZERO;
		    	
		    	if(BidType.BACK.equals(betType)) {
		    		// Calculate profit and liability for back bet.
		    		potential_liability = stake;
		    		// Back: liability is the stake and profit is stake * (odds - 1). Lay is the
		    		// mirror image. Example: stake 10 at odds 2.5 gives back liability 10, profit
		    		// 15, and lay liability 15, profit 10.
		    		potential_profit = (stake.multiply(odds.subtract(BigDecimal.ONE)));
		    	} else { // Calculate profit and liability for lay bet.
		    		potential_liability = (stake.multiply(odds.subtract(BigDecimal.ONE)));
		    		potential_profit = stake;
		    	}
		    	
		    	// Apply rescale to values
		    	potential_liability = potential_liability.setScale(2, RoundingMode.DOWN);
		    	// DOWN truncates rather than rounds, so 15.678 is shown as 15.67 and the shown
		    	// figures never overstate.
		    	potential_profit = potential_profit.setScale(2, RoundingMode.DOWN);	    	
		    	// This rescale only affects the text shown. The picker's odds are left as they
		    	// are.
		    	odds = odds.setScale(2, RoundingMode.DOWN);
		    	// Extract text boxes
		    	TextView handLiability = (TextView) dialog.findViewById(R.id.hand_liability);
		    	TextView handProfit = (TextView) dialog.findViewById(R.id.hand_profit);
		    	TextView handOdds = (TextView) dialog.findViewById(R.id.hand_odds);
		    	// Set text values to text boxes.
		    	handLiability.setText(potential_liability.toString());
		    	handProfit.setText(potential_profit.toString());
		    	handOdds.setText(odds.toString());
	    	}
    	} catch(Exception e){
    		
    	}
	}
	
	// Called when a hand button is pressed.
			private void placeBetButtonPressedFromChips(int handButtonsNumber, final boolean isBack){
				// Places a bet with the chip stake (chipsStake) at the best current price, asking
				// for confirmation first if the user preference is set.
				selectedHand = handButtonsNumber;
				
				
				ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				if(channelSnapshot != null &&(channelSnapshot.getGame().getMarkets().get(0) != null) &&
						 (channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) ) {
					// A back bet takes the first best-to-back price and a lay bet the first
					// best-to-lay price. If no price list exists, lastOdds keeps the value from an
					// earlier bet.
					if(isBack){
						if(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null) {
							lastOdds = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice();
						} 
					} else {
						if(channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null){
							lastOdds = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice();
						} 
					}
				}
				
				
				// Only one bet can be in flight. Here only the No button clears the flag; once the
				// order is sent, it stays set.
				if(!betInProgress){
					betInProgress = true;	
					if(channelSnapshot != null) {
						final PostBetOrder betOrder = new PostBetOrder();
						Currency currency = channelSnapshot.getGame().getMarkets().get(0).getCurrency();
						long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
						 int roundNumber = channelSnapshot.getGame().getRound();
						 
						 long selectionId = channelSnapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getId();
						
						betOrder.setCurrency(currency);
						betOrder.setMarketId(marketId);
						betOrder.setRound(roundNumber);
						List<BetPlace> betPlaces = new ArrayList<BetPlace>();
						BetPlace betPlace = new BetPlace();
						if ( isBack ) {
							betPlace.setBidType(BidType.BACK);
						} else {
							betPlace.setBidType(BidType.LAY);
						}
						 
						betPlace.setPrice(lastOdds);
						betPlace.setSize(chipsStake);
						betPlace.setSelectionId(selectionId);
						betPlaces.add(betPlace);
						betOrder.setBetPlace(betPlaces);
						
						// Log bet placed using chips to Flurry.
						if(!(AppState.DEV_MODE)) {
							Map<String, String> flurryMap = Maps.newHashMap();
							flurryMap.put("Hand Number", String.valueOf(selectedHand+1));
							BigDecimal betAmount = betPlace.getSize();
							// Analytics record whole units only, so 12.75 is logged as "12". The
							// bet's own size is unchanged.
							betAmount = betAmount.setScale(0, RoundingMode.FLOOR);
							flurryMap.put("Bet Size", betAmount.toString());
							flurryMap.put("Bet Type", betPlace.getBidType().getValue());
							flurryMap.put("Round Number", String.valueOf(roundNumber));
							FlurryAgent.onEvent("Bet Placed using chips", flurryMap);
							// Log bet placed using chips to AdX.
							AdXConnect.getAdXConnectEventInstance(mActivity, "place_bet", "", "");
						}
						
						// Add accountId to Flurry if applicable
						if(!(AppState.DEV_MODE)) {
							if(AppState.sAppState.getAccountId() != null) {
								Map<String, String> flurryMapAcc = Maps.newHashMap();
								flurryMapAcc.put("accountId", AppState.sAppState.getAccountId());
								FlurryAgent.onEvent("Bet placed using chips - account", flurryMapAcc);
							}
						}
						
						// Both branches send the same order to QueryService. This one waits for
						// the user's Yes.
						if(AppState.sAppState.getUserPrefs().getConfirmBetPlacement()){
							errorDialog = new AlertDialog.Builder(mActivity).create();
							String roundText = UIUtils.setRound(roundNumber, mActivity);
							errorDialog.setTitle(getString(R.string.place_bet, (selectedHand+1), roundText));
							if(isBack){
								errorDialog.setMessage("Do you wish to place a " + BidType.BACK.getValue() + " bet on hand " + (selectedHand+1) + " for " + currency.getSymbol() + betPlace.getSize() + " at " + betPlace.getPrice() + " odds?");
							} else {		
								errorDialog.setMessage("Do you wish to place a " + BidType.LAY.getValue() + " bet on hand " + (selectedHand+1) + " for " + currency.getSymbol() + betPlace.getSize() + " at " + betPlace.getPrice() + " odds?");								
							}
							
							errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
							DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The flag is set before the request is sent so that it is
									// already set when a response arrives.
									betMatchedCheck = true;
									
									Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, com.valtero.texasholdem.service.QueryService.class);
										        	
									serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver );
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", ResponseBetOrder.CONTENT_TYPE);
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", ResponseBetOrder.CONTENT_URI);
									// The hosting activity must be a ValteroFragmentActivity.
									// Otherwise this cast throws ClassCastException.
									serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId);
									// The order travels as an XML POST body. The receiver and
									// status id route the service's reply back to this activity.
									serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());
									mActivity.startService(serviceIntent);
									
							        dialog.dismiss();		            
							        betInProgressDialog.show();
								}
							};
							DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining clears the guard so that the next tap can place a
									// bet.
									betInProgress = false;
									dialog.dismiss();
								}
							};
							errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.no), clickActionNo);
							errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.yes), clickActionYes);
							errorDialog.show();
						} else {
							betMatchedCheck = true;
							Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, com.valtero.texasholdem.service.QueryService.class);
					        	
							serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver );
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", ResponseBetOrder.CONTENT_TYPE);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", ResponseBetOrder.CONTENT_URI);
							serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", ((ValteroActivities.ValteroFragmentActivity)mActivity).activityId);
							serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());
							mActivity.startService(serviceIntent);
							
							betInProgressDialog.show();
						}
					}					
				}
			}	
}
