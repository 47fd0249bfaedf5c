// Part of the stand-in for the app's backend (StubServer): its in-memory data.
package com.solvira.onlbam.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
		public final Map<String, String> items = new LinkedHashMap<>(); // owned items (pay_sales_add): sku -> ed_dttm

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
		rule("HRG_PIC_2", "사진 2장 등록", 30, 30);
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
		public int msg_room_no; // the chat room of a request, accept, reject (2, 3, 4) or message (80)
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
		o.add("items", items(m));
		return o;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ===================================================================================
	// Bamstagram posts, their likes and reads; reports (accuse_ins); uploaded files
	// ===================================================================================
	public static class Board {
		public int no, member_no, category, read_cnt;
		public String cont = "", img01 = "", reg_dttm = now();
		// numbers of the members who like the post
		public final List<Integer> likes = new ArrayList<>();
	}

	public final List<Board> boards = new ArrayList<>();

	public Board board(int no) {
		for (Board b : boards) if (b.no == no) return b;
		return null;
	}

	/** The BOARD object as the viewer sees it, with the author's card as member_info. */
	public JsonObject boardJson(Board b, Member viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("no", b.no);
		o.addProperty("category", b.category);
		o.addProperty("cont", b.cont);
		o.addProperty("img01", b.img01);
		o.addProperty("like_cnt", b.likes.size());
		o.addProperty("read_cnt", b.read_cnt);
		o.addProperty("is_ilike", viewer != null && b.likes.contains(viewer.no) ? 1 : 0);
		o.addProperty("reg_dttm", b.reg_dttm);
		JsonObject author = user(memberByNo(b.member_no)), card = new JsonObject();
		for (String k : new String[] {"member_no", "nick", "sex", "pic1", "pic2", "pic3", "pic4", "area_cd", "birth_y",
				"height", "job", "body_code", "intro", "auth_state", "pause_yn"}) card.add(k, author.get(k));
		o.addProperty("member_no", card.get("member_no").getAsString());
		o.add("member_info", card);
		return o;
	}

	public Member memberByNo(int no) {
		for (Member m : members) if (m.no == no) return m;
		return null;
	}

	/** A report of a member (accuse_type M) or of a post (B, board_no set; -1 otherwise). */
	public static class Report {
		public int no, member_no, target_member_no, board_no, accuse_code;
		public String accuse_type = "", content = "", reg_dttm = now();
		// the attached photos' URLs
		public final List<String> pics = new ArrayList<>();
	}

	public final List<Report> reports = new ArrayList<>();

	/** Uploaded files by path; StubServer serves them at StubServer.URL + path. */
	public final Map<String, byte[]> files = new HashMap<>();

	// ===================================================================================
	// matches and today's questions
	// ===================================================================================
	public static class Match {
		public int no, match_type;
		public Member m, f;
		/** like_cnt >= 1: that side opened the card; like_state 1 = liked, 2 = refused. */
		public int m_like_cnt, f_like_cnt, m_like_state, f_like_state;
		public String open_dttm = now();
	}

	public final List<Match> matches = new ArrayList<>();

	public Match match(Member a, Member b, int matchType) {
		Match x = new Match();
		x.no = matches.size() + 1;
		x.m = "M".equals(a.sex) ? a : b;
		x.f = x.m == a ? b : a;
		x.match_type = matchType;
		matches.add(x);
		return x;
	}

	public static class Question {
		public final int no;
		public final String question, answer;

		Question(int no, String question, String answer) {
			this.no = no;
			this.question = question;
			this.answer = answer;
		}
	}

	/** answer: the choices joined by "||". */
	public final List<Question> questions = new ArrayList<>();

	{
		questions.add(new Question(1, "주말에 주로 무엇을 하나요?", "운동||영화||여행||집에서 휴식"));
		questions.add(new Question(2, "이상형의 첫인상은?", "밝은 미소||차분함||유머 감각"));
		questions.add(new Question(3, "좋아하는 데이트 장소는?", "카페||공원||맛집||전시회"));
	}

	public static class Answer {
		public int member_no, question_no;
		/** "" = skipped. */
		public String answer;
	}

	public final List<Answer> answers = new ArrayList<>();

	// ===================================================================================
	// zzims, and the profile cards and photos a member paid to open
	// ===================================================================================
	public static class Zzim {
		public int no, liked_cnt;
		public Member from, to;
		public String reg_dttm = now();
	}

	public final List<Zzim> zzims = new ArrayList<>();
	// "viewer:target" pairs (profile_open_profile, profile_open_pic)
	public final Set<String> openedProfiles = new HashSet<>(), openedPics = new HashSet<>();

	/** True when the viewer paid to see all of the target's photos (profile_get's check_open_pic). */
	public boolean picOpened(Member viewer, Member target) {
		return openedPics.contains(viewer.no + ":" + target.no);
	}

	// ===================================================================================
	// store: products, orders and owned items
	// ===================================================================================
	public static class Product {
		public final int no, heart_cnt, price;
		public final String product_type, sku, name, tag;
		final transient int days; // how long a "P" item lasts

		Product(int no, String type, String sku, String name, String tag, int heartCnt, int price, int days) {
			this.no = no;
			this.product_type = type;
			this.sku = sku;
			this.name = name;
			this.tag = tag;
			this.heart_cnt = heartCnt;
			this.price = price;
			this.days = days;
		}
	}

	public final List<Product> products = new ArrayList<>(List.of(
			new Product(1, "H", "item.heart_30", "하트 30개", "", 30, 4400, 0),
			new Product(2, "H", "item.heart_100", "하트 100개", "인기", 100, 12000, 0),
			new Product(3, "H", "item.heart_300", "하트 300개", "BEST", 300, 34000, 0),
			new Product(4, "H", "item.event.heart_300", "하트 300개 (가입 이벤트)", "", 300, 19900, 0),
			new Product(5, "P", "item.propose_7", "7일간 대화신청 무료", "", 0, 9900, 7)));

	public Product product(int no) {
		for (Product p : products) if (p.no == no) return p;
		return null;
	}

	/** An order of pay_order_add; order_id is set once pay_sales_add records its sale. */
	public static class Order {
		public int no, member_no;
		public Product product;
		public String market, order_id, token;
	}

	public final List<Order> orders = new ArrayList<>();

	/** True while the member owns the item and it has not expired. */
	public boolean hasItem(Member m, String sku) {
		String ed = m.items.get(sku);
		return ed != null && ed.compareTo(now()) > 0;
	}

	/** The USER object's "items": the unexpired ones, [{sku, ed_dttm}]. */
	private JsonArray items(Member m) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, String> e : m.items.entrySet()) {
			if (!hasItem(m, e.getKey())) continue;
			JsonObject o = new JsonObject();
			o.addProperty("sku", e.getKey());
			o.addProperty("ed_dttm", e.getValue());
			a.add(o);
		}
		return a;
	}

	// ===================================================================================
	// uploaded files, served back by StubServer's GET
	// ===================================================================================
	private int _nextFileNo = 1;

	/** Keeps the bytes under a new path and answers its absolute URL. */
	public String keepFile(String prefix, byte[] bytes) {
		String path = "/upload/" + prefix + "_" + _nextFileNo++ + ".jpg";
		files.put(path, bytes);
		return StubServer.URL + path;
	}

	// ===================================================================================
	// chat requests and rooms, and their messages
	// ===================================================================================
	public static final String NEVER = "0000-00-00 00:00:00";

	/** A chat request from one member to another, and the room it opens once accepted. */
	public static class Room {
		public int no, matches_no;
		public Member from, to;
		/** 0 waiting, 1 accepted (the room is open), 2 rejected. */
		public int status;
		public String reject_msg = "", reg_date = now(), extend_date = NEVER;
		public final List<Msg> msgs = new ArrayList<>();

		public Member partner(Member m) {
			return m == from ? to : from;
		}

		/** The room is open for a day from its opening or its last extension. */
		public String end_date() {
			LocalDateTime base = LocalDateTime.parse(NEVER.equals(extend_date) ? reg_date : extend_date, DATE);
			return base.plusDays(1).format(DATE);
		}
	}

	public static class Msg {
		public Member from;
		public String message, reg_date = now();
		public boolean read;
	}

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public final List<Room> rooms = new ArrayList<>();

	/** The latest request between the two members, in either direction. */
	public Room room(Member a, Member b) {
		for (int i = rooms.size() - 1; i >= 0; i--) {
			Room r = rooms.get(i);
			if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) return r;
		}
		return null;
	}

	// ===================================================================================
	// notification settings (memberAlram_set), by member number
	// ===================================================================================
	public static class AlarmSettings {
		public String match_yn = "Y", request_yn = "Y", msg_yn = "Y", profile_yn = "Y";
	}

	public final Map<Integer, AlarmSettings> alarmSettings = new HashMap<>();

	public AlarmSettings alarmSettings(Member m) {
		return alarmSettings.computeIfAbsent(m.no, k -> new AlarmSettings());
	}
}
