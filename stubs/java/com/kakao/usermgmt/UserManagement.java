// Stand-in for the Kakao SDK's UserManagement: me() answers the stand-in account (Session.setStandInAccount) on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
	private static final UserManagement INSTANCE = new UserManagement();

	public static UserManagement getInstance() {
		return INSTANCE;
	}

	/**
	 * Answers even when no session was opened; the SDK would call onSessionClosed instead.
	 */
	public void me(MeV2ResponseCallback callback) {
		final MeV2Response me = new MeV2Response(Session.getStandInId(), Session.getStandInEmail());
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(me));
	}
}
