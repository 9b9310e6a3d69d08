/*
 * Shows the player's bonus history by asking QueryService for the account statement one page at a
 * time and keeping only the entries whose transfer description contains "Bonus". The request is
 * sent from onCreate. Each finished page comes back through processResult, which adds that page's
 * matches to a list kept across pages. If more records remain and the start offset is under the
 * cap, it asks for the next page. Otherwise generateTable draws the gathered rows into a table, or
 * shows the no-results view. Service errors and failed statements switch the screen to an error
 * message instead.
 */
package com.valtero.texasholdem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.account.AccountStatementItem;
import com.valtero.texasholdem.service.QueryService;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.ValteroActivities;
import com.valtero.texasholdem.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the base activity for mState, mContext, activityId and the processResult callback
 * through which QueryService results arrive.
 */
public class BonusHistoryActivity extends ValteroActivities.ValteroBasicActivity {

    /**
     * Holds the bonus items from every page received so far. It is created empty in onCreate and
     * only ever appended to, so each page adds to the previous pages' matches.
     */
    private List<AccountStatementItem> accountStatementItems;
    /**
     * Upper bound on the start offset, not a count of requests: paging stops once a page's start
     * reaches 500.
     */
    private static int MAXCALLS = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout goes to the base class's two-argument onCreate; every findViewById below
        // needs those views to exist.
        super.onCreate(savedInstanceState, R.layout.bonus_history);

        // Must exist before the first page arrives, because processResult appends to it.
        accountStatementItems = new ArrayList<AccountStatementItem>();
        
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only back action; no request is cancelled here.
                BonusHistoryActivity.this.finish();
            }
        });

        // The first page is requested immediately, so the loading view is the first thing shown.
        createCall();
    }

    /**
     * Resets the screen to the loading state by showing the spinner and hiding the error, table
     * and no-results views, then starts the first page request.
     */
    private void createCall() {

        findViewById(R.id.bonus_history_loading_container).setVisibility(View.VISIBLE);
        findViewById(R.id.error_container).setVisibility(View.GONE);
        
        LinearLayout bonusHistoryContainer = (LinearLayout) findViewById(R.id.bonus_history_container);
        bonusHistoryContainer.setVisibility(View.GONE);
        // Clears any table left in the container so a new load starts from an empty view.
        bonusHistoryContainer.removeAllViews();
        
        findViewById(R.id.no_results_container).setVisibility(View.GONE);
        
        // Kick off the service to retrieve the account statement
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(),
                QueryService.class);

        // A fresh statement with no start set; it is used only to build the URL ending for the
        // first page.
        AccountStatement accountStatement = new AccountStatement();
        
        // The receiver lets the service report back; the status codes it sends are the
        // QueryService constants handled in processResult.
        serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", AccountStatement.CONTENT_TYPE);
        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                AccountStatement.CONTENT_URI);
        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END",
                accountStatement.getUrlEnd(mContext));
        serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
        
        startService(serviceIntent);
    }

    /**
     * Builds one table from the statement's items and puts it into the bonus container. If there
     * are no items, it shows the no-results view instead. It is called only after the last page,
     * with the accumulated list.
     */
    public void generateTable(AccountStatement accountStatement) {
        
        // Null and empty item lists are treated the same: both lead to the no-results branch.
        if (accountStatement.getAccountStatementItems() != null &&
                accountStatement.getAccountStatementItems().size() > 0) {
            
            LinearLayout bonusHistoryContainer = (LinearLayout) findViewById(R.id.bonus_history_container);
            bonusHistoryContainer.setVisibility(View.VISIBLE);
            bonusHistoryContainer.removeAllViews();
            
            // The table layout is inflated without a parent and attached to the container only
            // after all rows are added.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout bonusHistoryTable = (LinearLayout) inflater.inflate(R.layout.bonus_history_table, null);
                
            TableLayout tl = (TableLayout) bonusHistoryTable.findViewById(R.id.bonus_history_table);
       
            // We loop through each item
            for(int i=0; i<accountStatement.getAccountStatementItems().size(); i++){
                
                // Add divider view
                TableRow trSpacer = new TableRow(this);
                // Each item is preceded by a black row holding one 1-pixel-high cell, which draws
                // a divider line above it.
                trSpacer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                
                trSpacer.setBackgroundColor(getResources().getColor(R.color.black));
                
                TextView spacer = new TextView(this);
                spacer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                
                spacer.setHeight(1);
                
                android.widget.TableRow.LayoutParams params = (android.widget.TableRow.LayoutParams) spacer.getLayoutParams();
                // The single spacer cell spans seven columns, so it stretches across the row
                // instead of filling only the first column.
                params.span = 7;
                spacer.setLayoutParams(params);
                
                trSpacer.addView(spacer);
                tl.addView(trSpacer);
                
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                
                // Create the ref no text view 
                TextView refNo = new TextView(this);
                refNo.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                refNo.setText(String.valueOf((accountStatement.getAccountStatementItems().get(i).getRefNo())));
                refNo.setTextColor(getResources().getColor(R.color.black));
                refNo.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(refNo);
                
                // Create the settle date text view 
                TextView date = new TextView(this);
                date.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                // Utils.formatDate decides the date's displayed format.
                date.setText(Utils.formatDate(accountStatement.getAccountStatementItems().get(i).getSettleDate()));
                date.setTextColor(getResources().getColor(R.color.black));
                date.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(date);
                
                // Create the description text view 
                TextView description = new TextView(this);
                description.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                
                // When an item has no transfer description, the description cell is left blank
                // rather than skipped, so the columns stay aligned.
                if (accountStatement.getAccountStatementItems().get(i).getAccountStatementDescription().getAccountStatementTransferDescription() != null) {
                    description.setText(accountStatement.getAccountStatementItems().get(i).getAccountStatementDescription().
                            getAccountStatementTransferDescription().getFormattedValue());
                }
                
                description.setTextColor(getResources().getColor(R.color.black));
                description.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(description);
                
                // Create the amount text view 
                TextView amount = new TextView(this);
                amount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
                // The amount cell shows the statement's currency symbol followed by the amount's
                // string form. For example, a "$" symbol and an amount printing as 5.00 give
                // "$5.00".
                amount.setText(accountStatement.getCurrency().getSymbol()
                        + accountStatement.getAccountStatementItems().get(i).getAmount().toString());
                amount.setTextColor(getResources().getColor(R.color.black));
                amount.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(amount);
                
                tl.addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
            }
            
            // Add the table to the container
            bonusHistoryContainer.addView(bonusHistoryTable);
        } else {
            // No rows in the table
            RelativeLayout noResultsContainer = (RelativeLayout) findViewById(R.id.no_results_container);
            noResultsContainer.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Handles every status the service reports for this activity. Running is only logged. Finished
     * either requests the next page, draws the table, or shows the statement's error. Error shows
     * a no-internet message.
     */
    @Override
    public void processResult(int resultCode, Bundle resultData) {
        String intentReturnType = null;

        switch (resultCode) {
            case QueryService.STATUS_RUNNING:
                BLog.i(getClass(), "STATUS_RUNNING");

                break;
            case QueryService.STATUS_FINISHED:

                try {
                    // A null resultData makes getString throw. The catch logs it and breaks out of
                    // the switch, leaving the loading view visible.
                    intentReturnType = resultData
                            .getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
                } catch (NullPointerException npe) {
                    BLog.e(getClass(), "No results found, probably network issues", npe);
                    break;
                }
                
                // These views are hidden for any finished result with a type, even one this screen
                // does not handle.
                findViewById(R.id.bonus_history_loading_container).setVisibility(View.GONE);
                findViewById(R.id.error_container).setVisibility(View.GONE);

                // Results of other types are only logged below.
                if (AccountStatement.CONTENT_TYPE.equals(intentReturnType)) {
                    AccountStatement accountStatement = resultData.getParcelable("accountStatement");
                    
                    if (!accountStatement.isFailure()) {
                        
                        // Keep only the items whose description mentions "Bonus"
                        if (accountStatement.getAccountStatementItems() != null &&
                                accountStatement.getAccountStatementItems().size() > 0) {
                            for(int i=0; i<accountStatement.getAccountStatementItems().size(); i++){
                                // The match is case-sensitive, and the null checks skip items with
                                // no description or no transfer description.
                                if(accountStatement.getAccountStatementItems().get(i).getAccountStatementDescription() != null &&
                                        accountStatement.getAccountStatementItems().get(i).getAccountStatementDescription().getAccountStatementTransferDescription() != null &&
                                        accountStatement.getAccountStatementItems().get(i).
                                            getAccountStatementDescription().getAccountStatementTransferDescription().getFormattedValue().contains("Bonus")) {
                                    
                                    accountStatementItems.add(accountStatement.getAccountStatementItems().get(i));
                                }
                            }
                            
                            // This page's own items are replaced by the list accumulated across
                            // all pages, so whichever page ends up drawn carries every match so
                            // far.
                            accountStatement.setAccountStatementItems(accountStatementItems);
                        }
                        
                        // Check if we need to make another call to get additional results
                        if (accountStatement.getStart() + AccountStatement.maxRecords < accountStatement.getTotal() && accountStatement.getStart() < MAXCALLS) {

                            // The spinner stays visible between pages, because it was hidden just
                            // above for this result.
                            findViewById(R.id.bonus_history_loading_container).setVisibility(View.VISIBLE);
                            
                            // Kick off the service to retrieve the next page of the account statement
                            Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getBaseContext(),
                                    QueryService.class);
            
                            AccountStatement queryAccountStatement = new AccountStatement();
                            // The next request starts right after the current page.
                            queryAccountStatement.setStart(accountStatement.getStart() + AccountStatement.maxRecords);
                            
                            serviceIntent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", mState.mReceiver);
                            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", AccountStatement.CONTENT_TYPE);
                            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION",
                                    AccountStatement.CONTENT_URI);
                            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_END",
                                    queryAccountStatement.getUrlEnd(mContext));
                            serviceIntent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", activityId);
                            
                            startService(serviceIntent);

                        } else {
                            
                            // Only the last page reaches here, carrying the accumulated bonus
                            // items.
                            generateTable(accountStatement);
                            
                        }

                    } else {
                        findViewById(R.id.error_container).setVisibility(View.VISIBLE);
                        TextView errorMessage = (TextView) findViewById(R.id.error_message);
                        // Detailed error text is used only when it is non-null and non-empty;
                        // otherwise a generic history error is shown.
                        if (accountStatement.getFullErrorDetails(mContext) != null &&
                                accountStatement.getFullErrorDetails(mContext).length() > 0) {
                            errorMessage.setText(getString(R.string.history_error_with_message,
                                    accountStatement.getFullErrorDetails(mContext)));
                        } else {
                            errorMessage
                            .setText(getString(R.string.history_error));
                        }
                    }
                }

                BLog.i(getClass(), "STATUS_FINISHED: " + intentReturnType);
                break;
            case QueryService.STATUS_ERROR:
                
                try {
                    intentReturnType = resultData
                            .getString("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE");
                } catch (NullPointerException npe) {
                    BLog.e(getClass(), "No results found, probably network issues", npe);
                    break;
                }
                
                // The no-internet message is shown for any error status that carries a type,
                // whatever that type is.
                findViewById(R.id.bonus_history_loading_container).setVisibility(View.GONE);
                findViewById(R.id.error_container).setVisibility(View.VISIBLE);
                
                TextView errorMessage = (TextView) findViewById(R.id.error_message);
                errorMessage.setText(getString(R.string.history_error_no_internet));
                break;
        }

        // The base class sees every status code, including after the early breaks on a null
        // resultData.
        super.processResult(resultCode, resultData);
    }
}
