// Stand-in for the Kakao SDK's Session: open() signs in one stand-in account at once (no KakaoTalk, no OAuth) and tells the callbacks on the main thread.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final Session CURRENT = new Session();
	private static long standInId = 1001L;
	private static String standInEmail = "kakao@onlbam.test";
	private final List<ISessionCallback> callbacks = new ArrayList<>();

	public static Session getCurrentSession() {
		return CURRENT;
	}

	/** A test's own call: the account the next sign-in reports (email "" = Kakao gave no email). */
	public static void setStandInAccount(long id, String email) {
		standInId = id;
		standInEmail = email;
	}

	public static long getStandInId() {
		return standInId;
	}

	public static String getStandInEmail() {
		return standInEmail;
	}

	public void addCallback(ISessionCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public void open(AuthType authType, Activity activity) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (ISessionCallback callback : new ArrayList<>(callbacks))
				callback.onSessionOpened();
		});
	}

	/**
	 * Always false, as sign-in here needs no activity result; the SDK returns true for its own
	 * login result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
