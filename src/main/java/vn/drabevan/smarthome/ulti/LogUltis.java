/*
 * Passes a tag and a message to Log.i or Log.e only while Config.DEBUG is true; otherwise a call
 * writes nothing.
 */
package vn.drabevan.smarthome.ulti;

import android.util.Log;

import vn.drabevan.smarthome.Config;

/**
 * android.util.Log, written only while Config.DEBUG is on.
 */
public class LogUltis {

	public static void i(String tag, String msg) {
		if (Config.DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (Config.DEBUG)
			Log.e(tag, msg);
	}
}
