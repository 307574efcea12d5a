/*
 * Sends error messages to Android's log at error level under the given tag.
 */
package com.galtatra.helper;

import android.util.Log;

public class Debug {

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
