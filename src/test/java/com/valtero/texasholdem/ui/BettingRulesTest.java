/*
 * Checks the rules behind the betting screens with Robolectric but without a live game: the odds
 * and stake ladders, the number picker's buttons and range, and the cash-out sum. assertLadder
 * reads its arguments as pairs of a value and its expected next rung. The cash-out test builds a
 * Market and a BetSnapshot by hand through selection and matchedBack, then hands them to
 * EngineFragment.checkForCashOut. It reads the private cashOut result by reflection and checks the
 * views the fragment filled. It starts the backend only so the activity can be set up, and always
 * stops it in finally.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.bet.BetPlace;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;
import com.valtero.texasholdem.model.bet.SelectionReference;
import com.valtero.texasholdem.ui.fragment.EngineFragment;
import com.valtero.texasholdem.ui.numberpicker.Ladder;
import com.valtero.texasholdem.ui.numberpicker.NumberPicker;
import com.valtero.texasholdem.ui.numberpicker.OddsLadder;
import com.valtero.texasholdem.ui.numberpicker.StakeLadder;
import com.valtero.texasholdem.util.NetChecker;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.backend.BackendServer;

/** The rules under the betting screens: the odds and stake ladders, the picker's range, the cash-out figures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BettingRulesTest {

	/** Each pair: a value and the next rung up from it. */
	private static void assertLadder(Ladder ladder, String... rungs) {
		// Walks the array two at a time: rungs[i] is the input and rungs[i + 1] the expected
		// result. An odd count would throw on the last pair. BigDecimal.equals compares scale, so
		// "2.00" and "2.0" are different rungs.
		for (int i = 0; i < rungs.length; i += 2) {
			assertEquals(new BigDecimal(rungs[i + 1]), ladder.increment(new BigDecimal(rungs[i])));
		}
	}

	@Test
	public void theOddsLadderStepsWidenAsTheOddsLengthen() {
		Ladder odds = new OddsLadder();
		// The pairs pin the step at each point tested: 0.01 below 2, 0.02 from 2, 0.05 from 3,
		// 0.10 from 5, 0.20 from 10, 0.50 at 20, 1 at 30, 2 at 50, 5 at 100 and 10 at 500. A value
		// on a band's lower edge steps up by that band's wider step, so 3.00 goes to 3.05.
		assertLadder(odds, "1.01", "1.02", "1.99", "2.00", "2.00", "2.02", "2.98", "3.00", "3.00", "3.05", "4.95", "5.00", "5.00", "5.10",
				"9.90", "10.00", "10.00", "10.20", "20.00", "20.50", "30.00", "31.00", "50.00", "52.00", "100.00", "105.00", "500.00", "510.00");
		// Going down also uses the step of the band the value sits in, even on its edge, so 2.00
		// falls by 0.02 to 1.98, not to 1.99.
		assertEquals(new BigDecimal("1.98"), odds.decrement(new BigDecimal("2.00")));
		assertEquals(new BigDecimal("3.65"), odds.decrement(new BigDecimal("3.70")));
	}

	@Test
	public void theStakeLadderStepsWidenAsTheStakeGrows() {
		Ladder stake = new StakeLadder();
		// Stakes step 0.50 below 5, then 1 from 5, 2 from 10 and 5 from 20. From 50 the same
		// pattern repeats for each power of ten: 50 to 60, 100 to 120, 200 to 250.
		assertLadder(stake, "2.00", "2.50", "4.50", "5.00", "5.00", "6.00", "10.00", "12.00", "20.00", "25.00", "50.00", "60.00",
				"100.00", "120.00", "200.00", "250.00", "500.00", "600.00", "1000.00", "1200.00", "2000.00", "2500.00", "5000.00", "6000.00");
		// As with odds, 5.00 takes its own band's step of 1 going down.
		assertEquals(new BigDecimal("4.00"), stake.decrement(new BigDecimal("5.00")));
	}

	@Test
	public void thePickersButtonsStepFromTheTypedValueAndKeepWithinTheRange() {
		// Built with no attributes. The clicks show the children: 0 is the down button, 1 the text
		// field and 2 the up button.
		NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication(), null);
		picker.setLadder(new OddsLadder());
		picker.setRange(new BigDecimal("1.01"), new BigDecimal("1000"));
		picker.setCurrent(new BigDecimal("1.01"));
		// Already at the minimum of 1.01, the down button leaves the value where it is.
		picker.getChildAt(0).performClick();
		assertEquals(new BigDecimal("1.01"), picker.getCurrent());
		((EditText) picker.getChildAt(1)).setText("2.5");
		picker.getChildAt(2).performClick();
		assertEquals(new BigDecimal("2.52"), picker.getCurrent());
		// 995 is in the 10 band, so up would give 1005. The maximum clamps it to 1000, and the
		// value keeps scale 2 even though the range was given as "1000".
		picker.setCurrent(new BigDecimal("995"));
		picker.getChildAt(2).performClick();
		assertEquals(new BigDecimal("1000.00"), picker.getCurrent());
		assertEquals("1000.00", ((TextView) picker.getChildAt(1)).getText().toString());
	}

	/**
	 * Builds an ACTIVE selection named "Hand <id>" with one back price and one lay price, each
	 * with 500.00 on offer. profitLoss is what the position pays if this hand wins.
	 */
	private static Selection selection(long id, String profitLoss, String back, String lay) {
		Price backPrice = new Price();
		backPrice.setPrice(new BigDecimal(back));
		backPrice.setAmount(new BigDecimal("500.00"));
		Price layPrice = new Price();
		layPrice.setPrice(new BigDecimal(lay));
		layPrice.setAmount(new BigDecimal("500.00"));
		return new Selection(id, "Hand " + id, "ACTIVE", BigDecimal.ZERO, new BigDecimal(profitLoss),
				Collections.singletonList(backPrice), Collections.singletonList(layPrice));
	}

	/**
	 * One matched BACK bet whose matched price equals its asked price. Its round number is what
	 * decides whether a cash-out is offered.
	 */
	private static BetSnapshot matchedBack(long selectionId, String size, String price, int round) {
		BetSnapshotItem item = new BetSnapshotItem();
		item.setBetId(1);
		item.setBidType(BidType.BACK);
		item.setSize(new BigDecimal(size));
		item.setPrice(new BigDecimal(price));
		item.setPriceMatched(new BigDecimal(price));
		item.setMatchedDate("2026-01-01T12:00:00Z");
		item.setRoundNumber(round);
		SelectionReference reference = new SelectionReference();
		reference.setSelectionId(selectionId);
		item.setSelectionReference(reference);
		BetSnapshot snapshot = new BetSnapshot();
		snapshot.setBetSnapshotItems(new ArrayList<BetSnapshotItem>(Collections.singletonList(item)));
		return snapshot;
	}

	@Test
	public void aBackBetOfAnEarlierRoundIsCashedOutByLayingItToAnEqualProfitOnEveryHand() throws Exception {
		// The activity's setup needs the backend, device services and network check in place, so
		// they start before the activity is built.
		BackendServer backend = new BackendServer();
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		try {
			FragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			// The fragment is looked up by its tag, which must match the one MainFragmentActivity
			// adds it under.
			EngineFragment engine = (EngineFragment) activity.getSupportFragmentManager().findFragmentByTag("engine");
			// Backed 10.00 at 4.00 on hand 1: +30.00 if it wins, -10.00 if another does; it now lays at 2.00.
			Market market = new Market();
			List<Selection> selections = new ArrayList<Selection>();
			// Hand 11 carries the +30.00 position and the 2.00 lay price that the cash-out is
			// worked out from.
			selections.add(selection(11, "30.00", "1.90", "2.00"));
			for (long id = 12; id <= 14; id++) {
				selections.add(selection(id, "-10.00", "4.00", "4.50"));
			}
			market.setSelections(selections);

			// A bet from the current round (3 of 3) offers no cash-out. Only a bet from an earlier
			// round does, as the round-2 bet below shows.
			assertFalse(engine.checkForCashOut(market, matchedBack(11, "10.00", "4.00", 3), 3));
			// A bet snapshot without a list of bets offers no cash-out.
			assertFalse(engine.checkForCashOut(market, new BetSnapshot(null, 0, 0, 0, null, null, null, null), 3));
			assertTrue(engine.checkForCashOut(market, matchedBack(11, "10.00", "4.00", 2), 3));
			// cashOut is private, so the field name string must match its declaration exactly.
			Field field = EngineFragment.class.getDeclaredField("cashOut");
			field.setAccessible(true);
			com.valtero.texasholdem.model.CashOut cashOut = (com.valtero.texasholdem.model.CashOut) field.get(engine);
			// Laying 20.00 at 2.00 leaves +10.00 whichever hand wins: 20.00 up on the worst case.
			assertEquals(new BigDecimal("20.00"), cashOut.getTakeAmount());
			assertEquals(new BigDecimal("10.00"), cashOut.getProfitLoss());
			// 20.00 is the spread between the two outcomes, 30.00 − (−10.00), divided by the lay
			// price 2.00. If hand 11 wins: 30.00 − 20.00 × (2.00 − 1) = 10.00. If another hand
			// wins: −10.00 + 20.00 = 10.00.
			BetPlace lay = cashOut.getBetPlaces().get(0);
			assertEquals(1, cashOut.getBetPlaces().size());
			assertEquals(BidType.LAY, lay.getBidType());
			assertEquals(new BigDecimal("20.00"), lay.getSize());
			assertEquals(new BigDecimal("2.00"), lay.getPrice());
			assertEquals(11, lay.getSelectionId());
			// The lose view shows the worst case before the cash-out (−10.00) and the profit view
			// the level result after it. Their sum is the 20.00 take. Both start with a space and
			// the pound sign.
			assertEquals(" \u00A310.00", ((TextView) activity.findViewById(R.id.textViewLoseValue)).getText().toString());
			assertEquals(" \u00A310.00", ((TextView) activity.findViewById(R.id.textViewProfitValue)).getText().toString());
		} finally {
			// Services stop before the backend, whether or not the assertions passed.
			Device.stopServices();
			backend.stop();
		}
	}
}
