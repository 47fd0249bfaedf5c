// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

import java.time.Year;
import java.util.Random;
import java.util.UUID;

// The stub backend's account methods.
final class AccountApi {

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("member_add", AccountApi::member_add);
		s.api("member_login", AccountApi::member_login);
		s.api("member_login_after", AccountApi::member_login_after);
		s.api("member_get_by_no", AccountApi::member_get_by_no);
		s.api("member_get_by_email", AccountApi::member_get_by_email);
		s.api("member_out", AccountApi::member_out);
		s.page("/auth/main.php", AccountApi::auth_main);
	}

	// ===================================================================================
	// member (sign-up, login, session)
	// ===================================================================================
	private static Res member_add(Req req) {
		String email = req.s("email").trim();
		if (email.isEmpty()) return err(1, "이메일을 입력해 주세요.");
		if (s.db.memberByEmail(email) != null) return err(1, "이미 가입된 이메일입니다.");
		Db.Member m = s.db.addMember(email, req.s("pw"), req.s("login_type"), req.s("sns_id"));
		m.app_version = req.s("app_version");
		m.push_key = req.s("push_key");
		return ok(m.no);
	}

	private static Res member_login(Req req) {
		Db.Member m = s.db.memberByEmail(req.s("email").trim());
		String type = req.s("login_type");
		boolean sns = type.equals("N") || type.equals("K");
		boolean match = m != null && (sns
				? type.equals(m.login_type) && req.s("sns_id").equals(m.sns_id)
				: m.login_type.equals("E") && req.s("pw").equals(m.pw));
		if (!match) return err(1, "이메일 또는 비밀번호가 일치하지 않습니다.");
		m.login_cnt++;
		m.app_version = req.s("app_version");
		m.push_key = req.s("push_key");
		m.auth_token = UUID.randomUUID().toString();
		return ok(s.db.user(m));
	}

	private static Res member_login_after(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		m.login_cnt++;
		m.app_version = req.s("app_version");
		m.push_key = req.s("push_key");
		return ok(null);
	}

	private static Res member_get_by_no(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		return ok(s.db.user(m));
	}

	/** data = the member's number, SNS id and login type; no data when the email is free. */
	private static Res member_get_by_email(Req req) {
		Db.Member m = s.db.memberByEmail(req.s("email").trim());
		if (m == null) return ok(null);
		JsonObject o = new JsonObject();
		o.addProperty("member_no", m.enc());
		o.addProperty("sns_id", m.sns_id);
		o.addProperty("login_type", m.login_type);
		return ok(o);
	}

	/** The account is removed: it can no longer log in, and its email is free again. */
	private static Res member_out(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		s.db.members.remove(m);
		return new Res(0, "탈퇴 처리 되었습니다.", null);
	}

	// ===================================================================================
	// phone identity check (AtvWeb): stands in for the carrier's pages
	// ===================================================================================
	/**
	 * GET ?svc=init|change_phone|find_id|find_pw&member_no=… shows the form; its submission (phone, birth_y,
	 * sex) records the result and sends the browser to the native: address AtvWeb handles.
	 */
	private static String auth_main(Req req) {
		String svc = req.s("svc");
		if (!req.fields.containsKey("phone")) {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>휴대폰 본인인증</title></head><body>"
					+ "<h1>휴대폰 본인인증</h1><form method=\"post\">"
					+ "<p>휴대폰 번호 <input name=\"phone\" required></p><p>출생년도 <input name=\"birth_y\" required></p>"
					+ "<p>성별 <select name=\"sex\"><option value=\"M\">남성</option><option value=\"F\">여성</option></select></p>"
					+ "<button type=\"submit\">인증하기</button></form></body></html>";
		}
		String phone = req.s("phone").replace("-", "").trim();
		Db.Member byPhone = null;
		for (Db.Member o : s.db.members) if (o.auth_state == 1 && o.phone.equals(phone)) byPhone = o;

		if (svc.equals("find_id"))
			return byPhone == null ? nativeUrl("find_id", "fail", "") : nativeUrl("find_id", "succ", byPhone.email);
		if (svc.equals("find_pw")) {
			if (byPhone == null) return nativeUrl("find_pw", "fail", "");
			byPhone.pw = tempPassword();
			return nativeUrl("find_pw", "succ", byPhone.pw);
		}

		// init and change_phone: the app knows their results as auth_init.
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return nativeUrl("auth_init", "fail", "");
		if (Year.now().getValue() - req.i("birth_y") < 19) return nativeUrl("auth_init", "fail_adult", "");
		if (byPhone != null && byPhone != m) return nativeUrl("auth_init", "fail_duplite", "");
		m.phone = phone;
		if (svc.equals("init")) {
			if (m.auth_state != 1) s.db.heart(m, "GET", "휴대폰 본인인증 완료", 100);
			m.auth_state = 1;
			m.birth_y = req.i("birth_y");
			m.sex = req.s("sex");
		}
		return nativeUrl("auth_init", "succ", "");
	}

	// AtvWeb splits the address on & and = and does not decode the values.
	private static String nativeUrl(String cmd, String status, String result) {
		return "redirect:native:?cmd=" + cmd + "&status=" + status + "&result=" + result;
	}

	// Letters and digits, as AtvRegist asks of a password.
	private static String tempPassword() {
		return "tmp" + (100000 + new Random().nextInt(900000));
	}
}
