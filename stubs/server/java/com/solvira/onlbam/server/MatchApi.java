// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

import java.util.ArrayList;
import java.util.List;

// The stub backend's matching (matches, questions, heart rules) methods.
final class MatchApi {

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("matches_get_all", MatchApi::matches_get_all);
		s.api("matches_upd", MatchApi::matches_upd);
		s.api("matches_matches_add", MatchApi::matches_matches_add);
		s.api("question_get", MatchApi::question_get);
		s.api("question_answer", MatchApi::question_answer);
		s.api("question_skip", MatchApi::question_skip);
		s.api("item_get_all_heart_ruleset", MatchApi::item_get_all_heart_ruleset);
	}

	// ===================================================================================
	// matches
	// ===================================================================================
	/** Tops today's matches up to count, then answers all of the member's matches, newest first. */
	private static Res matches_get_all(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		int today = 0;
		for (Db.Match x : s.db.matches)
			if ((x.m == me || x.f == me) && x.open_dttm.startsWith(Db.now().substring(0, 10))) today++;
		if (today < req.i("count")) addMatches(me, req.i("count") - today, 0);

		JsonArray list = new JsonArray();
		for (int i = s.db.matches.size() - 1; i >= 0; i--) {
			Db.Match x = s.db.matches.get(i);
			if (x.m != me && x.f != me) continue;
			JsonObject o = new JsonObject();
			o.addProperty("no", x.no);
			o.addProperty("open_dttm", x.open_dttm);
			o.addProperty("match_type", x.match_type);
			o.addProperty("m_like_cnt", x.m_like_cnt);
			o.addProperty("f_like_cnt", x.f_like_cnt);
			o.addProperty("m_like_state", x.m_like_state);
			o.addProperty("f_like_state", x.f_like_state);
			o.add("m_member_info", card(x.m));
			o.add("f_member_info", card(x.f));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("config_info", s.configInfo());
		data.add("list_data", list);
		return ok(data);
	}

	/** Marks the match opened by this member. */
	private static Res matches_upd(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		for (Db.Match x : s.db.matches) {
			if (x.no != req.i("matches_no") || me == null || (x.m != me && x.f != me)) continue;
			if (x.m == me) x.m_like_cnt = Math.max(x.m_like_cnt, 1);
			else x.f_like_cnt = Math.max(x.f_like_cnt, 1);
			return ok(null);
		}
		return err(1, "매칭 정보가 없습니다.");
	}

	/** ssid "matches.matches_add" / "…add4" adds 4 matches, "…add1" adds 1, paid by the rule's hearts. */
	private static Res matches_matches_add(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		String ssid = req.s("ssid");
		String rule = ssid.equals("matches.matches_add1") ? "HRU_MATCH_ADD_ONE"
				: ssid.equals("matches.matches_add4") ? "HRU_MATCH_ADD_FOUR" : "HRU_MATCH_ADD";
		int count = rule.equals("HRU_MATCH_ADD_ONE") ? 1 : 4;
		if (candidates(me).isEmpty()) return err(1, "지금은 매칭할 수 있는 이성이 없습니다.");
		if (!s.db.spend(me, rule)) return err(888, "하트가 부족합니다.");
		addMatches(me, count, 99);
		return ok(null);
	}

	private static void addMatches(Db.Member me, int count, int matchType) {
		List<Db.Member> found = candidates(me);
		for (int i = 0; i < count && i < found.size(); i++) s.db.match(me, found.get(i), matchType);
	}

	/** Members this member may be matched with; none unless the member is ready to match too. */
	private static List<Db.Member> candidates(Db.Member me) {
		List<Db.Member> out = new ArrayList<>();
		if (!ready(me) || !(me.sex.equals("M") || me.sex.equals("F"))) return out;
		next:
		for (Db.Member o : s.db.members) {
			if (o.sex.equals(me.sex) || !ready(o) || s.db.blocked(me, o)) continue;
			for (Db.Match x : s.db.matches) if ((x.m == me && x.f == o) || (x.m == o && x.f == me)) continue next;
			out.add(o);
		}
		return out;
	}

	/** Identity checked, with a first photo and a profile, not paused. */
	private static boolean ready(Db.Member m) {
		return m.auth_state == 1 && !m.pic[0].isEmpty() && m.area_cd > 0 && m.height > 0 && !"Y".equals(m.pause_yn);
	}

	/** The CARD object (another member's summary). */
	static JsonObject card(Db.Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("member_no", m.enc());
		o.addProperty("nick", m.nick);
		for (int i = 0; i < 4; i++) o.addProperty("pic" + (i + 1), m.pic[i]);
		o.addProperty("auth_state", m.auth_state);
		o.addProperty("intro", m.intro);
		o.addProperty("pause_yn", m.pause_yn);
		o.addProperty("area_cd", m.area_cd);
		o.addProperty("birth_y", m.birth_y);
		o.addProperty("height", m.height);
		o.addProperty("job", m.job);
		o.addProperty("body_code", m.body_code);
		return o;
	}

	// ===================================================================================
	// today's question
	// ===================================================================================
	/** The first question this member has neither answered nor skipped; no "no" when none is left. */
	private static Res question_get(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		Db.Question q = nextQuestion(me);
		JsonObject data = new JsonObject();
		if (q != null) {
			data.addProperty("no", q.no);
			data.addProperty("question", q.question);
			data.addProperty("answer", q.answer);
		}
		return ok(data);
	}

	private static Res question_answer(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		for (Db.Question q : s.db.questions)
			if (q.no == req.i("question_no")) return answer(me, q, req.s("answer"));
		return err(1, "질문 정보가 없습니다.");
	}

	private static Res question_skip(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		Db.Question q = nextQuestion(me);
		return q == null ? ok(null) : answer(me, q, "");
	}

	private static Db.Question nextQuestion(Db.Member me) {
		next:
		for (Db.Question q : s.db.questions) {
			for (Db.Answer a : s.db.answers) if (a.member_no == me.no && a.question_no == q.no) continue next;
			return q;
		}
		return null;
	}

	private static Res answer(Db.Member me, Db.Question q, String answer) {
		Db.Answer a = new Db.Answer();
		a.member_no = me.no;
		a.question_no = q.no;
		a.answer = answer;
		s.db.answers.add(a);
		return ok(null);
	}

	// ===================================================================================
	// heart rules
	// ===================================================================================
	/** gubun "USE" or "GET" answers those rules; "" answers all. */
	private static Res item_get_all_heart_ruleset(Req req) {
		JsonArray list = new JsonArray();
		for (Db.Rule r : s.db.rules.values()) {
			if (!req.s("gubun").isEmpty() && !req.s("gubun").equals(r.gubun())) continue;
			JsonObject o = new JsonObject();
			o.addProperty("code", r.code);
			o.addProperty("subject", r.subject);
			o.addProperty("for_m", r.for_m);
			o.addProperty("for_f", r.for_f);
			list.add(o);
		}
		return ok(list);
	}
}
