package com.solvira.onlbam.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
		// phone numbers this member blocked (blockFriend_ins)
		public final List<String> blocked_phones = new ArrayList<>();

		public String enc() {
			return Db.enc(no);
		}
	}

	public final List<Member> members = new ArrayList<>();
	private int _nextMemberNo = 1001;

	// ===================================================================================
	// hearts: the rule set, and every heart change written to the member's history
	// ===================================================================================
	public static class Rule {
		public final String code, subject;
		public final int for_m, for_f;

		Rule(String code, String subject, int forM, int forF) {
			this.code = code;
			this.subject = subject;
			this.for_m = forM;
			this.for_f = forF;
		}

		/** USE rules (HRU_) cost hearts, GET rules (HRG_) give them. */
		public String gubun() {
			return code.startsWith("HRG_") ? "GET" : "USE";
		}

		public int count(Member m) {
			return "M".equals(m.sex) ? for_m : for_f;
		}
	}

	public final Map<String, Rule> rules = new LinkedHashMap<>();

	{
		rule("HRU_PROFILE_OPEN", "프로필 카드 열기", 10, 10);
		rule("HRU_MATCH_ADD", "추가 매칭 (즉시 4명)", 20, 20);
		rule("HRU_MATCH_ADD_ONE", "추가 매칭 (1명)", 5, 5);
		rule("HRU_MATCH_ADD_FOUR", "추가 매칭 (4명)", 15, 15);
		rule("HRU_PIC_OPEN_OVER", "사진 더 보기", 5, 5);
		rule("HRU_ZZIMED_LIKE", "받은 찜 확인", 5, 5);
		rule("HRU_MSG_ROOM_EXTEND", "대화방 연장", 10, 10);
		rule("HRU_PROPOSE", "대화 신청", 20, 10);
		rule("HRU_PROPOSE_MSG", "메시지와 함께 대화 신청", 30, 15);
		rule("HRG_PIC_2", "사진 2장 등록", 10, 10);
		rule("HRG_RECOMMEND", "추천인 코드 입력", 20, 20);
		rule("HRG_RECOMMEND_RCV", "추천인으로 등록됨", 20, 20);
	}

	private void rule(String code, String subject, int forM, int forF) {
		rules.put(code, new Rule(code, subject, forM, forF));
	}

	public static class Heart {
		public int no, member_no, cnt;
		public String gubun, subject, reg_dttm = now();
	}

	public final List<Heart> hearts = new ArrayList<>();

	/** Charges the rule's hearts; false (nothing changes) when the member has too few. */
	public boolean spend(Member m, String ruleCode) {
		Rule r = rules.get(ruleCode);
		if (m.heart_cnt < r.count(m)) return false;
		heart(m, "USE", r.subject, -r.count(m));
		return true;
	}

	/** Gives the rule's hearts. */
	public void give(Member m, String ruleCode) {
		Rule r = rules.get(ruleCode);
		heart(m, "GET", r.subject, r.count(m));
	}

	/** Changes the balance and writes the change to the history (gubun USE, GET or PAY). */
	public void heart(Member m, String gubun, String subject, int cnt) {
		m.heart_cnt += cnt;
		Heart h = new Heart();
		h.no = hearts.size() + 1;
		h.member_no = m.no;
		h.gubun = gubun;
		h.subject = subject;
		h.cnt = cnt;
		hearts.add(h);
	}

	// ===================================================================================
	// notifications written when something happens to a member
	// ===================================================================================
	public static class Alarm {
		public int no, member_no, type, board_no;
		public String cont, other_member_no = "", other_member_pic1 = "", reg_dttm = now();
	}

	public final List<Alarm> alarms = new ArrayList<>();

	public Alarm alarm(Member to, int type, Member other, int boardNo, String cont) {
		Alarm a = new Alarm();
		a.no = alarms.size() + 1;
		a.member_no = to.no;
		a.type = type;
		a.board_no = boardNo;
		a.cont = cont;
		if (other != null) {
			a.other_member_no = other.enc();
			a.other_member_pic1 = other.pic[0];
		}
		alarms.add(a);
		return a;
	}

	// ===================================================================================
	// blocking
	// ===================================================================================
	/** True when either member blocked the other's phone number. */
	public boolean blocked(Member a, Member b) {
		return (!b.phone.isEmpty() && a.blocked_phones.contains(b.phone))
				|| (!a.phone.isEmpty() && b.blocked_phones.contains(a.phone));
	}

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

	// ===================================================================================
	// uploaded files (issue 9: the More screen's photos), served back by StubServer's GET
	// ===================================================================================
	public final Map<String, byte[]> files = new HashMap<>();
	private int _nextFileNo = 1;

	/** Keeps the bytes under a new path and answers its absolute URL. */
	public String keepFile(String prefix, byte[] bytes) {
		String path = "/upload/" + prefix + "_" + _nextFileNo++ + ".jpg";
		files.put(path, bytes);
		return StubServer.URL + path;
	}
}
