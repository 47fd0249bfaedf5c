// Stand-in for the Naver login SDK's OAuthErrorCode.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
	NONE("");

	private final String code;

	OAuthErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
