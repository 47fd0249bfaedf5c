// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// The stub backend's More-screen (profile edit, referral, photos, blocking, notices) methods.
final class MoreApi {

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random RANDOM = new Random();
	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("member_mod", MoreApi::member_mod);
		s.api("member_get_rcmd_code", MoreApi::member_get_rcmd_code);
		s.api("member_put_rcmd_code", MoreApi::member_put_rcmd_code);
		s.api("member_set_pic", MoreApi::member_set_pic);
		s.api("blockFriend_ins", MoreApi::blockFriend_ins);
		s.api("blockFriend_get_cnt", MoreApi::blockFriend_get_cnt);
		// AtvMore's invite texts read the referral hearts from the rule set (the store serves it too)
		s.page("/notice/notice.html", "공지사항", "[안내] 오늘밤 서비스를 시작합니다. 프로필 사진 2장을 등록하시면 하트를 드립니다.");
		s.page("/notice/faq.html", "자주 묻는 질문", "Q. 추천인 코드는 어디에 입력하나요?<br>A. 더보기 &gt; 프로필 수정에서 한 번 입력할 수 있습니다.");
	}

	// ===================================================================================
	// profile
	// ===================================================================================
	private static Res member_mod(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		m.nick = req.s("nick").trim();
		m.intro = req.s("intro");
		m.area_cd = req.i("area_cd");
		m.job = req.s("job");
		m.height = req.i("height");
		m.weight = req.i("weight");
		m.body_code = req.i("body_code");
		return ok(s.db.user(m));
	}

	// ===================================================================================
	// referral code
	// ===================================================================================
	private static Res member_get_rcmd_code(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		while (m.rcmd_code.isEmpty()) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			if (owner(code.toString()) == null) m.rcmd_code = code.toString();
		}
		return ok(m.rcmd_code);
	}

	private static Res member_put_rcmd_code(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		if (!m.put_rcmd_code.isEmpty()) return err(1, "이미 추천인 코드를 등록하셨습니다.");
		Db.Member owner = owner(req.s("put_rcmd_code"));
		if (owner == null) return err(1, "존재하지 않는 추천인 코드입니다.");
		if (owner == m) return err(1, "본인의 추천인 코드는 등록할 수 없습니다.");
		m.put_rcmd_code = owner.rcmd_code;
		owner.rcmd_cnt++;
		s.db.give(m, "HRG_RECOMMEND");
		s.db.give(owner, "HRG_RECOMMEND_RCV");
		return ok(null);
	}

	private static Db.Member owner(String code) {
		for (Db.Member m : s.db.members) if (!code.isEmpty() && m.rcmd_code.equalsIgnoreCase(code)) return m;
		return null;
	}

	// ===================================================================================
	// photos: a file replaces the slot, DEL empties it, STAY keeps it
	// ===================================================================================
	private static Res member_set_pic(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		int count = 0;
		for (int i = 0; i < 4; i++) {
			byte[] file = req.files.get("pic" + (i + 1));
			if (file != null || !"STAY".equals(req.s("pic" + (i + 1) + "_state"))) {
				s.db.files.remove(m.pic[i].replace(StubServer.URL, ""));
				m.pic[i] = file == null ? "" : s.db.keepFile("pic" + m.no, file);
			}
			if (!m.pic[i].isEmpty()) count++;
		}
		String subject = s.db.rules.get("HRG_PIC_2").subject;
		boolean earned = s.db.hearts.stream().anyMatch(h -> h.member_no == m.no && h.subject.equals(subject));
		if (count >= 2 && !earned) s.db.give(m, "HRG_PIC_2");
		return ok(s.db.user(m));
	}

	// ===================================================================================
	// blocking acquaintances: the numbers replace the list ("" resets it)
	// ===================================================================================
	private static Res blockFriend_ins(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		m.blocked_phones.clear();
		for (String phone : req.s("phone").split("\\|"))
			if (!phone.isEmpty() && !m.blocked_phones.contains(phone)) m.blocked_phones.add(phone);
		return ok(m.blocked_phones.size());
	}

	private static Res blockFriend_get_cnt(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		return ok(m.blocked_phones.size());
	}
}
