/*
 * Checks the remote app configuration and the promotions screen against a backend whose session is
 * started directly in setUp, with its cookie saved as log-in would save it. The configuration
 * tests set the backend's flags and watch the game screen's slide-out menu and the settings
 * screen's push row. The promotion tests open the grid, wait for every cell's image to decode, and
 * tap a cell to open the details drawer. The details drawer shows a description page and a terms
 * page in a WebView. A stopped backend must end in a network-error toast and an empty grid.
 */
package com.valtero.texasholdem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valtero.texasholdem.Device;
import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.promotion.PromoImages;
import com.valtero.texasholdem.model.promotion.Promotion;
import com.valtero.texasholdem.ui.menu.SlideoutMenuItem;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.NetChecker;
import com.valtero.texasholdem.util.Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.backend.BackendServer;
import server.backend.Promotions;
import server.backend.Sso;

/** The remote app configuration, the promotions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PromotionsTest {

	private BackendServer backend;
	/**
	 * Kept so that the test can check the cookie the promotions request carries.
	 */
	private String ssoid;

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		Device.setFreeMemory();
		Device.startBackend(backend);
		NetChecker.checkNet(RuntimeEnvironment.getApplication());
		// The session as log-in leaves it: the cookies of a session the stand-in holds.
		ssoid = backend.sso.startSession(Sso.USERNAME);
		// Cookies are saved in the form "ssoid=<id>", which is the exact string the backend is
		// later expected to have received.
		Utils.saveCookies(Robolectric.buildActivity(Activity.class).get(), "ssoid=" + ssoid);
	}

	@After
	public void tearDown() {
		Device.stopServices();
		backend.stop();
	}

	private static boolean menuHasPromotions(FragmentActivity game) {
		// The menu fragment's adapter can be null before the configuration arrives, and the loop
		// then reports no promotions.
		ListAdapter menu = ((ListFragment) game.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)).getListAdapter();
		// Starts at position 1, so the first menu item is never compared.
		for (int position = 1; menu != null && position < menu.getCount(); position++) {
			if ("Promotions".equals(((SlideoutMenuItem) menu.getItem(position)).getTitle())) {
				return true;
			}
		}
		return false;
	}

	private static int pushRow(Activity settings) {
		return settings.findViewById(R.id.settings_screen_push_notificaion_relative_layout).getVisibility();
	}

	@Test
	public void theConfigurationAddsPromotionsToTheMenuAndThePushRowToSettings() {
		// Both flags are on, so the test expects both the promotions menu item and the push
		// setting.
		backend.setAppConfig(true, true);
		FragmentActivity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Both conditions are polled together because the configuration is applied asynchronously
		// after the game screen starts.
		assertTrue(Device.runUntil(() -> menuHasPromotions(game) && AppState.sAppState.isShowPush()));
		assertEquals(View.VISIBLE, pushRow(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
	}

	@Test
	public void aConfigurationWithoutTheHubLeavesPromotionsOut() {
		// As an earlier configuration left them; this one turns both off.
		AppState.sAppState.setShowPromoHub(true);
		// Both flags start on, so seeing them turn off proves the new configuration was applied
		// rather than defaulted.
		AppState.sAppState.setShowPush(true);
		FragmentActivity game = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(Device.runUntil(() -> !AppState.sAppState.isShowPush()));
		// Waiting for the push flag first does not guarantee that the menu has rebuilt, so the
		// menu gets its own wait.
		assertTrue(Device.runUntil(() -> !menuHasPromotions(game)));
		assertEquals(View.GONE, pushRow(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
	}

	/** The size of the image decoded for the view's bitmap (scaled to the view since), or null before one is shown. */
	private static String decoded(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Robolectric records the bitmap that a scaled bitmap was created from. Following that
		// link gives the decoded size, not the size after scaling to the view.
		Bitmap source = shadowOf(shown).getCreatedFromBitmap() == null ? shown : shadowOf(shown).getCreatedFromBitmap();
		return source.getWidth() + "x" + source.getHeight();
	}

	/**
	 * Holds true for a grid with no children, which is why the caller also checks the child count.
	 */
	private static boolean imagesShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (decoded((ImageView) grid.getChildAt(i).findViewById(R.id.promotion_image)) == null) {
				return false;
			}
		}
		return true;
	}

	private static String page(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theGameScreenOpensPromotionsWhoseTapShowsTheDetails() {
		// The extra is keyed by PromotionsActivity's class name with value true; the game screen
		// reacts by starting the promotions screen.
		Intent withExtra = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra(PromotionsActivity.class.getName(), true);
		Robolectric.buildActivity(MainFragmentActivity.class, withExtra).setup();
		// Reads the start request the game screen made and then builds that activity from the same
		// intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PromotionsActivity.class.getName(), started.getComponent().getClassName());
		Activity promotions = Robolectric.buildActivity(PromotionsActivity.class, started).setup().get();
		GridView grid = (GridView) promotions.findViewById(R.id.promotions_listview);
		int count = backend.promotions.promotions().size();
		// The grid must show one cell per backend promotion, and every cell must hold a decoded
		// bitmap, before any check is made.
		assertTrue(Device.runUntil(() -> grid.getChildCount() == count && imagesShown(grid)));
		// The promotions request must carry the same cookie string that setUp saved.
		assertEquals("ssoid=" + ssoid, backend.promotions.cookies());
		for (int i = 0; i < count; i++) {
			Promotions.Promo promo = backend.promotions.promotions().get(i);
			assertEquals(promo.name, ((TextView) grid.getChildAt(i).findViewById(R.id.promotion_name)).getText().toString());
			// The big low-res image, a PNG of 80 x 40.
			assertEquals("80x40", decoded((ImageView) grid.getChildAt(i).findViewById(R.id.promotion_image)));
		}

		Promotions.Promo promo = backend.promotions.promotions().get(1);
		View cell = grid.getChildAt(1);
		// Position 1 and id 1 select the second promotion, whose data the details are compared
		// with.
		grid.performItemClick(cell, 1, 1);
		DrawerLayout drawer = (DrawerLayout) promotions.findViewById(R.id.drawer_layout);
		View details = promotions.findViewById(R.id.list_slidermenu);
		// Sixty 16 ms steps let the drawer's open animation finish; computeScroll applies each
		// scroll step, because nothing draws frames in the test.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(details));
		// The details banner reuses the cell's drawable object itself, so assertSame holds.
		assertSame(((ImageView) cell.findViewById(R.id.promotion_image)).getDrawable(),
				((ImageView) details.findViewById(R.id.promo_banner)).getDrawable());
		WebView web = (WebView) details.findViewById(R.id.promo_webview);
		TextView description = (TextView) details.findViewById(R.id.promo_left_button);
		TextView terms = (TextView) details.findViewById(R.id.promo_right_button);
		assertEquals("Description", description.getText().toString());
		assertEquals("Terms", terms.getText().toString());
		assertTrue(page(web).contains(promo.description));
		terms.performClick();
		assertTrue(page(web).contains(promo.terms));
		description.performClick();
		assertTrue(page(web).contains(promo.description));
		// Switching back replaces the page, so the terms text must be gone.
		assertFalse(page(web).contains(promo.terms));
	}

	@Test
	public void eachPromotionsSmallImagesAreReadAsTheirOwnResolutions() {
		Activity promotions = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
		GridView grid = (GridView) promotions.findViewById(R.id.promotions_listview);
		// The item count is polled because the adapter is attached only after the fetch returns.
		assertTrue(Device.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == backend.promotions.promotions().size()));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			PromoImages images = ((Promotion) grid.getAdapter().getItem(i)).getImages();
			// Each size variant keeps its own URL, told apart by the size query parameter at its
			// end.
			assertTrue(images.getSmallHighRes().getUrl().endsWith("&size=smallImageHighRes"));
			assertTrue(images.getSmallLowRes().getUrl().endsWith("&size=smallImageLowRes"));
		}
	}

	@Test
	public void promotionsThatCannotBeFetchedSayWhy() {
		// With the backend already stopped, the fetch cannot connect.
		backend.stop();
		Activity promotions = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
		assertTrue(Device.runUntil(() -> promotions.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((GridView) promotions.findViewById(R.id.promotions_listview)).getCount());
	}
}
