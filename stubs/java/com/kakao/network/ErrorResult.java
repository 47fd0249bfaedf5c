// Stand-in for the Kakao SDK's ErrorResult (never produced: the stand-in sign-in does not fail).
package com.kakao.network;

public class ErrorResult {
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
