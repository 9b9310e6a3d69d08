package com.valtero.texasholdem.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valtero.texasholdem.model.account.GamesAccountFunds;
import com.valtero.texasholdem.model.account.MainAccountFunds;
import com.valtero.texasholdem.util.AppState;

/**
 * A {@link Service} that runs in a separate thread, periodically calls the
 * channel snapshot and refreshes the wallet when a user is logged in.
 */
public class SnapShotService extends Service {

	/**
	 * Volatile because the main thread writes it in onStartCommand and onDestroy while the worker
	 * thread reads it on every pass.
	 */
	public volatile boolean isRunning = false;

	private MyThread mythread;
	private ChannelSnapshotHelper mHelper;

	@Override
	public IBinder onBind(Intent arg0) {
		// interface for clients that bind
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mythread = new MyThread();
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		
		if (isRunning) {
			isRunning = false;
			mythread.interrupt();
			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The helper and the flag must be set before start(), since the thread reads both at once.
		// The flag guards against starting the same Thread twice.
		if (!isRunning) {
			mHelper = new ChannelSnapshotHelper(AppState.sAppState);
			isRunning = true;
			mythread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends two sync requests to QueryService through the one intent. The second pair of putExtra
	 * calls overwrites type and URL, so games funds are requested first, then main funds.
	 */
	private void refreshWallet() {
		Intent intent = new Intent(Intent.ACTION_SYNC, null,
				AppState.sAppState.getBaseContext(), QueryService.class);
		intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_ID", AppState.sAppState.engineActivityId);
		intent.putExtra("com.valtero.nativeapp.service.STATUS_RECEIVER", AppState.sAppState.mReceiver);
		intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", GamesAccountFunds.CONTENT_TYPE);
		intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", GamesAccountFunds.CONTENT_URI);
		AppState.sAppState.startService(intent);

		intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_TYPE", MainAccountFunds.CONTENT_TYPE);
		intent.putExtra("com.valtero.nativeapp.service.EXTRA_STATUS_URL_EXTENSION", MainAccountFunds.CONTENT_URI);
		AppState.sAppState.startService(intent);
		
	}

	class MyThread extends Thread {

		/**
		 * The number of milliseconds to sleep before re-running the websservice
		 * call.
		 */
		static final long DELAY = 2000;

		@Override
		public void run() {

			while (isRunning) {
				try {
					mHelper.callChannelSnapshot();
					// The wallet is refreshed only when a username is set; the snapshot call runs
					// either way.
					if (AppState.sAppState.getUsername() != null){
						refreshWallet();
					}
					// A 2000 ms pause, so with a logged-in user the snapshot and both wallet
					// requests repeat about every 2 s.
					sleep(DELAY);
				} catch (InterruptedException e) {
					isRunning = false;
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}
}
