package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.PostBetOrder;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.ui.DepositActivity;
import com.valtero.texasholdem.ui.TransferFundsActivity;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.ui.numberpicker.OddsLadder;
import com.valtero.texasholdem.ui.numberpicker.StakeLadder;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngineFragment extends Fragment {
	private Currency accountCurrency;
	private ProgressDialog betInProgressDialog;
	private AlertDialog errorDialog;
	private BigDecimal lastOdds;
	private Activity mActivity;
	private int selectedHand;
	private boolean betInProgress;
	private boolean betMatchedCheck;
	
	/**
	 * Builds a back or lay bet slip for selectedHand and returns it without showing it; the caller
	 * shows it.
	 */
	private Dialog initialBetSlip(boolean isBack) {
		// create a new dialog
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);

		// set the layout of the dialog
		if (isBack) {
			dialog.setContentView(R.layout.back_bet_dialog_full);
		} else {
			dialog.setContentView(R.layout.lay_bet_dialog_full);
		}

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
		params.dimAmount = 0.6f;
		// Assigning flags replaces every existing window flag, so FLAG_DIM_BEHIND has to be added
		// afterwards for the 0.6 dim to show. Touches outside the slip pass to the windows behind
		// it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setCancelable(true);

		// Final copies so the anonymous listeners below can refer to the dialog and the activity.
		final Dialog finalDialog = dialog;
		
		final Activity finalAct = mActivity;

		NumberPicker oddsAmount = (NumberPicker) dialog
		.findViewById(R.id.bet_dialog_odds_amount);
		oddsAmount.setLadder(new OddsLadder());
		oddsAmount.setRange(new BigDecimal(1.01), new BigDecimal(1000));
		oddsAmount.setCurrent(new BigDecimal(1.01));
		// update the odds amount if possible
		ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
		if (snapshot != null && snapshot.getGame() != null) {
			// Only the first market is used, and selectedHand indexes its selections.
			if (snapshot.getGame().getMarkets().get(0) != null && snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) {
				if (isBack) {
					if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null) {
						// The first entry of the best back prices becomes the starting odds.
						oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
					}
				} else {
					if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null) {
						oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice());
					}
				}
			}
		}
		oddsAmount
		.setOnChangeListener(new NumberPicker.OnChangedListener() {

			// Every odds change recomputes the stats for this slip's bet type.
			public void onChanged(NumberPicker picker, BigDecimal oldVal, BigDecimal newVal) {
				if (isBack) {
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					updateHandStats(finalDialog, BidType.LAY);
				}

			}
		});
		
		// Captured after the snapshot price is applied, so Reset falls back to the odds the slip
		// opened with, not to 1.01.
		lastOdds = oddsAmount.getCurrent();
		
		NumberPicker stakeAmount = (NumberPicker) dialog.findViewById(R.id.bet_dialog_stake_amount);
		// use the minimum stake of the user currency where no preference has been set
		stakeAmount.setLadder(new StakeLadder());
		// A stake can never go below the account currency's minimum.
		stakeAmount.setRange(accountCurrency.getMinStake(), new BigDecimal(9999999));
		// Uses the stored stake preference, with the currency's minimum stake as the default when
		// none is set.
		stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
		stakeAmount.setOnChangeListener(new NumberPicker.OnChangedListener() {

			public void onChanged(NumberPicker picker, BigDecimal oldVal, BigDecimal newVal) {
				if (isBack) {
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					updateHandStats(finalDialog, BidType.LAY);
				}
			}
		});
		
		TextView depositLabel = (TextView) dialog.findViewById(R.id.bet_dialog_header_title_deposit_label) ;
		depositLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(finalDialog.getContext(), DepositActivity.class);
				finalDialog.getContext().startActivity(intent);
				UIUtils.startTransitionAnimation(finalAct);
				
			}
		});
		
		TextView transferLabel = (TextView) dialog.findViewById(R.id.bet_dialog_header_title_transfer_label) ;
		transferLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(finalDialog.getContext(), TransferFundsActivity.class);
				finalDialog.getContext().startActivity(intent);
				UIUtils.startTransitionAnimation(finalAct);
				
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_bet_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finalDialog.dismiss();

			}
		});

		Button resetButton = (Button) dialog.findViewById(R.id.reset_button);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// reset the stake based on the users chip value
				NumberPicker stakeAmount = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_stake_amount);
				stakeAmount.setCurrent(AppState.sAppState.getUserPrefs().getStakeSize(accountCurrency.getMinStake()));
				NumberPicker oddsAmount = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_odds_amount);
				// Cleared first; if the snapshot, its game, first market or selected hand is
				// absent, this value is what remains.
				oddsAmount.setCurrent(BigDecimal.ZERO);
				// update the odds amount based on snapshot if possible
				ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				if (snapshot != null && snapshot.getGame() != null) {
					if (snapshot.getGame().getMarkets().get(0) != null && snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand) != null) {
						if (isBack) {
							if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices() != null && 
									snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice().compareTo(BigDecimal.ZERO) != 0) {
								oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToBackPrices().get(0).getPrice());
							} else {
								oddsAmount.setCurrent(lastOdds);
							}
						} else if (snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices() != null
								&& snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice().compareTo(BigDecimal.ZERO) != 0) {
							oddsAmount.setCurrent(snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getBestAvailableToLayPrices().get(0).getPrice());
						} else {
							oddsAmount.setCurrent(lastOdds);
						}
					}
				}
				if (isBack) {
					updateHandStats(finalDialog, BidType.BACK);
				} else {
					updateHandStats(finalDialog, BidType.LAY);
				}
				
			}
		});

		Button placeBetButton = (Button) dialog.findViewById(R.id.place_bet_button);
		placeBetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View pView) {
				// The flag is set before any other work, so a second tap while a bet is pending
				// returns at once. In this method only the No button of the confirmation clears it
				// again.
				if (!betInProgress) {
					betInProgress = true;
				} else {
					return;
				}
				// Hide any visible keyboards
				NumberPicker stakeAmountPicker = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_stake_amount);
				stakeAmountPicker.clearFocus();
				NumberPicker oddsAmountPicker = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_odds_amount);
				oddsAmountPicker.clearFocus();

				// process the bet
				ChannelSnapshot snapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
				// Only the snapshot itself is null-checked here; the game, its first market and
				// the selected hand are read without checks.
				if (snapshot != null) {
					PostBetOrder betOrder = new PostBetOrder();
					// The order and the confirmation text use the market's currency, while the
					// stake and liability labels below use the account currency.
					Currency betCurrency = snapshot.getGame().getMarkets().get(0).getCurrency();
					long marketId = snapshot.getGame().getMarkets().get(0).getId();
					int roundNumber = snapshot.getGame().getRound();
					
					long selectionId = snapshot.getGame().getMarkets().get(0).getSelections().get(selectedHand).getId();

					
					betOrder.setCurrency(betCurrency);
					betOrder.setMarketId(marketId);
					betOrder.setRound(roundNumber);
					List<BetPlace> betPlaces = new ArrayList<BetPlace>();
					BetPlace bet = new BetPlace();
					if (isBack) {
						bet.setBidType(BidType.BACK);
					} else {
						bet.setBidType(BidType.LAY);
					}
					// read the stake and odds from the pickers
					NumberPicker stakeAmount = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_stake_amount);
					NumberPicker oddsAmount = (NumberPicker) finalDialog.findViewById(R.id.bet_dialog_odds_amount);
					bet.setPrice(oddsAmount.getCurrent());
					bet.setSize(stakeAmount.getCurrent());
					bet.setSelectionId(selectionId);
					betPlaces.add(bet);
					betOrder.setBetPlace(betPlaces);
					
					// Analytics events are sent only outside dev mode.
					if (!AppState.DEV_MODE) {
						Map<String, String> map = Maps.newHashMap();
						// selectedHand is zero-based; hands are reported and shown to the user
						// starting at 1.
						map.put("Hand Number", String.valueOf(selectedHand + 1));
						BigDecimal size = bet.getSize();
						// Floored to whole units for analytics only, e.g. 12.75 is reported as 12;
						// the bet keeps its full size.
						size = size.setScale(0, RoundingMode.FLOOR);
						map.put("Bet Size", size.toString());
						map.put("Bet Type", bet.getBidType().getValue());
						map.put("Round Number", String.valueOf(roundNumber));
						FlurryAgent.onEvent("Bet Placed", map);
						AdXConnect.getAdXConnectEventInstance(mActivity, "place_bet", "", "");
					}

					// The per-account event needs a known account id and is skipped otherwise.
					if (!AppState.DEV_MODE && AppState.sAppState.getAccountId() != null) {
						// Place Bet is done per account id
						Map<String, String> map = Maps.newHashMap();
						map.put("accountId", AppState.sAppState.getAccountId());
						FlurryAgent.onEvent("Bet placed - account", map);
					}

					// Both branches send the same QueryService intent; the preference only decides
					// whether a Yes/No prompt comes first.
					if (AppState.sAppState.getUserPrefs().getConfirmBetPlacement()) {
						errorDialog = new AlertDialog.Builder(mActivity).create();
						String placeRound = UIUtils.setRound(roundNumber, pView.getContext());
						errorDialog.setTitle(getString(R.string.place_bet, selectedHand + 1 , placeRound ));
						if (isBack) {
							errorDialog.setMessage("Do you wish to place a " + BidType.BACK.getValue() + " bet on hand " + (selectedHand + 1) + " for " + betCurrency.getSymbol() + bet.getSize() + " at " + bet.getPrice() + " odds?");
						} else {
							errorDialog.setMessage("Do you wish to place a " + BidType.LAY.getValue() + " bet on hand " + (selectedHand + 1) + " for " + betCurrency.getSymbol() + bet.getSize() + " at " + bet.getPrice() + " odds?");
						}
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

						DialogInterface.OnClickListener clickActionYes = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Set just before the request is sent, on both the confirmed and
								// the unconfirmed path.
								betMatchedCheck = true;
								Intent queryServiceIntent = new Intent(Intent.ACTION_SYNC, null,
										mActivity, QueryService.class);

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
										AppState.sAppState.mReceiver);

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
										ResponseBetOrder.CONTENT_TYPE);
										queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
												ResponseBetOrder.CONTENT_URI);
										queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
												((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

								// The body comes from the order built when Place was tapped, so
								// picker changes made while the confirmation is open do not alter
								// the bet that is sent.
								String postXml = betOrder.toXml();

								queryServiceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", postXml);

										mActivity.startService(queryServiceIntent);

										// The confirmation closes first, then the progress dialog
										// covers the pending request.
										dialog.dismiss();
										// betInProgressDialog is not created in this method and
										// must already exist before a bet is placed.
										betInProgressDialog.show();

							}
						};

						DialogInterface.OnClickListener clickActionNo = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								betInProgress = false;
								// Declining keeps the bet slip open and allows Place to be tapped
								// again.
								dialog.dismiss();

							}
						};

						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.no), clickActionNo);
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.yes), clickActionYes);

						errorDialog.show();    
					} else {

						// place the bet without confirmation
						betMatchedCheck = true;
						Intent queryServiceIntent = new Intent(Intent.ACTION_SYNC, null,
								mActivity, QueryService.class);

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER",
								AppState.sAppState.mReceiver);

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
								ResponseBetOrder.CONTENT_TYPE);
								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
										ResponseBetOrder.CONTENT_URI);
								queryServiceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
										((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

						String postXml = betOrder.toXml();

						queryServiceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", postXml);

								mActivity.startService(queryServiceIntent);

								betInProgressDialog.show();

					}
				}
			}
		});


		// set the currencies
		TextView stakeCurrency = (TextView) dialog.findViewById(R.id.stake_label);
		stakeCurrency.setText(mActivity.getString(R.string.stake)+"("+accountCurrency.getSymbol()+")");
		TextView liabilityCurrency = (TextView) dialog.findViewById(R.id.liability_symbol) ;
		liabilityCurrency.setText(accountCurrency.getSymbol());
		TextView profitCurrency = (TextView) dialog.findViewById(R.id.profit_symbol) ;
		profitCurrency.setText(accountCurrency.getSymbol());
		
		// update the chip incrementors with context
		Button incrementOne = (Button) dialog.findViewById(R.id.chipOne);
		setStakeIncrementor(dialog, incrementOne, stakeAmount, new BigDecimal(2), isBack);
		Button incrementTwo = (Button) dialog.findViewById(R.id.chipTwo);
		setStakeIncrementor(dialog, incrementTwo, stakeAmount, new BigDecimal(5), isBack);
		Button incrementThree = (Button) dialog.findViewById(R.id.chipThree);
		setStakeIncrementor(dialog, incrementThree, stakeAmount, new BigDecimal(10), isBack);
		Button incrementFour = (Button) dialog.findViewById(R.id.chipFour);
		setStakeIncrementor(dialog, incrementFour, stakeAmount, new BigDecimal(20), isBack);
		Button incrementFive = (Button) dialog.findViewById(R.id.chipFive);
		// maxStake needs to be processed differently
		setMaxStakeIncrementor(dialog, incrementFive, stakeAmount, ((NumberPicker) finalDialog.findViewById(R.id.bet_dialog_odds_amount)), isBack);

		// Computed once here, so the slip opens with figures before any picker changes.
		if (isBack) {
			updateHandStats(finalDialog, BidType.BACK);
		} else {
			updateHandStats(finalDialog, BidType.LAY);
		}
		
	   return dialog;
	}
}
