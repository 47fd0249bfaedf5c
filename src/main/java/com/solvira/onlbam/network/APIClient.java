/*
 * Builds a new Retrofit instance on each call. Every instance uses the Gson converter and a
 * main-thread callback executor, and they differ only in base URL and HTTP client. The default and
 * custom-host variants share one OkHttpClient, and the timeout variant derives its client from
 * that one.
 */
package com.solvira.onlbam.network;

import android.os.Handler;
import android.os.Looper;

import com.solvira.onlbam.common.Constants;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit factory: the app server (default or with a timeout) and outside hosts (face check).
 * Callbacks are posted to the main thread, as the handlers touch views.
 */
public class APIClient {

	private static final OkHttpClient HTTP = new OkHttpClient();

	private static final Executor MAIN = new Executor() {
		@Override
		public void execute(Runnable r) {
			// A new Handler per task is enough, because each one posts to the same main looper.
			new Handler(Looper.getMainLooper()).post(r);
		}
	};

	public static Retrofit getClient() {
		return build(Constants.SERVER_URL + "/", HTTP);
	}

	public static Retrofit getClient(int timeoutMs) {
		// newBuilder keeps the base client's connection pool and dispatcher and changes only the
		// three timeouts. For example, 5000 gives 5 seconds each for connect, read and write.
		OkHttpClient client = HTTP.newBuilder()
				.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.build();
		return build(Constants.SERVER_URL + "/", client);
	}

	/**
	 * Retrofit rejects a base URL whose path does not end in "/", so callers must pass one that
	 * does.
	 */
	public static Retrofit getClient(String baseUrl) {
		return build(baseUrl, HTTP);
	}

	private static Retrofit build(String baseUrl, OkHttpClient client) {
		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(MAIN)
				.build();
	}
}
