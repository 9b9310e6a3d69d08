/*
 * Lists bets filtered by the status picked in a spinner. Opening the screen or picking a status
 * calls createCall, which shows the loading view, clears the old table and starts QueryService
 * with an ACTION_SYNC intent for a BetSnapshot of that status, along with the receiver and this
 * activity's id. processResult takes the returned codes, hides the loading view and then shows
 * either an error message or the table. generateTable builds a separator row and a data row for
 * each bet, or shows the no-results panel when there are none.
 */
package com.valtero.texasholdem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;

/**
 * Activity for the Active Bets screen.
 */
public class ActiveBetsActivity extends ValteroActivities.ValteroBasicActivity {

	/**
	 * The text of its selected entry is sent as the bet status filter on every request.
	 */
	private Spinner betStatusSpinner;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.active_bets);

		betStatusSpinner = (Spinner) findViewById(R.id.bet_status_spinner);

		// The status choices come from the active_bets_array resource, so the filter values are
		// exactly the entries of that array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.active_bets_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		betStatusSpinner.setAdapter(adapter);

		betStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Every selection change issues a fresh request, and its result replaces what is
				// on screen once it arrives.
				createCall();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		// Loads the bets for the spinner's initial selection when the screen opens.
		createCall();
	}

	private void createCall() {
		String betStatus = betStatusSpinner.getSelectedItem().toString();

		if (betStatus != null) {

			// show the loading view and hide all others
			findViewById(R.id.active_bets_loading_container).setVisibility(
					View.VISIBLE);
			LinearLayout activeBetsContainer = (LinearLayout) findViewById(R.id.active_bets_container);
			activeBetsContainer.setVisibility(View.GONE);
			// Clearing here means the previous status's rows are gone even if the new request
			// fails and generateTable never runs.
			activeBetsContainer.removeAllViews();
			findViewById(R.id.error_container).setVisibility(View.GONE);
			findViewById(R.id.active_bets_no_results_container).setVisibility(
					View.GONE);

			// QueryService is started, not bound, so nothing comes back from this call; the
			// receiver passed below is how results can reach this activity.
			Intent intent = new Intent(Intent.ACTION_SYNC, null,
					getBaseContext(), QueryService.class);

			// This snapshot carries only the chosen status and is used just to build the URL end
			// for the query.
			BetSnapshot betSnapshot = new BetSnapshot();
			betSnapshot.setBetStatus(betStatus);

			intent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE",
					BetSnapshot.CONTENT_TYPE);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
					BetSnapshot.CONTENT_URI);
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END",
					betSnapshot.getUrlEnd(mContext));
			intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
			startService(intent);

		}
	}

	/**
	 * Generates the dynamic table unsing a LayoutInflater.
	 * 
	 * @param betSnapshot
	 *            a {@link BetSnapshot} object to display in the table.
	 */
	public void generateTable(BetSnapshot betSnapshot) {

		// A null or empty item list shows the no-results panel, and the bets container stays
		// hidden because createCall hid it.
		if (betSnapshot.getBetSnapshotItems() == null || betSnapshot.getBetSnapshotItems().size() <= 0) {
			RelativeLayout noResultsContainer = (RelativeLayout) findViewById(R.id.active_bets_no_results_container);
			noResultsContainer.setVisibility(View.VISIBLE);
		} else {
			LinearLayout activeBetsContainer = (LinearLayout) findViewById(R.id.active_bets_container);
			activeBetsContainer.setVisibility(View.VISIBLE);
			// Cleared again so that repeated results never stack a second table under the first.
			activeBetsContainer.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so it is attached only at the end, once every row is built.
			LinearLayout activeBetsTable = (LinearLayout) inflater.inflate(
					R.layout.active_bets_table, null);

			TableLayout tl = (TableLayout) activeBetsTable
					.findViewById(R.id.active_bets_table);

			// Each bet adds two rows: a thin black separator row, then a data row of nine cells in
			// the order status, type, selection, odds, stake, placed date, reference, average
			// matched odds and matched date.
			for (int i = 0; i < betSnapshot.getBetSnapshotItems()
					.size(); i++) {

				TableRow trSpacer = new TableRow(this);
				trSpacer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
				trSpacer.setBackgroundColor(getResources().getColor(R.color.black));
				
				TextView spacer = new TextView(this);
				spacer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
				// The one-pixel-high cell on the black row draws the line between bets; the span
				// lets it stretch across the columns instead of sitting in the first one.
				spacer.setHeight(1);
				TableRow.LayoutParams params = (TableRow.LayoutParams) spacer.getLayoutParams();
				params.span = 7;
				spacer.setLayoutParams(params);
				trSpacer.addView(spacer);
				tl.addView(trSpacer);
				
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

				TextView betStatus = new TextView(this);
				betStatus.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				// A bet counts as Matched whenever it has a matched date; the label is not read
				// from any status field.
				if (betSnapshot.getBetSnapshotItems().get(i)
						.getMatchedDate() != null) {
					betStatus.setText("Matched");
				} else {
					betStatus.setText("Unmatched");
				}
				betStatus.setTextColor(getResources().getColor(R.color.black));
				betStatus.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(betStatus);

				TextView type = new TextView(this);
				type.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.FILL_PARENT));
				// getBidType, getSelectionReference, getPrice, getSize and getPlacedDate are used
				// without null checks, so a null in any of them throws and stops the table from
				// being built.
				type.setText(betSnapshot.getBetSnapshotItems()
						.get(i).getBidType().getFormattedValue());
				type.setTextColor(getResources().getColor(R.color.black));
				type.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(type);

				TextView selection = new TextView(this);
				selection.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				selection.setText(betSnapshot.getBetSnapshotItems()
						.get(i).getSelectionReference()
						.getSelectionName());
				selection.setTextColor(getResources().getColor(R.color.black));
				selection.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(selection);

				TextView odds = new TextView(this);
				odds.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				odds.setText(betSnapshot.getBetSnapshotItems()
						.get(i).getPrice().toString());
				odds.setTextColor(getResources().getColor(R.color.black));
				odds.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(odds);

				TextView stake = new TextView(this);
				stake.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				stake.setText(betSnapshot.getBetSnapshotItems()
						.get(i).getSize().toString());
				stake.setTextColor(getResources().getColor(R.color.black));
				stake.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(stake);

				TextView betPlaced = new TextView(this);
				betPlaced.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				betPlaced.setText(Utils.formatDate(betSnapshot
						.getBetSnapshotItems().get(i)
						.getPlacedDate()));
				betPlaced.setTextColor(getResources().getColor(R.color.black));
				betPlaced.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(betPlaced);

				TextView refNo = new TextView(this);
				refNo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				// String.valueOf turns the bet id into the reference text.
				refNo.setText(String.valueOf(betSnapshot.getBetSnapshotItems()
						.get(i).getBetId()));
				refNo.setTextColor(getResources().getColor(R.color.black));
				refNo.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(refNo);

				TextView avgOdds = new TextView(this);
				avgOdds.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				// With no matched price the cell is still added but left empty, which keeps the
				// later cells under the right columns.
				if (betSnapshot.getBetSnapshotItems()
						.get(i).getPriceMatched() != null) {
					avgOdds.setText(betSnapshot.getBetSnapshotItems()
							.get(i).getPriceMatched().toString());
				}
				avgOdds.setTextColor(getResources().getColor(R.color.black));
				avgOdds.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(avgOdds);

				TextView dateMatched = new TextView(this);
				dateMatched.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
				// The matched date works the same way, so an Unmatched bet shows blanks in its
				// last two cells.
				if (betSnapshot.getBetSnapshotItems()
						.get(i).getMatchedDate() != null) {
					dateMatched.setText(Utils.formatDate(betSnapshot
							.getBetSnapshotItems().get(i)
							.getMatchedDate()));
				}
				dateMatched.setTextColor(getResources().getColor(R.color.black));
				dateMatched.setBackgroundColor(getResources().getColor(R.color.white));
				tr.addView(dateMatched);

				
				tl.addView(tr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

			}
			
			// Adding the finished table in one step means the container only ever shows complete
			// content.
			activeBetsContainer.addView(activeBetsTable);
			
		}
	}

	/** {@inheritDoc} */
	@Override
	public void processResult(int resultCode, Bundle resultData) {
		String intentReturnType = null;

		switch (resultCode) {
		// This code only logs; the loading view stays up until a finished or error code arrives.
		case QueryService.STATUS_RUNNING:
			BLog.i(getClass(), "STATUS_RUNNING");
			break;
		case QueryService.STATUS_FINISHED: {
			// getString on a null resultData throws here; the break then leaves every view as
			// createCall set it, loading view included.
			try {
				intentReturnType = resultData
						.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				BLog.e(getClass(), "No results found, probably network issues",
						e);
				break;
			}

			// hide all views
			findViewById(R.id.error_container).setVisibility(View.GONE);
			findViewById(R.id.active_bets_loading_container).setVisibility(
					View.GONE);

			// Only a BetSnapshot result is drawn; any other type just has the loading and error
			// views hidden and is logged.
			if (BetSnapshot.CONTENT_TYPE.equals(intentReturnType)) {
				BetSnapshot betSnapshot = resultData
						.getParcelable("betSnapshot");
				// On failure the error panel shows the snapshot's full error details when they are
				// non-empty, and otherwise the generic history error string.
				if (betSnapshot.isFailure()) {
					findViewById(R.id.error_container).setVisibility(
							View.VISIBLE);
					TextView errorMessage = (TextView) findViewById(R.id.error_message);

					if (betSnapshot.getFullErrorDetails(mContext) != null
							&& betSnapshot.getFullErrorDetails(mContext)
									.length() > 0) {
						errorMessage
								.setText(getString(
										R.string.history_error_with_message,
										betSnapshot
												.getFullErrorDetails(mContext)));
					} else {
						errorMessage.setText(getString(R.string.history_error));
					}

				} else {
					generateTable(betSnapshot);
				}
			}

			BLog.i(getClass(), "STATUS_FINISHED: " + intentReturnType);
			break;
		}
		case QueryService.STATUS_ERROR: {
			try {
				// The returned type is thrown away; the call only tests whether resultData is
				// null, with the same early exit as above.
				resultData
						.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
			} catch (NullPointerException e) {
				BLog.e(getClass(), "No results found, probably network issues",
						e);
				break;
			}
			findViewById(R.id.active_bets_loading_container).setVisibility(
					View.GONE);
			// Every error code is shown as a no-internet message, whatever type it carries.
			findViewById(R.id.error_container).setVisibility(View.VISIBLE);
			TextView errorMessage = (TextView) findViewById(R.id.error_message);
			errorMessage.setText(getString(R.string.history_error_no_internet));
			break;
		}
		}

		// The base class sees every result code after this screen's own handling.
		super.processResult(resultCode, resultData);
	}

}
