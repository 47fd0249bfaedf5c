/*
 * Static helpers over org.json. They parse text, read typed values with fallbacks, turn relative
 * image paths into full URLs, and write values while logging errors instead of throwing.
 */
package com.solvira.onlbam.util;

import com.solvira.onlbam.common.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe org.json accessors: a null container, a missing key or a JSON null never throws and
 * gives "" (strings), 0 or the default (numbers), or null (objects and arrays).
 */
public class JSONUtil {

	public static JSONObject createObject(String json) {
		// Never returns null, so callers can chain getters on the result.
		if (FormatUtil.isNullorEmpty(json)) {
			return new JSONObject();
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			LogUtil.e("createObject : " + e.getMessage());
			return new JSONObject();
		}
	}

	public static String getString(JSONObject o, String key) {
		return getString(o, key, "");
	}

	public static String getString(JSONObject o, String key, String def) {
		// opt is used instead of optString, which gives "null" for a JSON null on Android.
		Object value = o == null ? null : o.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return def;
		}
		// Non-string values are turned into text, e.g. the number 5 gives "5" and a nested object
		// gives its JSON text.
		return value.toString();
	}

	/**
	 * Relative paths get Constants.IMAGE_URL in front; values starting with "http" pass through
	 * unchanged, and an empty value stays "".
	 */
	public static String getStringUrl(JSONObject o, String key) {
		String url = getString(o, key);
		// Any value starting with "http", https included, is kept; "a.jpg" becomes
		// Constants.IMAGE_URL followed by "a.jpg".
		if (!FormatUtil.isNullorEmpty(url) && !url.startsWith("http")) {
			url = Constants.IMAGE_URL + url;
		}
		return url;
	}

	public static int getInteger(JSONObject o, String key) {
		return getInteger(o, key, 0);
	}

	// optInt also reads numeric strings, e.g. "12" gives 12.
	public static int getInteger(JSONObject o, String key, int def) {
		// A fractional number is truncated, so 3.9 gives 3; non-numeric text gives def.
		return o == null ? def : o.optInt(key, def);
	}

	public static double getDouble(JSONObject o, String key) {
		// The fallback is fixed at 0, and no overload takes a default.
		return o == null ? 0 : o.optDouble(key, 0);
	}

	public static JSONObject getJSONObject(JSONObject o, String key) {
		return o == null ? null : o.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray a, int index) {
		return a == null ? null : a.optJSONObject(index);
	}

	// Null when missing: callers test for null (FrgZzim, AtvMorePhoto).
	public static JSONArray getJSONArray(JSONObject o, String key) {
		return o == null ? null : o.optJSONArray(key);
	}

	public static void puts(JSONObject o, String key, Object value) {
		if (o == null) {
			return;
		}
		try {
			// A null value removes key; a NaN or infinite double makes put throw, which is logged
			// and leaves the object unchanged.
			o.put(key, value);
		} catch (JSONException e) {
			LogUtil.e("puts : " + e.getMessage());
		}
	}
}
