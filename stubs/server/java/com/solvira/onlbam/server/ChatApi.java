// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

// The stub backend's profile, chat request and chat room, report methods.
final class ChatApi {

	/** Notification types (AtvAlrim, AtvMain open the other member's profile for 2-4 and the room for 80). */
	static final int ALARM_REQUEST = 2, ALARM_ACCEPT = 3, ALARM_REJECT = 4, ALARM_MSG = 80;

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("profile_get", ChatApi::profile_get);
		s.api("msg_request", ChatApi::msg_request);
		s.api("msg_accept", req -> answer(req, 1));
		s.api("msg_reject", req -> answer(req, 2));
		s.api("msg_room_cnt", ChatApi::msg_room_cnt);
		s.api("msg_room_list", ChatApi::msg_room_list);
		s.api("msg_msg_list", ChatApi::msg_msg_list);
		s.api("msg_send", ChatApi::msg_send);
		s.api("msg_extend", ChatApi::msg_extend);
	}

	// ===================================================================================
	// profile
	// ===================================================================================
	/**
	 * The target's card, answered questions and posts as the member sees them, and the chat between them:
	 * request_state -1 none; for the requester 0 waiting, 1 accepted, 2 rejected; for the other 10, 11, 12.
	 */
	private static Res profile_get(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("target_member_no"));
		if (me == null || target == null) return err(1, "회원 정보가 없습니다.");
		JsonArray questions = new JsonArray(), boards = new JsonArray();
		for (Db.Answer a : s.db.answers) {
			for (Db.Question q : s.db.questions) {
				if (a.member_no != target.no || a.answer.isEmpty() || q.no != a.question_no) continue;
				JsonObject o = new JsonObject();
				o.addProperty("question", q.question);
				o.addProperty("answer", a.answer);
				questions.add(o);
			}
		}
		for (int i = s.db.boards.size() - 1; i >= 0; i--)
			if (s.db.boards.get(i).member_no == target.no) boards.add(s.db.boardJson(s.db.boards.get(i), me));

		Db.Room r = s.db.room(me, target);
		int matchesNo = -1;
		for (Db.Match x : s.db.matches) if ((x.m == me && x.f == target) || (x.m == target && x.f == me)) matchesNo = x.no;
		JsonObject data = new JsonObject();
		data.add("profile_data", MatchApi.card(target));
		data.add("question_data", list(questions));
		data.add("board_data", list(boards));
		data.addProperty("check_open_pic", s.db.picOpened(me, target) ? "YES" : "NO");
		data.addProperty("request_state", r == null ? -1 : r.status + (r.to == me ? 10 : 0));
		data.addProperty("msg_room_no", r == null ? -1 : r.no);
		data.addProperty("msg_room_expire_yn", r != null && expired(r) ? "Y" : "N");
		data.addProperty("matches_no", matchesNo);
		return ok(data);
	}

	// ===================================================================================
	// requests
	// ===================================================================================
	/** Opens a waiting request (its message, if any, as the first one), for HRU_PROPOSE(_MSG) or the item. */
	private static Res msg_request(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("to_member_no"));
		if (me == null || target == null) return err(1, "회원 정보가 없습니다.");
		if (s.db.room(me, target) != null) return err(1, "이미 대화 신청 내역이 있는 회원입니다.");
		String msg = req.s("msg");
		if (!s.db.hasItem(me, "item.propose_7") && !s.db.spend(me, msg.isEmpty() ? "HRU_PROPOSE" : "HRU_PROPOSE_MSG"))
			return err(888, "하트가 부족합니다.");
		Db.Room r = new Db.Room();
		r.no = s.db.rooms.size() + 1;
		r.from = me;
		r.to = target;
		r.matches_no = req.i("matches_no");
		if (!msg.isEmpty()) send(r, me, msg);
		s.db.rooms.add(r);
		s.db.alarm(target, ALARM_REQUEST, me, 0, me.nick + " 님이 대화를 신청했습니다.").msg_room_no = r.no;
		return ok(null);
	}

	/** status 1 accepts (the room opens now), 2 rejects with the reason; only the asked member answers. */
	private static Res answer(Req req, int status) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Room r = room(req, me);
		if (r == null || r.to != me || r.status != 0) return err(1, "대화 신청 정보가 없습니다.");
		r.status = status;
		if (status == 1) r.reg_date = Db.now();
		else r.reject_msg = req.s("msg");
		s.db.alarm(r.from, status == 1 ? ALARM_ACCEPT : ALARM_REJECT, me, 0, me.nick
				+ (status == 1 ? " 님이 대화 신청을 수락했습니다." : " 님이 대화 신청을 거절했습니다.")).msg_room_no = r.no;
		return ok(null);
	}

	// ===================================================================================
	// rooms
	// ===================================================================================
	private static Res msg_room_cnt(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		int[] cnt = new int[3];
		for (Db.Room r : s.db.rooms) if (r.from == me || r.to == me) cnt[r.status]++;
		JsonObject data = new JsonObject();
		data.addProperty("cnt_stay", cnt[0]);
		data.addProperty("cnt_ing", cnt[1]);
		return ok(data);
	}

	/** status 0: the waiting requests sent and received; 1: the open rooms. Newest first, before last_no. */
	private static Res msg_room_list(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		int lastNo = req.i("last_no");
		JsonArray rows = new JsonArray();
		for (int i = s.db.rooms.size() - 1; i >= 0 && rows.size() < req.i("count"); i--) {
			Db.Room r = s.db.rooms.get(i);
			if ((r.from != me && r.to != me) || r.status != req.i("status") || (lastNo > 0 && r.no >= lastNo)) continue;
			Db.Msg last = r.msgs.isEmpty() ? null : r.msgs.get(r.msgs.size() - 1);
			int unread = 0;
			for (Db.Msg m : r.msgs) if (m.from != me && !m.read) unread++;
			JsonObject o = new JsonObject();
			o.addProperty("no", r.no);
			o.addProperty("member_no", r.from.enc());
			o.addProperty("status", r.status);
			o.addProperty("match_no", r.matches_no);
			o.addProperty("unread_cnt", unread);
			o.addProperty("last_msg", last == null ? "" : last.message);
			o.addProperty("last_member_no", last == null ? "" : last.from.enc());
			boolean fromIsM = "M".equals(r.from.sex);
			o.add("m_member_info", MatchApi.card(fromIsM ? r.from : r.to));
			o.add("f_member_info", MatchApi.card(fromIsM ? r.to : r.from));
			rows.add(o);
		}
		JsonObject data = list(rows);
		data.addProperty("total", rows.size());
		return ok(data);
	}

	/** The room's last count messages, oldest first; the partner's messages become read. */
	private static Res msg_msg_list(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Room r = room(req, me);
		if (r == null) return err(1, "대화방 정보가 없습니다.");
		JsonArray rows = new JsonArray();
		for (int i = Math.max(0, r.msgs.size() - req.i("count")); i < r.msgs.size(); i++) {
			Db.Msg m = r.msgs.get(i);
			if (m.from != me) m.read = true;
			JsonObject o = new JsonObject();
			o.addProperty("member_no", m.from.enc());
			o.addProperty("message", m.message);
			o.addProperty("reg_date", m.reg_date);
			o.addProperty("is_read", m.read ? 1 : 0);
			o.add("member_info", MatchApi.card(m.from));
			rows.add(o);
		}
		JsonObject info = new JsonObject();
		info.addProperty("no", r.no);
		info.addProperty("reg_date", r.reg_date);
		info.addProperty("extend_date", r.extend_date);
		JsonObject data = list(rows);
		data.add("room_info", info);
		return ok(data);
	}

	private static Res msg_send(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Room r = room(req, me);
		if (r == null || r.status != 1) return err(1, "대화방 정보가 없습니다.");
		if (expired(r)) return err(1, "대화 기간이 종료되었습니다.");
		send(r, me, req.s("message"));
		s.db.alarm(r.partner(me), ALARM_MSG, me, 0, me.nick + " : " + req.s("message")).msg_room_no = r.no;
		return ok(null);
	}

	/** A new day from now, for HRU_MSG_ROOM_EXTEND. */
	private static Res msg_extend(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		Db.Room r = room(req, me);
		if (r == null || r.status != 1) return err(1, "대화방 정보가 없습니다.");
		if (!s.db.spend(me, "HRU_MSG_ROOM_EXTEND")) return err(888, "하트가 부족합니다.");
		r.extend_date = Db.now();
		return ok(null);
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	/** The request msg_room_no names, when the member is one of its two. */
	private static Db.Room room(Req req, Db.Member me) {
		for (Db.Room r : s.db.rooms) if (r.no == req.i("msg_room_no") && me != null && (r.from == me || r.to == me)) return r;
		return null;
	}

	private static void send(Db.Room r, Db.Member from, String message) {
		Db.Msg m = new Db.Msg();
		m.from = from;
		m.message = message;
		r.msgs.add(m);
	}

	private static boolean expired(Db.Room r) {
		return r.status == 1 && r.end_date().compareTo(Db.now()) < 0;
	}

	private static JsonObject list(JsonArray rows) {
		JsonObject o = new JsonObject();
		o.add("list_data", rows);
		return o;
	}
}
