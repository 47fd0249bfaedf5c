/*
 * Writes debug and error lines to logcat, and dumps JSON objects and intents, including nested
 * extras, line by line. Every path goes through print, which splits text into fixed-size pieces.
 */
package com.solvira.onlbam.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging facade. Long messages are written in chunks, since logcat cuts lines near 4 KB.
 */
public class LogUtil {

	private static final String TAG = "APP_LOG";
	private static final int CHUNK = 3000;

	public static void d(String msg) {
		print(Log.DEBUG, TAG, msg);
	}

	public static void d(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	// Object so that counts can be logged as they are (GMultiListView logs ints).
	public static void e(Object msg) {
		// String.valueOf makes a null argument log as "null".
		print(Log.ERROR, TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void json(JSONObject json) {
		if (json == null) {
			d("json : null");
			return;
		}
		try {
			// Indents by two spaces; on a JSONException the compact form is logged instead.
			d(json.toString(2));
		} catch (JSONException e) {
			d(json.toString());
		}
	}

	public static void intent(Intent intent) {
		intent("intent", intent);
	}

	// The intent may be null, as onActivityResult's data often is.
	public static void intent(String label, Intent intent) {
		if (intent == null) {
			d(label + " : null");
			return;
		}
		d(label + " : action=" + intent.getAction() + ", data=" + intent.getData() + ", flags=0x" + Integer.toHexString(intent.getFlags()));
		bundle("  ", intent.getExtras());
	}

	private static void bundle(String indent, Bundle b) {
		if (b == null) {
			return;
		}
		// Nested bundles recurse with two more spaces of indent per level.
		for (String key : b.keySet()) {
			Object value = b.get(key);
			if (value instanceof Bundle) {
				d(indent + key + " : Bundle");
				bundle(indent + "  ", (Bundle) value);
			} else {
				d(indent + key + " = " + value);
			}
		}
	}

	private static void print(int priority, String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		// The i == 0 test prints one empty line for ""; 7000 characters print as three lines of
		// 3000, 3000 and 1000.
		for (int i = 0; i < msg.length() || i == 0; i += CHUNK) {
			Log.println(priority, tag, msg.substring(i, Math.min(msg.length(), i + CHUNK)));
		}
	}
}
