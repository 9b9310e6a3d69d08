// Stand-in for the iovation device-print SDK: the print is a plain string naming the app and the
// device it runs on.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;

public final class DevicePrint {
	public static String ioBegin(Context context) {
		return context.getPackageName() + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
	}
}
