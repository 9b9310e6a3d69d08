/*
 * Checks the screen that moves money between the games wallet and the main wallet, against a
 * backend whose balances setUp fixes at games 40.00 and main 250.00 before logging in. transfer
 * types an amount, clicks Transfer, reads the confirmation message, answers Yes and idles the main
 * looper. resultShown then matches the title of the dialog that follows. HandlerResultReceiver is
 * installed as a shadow for these tests.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.HandlerResultReceiver;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.util.NetChecker;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.backend.BackendServer;

/** Transferring funds between the main and the games wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = HandlerResultReceiver.class)
public class TransferFundsTest {

	private BackendServer backend;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		// The arguments are the games balance, a zero second value and the main balance, which the
		// screen shows as £40.00 and £250.00.
		backend.account.setBalances(new BigDecimal("40.00"), new BigDecimal("0.00"), new BigDecimal("250.00"));
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		Device.logIn(backend);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sends the amount and answers Yes to the confirmation; returns the confirmation's message. */
	private String transfer(String amount) {
		((EditText) activity.findViewById(R.id.transfer_funds_balance)).setText(amount);
		activity.findViewById(R.id.transfer_funds_transfer_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is read before Yes is pressed, because pressing dismisses the dialog.
		String message = String.valueOf(shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the Yes click before the caller starts
		// polling.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	private boolean resultShown(int title) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks the title only, and only while the dialog is still showing.
		return dialog.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf(dialog).getTitle()));
	}

	@Test
	public void bothBalancesShowAndATransferMovesTheAmountOrIsRefusedWhenTheWalletIsShort() {
		activity = Robolectric.buildActivity(TransferFundsActivity.class).setup().get();
		assertTrue(Device.runUntil(() -> text(R.id.games_wallet_balance).length() > 0 && text(R.id.main_wallet_balance).length() > 0));
		assertEquals("\u00A340.00", text(R.id.games_wallet_balance));
		assertEquals("\u00A3250.00", text(R.id.main_wallet_balance));

		// Out of the games wallet, more than it holds.
		assertEquals("Transfer \u00A350 to your main wallet?", transfer("50"));
		assertTrue(Device.runUntil(() -> resultShown(R.string.failed_transfer_title)));
		assertEquals(activity.getString(R.string.insufficient_funds_transfer_games_to_main),
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		((RadioButton) activity.findViewById(R.id.transfer_funds_transfer_type_main)).setChecked(true);
		assertEquals(activity.getString(R.string.to_games_wallet), text(R.id.transfer_funds_transfer_type_main));
		assertEquals("Transfer \u00A3100.50 to your games wallet?", transfer("100.50"));
		assertTrue(Device.runUntil(() -> resultShown(R.string.successful_transfer_title)));
		// 250.00 - 100.50 leaves 149.50 in the main wallet, and 40.00 + 100.50 makes 140.50 in the
		// games wallet. The backend's reply bodies are searched for those values.
		assertTrue(backend.account.mainFunds().contains(">149.50<"));
		assertTrue(backend.account.gamesFunds().contains("<valteroGamesBalance>140.50<"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the success dialog finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAmountOfALonePointIsRefusedAsInvalid() {
		activity = Robolectric.buildActivity(TransferFundsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.transfer_funds_balance)).setText(".");
		activity.findViewById(R.id.transfer_funds_transfer_button).performClick();
		// A lone point is refused before any confirmation dialog, with the invalid-number toast.
		assertEquals(activity.getString(R.string.invalid_number_varning), ShadowToast.getTextOfLatestToast());
	}
}
