/*
 * Makes one snapshot request per call through an HttpGetExecutor on the shared client. It stores
 * the result, or counts the failure, in AppState, then notifies the engine fragment's activity
 * when that activity implements ChannelSnapShotCallback.
 */
package com.valtero.texasholdem.service;

import android.os.Bundle;

import com.valtero.texasholdem.handler.ChannelSnapshotHandler;
import com.valtero.texasholdem.io.HttpGetExecutor;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;
import com.valtero.texasholdem.ui.fragment.EngineFragment;
import com.valtero.texasholdem.util.AppState;
import com.valtero.texasholdem.util.BLog;

/**
 * Fetches the channel snapshot for SnapShotService.
 */
public class ChannelSnapshotHelper {

	private final AppState mState;
	private final HttpGetExecutor mHttpGetExecutor;

	public ChannelSnapshotHelper(AppState appState) {
		mState = appState;
		mHttpGetExecutor = new HttpGetExecutor(QueryService.getHttpClient(), appState.getContentResolver());
	}

	/**
	 * Keeps the new snapshot in AppState, or counts a no-internet hit when the request fails, and
	 * then tells the engine's activity, which reads both.
	 */
	public void callChannelSnapshot() {
		try {
			Bundle result = mHttpGetExecutor.executeWithHeaders(
					QueryService.buildUrl(ChannelSnapshot.CONTENT_URI, null), new ChannelSnapshotHandler());
			mState.setChannelSnapshot((ChannelSnapshot) result.getParcelable("channelSnapshot"));
			// A success resets the count to zero, so the count is the number of failures in a row.
			mState.setNoInternetHits(0);
		} catch (Exception e) {
			BLog.e(getClass(), "Channel snapshot failed", e);
			mState.setNoInternetHits(mState.getNoInternetHits() + 1);
		}
		// The activity is notified after a failure too, and then gets the snapshot AppState
		// already held. No call is made when there is no engine or the engine has no activity.
		EngineFragment engine = mState.getEngineInstance();
		if (engine != null && engine.getActivity() instanceof ChannelSnapShotCallback) {
			((ChannelSnapShotCallback) engine.getActivity()).updateSnapShot(mState.getChannelSnapshot());
		}
	}
}
