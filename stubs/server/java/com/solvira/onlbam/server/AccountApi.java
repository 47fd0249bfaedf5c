package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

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
}
