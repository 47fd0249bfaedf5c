// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

// The stub backend's Bamstagram post methods, and accuse_ins (reports of posts and of members).
final class BoardApi {

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("board_ins", BoardApi::board_ins);
		s.api("board_get", BoardApi::board_get);
		s.api("board_inc_like", BoardApi::board_inc_like);
		s.api("board_list_mine", req -> list(req, true));
		s.api("board_list_like", req -> list(req, false));
		s.api("accuse_ins", BoardApi::accuse_ins);
	}

	// ===================================================================================
	// board
	// ===================================================================================
	private static Res board_ins(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		if (!req.files.containsKey("pic1")) return err(1, "이미지를 선택해 주세요.");
		Db.Board b = new Db.Board();
		b.no = s.db.boards.size() + 1;
		b.member_no = m.no;
		b.category = req.i("category");
		b.cont = req.s("content");
		b.img01 = s.db.keepFile("board", req.files.get("pic1"));
		s.db.boards.add(b);
		return ok(null);
	}

	private static Res board_get(Req req) {
		Db.Board b = s.db.board(req.i("board_no"));
		if (b == null) return err(1, "삭제된 게시글입니다.");
		b.read_cnt++;
		return ok(s.db.boardJson(b, s.db.memberByEnc(req.s("member_no"))));
	}

	private static Res board_inc_like(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		Db.Board b = s.db.board(req.i("board_no"));
		if (m == null || b == null) return err(1, "삭제된 게시글입니다.");
		if (b.likes.remove((Integer) m.no)) return ok("dec");
		b.likes.add(m.no);
		s.db.alarm(s.db.memberByNo(b.member_no), 6, m, b.no, m.nick + "님이 회원님의 밤스타그램 글을 좋아합니다.");
		return ok("inc");
	}

	/** The member's own posts, or the posts the member likes; newest first, before last_no when it is positive. */
	private static Res list(Req req, boolean mine) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		int lastNo = req.i("last_no");
		JsonArray rows = new JsonArray();
		for (int i = s.db.boards.size() - 1; i >= 0 && rows.size() < req.i("count"); i--) {
			Db.Board b = s.db.boards.get(i);
			if ((lastNo < 1 || b.no < lastNo) && (mine ? b.member_no == m.no : b.likes.contains(m.no)))
				rows.add(s.db.boardJson(b, m));
		}
		JsonObject data = new JsonObject();
		data.add("list_data", rows);
		return ok(data);
	}

	// ===================================================================================
	// accuse (reports of a member "M" or of a post "B"; the chat screens report members too)
	// ===================================================================================
	private static Res accuse_ins(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		Db.Member target = s.db.memberByEnc(req.s("target_member_no"));
		if (m == null || target == null) return err(1, "회원 정보가 없습니다.");
		Db.Report r = new Db.Report();
		r.no = s.db.reports.size() + 1;
		r.member_no = m.no;
		r.target_member_no = target.no;
		r.accuse_type = req.s("accuse_type");
		r.accuse_code = req.i("accuse_code");
		r.content = req.s("content");
		r.board_no = req.i("frdlive_no");
		for (int i = 1; i <= 3; i++)
			if (req.files.containsKey("pic" + i))
				r.pics.add(s.db.keepFile("accuse", req.files.get("pic" + i)));
		s.db.reports.add(r);
		return ok(null);
	}
}
