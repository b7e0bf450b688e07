/*
 * Stand-in for the Tapjoy SDK's TapjoyLog (the SDK is served by no registry): switches the
 * stand-in's log lines on and off.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	static void i(String message) {
		if (enabled) {
			Log.i("TapjoyConnect", message);
		}
	}
}
