/*
 * Adapts Retrofit's Callback to the app's response handling. onResponse turns a successful Gson
 * body into an org.json JSONObject, pulls out result_cd and result_msg, and passes them with the
 * whole object to the three-argument onResponse that subclasses override. Every failure path ends
 * in onFailure.
 */
package com.solvira.onlbam.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.solvira.onlbam.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the server envelope {result_cd, result_msg, data} and hands the whole body to
 * onResponse(int, String, JSONObject). A non-2xx status or a missing/unreadable body goes to onFailure.
 */
public class CustomJsonHttpResponseHandler implements Callback<JsonObject> {

	/**
	 * Prefix for every log line this handler writes.
	 */
	private String _tag;

	public CustomJsonHttpResponseHandler(Context context, String tag) {
		_tag = tag;
	}

	@Override
	public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		JSONObject json = null;
		if (response.isSuccessful() && response.body() != null) {
			try {
				// Converts by text, so the Gson tree is serialized and then parsed again as
				// org.json.
				json = new JSONObject(response.body().toString());
			} catch (JSONException e) {
				LogUtil.e(_tag + " : " + e.getMessage());
			}
		}
		if (json == null) {
			// A 2xx with a null or unparseable body also lands here, carrying for example "HTTP
			// 200 OK".
			onFailure(call, new IOException("HTTP " + response.code() + " " + response.message()));
			return;
		}

		// Outside APIs (face check) have no envelope: their code is 0.
		int resultCode = json.optInt("result_cd", 0);
		// isNull is checked first because optString would turn a JSON null into the text "null".
		String resultMessage = json.isNull("result_msg") ? "" : json.optString("result_msg", "");
		onResponse(resultCode, resultMessage, json);
	}

	public void onResponse(int resultCode, String resultMessage, JSONObject json) {
		LogUtil.d(_tag + " : " + resultCode + " " + resultMessage);
	}

	@Override
	public void onFailure(Call<JsonObject> call, Throwable t) {
		LogUtil.e(_tag + " onFailure : " + call.request().url() + " : " + t);
	}
}
