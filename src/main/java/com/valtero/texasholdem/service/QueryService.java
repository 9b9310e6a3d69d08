/*
 * Runs back-end queries one at a time on the IntentService worker thread and reports progress
 * through the ResultReceiver passed in the intent. onHandleIntent builds the url with buildUrl,
 * chooses a GET or an XML POST, and picks the ResponseHandler from the status type with
 * handlerFor. It runs the request through HttpGetExecutor on the shared client from getHttpClient.
 * The status bundle is built once, sent with every code, and merged into the handler's result on
 * success. ChannelSnapshotHelper and AccountInfoAsyncTask use the same client and buildUrl.
 */
package com.valtero.texasholdem.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.valtero.texasholdem.handler.AccountStatementHandler;
import com.valtero.texasholdem.handler.BetHistoryHandler;
import com.valtero.texasholdem.handler.BetOrderHandler;
import com.valtero.texasholdem.handler.BetSnapshotHandler;
import com.valtero.texasholdem.handler.GamesAccountFundsHandler;
import com.valtero.texasholdem.handler.MainAccountFundsHandler;
import com.valtero.texasholdem.handler.TransferOrderHandler;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;
import com.valtero.texasholdem.model.bet.ResponseTransferOrder;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs one back-end query per ACTION_SYNC intent: a GET of BASE_URL + EXTRA_STATUS_URL_EXTENSION
 * (+ EXTRA_STATUS_URL_END), or a POST of QUERY_POST_BODY when one is given. The STATUS_RECEIVER
 * gets 1 (running), then 3 (finished, with the handler's results) or 2 (error); each bundle
 * carries the request's EXTRA_STATUS_TYPE and EXTRA_STATUS_ID.
 */
public class QueryService extends IntentService {

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_FINISHED = 3;

	/**
	 * Prefix of every intent extra and result key. Senders and receivers must use the same full
	 * key names.
	 */
	private static final String EXTRA = "com.valtero.nativeapp.service.";
	/**
	 * Created lazily under the class lock in getHttpClient and never replaced, so every caller
	 * shares its connection pool.
	 */
	private static HttpClient sHttpClient;

	public QueryService() {
		super("QueryService");
	}

	/**
	 * One client for the app, safe to share between the service and the polling threads.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			// The connect timeout is 20000 ms, and the socket timeout makes each read wait at most
			// 20000 ms for data.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager lets several threads run requests on this one client at
			// the same time.
			sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return sHttpClient;
	}

	/**
	 * The REST address of a CONTENT_URI: its query starts with the API agent instance, so that a
	 * url end (which starts with "&") can follow.
	 */
	static String buildUrl(String extension, String end) {
		String url = AppState.BASE_URL + extension;
		// Example: extension "a/b" gives BASE_URL + "a/b?gamexAPIAgentInstance=" + the instance,
		// while "a/b?" gets no second "?". An end such as "&x=1" is then appended unchanged, and a
		// null end adds nothing.
		return url + (url.endsWith("?") ? "" : "?") + "gamexAPIAgentInstance=" + AppState.gamexAPIAgentInstance
				+ (end == null ? "" : end);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(EXTRA + "STATUS_RECEIVER");
		String type = intent.getStringExtra(EXTRA + "EXTRA_STATUS_TYPE");
		Bundle status = new Bundle();
		status.putString(EXTRA + "EXTRA_STATUS_TYPE", type);
		status.putString(EXTRA + "EXTRA_STATUS_ID", intent.getStringExtra(EXTRA + "EXTRA_STATUS_ID"));
		// The running status goes out before any network work. The intent must carry a
		// STATUS_RECEIVER, because this call is made before the try.
		receiver.send(STATUS_RUNNING, status);
		try {
			String url = buildUrl(intent.getStringExtra(EXTRA + "EXTRA_STATUS_URL_EXTENSION"),
					intent.getStringExtra(EXTRA + "EXTRA_STATUS_URL_END"));
			String postBody = intent.getStringExtra(EXTRA + "QUERY_POST_BODY");
			HttpUriRequest request;
			// Any POST body makes the request a POST with an application/xml UTF-8 entity.
			// Otherwise the same url is fetched with GET.
			if (postBody != null) {
				HttpPost post = new HttpPost(url);
				StringEntity entity = new StringEntity(postBody, "UTF-8");
				entity.setContentType("application/xml");
				post.setEntity(entity);
				request = post;
			} else {
				request = new HttpGet(url);
			}
			Bundle result = new HttpGetExecutor(getHttpClient(), getContentResolver()).execute(request, handlerFor(type));
			// The type and id are copied into the handler's bundle, replacing any keys of the same
			// name, so the receiver can match the result to its request.
			result.putAll(status);
			receiver.send(STATUS_FINISHED, result);
		} catch (Exception e) {
			BLog.e(getClass(), "Query failed: " + type, e);
			receiver.send(STATUS_ERROR, status);
		}
	}

	private static ResponseHandler handlerFor(String type) {
		// Comparing from the constant's side means a null type does not throw here. It falls
		// through to the IllegalArgumentException instead.
		if (GamesAccountFunds.CONTENT_TYPE.equals(type)) {
			return new GamesAccountFundsHandler();
		} else if (MainAccountFunds.CONTENT_TYPE.equals(type)) {
			return new MainAccountFundsHandler();
		} else if (BetSnapshot.CONTENT_TYPE.equals(type)) {
			return new BetSnapshotHandler();
		} else if (BetHistory.CONTENT_TYPE.equals(type)) {
			return new BetHistoryHandler();
		} else if (ResponseBetOrder.CONTENT_TYPE.equals(type)) {
			return new BetOrderHandler();
		} else if (ResponseTransferOrder.CONTENT_TYPE.equals(type)) {
			return new TransferOrderHandler();
		} else if (AccountStatement.CONTENT_TYPE.equals(type)) {
			return new AccountStatementHandler();
		}
		throw new IllegalArgumentException("No handler for " + type);
	}
}
