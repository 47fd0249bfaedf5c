// Stand-in for the Naver login SDK's OAuthLogin: signs in one stand-in account at once (no OAuth) and answers the profile API locally (no network).
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OAuthLogin {
	private static final OAuthLogin INSTANCE = new OAuthLogin();
	private static String standInId = "naver-2002";
	private static String standInEmail = "naver@onlbam.test";
	/**
	 * Held in memory only, so a new process starts signed out; the SDK keeps its token in stored
	 * preferences across restarts.
	 */
	private String accessToken;
	private long expiresAt;

	public static OAuthLogin getInstance() {
		return INSTANCE;
	}

	/** A test's own call: the account the next sign-in reports. */
	public static void setStandInAccount(String id, String email) {
		standInId = id;
		standInEmail = email;
	}

	public void showDevelopersLog(boolean show) {
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
	}

	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		accessToken = UUID.randomUUID().toString();
		expiresAt = System.currentTimeMillis() / 1000 + 3600;
		new Handler(Looper.getMainLooper()).post(() -> handler.run(true));
	}

	public long getExpiresAt(Context context) {
		return expiresAt;
	}

	public String getTokenType(Context context) {
		return "bearer";
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	/**
	 * Always NONE, as no sign-in fails here.
	 */
	public OAuthErrorCode getLastErrorCode(Context context) {
		return OAuthErrorCode.NONE;
	}

	public String getLastErrorDesc(Context context) {
		return "";
	}

	/** Answers https://openapi.naver.com/v1/nid/me for the stand-in account; anything else fails as an auth error. */
	public String requestApi(Context context, String accessToken, String url) {
		try {
			if (accessToken == null || !accessToken.equals(this.accessToken) || !"https://openapi.naver.com/v1/nid/me".equals(url))
				return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
			JSONObject response = new JSONObject().put("id", standInId).put("email", standInEmail);
			return new JSONObject().put("resultcode", "00").put("message", "success").put("response", response).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
