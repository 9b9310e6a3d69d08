/*
 * Reads the real receiver's private mHandler and its onReceiveResult through reflection. It posts
 * the call to that handler, so the result is handled on the handler's thread rather than the
 * sender's.
 */
package com.valtero.texasholdem;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Delivers a ResultReceiver's results on its handler, as Android does (Robolectric's own shadow
 * calls onReceiveResult on the sending thread, here the QueryService's worker): the app's dialogs
 * are then made, and their buttons answered, on the main thread.
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiver {

	@RealObject
	private ResultReceiver mReal;

	@Implementation
	protected void send(int resultCode, Bundle resultData) {
		Handler handler = ReflectionHelpers.getField(mReal, "mHandler");
		Runnable receive = () -> ReflectionHelpers.callInstanceMethod(mReal, "onReceiveResult",
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
		// A receiver made without a handler gets the result at once on the sending thread.
		if (handler == null) {
			receive.run();
		} else {
			handler.post(receive);
		}
	}
}
