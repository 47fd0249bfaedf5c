package com.solvira.onlbam.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

// In-memory data of the stub backend. Tests may read and change it through StubServer.db.
public class Db {

	public static class Member {
		public int no;
		public String email = "", pw = "", login_type = "E", sns_id = "";
		public String nick = "", sex = "", phone = "", job = "-", intro = "-";
		public int auth_state, heart_cnt, area_cd, height, weight, body_code, birth_y;
		public String[] pic = {"", "", "", ""};
		public String rcmd_code = "", put_rcmd_code = "";
		public int rcmd_cnt, login_cnt;
		public String pause_yn = "N", pause_reason_desc = "";
		public String reg_dttm = now();
		// last values sent by member_login / member_login_after
		public String app_version = "", push_key = "", auth_token = "";

		public String enc() {
			return Db.enc(no);
		}
	}

	public final List<Member> members = new ArrayList<>();
	private int _nextMemberNo = 1001;

	public Member addMember(String email, String pw, String loginType, String snsId) {
		Member m = new Member();
		m.no = _nextMemberNo++;
		m.email = email;
		m.nick = email;
		m.pw = pw;
		m.login_type = loginType.isEmpty() ? "E" : loginType;
		m.sns_id = snsId;
		members.add(m);
		return m;
	}

	public Member memberByEmail(String email) {
		for (Member m : members) if (m.email.equalsIgnoreCase(email)) return m;
		return null;
	}

	public Member memberByEnc(String enc) {
		for (Member m : members) if (m.enc().equals(enc)) return m;
		return null;
	}

	/** The app's opaque member_no. */
	public static String enc(int no) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(("onlbam-" + no).getBytes(StandardCharsets.UTF_8));
	}

	/** The USER object (the logged-in member's own info). */
	public JsonObject user(Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("member_no", m.enc());
		o.addProperty("member_no_plain", m.no);
		o.addProperty("auth_token", m.auth_token);
		o.addProperty("email", m.email);
		o.addProperty("nick", m.nick);
		o.addProperty("sex", m.sex);
		o.addProperty("login_type", m.login_type);
		o.addProperty("auth_state", m.auth_state);
		for (int i = 0; i < 4; i++) o.addProperty("pic" + (i + 1), m.pic[i]);
		o.addProperty("area_cd", m.area_cd);
		o.addProperty("height", m.height);
		o.addProperty("weight", m.weight);
		o.addProperty("body_code", m.body_code);
		o.addProperty("birth_y", m.birth_y);
		o.addProperty("job", m.job);
		o.addProperty("intro", m.intro);
		o.addProperty("phone", m.phone);
		o.addProperty("heart_cnt", m.heart_cnt);
		o.addProperty("rcmd_code", m.rcmd_code);
		o.addProperty("rcmd_cnt", m.rcmd_cnt);
		o.addProperty("put_rcmd_code", m.put_rcmd_code);
		o.addProperty("login_cnt", m.login_cnt);
		o.addProperty("pause_yn", m.pause_yn);
		o.addProperty("pause_reason_desc", m.pause_reason_desc);
		o.addProperty("reg_dttm", m.reg_dttm);
		return o;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
