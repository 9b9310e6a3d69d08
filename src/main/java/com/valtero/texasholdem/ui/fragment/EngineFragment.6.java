package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AdX.tag.AdXConnect;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BetResult;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.CashOut;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.bet.BetCancel;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.BetPlacementResult;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;
import com.valtero.texasholdem.model.bet.PostBetOrder;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.service.RealityCheckService;
import com.valtero.texasholdem.ui.DepositActivity;
import com.valtero.texasholdem.ui.TransferFundsActivity;
import com.valtero.texasholdem.ui.custom.CustomProgressDialog;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * main engine of the game, all phases of the game and placing bets from this.
 */
public class EngineFragment extends Fragment {

	/**
	 * Text box for Loss To Recover.
	 */
	private TextView textViewLoss;
	/**
	 * text box for cashout text.
	 */
	private TextView textViewProfit;
	/**
	 * initial failure time.
	 */
	private Calendar initialFailureTime;
	/**
	 * Maximum Failures.
	 */
	private int maxFailedQueries;
	/**
	 * Failed attempts.
	 */
	private int failedQueries;
	/**
	 * the bet placed state.
	 */
	private boolean betInProgress;
	/**
	 * cash out bet in progress.
	 */
	private boolean cashoutInProgress;
	/**
	 * dialog for back amount.
	 */
	private Dialog backDialog;
	/**
	 * dialog for lay amount.
	 */
	private Dialog layDialog;
	/**
	 * dialog for error.
	 */
	private AlertDialog errorDialog;
	/**
	 * if bet is being checked for matching.
	 */
	private boolean betMatchedCheck;
	/**
	 * dialog for bet in progress.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * dialog for bet in progress.
	 */
	private ProgressDialog betInProgressDialog;
	/** whether the current bets list was asked to refresh. */
	private boolean currentBetsUpdatePressed;
	/** whether a bet cancel was requested. */
	private boolean cancelBetPressed;
	/** The view that holds the current bets table. */
	private View mCurrentBetsContainer;
	/** The mCurrentBetsUnMatchedButton. */
	private View mCurrentBetsUnMatchedButton;
	/** The mCurrentBetsMatchedButton. */
	private View mCurrentBetsMatchedButton;
	/** The container with a progress bar when loading current bets. */
	private View mBetsLoadingContainer;
	/** the games wallet balance. */
	private BigDecimal walletGames;

	/**
	 * Main wallet amount available to transfer in, taken from the last successful main funds
	 * reply.
	 */
	private BigDecimal walletMain;

	/**
	 * Set once a main funds reply has been applied. The low-funds message needs this and
	 * walletGamesUpdated.
	 */
	private boolean walletMainUpdated;

	/**
	 * Set once a games funds reply has been applied.
	 */
	private boolean walletGamesUpdated;
	/**
	 * main activity.
	 */
	private Activity mActivity;

	/**
	 * Hidden and its stake zeroed when the bet result dialog is confirmed.
	 */
	private View mChipsStakeContainer;
	/**
	 * to keep track of the unformarted chips stak e$
	 */
	private BigDecimal chipsStake;
	/** The cash out. */
	private CashOut cashOut;
	/**
	 * button for cash out.
	 */
	private Button buttonCashout;
	/** layout holding the cash out button. */
	private LinearLayout linearLayoutCashout;
	/**
	 * hnd selected which the user chosesn
	 */
	private int selectedHand;
	/**
	 * profit/loss which will be shown if hand is cashed out.
	 */
	private BigDecimal currentLiability;

	/** can we show the cash out button? */
	private boolean canShowCashout;

	/** animation for fading in and out. */
	static Animation fadeInAnimation;

	/** is the low funds message already showed. */
	public static boolean LOW_FUNDS_SHOWED = false;

	/**
	 * round used for cashout.
	 */
	private int roundCashoutUsed;
	/**
	 * view for whole fragment.
	 */
	private View mFragmentView;
	/**
	 * id of bet, to be used for checking in real time if it matched.
	 */
	private long betId;

	/** String for Available to bet Balance. */
	private BigDecimal availiableToBetBalance;
	/** String for Account Currency. */
	private Currency accountCurrency;

	/** click listener for the unmatched bets button. */
	View.OnClickListener unmatchedBetsButton;
	/** click listener for the matched bets button. */
	View.OnClickListener matchedBetsButton;

	/**
	 * process result.
	 *
	 * @param resultCode
	 *            .
	 * @param resultData
	 *            parcels.
	 */
	public void processResult(int resultCode, Bundle resultData) {
		// Only codes 2 (error) and 3 (finished) are acted on. The reply type in the extras picks
		// the handler.
		switch (resultCode) {
		case 2: {
			// error status
			String intentReturnType;
			// A null resultData lands here and leaves every flag and dialog as it was.
			try {
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				// usually no network error
				BLog.e(this.getClass(), "No results found, probably network issues", e);
				break;
			}
			// A failed bet order clears betInProgress and dismisses both progress dialogs. This
			// needs both dialogs to be non-null.
			if (ResponseBetOrder.CONTENT_TYPE.equals(intentReturnType)) {
				betInProgress = false;
				betInProgressDialog.dismiss();
				errorDialog = new AlertDialog.Builder(mActivity).create();
				errorDialog.setTitle(R.string.sync_error_title);
				errorDialog.setMessage(getString(R.string.bet_failed_message));
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
				DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
				errorDialog.setCancelable(false);
				progressDialog.dismiss();
				errorDialog.show();
			} else {
				// errorDialog must already exist here. While any error dialog is showing, further
				// failures are not counted.
				if (!errorDialog.isShowing()) {
					BLog.i(this.getClass(), "Failure happened adding to the error count" + failedQueries);

					// Only the MINUTE and HOUR fields of the difference are compared, not the
					// total elapsed time. A gap of 3 minutes resets the window, and a gap of 2
					// minutes counts as inside it. On a reset the count restarts at 0 and the
					// failure that triggered the reset is not counted.
					Calendar difference = Utils.getDifferenceOfCalendars(Calendar.getInstance(), initialFailureTime);
					if (difference.get(Calendar.MINUTE) > 2 || difference.get(Calendar.HOUR) >= 2) {
						initialFailureTime = Calendar.getInstance();
						failedQueries = 0;
					} else {
						failedQueries++;
					}
					// The counter is zeroed before the dialog shows, so another maxFailedQueries
					// failures are needed to show it again. Retry only re-shows the progress
					// dialog.
					if (failedQueries >= maxFailedQueries) {
						failedQueries = 0;
						errorDialog = new AlertDialog.Builder(mActivity).create();
						errorDialog.setTitle(R.string.sync_error_title);
						errorDialog.setMessage(getString(R.string.sync_error_retry));
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionRetry = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								progressDialog.show();
							}
						};
						DialogInterface.OnClickListener clickActionQuit = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();

							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.retry),
								clickActionRetry);
						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.quit), clickActionQuit);
						errorDialog.setCancelable(false);
						progressDialog.dismiss();
						errorDialog.show();
					}
				}
			}

			break;

		}
		// The failure count is reset before the extras are read, so any finished reply resets it,
		// even one without a type.
		case 3:
			// finished status
			failedQueries = 0;

			String intentReturnType;
			try {
				intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				// usually no network error
				BLog.e(this.getClass(), "No results found, probably network issues", e);
				break;
			}

			BLog.i(mActivity.getClass(), "STATUS_FINISHED: " + intentReturnType);

			if (GamesAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {
				GamesAccountFunds accountFunds = new GamesAccountFunds(resultData);
				if (!(accountFunds.getValteroGamesBonusBalance() == null || accountFunds.isFailure())) {
					// The reported exposure is negated before use. If exposure exceeds the bonus,
					// the excess is taken from the games balance and bonus shows 0. For example,
					// bonus 5 with reported exposure -8 gives exposure 8 and excess 3, so games 20
					// shows as 17. Otherwise bonus shows minus exposure: bonus 10 with exposure 4
					// shows 6.
					if (accountFunds.getValteroGamesBonusBalance().compareTo(BigDecimal.ZERO) > 0) {
						BigDecimal exposure = accountFunds.getCurrentExposure().multiply(new BigDecimal(-1));
						if (exposure.compareTo(accountFunds.getValteroGamesBonusBalance()) > 0) {
							BigDecimal excessToTakeFromGames = exposure.subtract(accountFunds.getValteroGamesBonusBalance());
							setTitleBarGamesAccountFunds(mActivity, accountFunds.getValteroGamesBalance().subtract(excessToTakeFromGames),
									accountFunds.getCurrency());
							setTitleBarBonusAccountFunds(mActivity, BigDecimal.ZERO, accountFunds.getCurrency());
							walletGames = accountFunds.getValteroGamesBalance().subtract(excessToTakeFromGames);
						} else {
							setTitleBarGamesAccountFunds(mActivity, accountFunds.getValteroGamesBalance(), accountFunds.getCurrency());
							setTitleBarBonusAccountFunds(mActivity, accountFunds.getValteroGamesBonusBalance().subtract(exposure),
									accountFunds.getCurrency());
							walletGames = accountFunds.getValteroGamesBalance();
						}
					} else {
						setTitleBarGamesAccountFunds(mActivity, accountFunds.getAvailableToBetBalance().subtract(accountFunds.getValteroGamesBonusBalance()),
								accountFunds.getCurrency());
						setTitleBarBonusAccountFunds(mActivity, accountFunds.getValteroGamesBonusBalance(), accountFunds.getCurrency());
						walletGames = accountFunds.getAvailableToBetBalance().subtract(accountFunds.getValteroGamesBonusBalance());
					}
					walletGamesUpdated = true;

					availiableToBetBalance = accountFunds.getAvailableToBetBalance();
					// accountCurrency must already be non-null here. When the currency changes,
					// both bet slip dialogs are recreated.
					if (!accountCurrency.equals(accountFunds.getCurrency())) {
						accountCurrency = accountFunds.getCurrency();
						// remember the selected currency
						((AppState) mActivity.getApplication()).setSelectedCurrency(accountFunds.getCurrency());
						backDialog = initialBetSlip(true);
						layDialog = initialBetSlip(false);
					}
					// Threshold is 2 units of the account currency. The message waits until both
					// wallets have reported. LOW_FUNDS_SHOWED is static, so the message appears at
					// most once per process, across fragment instances.
					if (walletGames.compareTo(BigDecimal.valueOf(2)) < 0 && !LOW_FUNDS_SHOWED) {
						if (walletGamesUpdated && walletMainUpdated) {
							showLowFundsMessage();
						}

					}
				}
				break;
			} else if (MainAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {
				MainAccountFunds accountFunds = new MainAccountFunds(resultData);
				if (!(accountFunds.getAvailableToTransferIn() == null || accountFunds.isFailure())) {
					setTitleBarMainAccountFunds(mActivity, accountFunds.getAvailableToTransferIn(), accountFunds.getCurrency());
					walletMain = accountFunds.getAvailableToTransferIn();
					walletMainUpdated = true;
					// Same check as for the games funds, so the message appears whichever funds
					// response arrives last.
					if (walletGames.compareTo(BigDecimal.valueOf(2)) < 0 && !LOW_FUNDS_SHOWED) {
						if (walletGamesUpdated && walletMainUpdated) {
							showLowFundsMessage();
						}

					}
				}
			} else if (BetSnapshot.CONTENT_TYPE.equals(intentReturnType)) {
				BetSnapshot betSnapshot = resultData.getParcelable("betSnapshot");
				if (!betSnapshot.isFailure()) {
					ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();

					// Shown only after a placement response has been handled (betInProgress false)
					// and a match check was requested, and only for the snapshot asked for with
					// status "Active". Any other snapshot falls through to the current-bets table.
					if (!betInProgress && betMatchedCheck && "Active".equals(betSnapshot.getBetStatus())) {
						betInProgressDialog.dismiss();
						betMatchedCheck = false;
						errorDialog = new AlertDialog.Builder(mActivity).create();
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								// Confirming the bet result clears the pending chip stake and
								// closes any open bet slip.
								mChipsStakeContainer.setVisibility(View.GONE);
								chipsStake = BigDecimal.ZERO;
								if (backDialog != null && backDialog.isShowing()) {
									backDialog.dismiss();
								}
								if (layDialog != null && layDialog.isShowing()) {
									layDialog.dismiss();
								}

							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
						errorDialog.setCancelable(false);
						errorDialog.setTitle(R.string.bet_order_success);

						// fullyUnmatched has three states: -1 means no item carried betId, 1 means
						// every such item so far lacks a matched date, and 0 means at least one
						// has one. Once 0 it stays 0. For example, two items of betId, one matched
						// and one not, give 0 with partialExist, which shows the partial message.
						boolean partialExist = false;
						int fullyUnmatched = -1;
						if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() == 0)) {
							for (int i = 0; i < betSnapshot.getBetSnapshotItems().size(); i++) {
								if (betSnapshot.getBetSnapshotItems().get(i).getBetId() == betId) {
									if (betSnapshot.getBetSnapshotItems().get(i).getMatchedDate() == null) {
										partialExist = true;
										if (fullyUnmatched != 0) {
											fullyUnmatched = 1;
										}
									} else {
										fullyUnmatched = 0;
									}
								}
							}
						}

						if (fullyUnmatched == 1) {
							errorDialog.setMessage(getString(R.string.bet_order_fully_unmatched));
						} else if (partialExist) {
							errorDialog.setMessage(getString(R.string.bet_order_success_but_partial));
						} else {
							errorDialog.setMessage(getString(R.string.bet_order_successful));
						}
						errorDialog.show();
					} else {

						// The table is rebuilt only when a refresh was requested. The flag is
						// cleared first so one request gives one rebuild.
						if (currentBetsUpdatePressed) {
							currentBetsUpdatePressed = false;
							mBetsLoadingContainer.setVisibility(View.GONE);
							mCurrentBetsContainer.setVisibility(View.VISIBLE);
							((ViewGroup) mCurrentBetsContainer).removeAllViews();
							LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// inflate the current bets table
							TableLayout currentBetsTable = (TableLayout) inflater.inflate(R.layout.current_bets_table, null);
							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								List<BetSnapshotItem> filteredBetSnapshotItems = new ArrayList<BetSnapshotItem>();
								int i = 0;
								while (i < betSnapshot.getBetSnapshotItems().size()) {
									// The matched tab keeps items with a non-zero matched price.
									// The unmatched tab keeps items whose matched price is null or
									// zero.
									if (mCurrentBetsMatchedButton.isSelected() && betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
											&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) != 0) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									} else if (mCurrentBetsUnMatchedButton.isSelected()
											&& ((betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
													&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) == 0) || betSnapshot
													.getBetSnapshotItems().get(i).getPriceMatched() == null)) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									}
									i++;
								}
								// This replaces the snapshot's own item list, so the cash-out
								// check further down sees only the items this tab filter kept. If
								// neither tab is selected, the list ends up empty.
								betSnapshot.setBetSnapshotItems(filteredBetSnapshotItems);
							}

							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {
								for (int i = 0; i < betSnapshot.getBetSnapshotItems().size(); i++) {

									TableRow tr = new TableRow(mActivity);
									// i == 0 is tested first, so a single bet gets the top row
									// layout rather than the bottom one.
									if (i == 0) {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row_top, null);
									} else if (i == betSnapshot.getBetSnapshotItems().size() - 1) {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row_bottom, null);
									} else {
										tr = (TableRow) inflater.inflate(R.layout.current_bets_table_row, null);
									}
									TextView currentBetsBetType = (TextView) tr.findViewById(R.id.current_bets_bet_type);
									currentBetsBetType.setText(betSnapshot.getBetSnapshotItems().get(i).getBidType().getFormattedValue());
									TextView currentBetsBet = (TextView) tr.findViewById(R.id.current_bets_bet);
									currentBetsBet.setText(betSnapshot.getBetSnapshotItems().get(i).getFormattedBet(betSnapshot.getCurrency()));

									// Matched bets offer no delete. INVISIBLE keeps the column's
									// space in the row.
									if (mCurrentBetsMatchedButton.isSelected()) {
										tr.findViewById(R.id.current_bets_delete_bet).setVisibility(View.INVISIBLE);
									} else {

										// Captured per row, so each delete button cancels its own
										// bet. This local shadows the betId field.
										final long betId = betSnapshot.getBetSnapshotItems().get(i).getBetId();
										Button deleteBet = (Button) tr.findViewById(R.id.current_bets_delete_bet);

										deleteBet.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
												// Uses the first market's currency and id and the
												// current round. Nothing is sent without a channel
												// snapshot.
												if (channelSnapshot != null) {
													PostBetOrder betOrder = new PostBetOrder();
													Currency currency = channelSnapshot.getGame().getMarkets().get(0).getCurrency();
													long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
													int roundNumber = channelSnapshot.getGame().getRound();
													betOrder.setCurrency(currency);
													betOrder.setMarketId(marketId);
													betOrder.setRound(roundNumber);
													List<BetCancel> betsToCancel = new ArrayList<BetCancel>();
													BetCancel betCancel = new BetCancel();
													betCancel.setBetId(betId);
													betsToCancel.add(betCancel);
													betOrder.setBetCancel(betsToCancel);
													// Makes the next successful order response ask for
													// the "Unmatched" snapshot.
													cancelBetPressed = true;
													Intent serviceIntent = new Intent("android.intent.action.SYNC",
															null, mActivity, QueryService.class);
													serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
															ResponseBetOrder.CONTENT_TYPE);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
															ResponseBetOrder.CONTENT_URI);
													serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
															((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
													serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());

													mActivity.startService(serviceIntent);

												}
											}
										});

									}
									currentBetsTable.addView(tr);
								}
							} else {
								TableRow tr = new TableRow(mActivity);
								tr.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
										WindowManager.LayoutParams.WRAP_CONTENT));

								TableRow currentBetsEmptyRow = (TableRow) inflater.inflate(R.layout.current_bets_table_row_empty, null);
								currentBetsTable.addView(currentBetsEmptyRow);

							}
							((ViewGroup) mCurrentBetsContainer).addView(currentBetsTable);
							mCurrentBetsContainer.invalidate();
						}
					}

					if (AppState.CASHOUT) {
						if (channelSnapshot != null && channelSnapshot.getGame() != null
								&& channelSnapshot.getGame().getMarkets().get(0) != null) {
							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								// Cash-out is judged only on bets with a non-zero matched price.
								List<BetSnapshotItem> filteredBetSnapshotItems = new ArrayList<BetSnapshotItem>();
								int i = 0;
								while (i < betSnapshot.getBetSnapshotItems().size()) {
									if (betSnapshot.getBetSnapshotItems().get(i).getPriceMatched() != null
											&& betSnapshot.getBetSnapshotItems().get(i).getPriceMatched().compareTo(BigDecimal.ZERO) != 0) {
										filteredBetSnapshotItems.add(betSnapshot.getBetSnapshotItems().get(i));
									}
									i++;
								}
								betSnapshot.setBetSnapshotItems(filteredBetSnapshotItems);
							}

							if (!(betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0)) {

								// After a true result, cashOut and currentLiability are read for
								// the button text and labels.
								boolean cashoutSuccess = checkForCashOut(channelSnapshot.getGame().getMarkets().get(0),
										betSnapshot, channelSnapshot.getGame().getRound());

								if (cashoutSuccess) {

									// Text, amounts and the click listener are set only when the
									// layout becomes visible, so they are not refreshed while it
									// is already shown.
									if (linearLayoutCashout.getVisibility() != View.VISIBLE) {

										buttonCashout.setText(getString(R.string.cashout) + " " + accountCurrency.getSymbol() + cashOut.getTakeAmount());

										mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.GONE);
										// Liability is displayed with its sign flipped.
										textViewLoss.setText(" " + accountCurrency.getSymbol()
												+ currentLiability.multiply(new BigDecimal("-1")).toString());
										if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
											textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.red));
										} else {
											textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
										}
										textViewProfit.setText(" " + accountCurrency.getSymbol() + cashOut.getProfitLoss().toString());

										buttonCashout.setOnClickListener(new View.OnClickListener() {


											public void onClick(View v) {

												// Blocks repeated taps. The flag is cleared when the
												// next bet order response arrives, whether it
												// succeeded or failed.
												if (cashoutInProgress) {
													return;
												}
												cashoutInProgress = true;
												// Analytics events are skipped in DEV_MODE and when
												// no profit/loss is known.
												if (!AppState.DEV_MODE && cashOut != null && cashOut.getProfitLoss() != null) {
													Map<String, String> flurryMap = Maps.newHashMap();
													if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) > 0) {
														flurryMap.put("positive profit", "true");
													} else {
														flurryMap.put("positive profit", "false");
													}

													FlurryAgent.onEvent("New Cashout Button Pressed ", flurryMap);
													AdXConnect.getAdXConnectEventInstance(mActivity, "cash out",
															"", "");
												}
												// Makes the order response request the "Active"
												// snapshot that drives the match-result dialog.
												betMatchedCheck = true;
												PostBetOrder betOrder = new PostBetOrder();
												ChannelSnapshot channelSnapshot = ((AppState) mActivity.getApplication()).getChannelSnapshot();
												long marketId = channelSnapshot.getGame().getMarkets().get(0).getId();
												int roundNumber = channelSnapshot.getGame().getRound();
												betOrder.setCurrency(accountCurrency);
												betOrder.setMarketId(marketId);
												betOrder.setRound(roundNumber);
												betOrder.setBetPlace(cashOut.getBetPlaces());

												Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity,
														QueryService.class);
												serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
														ResponseBetOrder.CONTENT_TYPE);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
														ResponseBetOrder.CONTENT_URI);
												serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
														((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
												serviceIntent.putExtra("com.valtero.nativeapp.service.QUERY_POST_BODY", betOrder.toXml());

												mActivity.startService(serviceIntent);
												canShowCashout = false;
												roundCashoutUsed = roundNumber;
												if (!AppState.DEV_MODE) {
													for (BetPlace bp : cashOut.getBetPlaces()) {
														Map<String, String> flurryMap = Maps.newHashMap();
														flurryMap.put("Hand Number",
																String.valueOf((selectedHand + 1)));
														flurryMap.put("Bet Size", bp.getSize().toString());
														flurryMap.put("Bet Type", bp.getBidType().getValue());
														flurryMap.put("Round Number", String.valueOf(roundNumber));
														FlurryAgent.onEvent("Bet Placed using Cashout", flurryMap);
													}
												}
												if (!AppState.DEV_MODE && AppState.sAppState.getAccountId() != null) {
													Map<String, String> flurryMap = Maps.newHashMap();
													flurryMap.put("accountId", AppState.sAppState.getAccountId());

													FlurryAgent.onEvent("Bet placed using Cashout - account", flurryMap);
												}

												linearLayoutCashout.setVisibility(View.GONE);
											}

										});


										linearLayoutCashout.startAnimation(fadeInAnimation);
										linearLayoutCashout.setVisibility(View.VISIBLE);
									}
								} else {

									// A layout set to INVISIBLE elsewhere is left as it is, and
									// the game id stays hidden.
									if (linearLayoutCashout.getVisibility() != View.INVISIBLE) {
										linearLayoutCashout.setVisibility(View.GONE);
										mFragmentView.findViewById(R.id.linearLayoutGameId).setVisibility(View.VISIBLE);
									}

								}

							}
						}
					}

				}

			}

			else if (ResponseBetOrder.CONTENT_TYPE.equals(intentReturnType)) {

				// Both in-progress flags clear on every bet order response, success or failure.
				betInProgress = false;
				cashoutInProgress = false;
				ResponseBetOrder responseBetOrder = resultData.getParcelable("responseBetOrder");
				if (!responseBetOrder.isFailure()) {
					// The reality check service starts at most once, on a successful bet, and not
					// when the timer is disabled. The start time is reset on every successful bet.
					if (!(AppState.sAppState.isRealityCheckServiceStarted()) && !isTimerDisabled()) {
						mActivity.startService(new Intent(mActivity, RealityCheckService.class));
						AppState.sAppState.setRealitySessionStarted(true);
						AppState.sAppState.setRealityCheckServiceStarted(true);
					}
					AppState.sAppState.resetStartTime();
					Intent serviceIntent = new Intent("android.intent.action.SYNC", null, mActivity, QueryService.class);
					BetSnapshot betSnapshot = new BetSnapshot();
					// The requested snapshot status decides which branch handles the reply. A
					// match check takes priority and asks for "Active", a cancel asks for
					// "Unmatched", and anything else asks for "Matched".
					if (betMatchedCheck) {
						if (!(responseBetOrder.getBetPlacementResults() == null || responseBetOrder.getBetPlacementResults().get(0) == null)) {
							// A zero bet id leaves the previous betId in place, so the match
							// dialog then looks up that earlier id.
							if (responseBetOrder.getBetPlacementResults().get(0).getBetId() != 0) {
								betId = responseBetOrder.getBetPlacementResults().get(0).getBetId();
							}
						}
						betSnapshot.setBetStatus("Active");
					} else if (cancelBetPressed) {
						betSnapshot.setBetStatus("Unmatched");
					} else {
						betSnapshot.setBetStatus("Matched");
					}
					serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mActivity));
					serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
							((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);

					mActivity.startService(serviceIntent);
					// Games funds are re-queried after every successful order so the wallet labels
					// follow the new exposure.
					Intent gamesIntent = new Intent("android.intent.action.SYNC", null, mActivity, QueryService.class);
					gamesIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI);
					gamesIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID",
							((ValteroActivities.ValteroFragmentActivity) mActivity).activityId);
					mActivity.startService(gamesIntent);
					errorDialog = new AlertDialog.Builder(mActivity).create();
					// The cancel confirmation is shown only for REMAINING_CANCELLED.
					if (responseBetOrder.getResultCode().equals(BetResult.REMAINING_CANCELLED)) {
						errorDialog.setMessage(getString(R.string.bet_cancel_successful));

						errorDialog.setTitle(R.string.bet_cancel_success);
						errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
						DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						};
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);
						errorDialog.setCancelable(false);
						errorDialog.show();
					}

					// Re-clicks the selected tab to refresh the list, falling back to the
					// unmatched tab.
					RelativeLayout matchedBetsButton = (RelativeLayout) mFragmentView.findViewById(R.id.current_bets_matched_button);
					if (matchedBetsButton != null && mFragmentView.findViewById(R.id.current_bets_matched_button).isSelected()) {
						matchedBetsButton.performClick();
					} else {
						RelativeLayout unmatchedBetsButton = (RelativeLayout) mFragmentView.findViewById(R.id.current_bets_unmatched_button);
						if (unmatchedBetsButton != null) {
							unmatchedBetsButton.performClick();
						}
					}

				} else {
					// Cleared so a later snapshot does not show the match-result dialog for this
					// failed order.
					betMatchedCheck = false;
					errorDialog = new AlertDialog.Builder(mActivity).create();
					errorDialog.setTitle(R.string.bet_failed);
					errorDialog.setMessage(responseBetOrder.getFullErrorDetails(mActivity));
					errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
					DialogInterface.OnClickListener clickActionOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.ok), clickActionOk);

					DialogInterface.OnClickListener clickActionTransfer = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(getActivity(), TransferFundsActivity.class);
							getActivity().startActivity(intent);
						}
					};

					// The transfer option depends on the error text containing "exposure limit".
					if (responseBetOrder.getFullErrorDetails(mActivity).contains("exposure limit")) {
						errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.transfer_funds), clickActionTransfer);
					}
					errorDialog.setCancelable(false);
					errorDialog.show();

					betInProgressDialog.dismiss();
				}
			}

			break;

		default:
			/* do nothing */
			break;
		}
	}

	/**
	 * is the reality check timer disabled.
	 *
	 * @return true false
	 */
	private boolean isTimerDisabled() {
	  // With no timer, this returns false, so the service may be started.
	  RealityCheckTimer checkTimer = AppState.sAppState.getRealityCheckTimer();
	  return checkTimer == null ? false : "DISABLED".equalsIgnoreCase(checkTimer.getStatus());
	}

	/**
	 * is the reality check timer expired.
	 *
	 * @return true false
	 */
	private boolean isTimerExpired() {
		// With no timer, this is treated as not expired.
		RealityCheckTimer checkTimer = AppState.sAppState.getRealityCheckTimer();
		return checkTimer == null ? false : "EXPIRED".equalsIgnoreCase(checkTimer.getStatus());
	}

	/**
     * show the low funds message.
     */
	private void showLowFundsMessage() {

		// Set before the dialog is built so later funds replies do not show it again.
		LOW_FUNDS_SHOWED = true;
		DialogInterface.OnClickListener clickActionDeposit = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    Intent intent = new Intent(mActivity, DepositActivity.class);
				startActivity(intent);
			}
		};
		DialogInterface.OnClickListener clickActionContinue = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener clickActionTransfer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, TransferFundsActivity.class);
				startActivity(intent);
			}
		};

		errorDialog = new AlertDialog.Builder(mActivity).create();
		errorDialog.setTitle(getString(R.string.low_funds_title));
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.continue_game), clickActionContinue);

		// Below 2 in the main wallet, deposit is offered; otherwise transfer is offered. Both use
		// the negative button. walletMain is set by this point, since callers wait for
		// walletMainUpdated.
		if (walletMain.compareTo(BigDecimal.valueOf(2)) < 0) {
			errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.deposit), clickActionDeposit);
			errorDialog.setMessage(String.format(getString(R.string.low_funds_message_deposit), AppState.sAppState.getUsername(), accountCurrency.getSymbol()));
		} else {
			errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.transfer), clickActionTransfer);
			errorDialog.setMessage(String.format(getString(R.string.low_funds_message_transfer), AppState.sAppState.getUsername(), accountCurrency.getSymbol()));
		}
		errorDialog.show();
	}


}
