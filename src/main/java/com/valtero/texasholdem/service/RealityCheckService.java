package com.valtero.texasholdem.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;
import com.valtero.texasholdem.util.AppState;

/**
 * A {@link Service} that runs in a separate thread and periodically calls the
 * reality check timer endpoint, storing the result in the app state.
 */
public class RealityCheckService extends Service {

	private RealityCheckHelper realityCheckHelper;

	private CheckTimerThread checkTimerThread;

	/**
	 * Volatile because onStartCommand and onDestroy write it while the worker thread reads it on
	 * every loop pass.
	 */
	private volatile boolean isRunning = false;

	@Override
	public IBinder onBind(Intent arg0) {
		// interface for clients that bind
		// We don't use this so return null
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		checkTimerThread = new CheckTimerThread();
		realityCheckHelper = new RealityCheckHelper(AppState.sAppState);
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		
		if (isRunning) {
			isRunning = false;
			// Interrupting wakes the thread from its 20 s sleep so the loop ends at once instead
			// of after the delay.
			checkTimerThread.interrupt();
			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A Thread can be started only once, so the flag stops repeated start commands from
		// calling start() again. It is set first: the thread's loop reads it as it starts.
		if (!isRunning) {
			isRunning = true;
			checkTimerThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class CheckTimerThread extends Thread {

		/**
		 * The number of milliseconds to sleep before re-running the reality
		 * check timer call.
		 */
		static final long DELAY = 20000;

		@Override
		public void run() {
			// Polls about every 20 s plus the request time. An interrupt during sleep clears the
			// flag and restores the interrupt status, which ends the loop.
			while (isRunning) {
				try {
					final Bundle response = realityCheckHelper.checkTimer();
					RealityCheckTimer realityCheckTimer = response.getParcelable("realityCheckTimer");
					AppState.sAppState.setRealityCheckTimer(realityCheckTimer);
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
