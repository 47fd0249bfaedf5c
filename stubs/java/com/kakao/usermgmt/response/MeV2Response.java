// Stand-in for the Kakao SDK's MeV2Response: the stand-in account's id and Kakao account (no profile image).
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
	private final long id;
	private final UserAccount kakaoAccount;

	public MeV2Response(long id, String email) {
		this.id = id;
		this.kakaoAccount = new UserAccount(email);
	}

	public long getId() {
		return id;
	}

	public String getProfileImagePath() {
		return null;
	}

	public UserAccount getKakaoAccount() {
		return kakaoAccount;
	}

	@Override
	public String toString() {
		return "MeV2Response{id=" + id + ", email=" + kakaoAccount.getEmail() + "}";
	}
}
