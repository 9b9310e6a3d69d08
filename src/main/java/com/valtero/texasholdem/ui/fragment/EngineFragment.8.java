package com.valtero.texasholdem.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.CashOut;
import com.valtero.texasholdem.model.CashoutSelectionExposureReduction;
import com.valtero.texasholdem.model.CashoutSelectionNet;
import com.valtero.texasholdem.model.CashoutSelectionPrice;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out and shows a cashout offer. The last result is held in cashOut.
 */
public class EngineFragment extends Fragment {

    private TextView textViewLoss;
    private TextView textViewProfit;
    private Button buttonCashout;
    private Activity mActivity;
    private CashOut cashOut;

    private Currency accountCurrency;

    /**
     * canShowCashout false together with roundCashoutUsed blocks cashout for that one round only.
     */
    private int roundCashoutUsed;
    private boolean canShowCashout;

    private BigDecimal currentLiability;  // The most negative profitloss of the market's selections

    /**
     * Builds a cashout for the market from the matched bets. It tries two targets, lifting every
     * selection to the worst or to the second worst net profit, and keeps one quote. It returns
     * true only when at least one bet of the minimum stake is ready in cashOut and the views are
     * updated.
     */
    public boolean checkForCashOut(Market market, BetSnapshot betSnapshot, int currentRound) {

        // Only a single bet placed in the current round is rejected here. Two or more bets, even
        // all from this round, go on to the calculation.
        if ((betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() == 1)
                && betSnapshot.getBetSnapshotItems().get(0).getRoundNumber() == currentRound) { // If the only bet placed is from this round we cannot do cashout
            return false;
        }

        // Once cashout is used in a round it stays hidden for that round. On any other round the
        // marker is cleared to -1 and cashout is allowed again.
        if (!canShowCashout) {
            if (currentRound == roundCashoutUsed){
                return false;
            } else {
                roundCashoutUsed  = -1;
                canShowCashout = true;
            }
        }

        boolean hasFirstGotStakeBelowMin = false;  // This is the will hold whether the objects from calculation one have stakes that are below the minimum
        boolean hasSecondGotStakeBelowMin = false; // This is the will hold whether the objects from calculation two have stakes that are below the minimum

        currentLiability = BigDecimal.ZERO;

        List<BetSnapshotItem> betSnapshotItems = betSnapshot.getBetSnapshotItems();
        Map<Long, CashoutSelectionNet> cashoutSelectionNets = new HashMap<Long, CashoutSelectionNet>();

        int k;
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the consolidated dataset
            CashoutSelectionNet cashoutSelectionNet = new CashoutSelectionNet();
            cashoutSelectionNet.setName(market.getSelections().get(k).getName());
            cashoutSelectionNet.setHandNumber(k);
            cashoutSelectionNet.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionNets.put(cashoutSelectionNet.getSelectionId(), cashoutSelectionNet);
            // currentLiability starts at zero and only moves down, so it ends as the lowest
            // profitLoss or zero. Null profitLoss values are skipped. Example: -5, 3, -12 give
            // -12.
            if ((market.getSelections().get(k).getProfitLoss() != null) && (currentLiability).compareTo(market.getSelections().get(k).getProfitLoss())>0) {
                currentLiability = market.getSelections().get(k).getProfitLoss();  // Update the current profit loss
            }

        }

        // compareTo greater than -1 means the liability is zero or more. With no selection in loss
        // there is nothing to cash out, and an empty market also stops here.
        if ((currentLiability).compareTo(BigDecimal.ZERO) > -1) {
            return false;
        }

        BigDecimal totalNetStake = BigDecimal.ZERO;
        totalNetStake.setScale(2, BigDecimal.ROUND_HALF_UP);

        for (k = 0;k<betSnapshotItems.size();k++) { // Iterate through the bet list, and populate the consolidated data
            // Unmatched bets, and bets on selections outside this market, add to neither the
            // per-selection totals nor totalNetStake.
            if ((betSnapshotItems.get(k).getMatchedDate() != null) && // Only matched bets are counted
                    (cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId())!=null)) { // We only know about the current market hands so skip others

                BigDecimal netStake = betSnapshotItems.get(k).getSize();  // The raw stake of the bet
                BigDecimal adjustedStake = BigDecimal.ZERO;
                BigDecimal netProfit = BigDecimal.ZERO;                // The current profitloss to update to the formula
                netProfit.setScale(2, BigDecimal.ROUND_HALF_UP);

                BigDecimal netPayout = BigDecimal.ZERO;  // The consolidated net payout in a bet
                netPayout.setScale(2, BigDecimal.ROUND_HALF_UP);

                // Lay stakes are negated, so stakes and payouts are signed. Back 10 at 3.0 adds
                // +10 stake and +30 payout; lay 10 at 2.0 adds -10 stake and -20 payout. Net
                // profit is set to the running payout here and offset by the total stake after the
                // loop.
                if (betSnapshotItems.get(k).getBidType().equals(BidType.LAY)) {
                    netStake = netStake.multiply(new BigDecimal(-1)); // Lay stakes count negative
                    adjustedStake = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetStake().add(netStake);
                    netPayout = netStake.multiply(betSnapshotItems.get(k).getPriceMatched());
                    netProfit = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetPayout().add(netPayout);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetStake(adjustedStake);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetProfit(netProfit);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetPayout(netProfit);
                } else {
                    adjustedStake = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetStake().add(netStake);
                    netPayout = netStake.multiply(betSnapshotItems.get(k).getPriceMatched());
                    netProfit = cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).getNetPayout().add(netPayout);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetStake(adjustedStake);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetProfit(netProfit);
                    cashoutSelectionNets.get(betSnapshotItems.get(k).getSelectionReference().getSelectionId()).setNetPayout(netProfit);
                }
                totalNetStake = totalNetStake.add(netStake);
            }
        }

        for (Map.Entry<Long, CashoutSelectionNet> entry : cashoutSelectionNets.entrySet()) {  // We need to offset every by the total stake
            // Turns each selection's accumulated payout into net profit if that selection wins, by
            // taking away every signed stake in the market. Example: back 10 on A at 3.0 and back
            // 5 on B at 4.0 give a total of 15, so A = 30 - 15 = 15, B = 20 - 15 = 5, and any
            // other selection = -15.
            entry.getValue().setNetProfit(entry.getValue().getNetProfit().subtract(totalNetStake));
        }

        BigDecimal largestNegative = null; // The current largest negative value, all options should move up to maintain this
        BigDecimal secondLargestNegative = null;
        // Finds the smallest and second smallest net profits. If two selections tie for the
        // minimum, the second equals the first. With one selection the second stays null and
        // becomes zero below.
        for (Map.Entry<Long, CashoutSelectionNet> entry : cashoutSelectionNets.entrySet()) {  // Find the worst and second worst net profits
            if (largestNegative == null || entry.getValue().getNetProfit().compareTo(largestNegative)<0) {
                if (largestNegative != null) {
                    secondLargestNegative = largestNegative;
                }
                largestNegative = entry.getValue().getNetProfit();
            } else {
                if (secondLargestNegative == null) {
                    secondLargestNegative = entry.getValue().getNetProfit();
                } else if (entry.getValue().getNetProfit().compareTo(secondLargestNegative)<0) {
                    secondLargestNegative = entry.getValue().getNetProfit();
                }
            }
        }


        // Zero stands in for a missing value so the subtractions below always have an operand.
        if (largestNegative== null) {
            largestNegative = BigDecimal.ZERO;
        }
        if (secondLargestNegative== null) {
            secondLargestNegative= BigDecimal.ZERO;
        }

        // Calculate the betting options from the lowest profit. It can be either back or lay depending on whether already in profit or loss
        BidType betType = BidType.BACK;
        Map<Long, CashoutSelectionExposureReduction> cashoutSelectionExposureReductions = new HashMap<Long, CashoutSelectionExposureReduction>();
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the dataset
            CashoutSelectionExposureReduction cashoutSelectionExposureReduction = new CashoutSelectionExposureReduction();
            cashoutSelectionExposureReduction.setName(market.getSelections().get(k).getName());
            cashoutSelectionExposureReduction.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionExposureReduction.setHandNumber(k);

            // The payout that would lift or drop this selection to the worst net profit. It is
            // zero for the worst selection itself and negative for those above it. Example: worst
            // -15 and A at 15 give -30.
            BigDecimal payoutNeeded  = largestNegative.subtract(cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit());

            int maxDepth = 0;   // How deep the calculation should go

            if (market.getSelections().get(k) != null) {
                // Selections above the target net profit are laid down to it. The target
                // selection, and any tied with it, are backed.
                if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(largestNegative)>0) {
                    betType = BidType.LAY;
                    if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToLayPrices().size();
                    }
                } else {
                    betType = BidType.BACK;
                    if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToBackPrices().size();
                    }
                }
            }
            // Only the best price level is ever used, whatever depth the market offers.
            if (maxDepth>1) maxDepth = 1;

            if (maxDepth != 0) {
                List<CashoutSelectionPrice> cashoutSelectionPrices = new ArrayList<CashoutSelectionPrice>();
                for (int i = 0;i<maxDepth;i++) { // Add the player depth related items
                    CashoutSelectionPrice cashoutSelectionPrice = new CashoutSelectionPrice();
                    BigDecimal stakeNeeded = BigDecimal.ZERO;
                    stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal proposedStake = BigDecimal.ZERO;
                    proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal payoutRemaining = BigDecimal.ZERO;  // This is the difference between desired payout and potential payout in the future
                    payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);

                    if (market.getSelections().get(k)!=null) {
                        if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(largestNegative)>0) { // Identifies if we need to take on the market by backing or laying the odds
                            betType = BidType.LAY;

                            if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                                if (market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice()!= null) {
                                    // divide with only a RoundingMode keeps the scale of
                                    // payoutNeeded. A scale-0 value of -30 at price 4 gives -8,
                                    // not -7.5, because HALF_UP rounds away from zero.
                                    stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                    cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice());
                                }
                                // A stake at or below the available amount is kept; otherwise it
                                // is capped to that amount. A negative lay stake is never above a
                                // non-negative amount, so it stays as computed.
                                if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getAmount())<1) {
                                    proposedStake = stakeNeeded;
                                } else {
                                    // With depth capped at 1, i is always 0, so get(0) reads the
                                    // same level as get(i).
                                    proposedStake = market.getSelections().get(k).getBestAvailableToLayPrices().get(0).getAmount();
                                }


                                payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice())).multiply(proposedStake));
                            }
                        } else {
                            if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake  = market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount();
                            }

                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    }

                    // Flags any nonzero stake whose size is below the currency minimum in either
                    // sign. With a minimum of 2, 1.5 and -1.5 are flagged, while 0, 2 and -2 are
                    // not.
                    if (proposedStake.compareTo(accountCurrency.getMinStake()) < 0 && (proposedStake.compareTo(accountCurrency.getMinStake().multiply(new BigDecimal("-1")))) > 0
                            && proposedStake.compareTo(BigDecimal.ZERO) != 0) { // Check if our array has issues with the minimum stake
                        hasFirstGotStakeBelowMin = true;
                    }

                    cashoutSelectionPrice.setPayoutRemaining(payoutRemaining);
                    cashoutSelectionPrice.setProposedStake(proposedStake);
                    cashoutSelectionPrice.setStakeNeeded(stakeNeeded);
                    cashoutSelectionPrices.add(cashoutSelectionPrice);
                }



                cashoutSelectionExposureReduction.setCashoutSelectionPrices(cashoutSelectionPrices);
            }

            cashoutSelectionExposureReduction.setBetType(betType);
            // Profit if this selection wins after the proposed bet: current net profit plus signed
            // stake times price. Stakes on all selections are taken off after this loop.
            BigDecimal possibleProfit = cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit();  // Total possible profit
            possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
            for (int l=0;l<cashoutSelectionExposureReduction.getCashoutSelectionPrices().size();l++) {
                possibleProfit = possibleProfit.add(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getProposedStake().multiply(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getPrice()));
            }
            cashoutSelectionExposureReduction.setPossibleProfit(possibleProfit);
            cashoutSelectionExposureReductions.put(market.getSelections().get(k).getId(), cashoutSelectionExposureReduction);
        }

        // Calculate total proposed stake for first positions
        BigDecimal totalProposedStake =  BigDecimal.ZERO;
        // Adds onto the stored total, so the sum covers every price level of the selection.
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                entry.getValue().setTotalProposedStake(entry.getValue().getTotalProposedStake().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake()));
            }
        }
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) { // Update with waterfall effect all the total proposed stakes
            totalProposedStake = totalProposedStake.add(entry.getValue().getTotalProposedStake());
        }

        BigDecimal lowestProfitOnLow = null;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            // Every selection's profit is reduced by the stakes proposed on all selections,
            // because each new stake is lost unless its own selection wins.
            entry.getValue().setPossibleProfit(entry.getValue().getPossibleProfit().subtract(totalProposedStake));  // Add the waterfall to the right terms
            // Selections at the worst net profit count the payout gained, stake times price. All
            // others count the negated total stake, which is positive for lays.
            if (cashoutSelectionNets.get(entry.getKey()).getNetProfit().compareTo(largestNegative)==0) { // This is the one not moved yet and we will calculate the whole exposure reduction as one unit
                for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                    entry.getValue().setExposureReduction(entry.getValue().getExposureReduction().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake().multiply(entry.getValue().getCashoutSelectionPrices().get(k).getPrice())));
                }
            } else {
                entry.getValue().setExposureReduction(entry.getValue().getTotalProposedStake().multiply(new BigDecimal (-1)));
            }
            if (lowestProfitOnLow == null || entry.getValue().getPossibleProfit().compareTo(lowestProfitOnLow)<0) {
                lowestProfitOnLow = entry.getValue().getPossibleProfit();
            }
        }

        // Ranks selections by exposure reduction, largest first: the position is 1 plus the count
        // of entries with a strictly larger value. Ties share a position and the next one is
        // skipped, e.g. reductions 30, 10, 10 give positions 1, 2, 2, and no entry has position 3.
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductions.entrySet()) {
            int currentPosition = 1;
            for (Map.Entry<Long, CashoutSelectionExposureReduction> subEntry : cashoutSelectionExposureReductions.entrySet()) {
                if (entry.getValue().getExposureReduction().compareTo(subEntry.getValue().getExposureReduction())<0) {
                    currentPosition++;
                }
            }
            entry.getValue().setSelectionOrder(currentPosition);
        }

        // The quote is the lowest profit after the bets, measured from the worst profit before
        // them. Example: -5 after and -15 before give 10.00.
        BigDecimal cashoutQuote = lowestProfitOnLow.subtract(largestNegative); // the current cash out option
        cashoutQuote = cashoutQuote.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Second calculation, aiming at the second worst profit
        // Calculate the betting options from the second lowest profit. It can be either back or lay depending on whether already in profit or loss
        betType = BidType.BACK;
        Map<Long, CashoutSelectionExposureReduction> cashoutSelectionExposureReductionsOneBack = new HashMap<Long, CashoutSelectionExposureReduction>();
        for (k = 0;k<market.getSelections().size();k++) { // Initialize the dataset
            CashoutSelectionExposureReduction cashoutSelectionExposureReduction = new CashoutSelectionExposureReduction();
            cashoutSelectionExposureReduction.setName(market.getSelections().get(k).getName());
            cashoutSelectionExposureReduction.setSelectionId(market.getSelections().get(k).getId());
            cashoutSelectionExposureReduction.setHandNumber(k);

            BigDecimal payoutNeeded  = secondLargestNegative.subtract(cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit());

            int maxDepth = 0;   // How deep the calculation should go
            if (market.getSelections().get(k) != null) {
                if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(secondLargestNegative)>0) {
                    betType = BidType.LAY;
                    if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToLayPrices().size();
                    }
                } else {
                    betType = BidType.BACK;
                    if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                        maxDepth = market.getSelections().get(k).getBestAvailableToBackPrices().size();
                    }
                }
            }

            if (maxDepth>1) maxDepth = 1;
            if (maxDepth != 0) {
                List<CashoutSelectionPrice> cashoutSelectionPrices = new ArrayList<CashoutSelectionPrice>();
                for (int i = 0;i<maxDepth;i++) { // Add the player depth related items
                    CashoutSelectionPrice cashoutSelectionPrice = new CashoutSelectionPrice();
                    BigDecimal stakeNeeded = BigDecimal.ZERO;
                    stakeNeeded.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal proposedStake = BigDecimal.ZERO;
                    proposedStake.setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal payoutRemaining = BigDecimal.ZERO;  // The difference between desired payout and potential payout
                    payoutRemaining.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if ((cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit()).compareTo(secondLargestNegative)>0) {
                        betType = BidType.LAY;
                        if (market.getSelections().get(k).getBestAvailableToLayPrices() != null) {
                            if (market.getSelections().get(k).getBestAvailableToLayPrices().get(i)!= null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake = market.getSelections().get(k).getBestAvailableToLayPrices().get(0).getAmount();
                            }
                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToLayPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    } else {
                        if (market.getSelections().get(k).getBestAvailableToBackPrices() != null) {
                            if (market.getSelections().get(k).getBestAvailableToBackPrices().get(i)!= null) {
                                stakeNeeded = payoutNeeded.divide(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice(), RoundingMode.HALF_UP);
                                cashoutSelectionPrice.setPrice(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice());
                            }
                            if (stakeNeeded.compareTo(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount())<1) {
                                proposedStake = stakeNeeded;
                            } else {
                                proposedStake  = market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getAmount();
                            }
                            payoutRemaining.subtract((payoutNeeded.subtract(market.getSelections().get(k).getBestAvailableToBackPrices().get(i).getPrice())).multiply(proposedStake));
                        }
                    }

                    if (proposedStake.compareTo(accountCurrency.getMinStake()) < 0 && (proposedStake.compareTo(accountCurrency.getMinStake().multiply(new BigDecimal("-1")))) > 0
                            && proposedStake.compareTo(BigDecimal.ZERO) != 0) { // Check if our array has issues with the minimum stake
                        hasSecondGotStakeBelowMin = true;
                    }


                    cashoutSelectionPrice.setPayoutRemaining(payoutRemaining);
                    cashoutSelectionPrice.setProposedStake(proposedStake);
                    cashoutSelectionPrice.setStakeNeeded(stakeNeeded);
                    cashoutSelectionPrices.add(cashoutSelectionPrice);
                }

                cashoutSelectionExposureReduction.setCashoutSelectionPrices(cashoutSelectionPrices);
            }

            cashoutSelectionExposureReduction.setBetType(betType);
            BigDecimal possibleProfit = cashoutSelectionNets.get(market.getSelections().get(k).getId()).getNetProfit();  // Total possible profit
            possibleProfit.setScale(2, BigDecimal.ROUND_HALF_UP);
            for (int l=0;l<cashoutSelectionExposureReduction.getCashoutSelectionPrices().size();l++) {
                possibleProfit = possibleProfit.add(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getProposedStake().multiply(cashoutSelectionExposureReduction.getCashoutSelectionPrices().get(l).getPrice()));
            }
            cashoutSelectionExposureReduction.setPossibleProfit(possibleProfit);
            cashoutSelectionExposureReductionsOneBack.put(market.getSelections().get(k).getId(), cashoutSelectionExposureReduction);
        }

        // Calculate total proposed stake for first positions
        totalProposedStake =  BigDecimal.ZERO;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                entry.getValue().setTotalProposedStake(entry.getValue().getTotalProposedStake().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake()));
            }
        }
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) { // Update with waterfall effect all the total proposed stakes
            totalProposedStake = totalProposedStake.add(entry.getValue().getTotalProposedStake());
        }

        BigDecimal lowestProfitOnLowOneBack = null;
        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            entry.getValue().setPossibleProfit(entry.getValue().getPossibleProfit().subtract(totalProposedStake));  // Add the waterfall to the right terms
            if (cashoutSelectionNets.get(entry.getKey()).getNetProfit().compareTo(largestNegative)==0) { // This is the one not moved yet and we will calculate the whole exposure reduction as one unit
                for (k=0;k<entry.getValue().getCashoutSelectionPrices().size();k++) {
                    entry.getValue().setExposureReduction(entry.getValue().getExposureReduction().add(entry.getValue().getCashoutSelectionPrices().get(k).getProposedStake().multiply(entry.getValue().getCashoutSelectionPrices().get(k).getPrice())));
                }
            } else {
                entry.getValue().setExposureReduction(entry.getValue().getTotalProposedStake().multiply(new BigDecimal (-1)));
            }

            if (lowestProfitOnLowOneBack == null || entry.getValue().getPossibleProfit().compareTo(lowestProfitOnLowOneBack)<0) {
                lowestProfitOnLowOneBack = entry.getValue().getPossibleProfit();
            }
        }

        for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
            int currentPosition = 1;
            for (Map.Entry<Long, CashoutSelectionExposureReduction> subEntry : cashoutSelectionExposureReductionsOneBack.entrySet()) {
                if (entry.getValue().getExposureReduction().compareTo(subEntry.getValue().getExposureReduction())<0) {
                    currentPosition++;
                }
            }
            entry.getValue().setSelectionOrder(currentPosition);
        }

        // Both quotes are measured from the same worst net profit, so they can be compared
        // directly below.
        BigDecimal cashoutQuoteOneBack = lowestProfitOnLowOneBack.subtract(largestNegative); // the current cash out option
        cashoutQuoteOneBack = cashoutQuoteOneBack.setScale(2, BigDecimal.ROUND_HALF_UP);


        // -1 means no cashout, 1 means the first calculation and 2 means the second. A quote must
        // be above -1 to be used. When neither side has stakes below the minimum, quote 2 wins
        // only if strictly larger.
        int whichQuoteToUse = -1;
        if (!hasFirstGotStakeBelowMin && !hasSecondGotStakeBelowMin) { // Best case
            if ((cashoutQuoteOneBack.compareTo(cashoutQuote)>0) && (cashoutQuoteOneBack.compareTo(new BigDecimal("-1"))>0)) {
                whichQuoteToUse = 2;
            }  else if (cashoutQuote.compareTo(new BigDecimal("-1")) > 0){
                whichQuoteToUse = 1;
            }
        } else if (!hasFirstGotStakeBelowMin) { // This is what we want to use because there are no minimum stakes
            if (cashoutQuote.compareTo(new BigDecimal("-1")) > 0)   {                //Default but may be -1
                whichQuoteToUse = 1;
            }
        } else if (!hasSecondGotStakeBelowMin) {   // We have issues with the worst of options below minimum stakes
            if ((cashoutQuoteOneBack.compareTo(new BigDecimal("-1")))>0) {
                whichQuoteToUse = 2;
            }
        }


        // From here on, every false return leaves cashOut null. The earlier returns leave the
        // previous cashOut in place.
        cashOut = new CashOut();  /// Resets the cashout

        if (whichQuoteToUse != -1) { // Check if it is allowed to do cashout
            Map<Long, CashoutSelectionExposureReduction> whichCashoutSelectionExposureReductionToTake = new HashMap<Long, CashoutSelectionExposureReduction>();
            BigDecimal highestProfitLow = null;
            if (whichQuoteToUse == 1) {
                whichCashoutSelectionExposureReductionToTake = cashoutSelectionExposureReductions;
                cashOut.setTakeAmount(cashoutQuote);
            } else { // It is quote 2
                whichCashoutSelectionExposureReductionToTake = cashoutSelectionExposureReductionsOneBack;
                cashOut.setTakeAmount(cashoutQuoteOneBack);
            }


            List<BetPlace> betPlaces = new ArrayList<BetPlace>();
            BigDecimal highestExposure = null;
            BigDecimal highestProfit = null;
            BigDecimal lowestProfit = null;


            // Emits bets in ranking order. Tied entries are both emitted at the same i, and
            // skipped positions match nothing, so each entry with a price is visited exactly once.
            // Only the first price level is used.
            for (int i=1;i<=whichCashoutSelectionExposureReductionToTake.size();i++) {
                for (Map.Entry<Long, CashoutSelectionExposureReduction> entry : whichCashoutSelectionExposureReductionToTake.entrySet()) {

                    if ((entry.getValue().getSelectionOrder() == i) && (entry.getValue().getCashoutSelectionPrices().size()>0) && (entry.getValue().getCashoutSelectionPrices().get(0)!=null)) {
                        BetPlace betPlace = new BetPlace();
                        betPlace.setBidType(entry.getValue().getBetType());
                        betPlace.setPrice(entry.getValue().getCashoutSelectionPrices().get(0).getPrice());

                        // Size is always sent as a positive amount; the direction comes from the
                        // bet type.
                        if (entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake().compareTo(BigDecimal.ZERO)>0) {
                            betPlace.setSize(entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake());
                        } else {
                            betPlace.setSize(entry.getValue().getCashoutSelectionPrices().get(0).getProposedStake().multiply(new BigDecimal("-1")));
                        }

                        betPlace.setSelectionId(entry.getValue().getSelectionId());

                        if (highestExposure == null || highestExposure.compareTo(entry.getValue().getExposureReduction())<0) {
                            highestExposure = entry.getValue().getExposureReduction();
                        }

                        if (highestProfit == null || highestProfit.compareTo(entry.getValue().getPossibleProfit())<0) {
                            highestProfit = entry.getValue().getPossibleProfit();
                        }
                        if (lowestProfit == null || lowestProfit.compareTo(entry.getValue().getPossibleProfit())>0) {
                            lowestProfit = entry.getValue().getPossibleProfit();
                        }
                        // Bets below the minimum stake are dropped, but their profits still count
                        // in the highest and lowest values above.
                        if (betPlace.getSize().compareTo(accountCurrency.getMinStake())>-1) {  // No point to add items less than minimum stake
                            betPlaces.add(betPlace);
                        }

                    }
                    // Despite its name, highestProfitLow keeps the smallest possibleProfit among
                    // selections that have a price. That value is shown as the cashout profit.
                    if ((highestProfitLow == null || entry.getValue().getPossibleProfit().compareTo(highestProfitLow)<0) &&
                            (entry.getValue().getCashoutSelectionPrices().size()>0) && (entry.getValue().getCashoutSelectionPrices().size()>0)) {
                        highestProfitLow = entry.getValue().getPossibleProfit();
                    }

                }
            }


            // With no bet of at least the minimum stake left there is nothing to place, so no
            // cashout is offered.
            if ((whichCashoutSelectionExposureReductionToTake.size() <= 0) ||
                    betPlaces.size() <= 0) {
                cashOut = null;
                return false;
            }

            cashOut.setProfitLoss(highestProfitLow);
            cashOut.setBetPlaces(betPlaces);

            if (cashOut.getProfitLoss() != null) {
                // Zero profit is shown in green; only negative values are red.
                if (cashOut.getProfitLoss().compareTo(BigDecimal.ZERO) < 0) {
                    textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.red));
                  } else {
                    textViewProfit.setTextColor(mActivity.getResources().getColor(R.color.pl_green));
                  }
                textViewProfit.setText(" " + accountCurrency.getSymbol() + (cashOut.getProfitLoss()).toString());
            }

            // The liability is shown as a positive amount, e.g. -12 shows as 12.
            textViewLoss.setText(" " + accountCurrency.getSymbol() +  currentLiability.multiply(new BigDecimal("-1")).toString());
            buttonCashout.setText(getString(R.string.cashout) + " " + accountCurrency.getSymbol() + cashOut.getTakeAmount());

        } else { // No usable cashout quote
            cashOut = null;
            return false;
        }
        return true;
    }

}
