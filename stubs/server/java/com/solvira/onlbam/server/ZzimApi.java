// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

// The stub backend's zzim, photo and profile-card opening and Top5 methods.
final class ZzimApi {

	/** Notification types (AtvAlrim, AtvMain open the other member's profile for both). */
	static final int ALARM_ZZIM = 70, ALARM_PROFILE_OPEN = 71;

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("memberZzim_get_ready", ZzimApi::memberZzim_get_ready);
		s.api("memberZzim_zzim", ZzimApi::memberZzim_zzim);
		s.api("memberZzim_get_zzim_list", req -> zzimList(req, true));
		s.api("memberZzim_get_zzimed_list", req -> zzimList(req, false));
		s.api("memberZzim_zzimed_like", ZzimApi::memberZzim_zzimed_like);
		s.api("profile_open_pic", ZzimApi::profile_open_pic);
		s.api("profile_check_open_profile", ZzimApi::profile_check_open_profile);
		s.api("profile_open_profile", ZzimApi::profile_open_profile);
		s.api("stars_get_all", ZzimApi::stars_get_all);
	}

	// ===================================================================================
	// memberZzim
	// ===================================================================================
	/** Members of the other sex this member has not zzimmed, not blocked; a nonzero code when none. */
	private static Res memberZzim_get_ready(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		JsonArray list = new JsonArray();
		for (Db.Member m : s.db.members) {
			if (m.sex.isEmpty() || m.sex.equals(me.sex) || zzim(me, m) != null || s.db.blocked(me, m)) continue;
			JsonObject row = new JsonObject();
			row.addProperty("no", list.size() + 1);
			row.add("other_member_info", card(m));
			list.add(row);
		}
		return list.size() == 0 ? err(1, "소개해 드릴 이성이 없습니다.") : ok(list);
	}

	private static Res memberZzim_zzim(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("target_member_no"));
		if (me == null || target == null) return err(1, "회원 정보가 없습니다.");
		if (zzim(me, target) != null) return err(1, "이미 찜한 회원입니다.");
		Db.Zzim z = new Db.Zzim();
		z.no = s.db.zzims.size() + 1;
		z.from = me;
		z.to = target;
		s.db.zzims.add(z);
		s.db.alarm(target, ALARM_ZZIM, me, 0, me.nick + " 님이 회원님을 찜했습니다.");
		return ok(null);
	}

	/** Sent (this member's zzims) or received (zzims of this member), newest first. */
	private static Res zzimList(Req req, boolean sent) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		JsonArray list = new JsonArray();
		for (int i = s.db.zzims.size() - 1; i >= 0; i--) {
			Db.Zzim z = s.db.zzims.get(i);
			if ((sent ? z.from : z.to) != me) continue;
			JsonObject row = new JsonObject();
			row.addProperty("no", z.no);
			row.addProperty("liked_cnt", z.liked_cnt);
			row.addProperty("reg_dttm", z.reg_dttm);
			row.add("other_member_info", card(sent ? z.to : z.from));
			list.add(row);
		}
		return ok(list);
	}

	/** Unlocks a received zzim for HRU_ZZIMED_LIKE. */
	private static Res memberZzim_zzimed_like(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		int no = req.i("zzim_no");
		Db.Zzim z = no < 1 || no > s.db.zzims.size() ? null : s.db.zzims.get(no - 1);
		if (me == null || z == null || z.to != me) return err(1, "찜 정보가 없습니다.");
		if (z.liked_cnt > 0) return ok(null);
		if (!s.db.spend(me, "HRU_ZZIMED_LIKE")) return err(888, "하트가 부족합니다.");
		z.liked_cnt = 1;
		return ok(null);
	}

	// ===================================================================================
	// profile (opening a card or the photos)
	// ===================================================================================
	private static Res profile_open_pic(Req req) {
		return open(req, s.db.openedPics, "HRU_PIC_OPEN_OVER", 0);
	}

	/** "YES" once this member opened the card, or for their own. */
	private static Res profile_check_open_profile(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("target_member_no"));
		if (me == null || target == null) return err(1, "회원 정보가 없습니다.");
		return ok(me == target || s.db.openedProfiles.contains(me.no + ":" + target.no) ? "YES" : "NO");
	}

	private static Res profile_open_profile(Req req) {
		return open(req, s.db.openedProfiles, "HRU_PROFILE_OPEN", ALARM_PROFILE_OPEN);
	}

	/** Charges the rule once per viewer and target and records the opening; 888 when short. */
	private static Res open(Req req, Set<String> opened, String rule, int alarmType) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("target_member_no"));
		if (me == null || target == null) return err(1, "회원 정보가 없습니다.");
		String key = me.no + ":" + target.no;
		if (opened.contains(key)) return ok(null);
		if (!s.db.spend(me, rule)) return err(888, "하트가 부족합니다.");
		opened.add(key);
		if (alarmType > 0) s.db.alarm(target, alarmType, me, 0, me.nick + " 님이 회원님의 찜 카드를 열어봤습니다.");
		return ok(null);
	}

	// ===================================================================================
	// stars (매력 Top5)
	// ===================================================================================
	/** The five men and five women who received the most zzims this week (Monday to Sunday). */
	private static Res stars_get_all(Req req) {
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		String st = monday + " 00:00:00", ed = monday.plusDays(6) + " 23:59:59";
		Map<Db.Member, Long> counts = s.db.zzims.stream()
				.filter(z -> z.reg_dttm.compareTo(st) >= 0 && z.reg_dttm.compareTo(ed) <= 0)
				.collect(Collectors.groupingBy(z -> z.to, Collectors.counting()));
		List<Db.Member> m = top(counts, "M"), f = top(counts, "F");
		JsonArray list = new JsonArray();
		for (int i = 0; i < Math.min(m.size(), f.size()); i++) {
			JsonObject row = new JsonObject();
			row.addProperty("st_dttm", st);
			row.addProperty("ed_dttm", ed);
			row.add("m_member_info", card(m.get(i)));
			row.add("f_member_info", card(f.get(i)));
			list.add(row);
		}
		return ok(list);
	}

	private static List<Db.Member> top(Map<Db.Member, Long> counts, String sex) {
		List<Db.Member> list = new ArrayList<>();
		for (Db.Member m : s.db.members) if (sex.equals(m.sex) && counts.containsKey(m) && !m.pic[0].isEmpty()) list.add(m);
		list.sort((a, b) -> Long.compare(counts.get(b), counts.get(a)));
		return list.subList(0, Math.min(5, list.size()));
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private static Db.Zzim zzim(Db.Member from, Db.Member to) {
		for (Db.Zzim z : s.db.zzims) if (z.from == from && z.to == to) return z;
		return null;
	}

	/** The CARD object (another member's summary). */
	private static JsonObject card(Db.Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("member_no", m.enc());
		o.addProperty("nick", m.nick);
		o.addProperty("pic1", m.pic[0]);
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
}
