// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

// The stub backend's notification list and settings methods.
final class AlarmApi {

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("alram_listing", AlarmApi::alram_listing);
		s.api("memberAlram_get", AlarmApi::memberAlram_get);
		s.api("memberAlram_set", AlarmApi::memberAlram_set);
	}

	// ===================================================================================
	// alram (the notifications written by Db.alarm)
	// ===================================================================================
	/** The member's notifications, newest first, before last_no when it is positive. */
	private static Res alram_listing(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		int lastNo = req.i("last_no");
		JsonArray rows = new JsonArray();
		for (int i = s.db.alarms.size() - 1; i >= 0 && rows.size() < req.i("count"); i--) {
			Db.Alarm a = s.db.alarms.get(i);
			if (a.member_no != me.no || (lastNo > 0 && a.no >= lastNo)) continue;
			JsonObject row = new JsonObject(), other = new JsonObject();
			row.addProperty("no", a.no);
			row.addProperty("type", a.type);
			row.addProperty("cont", a.cont);
			row.addProperty("board_no", a.board_no);
			row.addProperty("msg_room_no", a.msg_room_no);
			row.addProperty("other_member_no", a.other_member_no);
			row.addProperty("other_member_pic1", a.other_member_pic1);
			row.addProperty("reg_dttm", a.reg_dttm);
			other.addProperty("member_no", a.other_member_no);
			other.addProperty("pic1", a.other_member_pic1);
			row.add("other_member_info", other);
			rows.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("list_data", rows);
		return ok(data);
	}

	// ===================================================================================
	// memberAlram (the four Y/N settings)
	// ===================================================================================
	private static Res memberAlram_get(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		return ok(s.db.alarmSettings(me));
	}

	private static Res memberAlram_set(Req req) {
		Db.Member me = s.db.memberByEnc(req.s("member_no"));
		if (me == null) return err(1, "회원 정보가 없습니다.");
		Db.AlarmSettings a = s.db.alarmSettings(me);
		a.match_yn = req.s("match_yn");
		a.request_yn = req.s("request_yn");
		a.msg_yn = req.s("msg_yn");
		a.profile_yn = req.s("profile_yn");
		return ok(null);
	}
}
