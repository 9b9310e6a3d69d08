/*
 * Shows a paged list of the user's bets, filtered by a status spinner and a time-period spinner.
 * onCreate wires up the spinners and the list, then createCall builds a BetHistory or BetSnapshot
 * request from the selections and starts QueryService with it. Results come back through
 * processResult, which appends the returned items to the adapter and records total and end for
 * paging. While drawing rows, BetHistoryArrayAdapter.getView requests the next page of maxRecords
 * items when end is below total and no page load is running, so queryStatus, queryPeriod, total,
 * end and loadingInProgress are shared state across these paths. Changing either spinner clears
 * the list and the paging state before querying again.
 */
package com.valtero.texasholdem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.model.bet.BetHistoryItem;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The base class supplies the onCreate overload taking a layout id, plus mState.mReceiver,
 * activityId, mContext and processResult, none of which are declared here.
 */
public class BettingHistoryActivity extends ValteroActivities.ValteroBasicActivity {
	
	private Spinner betStatusSpinner;
	private Spinner betPeriodSpinner;
	
	/**
	 * Status and period text of the last query sent; the listeners compare against them to ignore
	 * a reselection, and getView reuses them to build follow-up page requests.
	 */
	private String queryStatus;
	private String queryPeriod;
	/**
	 * total is the record count the server reports and end is the index after the last record
	 * received; both start at 0, and getView pages only while end is below total.
	 */
	private int total;
	private int end;
	/**
	 * Page size: a follow-up request asks for records end to end + 50, e.g. 50 to 100 when 50 of
	 * 120 are already shown.
	 */
	private final int maxRecords = 50;
	/**
	 * Currency of the latest non-empty response; its symbol prefixes the stake and profit/loss in
	 * each row.
	 */
	private Currency currency;
	
	/**
	 * Set when getView starts a page request and cleared when processResult receives a finished or
	 * error result, so getView sends one page request at a time.
	 */
	private boolean loadingInProgress;
	private ListView mListView;
	private BetHistoryArrayAdapter betHistoryArrayAdapter;  
	/**
	 * Collects every item received since the last reset; each spinner change replaces it with a
	 * new empty list.
	 */
	private List<BetHistoryItem> betHistoryItems;
	
	/**
	 * Request object of the latest history query, kept so its total, start and end can be updated
	 * from the response; null after a Matched or Unmatched query.
	 */
	private BetHistory lastBetHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.betting_history);
		
		betHistoryItems = new ArrayList<BetHistoryItem>();
		
		//set up the back button
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}
        	
        });
        
        // No record counts are known yet, so getView will not page until a history response sets
        // total above end.
        total = 0;
        end = 0;
        
        loadingInProgress = false;
        
        betStatusSpinner = (Spinner) findViewById(R.id.bet_status_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.betting_history_status_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        betStatusSpinner.setAdapter(adapter);
        
        betPeriodSpinner = (Spinner) findViewById(R.id.betting_history_time_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.betting_history_period_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        betPeriodSpinner.setAdapter(adapter2);
        // Starts the period spinner at its third entry rather than the first.
        betPeriodSpinner.setSelection(2);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setCacheColorHint(0);
        // ArrayAdapter keeps the list passed here, and its add and clear methods change that same
        // list, which getView reads as values.
        betHistoryArrayAdapter = new BetHistoryArrayAdapter(this, new ArrayList<BetHistoryItem>());
        mListView.setAdapter(betHistoryArrayAdapter);

        // Sends the first query with the default selections; the listeners skip the selection it
        // queried, which the spinners report once laid out.
        createCall();
        
        // A period change restarts the query from the first page.
        betPeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				
				Object item = parent.getItemAtPosition(pos);
		        String stringItem = item.toString();
		        if (stringItem.equals(queryPeriod)) return;
		        if("Unmatched".equals(stringItem) || "Matched".equals(stringItem)) {
		        	betPeriodSpinner.setEnabled(false);
		        } else {
		        	betPeriodSpinner.setEnabled(true);
		        }
		        
		        //hide the table
		        mListView.setVisibility(ListView.INVISIBLE);
		        
		        //reset betHistory records
		        betHistoryItems = new ArrayList<BetHistoryItem>();
		        // Clearing the adapter removes the drawn rows; resetting total and end to 0 stops
		        // getView from paging with counts from the old filter before the new response
		        // arrives.
		        betHistoryArrayAdapter.clear();
		        total = 0;
		        end = 0;
		        // Reattaching the same adapter makes the list rebuild its rows from the now empty
		        // data.
		        mListView.setAdapter(betHistoryArrayAdapter);
				
		        //request the records again
				createCall();
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// can leave this empty								
			}
        	
        });

        betStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        	public void onItemSelected(AdapterView<?> parent, View arg1,
        			int pos, long arg3) {

        		Object item = parent.getItemAtPosition(pos);
        		String stringItem = item.toString();
        		if (stringItem.equals(queryStatus)) return;
        		// Matched and Unmatched bets are fetched as a snapshot with no date range, so the
        		// period spinner is disabled for them and enabled again for other statuses.
        		if("Unmatched".equals(stringItem) || "Matched".equals(stringItem)) {
        			betPeriodSpinner.setEnabled(false);
        		} else {
        			betPeriodSpinner.setEnabled(true);
        		}

        		//hide the table
        		mListView.setVisibility(ListView.INVISIBLE);

        		//reset betHistory records
		        betHistoryItems = new ArrayList<BetHistoryItem>();
		        betHistoryArrayAdapter.clear();
		        total = 0;
		        end = 0;
		        mListView.setAdapter(betHistoryArrayAdapter);
        		
		        //request the records again
				createCall();
				
        	}

        	public void onNothingSelected(AdapterView<?> parent) {
        		// can leave this empty								
        	}

        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key to onBackPressed and consumes the event; other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Builds and sends the first-page request for the current spinner selections; unlike the page
	 * requests from getView, it sets no start or end on the request.
	 */
	private void createCall() {
		
		String betStatus = betStatusSpinner.getSelectedItem().toString();
		String betPeriod = betPeriodSpinner.getSelectedItem().toString();
		if(betStatus != null && betPeriod != null){
			
			findViewById(R.id.loading_text).setVisibility(TextView.VISIBLE);
            findViewById(R.id.no_results_text).setVisibility(TextView.INVISIBLE);
            findViewById(R.id.error_text).setVisibility(TextView.INVISIBLE);
            
            // Recorded before sending, so the listeners and getView see the selections this
            // request used.
            queryPeriod = betPeriod;
            queryStatus = betStatus;
			// Matched and Unmatched use the snapshot query, which carries only the status; every
			// other status uses a dated history query.
			if("Unmatched".equals(betStatus) || "Matched".equals(betStatus)) {
				
				// A snapshot query leaves no history request to update, so processResult finds
				// nothing to copy paging counts into.
				lastBetHistory = null;
				
	        	final Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
	        	
	        	BetSnapshot betSnapshot = new BetSnapshot();
	    		betSnapshot.setBetStatus(betStatus);			    		
	    		
	    		// processResult reads the same EXTRA_STATUS_TYPE key back from the result bundle
	    		// to tell whether the response is a snapshot or a history.
	    		serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
		        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mContext));
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", this.activityId);
				
				startService(serviceIntent);	
				
        	} else {
			        	
	        	final Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
	        	
	        	BetHistory betHistory = new BetHistory();
	    		betHistory.setBetStatus(betStatus);			    		
	    		
	    		//set date 
	    		Calendar cal = Calendar.getInstance();
	    		cal = Utils.convertZoneOffset(cal);
	    		// Start times are formatted to the minute; e.g. a current time of 14:30 with Last
	    		// 6 Hours gives 08:30 in this format.
	    		DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
	    		if("From Yesterday".equals(betPeriod)) {
	    			cal.add(Calendar.DAY_OF_MONTH, -1);
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()));	    			
	    		} else if("Last 6 Hours".equals(betPeriod)) {
	    			cal.add(Calendar.HOUR, -6);
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
	    		} else if("Last 3 Hours".equals(betPeriod)) {
	    			cal.add(Calendar.HOUR, -3);
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
	    		} else if("Last 7 Days".equals(betPeriod)) {
	    			cal.add(Calendar.DAY_OF_MONTH, -7);
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
	    		} else if("Last 30 Days".equals(betPeriod)) {
	    			cal.add(Calendar.DAY_OF_MONTH, -30);
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
	    		} else {
	    			// Any other period, including an unlisted one, starts at midnight of the
	    			// current day; appending -00:00 keeps the yyyy-MM-dd-HH:mm shape of the other
	    			// branches.
	    			df = new SimpleDateFormat("yyyy-MM-dd");
	    			betHistory.setPlacedDateStart(df.format(cal.getTime()) + "-00:00");	    			
	    		}
	    		serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
		        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetHistory.CONTENT_TYPE);
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetHistory.CONTENT_URI);
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betHistory.getUrlEnd(mContext));
				serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", this.activityId);
				
				//Store for paging
				lastBetHistory = betHistory;
				
				startService(serviceIntent);
        	}
			
		}
		
	}
	
	/**
	 * Handles QueryService result codes: running is only logged, error shows the error text, and
	 * finished appends the returned items and updates the paging state.
	 */
	@Override
	public void processResult(int resultCode, Bundle resultData) {
        String intentReturnType;
        BetHistory betHistory;
        BetSnapshot betSnapshot;
	    
        switch (resultCode) {
            case QueryService.STATUS_RUNNING:
                BLog.i(this.getClass(), "STATUS_RUNNING");
                break;
                
            case QueryService.STATUS_ERROR:
            	// A failed page frees the next row drawn to ask for it again.
            	loadingInProgress = false;
            	// Bundle.getString returns null for a missing key, so the catch fires only when
            	// resultData itself is null; the error text is then not shown and the switch ends.
            	try {
            		resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
            	} catch(NullPointerException npe) {
            		BLog.e(this.getClass(), "No results found, probably network issues", npe);
                	break;
            	}
            	
            	findViewById(R.id.loading_text).setVisibility(TextView.INVISIBLE);
            	findViewById(R.id.no_results_text).setVisibility(TextView.INVISIBLE);
            	findViewById(R.id.error_text).setVisibility(TextView.VISIBLE);
                break;
            	            	
            case QueryService.STATUS_FINISHED:
            	try {
            		// A null bundle ends the switch here, leaving the loading text visible.
            		intentReturnType = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
            	} catch(NullPointerException npe) {
            		BLog.e(this.getClass(), "No results found, probably network issues", npe);
                	break;
            	}
            	BLog.i(this.getClass(), "STATUS_FINISHED: " + intentReturnType);

            	findViewById(R.id.loading_text).setVisibility(TextView.INVISIBLE);
               	findViewById(R.id.no_results_text).setVisibility(TextView.INVISIBLE);
               	findViewById(R.id.error_text).setVisibility(TextView.INVISIBLE);
            	
            	// Snapshot results carry no paging counts: total and end keep their values, which
            	// are both 0 after a spinner reset, so getView starts no further page.
            	if(BetSnapshot.CONTENT_TYPE.equals(intentReturnType)) {
            		
            		loadingInProgress = false;
            		
        			betSnapshot = resultData.getParcelable("betSnapshot");
        			if(betSnapshot.isFailure()) {
        				
        				findViewById(R.id.loading_text).setVisibility(TextView.INVISIBLE);
                       	findViewById(R.id.no_results_text).setVisibility(TextView.INVISIBLE);
                       	findViewById(R.id.error_text).setVisibility(TextView.VISIBLE);
        				
        			} else {
            			
            			//convert to BetHistory
            			betHistory = new BetHistory(betSnapshot);
                		
            			// Only a non-empty item list makes the list view visible; an empty or null
            			// list shows the no-results text instead.
            			if(betHistory.getBetHistoryItems() != null && betHistory.getBetHistoryItems().size() > 0) {
            				
            				this.currency = betHistory.getCurrency();
            	                
            				findViewById(R.id.listview).setVisibility(ListView.VISIBLE);
            				        				
            				// Items go both to betHistoryItems and, one by one, to the adapter,
            				// whose list getView draws; updateData then redraws the rows.
            				this.betHistoryItems.addAll(betHistory.getBetHistoryItems());	                	                
                			
                       	 	// update array
                       	 	for (int i = 0; i < betHistory.getBetHistoryItems().size(); i++) {
                       	 		betHistoryArrayAdapter.add(betHistory.getBetHistoryItems().get(i));
                       	 	}
                       	 	
                       	 	betHistoryArrayAdapter.updateData();
                    		
            			} else {
            				
            				findViewById(R.id.no_results_text).setVisibility(TextView.VISIBLE);
            				            				
            			}
        			}
            		
            		
            	} else if(BetHistory.CONTENT_TYPE.equals(intentReturnType)) {
            		
               		// loadingInProgress is cleared before the failure check, so after a failed
               		// page a later row can request it again.
               		betHistory = resultData.getParcelable("betHistory");    
               		               		
               		//Reset the busy flag
               		loadingInProgress = false;
            		
            		//Check response
            		if(betHistory.isFailure()) {
            			
            			findViewById(R.id.loading_text).setVisibility(TextView.INVISIBLE);
                       	findViewById(R.id.no_results_text).setVisibility(TextView.INVISIBLE);
                       	findViewById(R.id.error_text).setVisibility(TextView.VISIBLE);            			
            			
            		} else {
            			
            			//If last request
                    	if(lastBetHistory != null) {
                    		// Copies the server's counts into the stored request object so it
                    		// matches what was returned.
                    		lastBetHistory.setTotal(betHistory.getTotal());
                    		lastBetHistory.setStart(betHistory.getStart());
                    		lastBetHistory.setEnd(betHistory.getEnd());
                    	}
                    	
                    	//Update the total for paging
                    	total = betHistory.getTotal();
                    	// end becomes the next page's start; e.g. total 120 and end 50 make the
                    	// next drawn row request 50 to 100, and paging stops once end reaches 120.
                    	end = betHistory.getEnd();
                    	            			            			
            			if(betHistory.getBetHistoryItems() != null && betHistory.getBetHistoryItems().size() > 0) {
            				
            				this.currency = betHistory.getCurrency();
            				            				
            				findViewById(R.id.listview).setVisibility(ListView.VISIBLE);
        	                
            				this.betHistoryItems.addAll(betHistory.getBetHistoryItems());
        	                
                			
                       	 	// update array
                       	 	for (int i = 0; i < betHistory.getBetHistoryItems().size(); i++) {
                       	 		betHistoryArrayAdapter.add(betHistory.getBetHistoryItems().get(i));
                       	 	}
                       	 	
                       	 	betHistoryArrayAdapter.updateData();
                    		
            			} else {
            				
            				// An empty later page also shows the no-results text, while rows from
            				// earlier pages stay listed.
            				findViewById(R.id.no_results_text).setVisibility(TextView.VISIBLE);
            				
            			}
            		}
            		
            	} 
            	
                break;
                
            default:
                break;
        }
        
        // Runs for every result code, including the cases that left the switch early on a null
        // bundle.
        super.processResult(resultCode, resultData);
    }
	
	
	/**
	 * Draws one row per bet from its item list. Drawing a row may also start loading the
	 * next page.
	 */
	public class BetHistoryArrayAdapter extends ArrayAdapter<BetHistoryItem> {
		
		  private final Context context;
		  /**
		   * The list given to the constructor, the same one that add and clear modify, so it holds
		   * the rows currently shown.
		   */
		  private List<BetHistoryItem> values;
		
		  public BetHistoryArrayAdapter(Context context, List<BetHistoryItem> values) {
		    super(context, R.layout.bet_history_row, values);
		    this.context = context;
		    this.values = values;		    
		  }
		
		  /**
		   * Tells the list view the data changed so it redraws after a batch of add calls.
		   */
		  public void updateData() {
		    notifyDataSetChanged();
		  }
		
		  /**
		   * A recycled row view is reused when one is given, so every field below must be set on
		   * each call or an older bet's text would remain.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View rowView = convertView;
		    if (rowView == null) {				      
			    LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    rowView = inflater.inflate(R.layout.bet_history_row, parent, false);
		    }
		    // Any drawn row, not only the last, can start the next page, so the second page is
		    // requested as soon as rows are drawn after a history response with end below total.
		    if(values.size() > 0 && values.get(position) != null) {
		    	
		    	// fetch the next page while more records are available
		    	if(end < total && !loadingInProgress) {
		    		// processResult clears this flag on a finished result (code 3) of either
		    		// content type and on an error (code 2).
		    		loadingInProgress = true;
		    		// Follow-up pages use the status and period recorded by the last createCall,
		    		// not the spinners' current state, so every page matches the filter of the
		    		// first.
		    		if("Unmatched".equals(queryStatus) || "Matched".equals(queryStatus)) {
			    		
		    			lastBetHistory = null;
			    			            		
		    			final Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
	    	        	
		    			BetSnapshot betSnapshot = new BetSnapshot();
			    		betSnapshot.setBetStatus(queryStatus);
			    		// start is the count already received and end lies maxRecords beyond it.
			    		betSnapshot.setStart(end);
			    		betSnapshot.setEnd(end + maxRecords);
			    		
			    		serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
				        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetSnapshot.CONTENT_TYPE);
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetSnapshot.CONTENT_URI);
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betSnapshot.getUrlEnd(mContext));
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
						
						startService(serviceIntent);
			    	}else {
			        	
			        	final Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(), QueryService.class);
			        			        	
			        	BetHistory betHistory = new BetHistory();
			    		betHistory.setBetStatus(queryStatus);			    		
			    		
			    		//set date 
			    		Calendar cal = Calendar.getInstance();
			    		cal = Utils.convertZoneOffset(cal);
			    		DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
			    		// Same period-to-start-time mapping as createCall, recomputed from the
			    		// current time for each page.
			    		if("From Yesterday".equals(queryPeriod)) {
			    			cal.add(Calendar.DAY_OF_MONTH, -1);
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()));	    			
			    		} else if("Last 6 Hours".equals(queryPeriod)) {
			    			cal.add(Calendar.HOUR, -6);
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
			    		} else if("Last 3 Hours".equals(queryPeriod)) {
			    			cal.add(Calendar.HOUR, -3);
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
			    		} else if("Last 7 Days".equals(queryPeriod)) {
			    			cal.add(Calendar.DAY_OF_MONTH, -7);
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
			    		} else if("Last 30 Days".equals(queryPeriod)) {
			    			cal.add(Calendar.DAY_OF_MONTH, -30);
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()));
			    		} else {
			    			df = new SimpleDateFormat("yyyy-MM-dd");
			    			betHistory.setPlacedDateStart(df.format(cal.getTime()) + "-00:00");	    			
			    		}
			    		betHistory.setStart(end);
			    		betHistory.setEnd(end + maxRecords);
			    		
			    		serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
				        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", BetHistory.CONTENT_TYPE);
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", BetHistory.CONTENT_URI);
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END", betHistory.getUrlEnd(mContext));
						serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
						
						//Store for paging
						lastBetHistory = betHistory;
						
						startService(serviceIntent);
			    	}
		    	}
		    	
			    TextView descriptionName = (TextView) rowView.findViewById(R.id.description_name);
			    // The row title joins the selection name and the formatted bid type with a dash.
			    descriptionName.setText(values.get(position).getSelectionReference().getSelectionName() + " - " + values.get(position).getBidType().getFormattedValue());
			    
			    TextView descriptionTime = (TextView) rowView.findViewById(R.id.description_time);
			    descriptionTime.setText(values.get(position).getFormattedPlacedDate());
			    			    
			    TextView stake = (TextView) rowView.findViewById(R.id.stake);			   
			    // The stake is the bet size prefixed by the currency symbol of the latest
			    // non-empty response.
			    stake.setText(currency.getSymbol() + values.get(position).getSize().toString());		    

			    TextView odds = (TextView) rowView.findViewById(R.id.odds);
			    // The matched price is shown when present; otherwise the requested price.
			    if(values.get(position).getPriceMatched() != null) {
			    	odds.setText(values.get(position).getPriceMatched().toString());
			    } else {
			    	odds.setText(values.get(position).getPrice().toString());
			    }

			    // Profit/loss is written only when the item has a value; otherwise it is blank, not
			    // the value of a bet drawn earlier in a recycled row.
			    if(values.get(position).getProfitLoss() != null) {
				    TextView profitLoss = (TextView) rowView.findViewById(R.id.profitLoss);
				    profitLoss.setText(currency.getSymbol() + values.get(position).getProfitLoss().toString());				    	
			    } else {
				    ((TextView) rowView.findViewById(R.id.profitLoss)).setText("");
			    }
		    	
		    }
		
		    return rowView;
		  }	
	}	

}
