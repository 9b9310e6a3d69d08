/*
 * Does the account lookup on a background thread and the screen change on the UI thread.
 * doInBackground fetches ACCOUNT_INFO_URL through HttpGetExecutor on the shared client, parses the
 * JSON into a bundle in an inline ResponseHandler, and copies both values into AppState.
 * onPostExecute then dismisses the progress dialog. On success it starts MainFragmentActivity and
 * finishes the calling activity; otherwise it clears the credentials and shows a network error
 * toast.
 */
package com.valtero.texasholdem.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.valtero.texasholdem.R;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.ui.MainFragmentActivity;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;
import com.valtero.texasholdem.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends a login: asks ACCOUNT_INFO_URL, with the session's cookies, whose session it is (a JSON
 * object with "accountId" and "username"), keeps both in AppState and opens the main screen. On
 * failure the credentials are cleared and the user is told.
 */
public class AccountInfoAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity mActivity;
	private final ProgressDialog mProgressDialog;

	public AccountInfoAsyncTask(Activity activity, ProgressDialog progressDialog) {
		mActivity = activity;
		mProgressDialog = progressDialog;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The activity's Application must be an AppState. This cast runs before the try, so a
		// ClassCastException here is not caught below.
		AppState state = (AppState) mActivity.getApplication();
		try {
			Bundle account = new HttpGetExecutor(QueryService.getHttpClient(), state.getContentResolver())
					.executeWithHeaders(AppState.ACCOUNT_INFO_URL, new ResponseHandler() {
						@Override
						public Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException {
							try {
								JSONObject json = new JSONObject(stringData);
								Bundle bundle = new Bundle();
								// getString throws JSONException when a key is missing, so an
								// answer that lacks either field becomes a ResponseParseException
								// rather than storing a null.
								bundle.putString("accountId", json.getString("accountId"));
								bundle.putString("username", json.getString("username"));
								return bundle;
							} catch (JSONException e) {
								throw new ResponseParseException("Malformed account info", e);
							}
						}
					});
			state.setAccountId(account.getString("accountId"));
			state.setUsername(account.getString("username"));
			return true;
		} catch (Exception e) {
			BLog.e(getClass(), "Account info failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (success) {
			mActivity.startActivity(new Intent(mActivity, MainFragmentActivity.class));
			mActivity.finish();
		} else {
			Utils.clearUserCredentials(mActivity);
			Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}
}
