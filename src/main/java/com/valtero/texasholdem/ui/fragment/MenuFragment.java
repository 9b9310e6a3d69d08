/*
 * Builds and drives a slide-out navigation list. createMenu assembles titled entries grouped under
 * section-header items, adds the logged-in header view with username and wallet balances, and
 * hands everything to MenuAdapter. Clicks are matched by title to start an activity, open the FAQ
 * link or log out. processResult takes query-service results and sends games-fund and main-fund
 * payloads to the balance update methods. created limits menu building to the span from
 * onActivityCreated to onDestroy, and loggedIn and promoHub let onResume rebuild the menu once a
 * username appears.
 */
package com.valtero.texasholdem.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.ui.AboutActivity;
import com.valtero.texasholdem.ui.ActiveBetsActivity;
import com.valtero.texasholdem.ui.BettingHistoryActivity;
import com.valtero.texasholdem.ui.BonusHistoryActivity;
import com.valtero.texasholdem.ui.DepositActivity;
import com.valtero.texasholdem.ui.PromotionsActivity;
import com.valtero.texasholdem.ui.SettingsActivity;
import com.valtero.texasholdem.ui.TransferFundsActivity;
import com.valtero.texasholdem.ui.TutorialActivity;
import com.valtero.texasholdem.ui.WithdrawActivity;
import com.valtero.texasholdem.ui.menu.MenuAdapter;
import com.valtero.texasholdem.ui.menu.SlideoutMenuItem;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.Maps;
import com.valtero.texasholdem.util.UIUtils;
import com.valtero.texasholdem.util.Utils;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * The fragment that holds the menu list that remains on screen (mostly) persistently.
 */
public class MenuFragment extends ListFragment {

	/**
	 * Inflated on the first logged-in build. It holds the username and balance views and sits
	 * above the menu entries.
	 */
	private View header;
	private ArrayList<SlideoutMenuItem> data;

	/**
	 * True once the account header has been added to the list. It is passed to MenuAdapter so that
	 * click positions are shifted past that header.
	 */
	private boolean loggedIn;
	/**
	 * Only ever set to true, in createMenu, so the rebuild in onResume keeps the promotions
	 * section once it has been shown.
	 */
	private boolean promoHub;

	/**
	 * These stay null until the header is inflated, so balance updates that arrive earlier are
	 * ignored.
	 */
	private TextView mMainBalance;
	private TextView mGamesBalance;
	private TextView mBonusBalance;
	private View mBonusWalletLabe;

	private ListClickedListener listClickedListener;

	public interface ListClickedListener {
		void listClicked();
	}

	/**
	 * Guards createMenu, which needs getListView and the activity, against running before
	 * onActivityCreated or after onDestroy.
	 */
	private boolean created;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slideout_list_item, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		created = true;
		// A fresh start clears the flag, so the first build below omits the account section unless
		// onResume later finds a username.
		if (savedInstanceState == null)
			loggedIn = false;

		showPromoHub(AppState.sAppState.isShowPromoHub());
	}

	public void updateGamesBalance(BigDecimal games, Currency currency) {
		if (mGamesBalance != null) {
			// Writes the currency symbol followed by the formatted amount. The matching progress
			// indicator is looked up through the activity and hidden once a value arrives.
			mGamesBalance.setText(currency.getSymbol() + Utils.formatBigDecimal(games));
			mGamesBalance.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.games_progress).setVisibility(View.GONE);
		}
	}

	public void updateMainBalance(BigDecimal main, Currency currency) {
		if (mMainBalance != null) {
			mMainBalance.setText(currency.getSymbol() + Utils.formatBigDecimal(main));
			mMainBalance.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.main_progress).setVisibility(View.GONE);
		}
	}

	public void updateBonusBalance(BigDecimal bonus, Currency currency) {
		if (mBonusBalance != null) {
			// A bonus is shown only when it is strictly positive. Null or zero hides both the
			// amount and its label, and INVISIBLE keeps their space in the layout.
			if (bonus != null && bonus.compareTo(BigDecimal.ZERO) > 0) {
				mBonusBalance.setText(currency.getSymbol() + Utils.formatBigDecimal(bonus));
				mBonusBalance.setVisibility(View.VISIBLE);
			} else {
				mBonusBalance.setVisibility(View.INVISIBLE);
				mBonusWalletLabe.setVisibility(View.INVISIBLE);
			}
			getActivity().findViewById(R.id.bonus_progress).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// MenuAdapter.getItem shifts the position past the header view and returns null for the
		// header row. The null check below therefore ignores taps on the header, and
		// section-header items are skipped too.
		final SlideoutMenuItem selectedItem = (SlideoutMenuItem) getListAdapter().getItem(position);

		if(selectedItem != null && !selectedItem.isHeader()) {

			String selection = selectedItem.getTitle();

			// The listener is told before any activity starts.
			if (listClickedListener != null) {
				listClickedListener.listClicked();
			}

			// Analytics events are sent only outside dev mode.
			if (!AppState.DEV_MODE) {
				Map<String, String> flurryMap = Maps.newHashMap();
				flurryMap.put("Selection", selection);
				FlurryAgent.onEvent("Menu Item Selected", flurryMap);
			}

			// Dispatch is by title string, so each title here must match the one added in
			// createMenu. A section header named "Settings" never reaches this point because of
			// the isHeader check.
			if("Settings".equals(selection)) {
				final Intent intent = new Intent(getActivity(), SettingsActivity.class);
				getActivity().startActivity(intent);
			}
			if("Promotions".equals(selection)) {
				final Intent intent = new Intent(getActivity(), PromotionsActivity.class);
				getActivity().startActivity(intent);
			}
			if("Transfer Funds".equals(selection)) {
				final Intent intent = new Intent(getActivity(), TransferFundsActivity.class);
				getActivity().startActivity(intent);
			}
			if("Deposit".equals(selection)) {
				final Intent intent = new Intent(getActivity(), DepositActivity.class);
				getActivity().startActivity(intent);
			}
			if("Withdraw Funds".equals(selection)) {
				final Intent intent = new Intent(getActivity(), WithdrawActivity.class);
				getActivity().startActivity(intent);
			}
			if("Active Bets".equals(selection)) {
				final Intent intent = new Intent(getActivity(), ActiveBetsActivity.class);
				getActivity().startActivity(intent);
			}
			if("Betting History".equals(selection)) {
				final Intent intent = new Intent(getActivity(), BettingHistoryActivity.class);
				getActivity().startActivity(intent);
			}
			if("Bonus History".equals(selection)) {
				final Intent intent = new Intent(getActivity(), BonusHistoryActivity.class);
				getActivity().startActivity(intent);
			}
			if("About".equals(selection)) {
				final Intent intent = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
			}
			if("Tutorial".equals(selection)) {
				final Intent intent = new Intent(getActivity(), TutorialActivity.class);
				getActivity().startActivity(intent);
			}
			if("FAQs".equals(selection)) {
				// Hands the FAQ URL to whatever app handles ACTION_VIEW.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.FAQs_URL));
				getActivity().startActivity(intent);
			}

			if ("Log Out".equals(selection)) {
				UIUtils.userLogout(getActivity());
			}


		}
	}

	public void processResult(int resultCode, Bundle resultData) {

		String intentReturnType;

		// Only a finished result changes the view; a running status is just logged.
		switch (resultCode) {
			case QueryService.STATUS_RUNNING:
				BLog.i(getClass(), "STATUS_RUNNING");
				break;
			case QueryService.STATUS_ERROR:

				try {
					intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
				} catch (NullPointerException e) {
					BLog.e(getClass(), "No results found, probably network issues", e);
					break;
				}

				break;
			case QueryService.STATUS_FINISHED:

				// A null resultData makes getString throw. The exception is caught and logged, and
				// the balances stay unchanged.
				try {
					intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
				} catch (NullPointerException e) {
					BLog.e(getClass(), "No results found, probably network issues", e);
					break;
				}

				// The payload type picks the model that parses the bundle. Games funds update both
				// the games and bonus balances, and main funds update the main balance from the
				// amount available to transfer in.
				if (GamesAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {

					final GamesAccountFunds gamesAccountFunds = new GamesAccountFunds(resultData);

					if(!gamesAccountFunds.isFailure()) {

						updateGamesBalance(gamesAccountFunds.getValteroGamesBalance(), gamesAccountFunds.getCurrency());

						updateBonusBalance(gamesAccountFunds.getValteroGamesBonusBalance(), gamesAccountFunds.getCurrency());
					}
				} else if (MainAccountFunds.CONTENT_TYPE.equals(intentReturnType)) {

					final MainAccountFunds mainAccountFunds = new MainAccountFunds(resultData);

					if(!mainAccountFunds.isFailure()) {

						updateMainBalance(mainAccountFunds.getAvailableToTransferIn(), mainAccountFunds.getCurrency());
					}
				}
				break;
		}
	}

	/**
	 * Rebuilds the menu using the current logged-in state and the given promotions choice.
	 */
	public void showPromoHub(boolean show) {
		if (created)
			createMenu(loggedIn, show);
	}

	/**
	 * Rebuilds the whole list on each call. The header view is added at most once, only when
	 * showAccount is set and the list has no header yet. Logged out without promotions, the list
	 * has 6 items: Settings header, Settings, Game header, Tutorial, FAQs and About. Logged in
	 * with promotions, it has 2+2+7+4+1 = 16 items plus the header view.
	 */
	private void createMenu(boolean showAccount, boolean showPromoHub) {
		if (created) {
			// The adapter is cleared first because ListView before API 19 rejects addHeaderView
			// once an adapter is set.
			setListAdapter(null);
			data = new ArrayList<SlideoutMenuItem>();
			if (getListView() != null && showAccount && getListView().getHeaderViewsCount() == 0) {
				header = getActivity().getLayoutInflater().inflate(R.layout.slideout_list_header, null, false);
				((TextView) header.findViewById(R.id.username)).setText(AppState.sAppState.getUsername());
				mMainBalance = (TextView) header.findViewById(R.id.main_wallet_balance);
				mGamesBalance = (TextView) header.findViewById(R.id.games_wallet_balance);
				mBonusBalance = (TextView) header.findViewById(R.id.bonus_wallet_balance);
				mBonusWalletLabe = header.findViewById(R.id.bonus_wallet_balance_label);
				getListView().addHeaderView(header);
				// Set only here, after the header is in place. When the header already exists, the
				// flag keeps its earlier value.
				loggedIn = true;
			}

			data.add(new SlideoutMenuItem("Settings", true));
			data.add(new SlideoutMenuItem("Settings", false));
			if (showPromoHub) {
				promoHub = true;
				data.add(new SlideoutMenuItem("Promotions", true));
				data.add(new SlideoutMenuItem("Promotions", false));
			}
			if (showAccount) {
				data.add(new SlideoutMenuItem("Account", true));
				data.add(new SlideoutMenuItem("Transfer Funds", false));
				data.add(new SlideoutMenuItem("Deposit", false));
				data.add(new SlideoutMenuItem("Withdraw Funds", false));
				data.add(new SlideoutMenuItem("Active Bets", false));
				data.add(new SlideoutMenuItem("Betting History", false));
				data.add(new SlideoutMenuItem("Bonus History", false));
			}
			data.add(new SlideoutMenuItem("Game", true));
			data.add(new SlideoutMenuItem("Tutorial", false));
			data.add(new SlideoutMenuItem("FAQs", false));
			data.add(new SlideoutMenuItem("About", false));
			if (showAccount) {
				data.add(new SlideoutMenuItem("Log Out", false));
			}
			// The loggedIn flag tells the adapter whether click positions include the header view.
			MenuAdapter adapter = new MenuAdapter(AppState.sAppState, R.layout.custom_slideout_list_item,
					R.layout.custom_slideout_list_header, loggedIn, data);
			setListAdapter(adapter);
			// A zero cache colour hint makes the list draw a transparent background while
			// scrolling.
			getListView().setCacheColorHint(0);
		}
	}

	public void setListClickedListener(ListClickedListener listener) {
		listClickedListener = listener;
	}

	@Override
	public void onResume() {
		// A username with no header yet means the user logged in since the last build. The menu is
		// then rebuilt with the account section and the remembered promotions choice.
		if (AppState.sAppState.getUsername() != null && !loggedIn)
			createMenu(true, promoHub);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag turns later showPromoHub calls into no-ops.
		created = false;
	}


}
