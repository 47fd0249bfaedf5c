/*
 * Base class wrapping private SharedPreferences files. Each protected read or write opens the
 * named file, then either reads one key with a default or writes it through apply. JSON values are
 * stored as their text.
 */
package com.solvira.onlbam.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SharedPreferences access for SPUtil. name is the preferences file, key the entry.
 */
public class SPUtilBase {

	private SharedPreferences getPref(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected String readString(Context context, String name, String key, String def) {
		return getPref(context, name).getString(key, def);
	}
	protected void writeString(Context context, String name, String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// it sees the new value.
		getPref(context, name).edit().putString(key, value).apply();
	}

	protected boolean readBoolean(Context context, String name, String key, boolean def) {
		return getPref(context, name).getBoolean(key, def);
	}
	protected void writeBoolean(Context context, String name, String key, boolean value) {
		getPref(context, name).edit().putBoolean(key, value).apply();
	}

	protected int readInt(Context context, String name, String key, int def) {
		return getPref(context, name).getInt(key, def);
	}
	protected void writeInt(Context context, String name, String key, int value) {
		getPref(context, name).edit().putInt(key, value).apply();
	}

	protected long readLong(Context context, String name, String key) {
		// The default is fixed at 0 for a missing key.
		return getPref(context, name).getLong(key, 0L);
	}
	protected void writeLong(Context context, String name, String key, long value) {
		getPref(context, name).edit().putLong(key, value).apply();
	}

	// null when missing or not parseable.
	protected JSONObject readJSONObject(Context context, String name, String key) {
		try {
			// A missing key reads as "", which fails to parse and gives null; a stored value that
			// is not a String throws ClassCastException, which is also caught.
			return new JSONObject(readString(context, name, key, ""));
		} catch (Exception e) {
			return null;
		}
	}

	// An empty array when missing or not parseable.
	protected JSONArray readJSONArray(Context context, String name, String key) {
		try {
			// The "[]" default lets a missing key parse to an empty array without going through
			// the exception path.
			return new JSONArray(readString(context, name, key, "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}
	protected void writeJSONArray(Context context, String name, String key, JSONArray value) {
		writeString(context, name, key, value.toString());
	}

	protected void deleteData(Context context, String name, String key) {
		getPref(context, name).edit().remove(key).apply();
	}

} // class
