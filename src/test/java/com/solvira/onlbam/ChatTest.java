/*
 * Tests the profile, chat request, chat box and chat room screens against the stub server. Each
 * test checks what the screens show and what server.db records: rooms, messages, alarms, reports,
 * hearts and opened photos. Rooms and messages are seeded straight into the Db through the room
 * and msg helpers. Rooms use status 0 for a pending request, 1 once accepted and 2 once rejected.
 * Screens are opened as a push would open them, with member and room numbers in extras, and alerts
 * are answered through alert and tap. After changing a member, tests call login again so the
 * stored user info the screens read matches the Db.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.atv.chat.AtvChat;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.etc.AtvReport;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.server.StubServer;
import com.solvira.onlbam.view.GListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.imageio.ImageIO;

// View a profile (and its locked photos), request a chat, accept, reject, report a user,
// chat box, chat room, extend a room
public class ChatTest extends AppTestBase {

	/**
	 * me is logged in by default. yuna is the partner in every test; some tests log in as her to
	 * check the other side.
	 */
	private Db.Member me, yuna;

	@Before
	public void members() throws Exception {
		// readyMember gives both a photo and a profile, so chat requests pass the photo and
		// profile gates unless a test clears them.
		me = readyMember("me@x.com", "M");
		yuna = readyMember("yuna@x.com", "F");
		login(me);
	}

	@Test
	public void profileShowsCardStoryPostsAndOpensLockedPhotosForHearts() throws Exception {
		// Second photo; its pager page starts empty until me opens it with hearts.
		yuna.pic[1] = yuna.pic[0] + "?2";
		yuna.intro = "반가워요";
		// Question 1 has an answer and is shown. Question 2's empty answer is checked to keep its
		// question off the profile.
		answer(yuna, 1, "영화");
		answer(yuna, 2, "");
		Db.Board b = new Db.Board();
		b.no = 1;
		b.member_no = yuna.no;
		b.cont = "한강에서 산책했어요";
		server.db.boards.add(b);
		me.heart_cnt = 5;
		// login again so the stored user info carries the 5 hearts just set.
		login(me);
		AtvProfile p = profile(yuna);
		List<String> shown = texts(p.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("yuna", "반가워요", "Q. 주말에 주로 무엇을 하나요?", "영화", "대화 신청")));
		// The post is checked in the list's data through GListView.getItem rather than in its
		// rows.
		assertEquals(b.cont, ((GListView) p.findViewById(R.id.list)).getItem(0).getString("cont"));
		assertFalse(shown.contains("Q. 이상형의 첫인상은?"));

		ViewPager pager = p.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		View photo = pager.getChildAt(1);
		assertTrue(photo.findViewById(R.id.baseEmpty).isShown());
		// Opening takes two taps, the show button and then the heart notice, and the page stays
		// empty until the server answers.
		photo.findViewById(R.id.btnShowImage).performClick();
		photo.findViewById(R.id.baseNoticeHeart).performClick();
		waitFor(() -> !photo.findViewById(R.id.baseEmpty).isShown());
		// All 5 hearts are spent, and the server records the opening for this pair of members.
		assertEquals(0, me.heart_cnt);
		assertTrue(server.db.picOpened(me, yuna));
		// A fresh profile screen shows the photo already opened, from the server's record, without
		// another charge.
		ViewPager again = profile(yuna).findViewById(R.id.pager);
		again.setCurrentItem(1);
		waitFor(() -> !again.getChildAt(1).findViewById(R.id.baseEmpty).isShown());

		yuna.pause_yn = "Y";
		// Launched without profile() because the suspension alert is this screen's outcome, and
		// dismissing it finishes the screen.
		AtvProfile paused = launch(new Intent(RuntimeEnvironment.getApplication(), AtvProfile.class).putExtra("EXTRAS_MEMBER_NO", yuna.enc()));
		tap(alert("이용정지된 회원입니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(paused.isFinishing());
	}

	@Test
	public void requestWithMessageChargesHeartsAndOpensTheChatBox() throws Exception {
		// 30 hearts cover the request with a message exactly, leaving 0.
		me.heart_cnt = 30;
		login(me);
		AtvProfile p = profile(yuna);
		p.findViewById(R.id.btnChatRequest).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog shows both prices, -30 and -20, once its data loads; the message option is
		// the one charged here.
		waitFor(() -> texts(ask.getWindow().getDecorView()).containsAll(List.of("-30", "-20")));
		ask.findViewById(R.id.baseHeartMsg).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		write.findViewById(R.id.btnWrite).performClick();
		// An empty message is refused in the app before anything is sent.
		tap(alert("메시지를 입력해 주세요."), AlertDialog.BUTTON_POSITIVE);
		((EditText) write.findViewById(R.id.edtContent)).setText("영화 좋아하세요?");
		write.findViewById(R.id.btnWrite).performClick();
		AlertDialog done = alert("대화 신청 되었습니다.");
		// The like text already reads as pending while the success alert is showing; dismissing
		// the alert opens the chat box.
		assertTrue(((TextView) p.findViewById(R.id.txtLikeDesc)).getText().toString().contains("님이 고민중이에요."));
		tap(done, AlertDialog.BUTTON_POSITIVE);
		nextStarted(AtvChat.class);

		Db.Room r = server.db.rooms.get(0);
		// The new room runs from me to yuna with status 0, the pending state that accept and
		// reject act on.
		assertTrue(r.from == me && r.to == yuna && r.status == 0);
		assertEquals("영화 좋아하세요?", r.msgs.get(0).message);
		assertEquals(0, me.heart_cnt);
		Db.Alarm a = server.db.alarms.get(0);
		// yuna gets a type 2 alarm pointing at the new room.
		assertEquals(List.of(yuna.no, 2, r.no), List.of(a.member_no, a.type, a.msg_room_no));
	}

	@Test
	public void requestNeedsPhotoAndProfileThenHeartsOrThePass() throws Exception {
		// Each gate is {pic[0], area_cd, start of the alert, screen the alert opens}. No photo and
		// area 0 needs both; no photo alone needs the photo; area 0 alone needs the profile.
		String[][] gates = {{"", "0", "대화 신청은 사진과 프로필 등록을", "AtvMore"}, {"", "1", "대화 신청은 사진 등록을", "AtvMorePhoto"},
				{"a.png", "0", "대화 신청은 프로필 등록을", "AtvMoreProfile"}};
		for (String[] g : gates) {
			me.pic[0] = g[0];
			me.area_cd = Integer.parseInt(g[1]);
			login(me);
			profile(yuna).findViewById(R.id.btnChatRequest).performClick();
			tap(alert(g[2]), AlertDialog.BUTTON_POSITIVE);
			// The target screens are loaded by name from the atv.more package.
			nextStarted(Class.forName("com.solvira.onlbam.atv.more." + g[3]));
		}
		me.pic[0] = "a.png";
		me.area_cd = 1;
		login(me);
		AtvProfile p = profile(yuna);
		p.findViewById(R.id.btnChatRequest).performClick();
		// Both gates pass now; the request without a message is refused for lack of hearts, offers
		// the store, and creates no room.
		ShadowDialog.getLatestDialog().findViewById(R.id.baseHeartMsgNo).performClick();
		tap(alert("하트가 부족합니다.\n\n충전하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		nextStarted(AtvStore.class);
		assertTrue(server.db.rooms.isEmpty());

		// An item entry with a far-future expiry, after a fresh login, makes the no-message price
		// show empty and lets the request through.
		me.items.put("item.propose_7", "2999-01-01 00:00:00");
		login(me);
		p.findViewById(R.id.btnChatRequest).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("", ((TextView) ask.findViewById(R.id.txtHeartMsgNo)).getText().toString());
		ask.findViewById(R.id.baseHeartMsgNo).performClick();
		alert("대화 신청 되었습니다.");
		// A request without a message adds no messages to the room and no heart records.
		assertTrue(server.db.rooms.get(0).msgs.isEmpty() && server.db.hearts.isEmpty());
	}

	@Test
	public void acceptOpensTheRoomForBoth() throws Exception {
		// The pending room runs from yuna to me, so me's view of her profile offers the receive
		// buttons.
		Db.Room r = room(yuna, me, 0);
		AtvProfile p = profile(yuna);
		assertTrue(likeDesc(p).contains("yuna 님이 당신에게 호감을 표현했어요."));
		p.findViewById(R.id.btnChatReceive).performClick();
		waitFor(() -> likeDesc(p).contains("yuna 님과 당신은 서로 호감 있는 사이입니다."));
		// Accepting sets status 1, and yuna gets a type 3 alarm for the room.
		assertEquals(1, r.status);
		Db.Alarm a = server.db.alarms.get(0);
		assertEquals(List.of(yuna.no, 3, r.no), List.of(a.member_no, a.type, a.msg_room_no));

		Button go = p.findViewById(R.id.btnChatRequest);
		// Once accepted, the request button reads as go-to-chat and opens AtvChatRoom with the
		// room as a JSON extra.
		assertEquals("대화 이동", go.getText().toString());
		go.performClick();
		assertEquals(r.no, new JSONObject(nextStarted(AtvChatRoom.class).getStringExtra("EXTRAS_JSON_STRING")).getInt("no"));
		// Logged in as yuna, her view of me shows the same mutual state.
		login(yuna);
		assertTrue(likeDesc(profile(me)).contains("me 님과 당신은 서로 호감 있는 사이입니다."));
	}

	@Test
	public void rejectWithAReasonTellsBothSides() throws Exception {
		Db.Room r = room(yuna, me, 0);
		AtvProfile p = profile(yuna);
		p.findViewById(R.id.btnChatReject).performClick();
		// Rejecting first asks for confirmation, then shows the reason dialog.
		tap(alert("거절하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		Dialog reason = ShadowDialog.getLatestDialog();
		assertTrue(texts(reason.getWindow().getDecorView()).contains("거절 사유"));
		reason.findViewById(R.id.btnConfirm).performClick();
		// Confirming with no reason asks again; the negative answer stays in the dialog so a
		// reason can be typed.
		tap(alert("거절 메시지 없이 거절하시겠습니까?"), AlertDialog.BUTTON_NEGATIVE);
		((EditText) reason.findViewById(R.id.edtAnswer)).setText("제 스타일이 아니라서");
		reason.findViewById(R.id.btnConfirm).performClick();
		// After the answer both button sections are hidden. The room holds status 2 and the
		// reason, and yuna gets a type 4 alarm.
		waitFor(() -> likeDesc(p).equals("상대방에게 거절 의사를 보냈습니다."));
		assertFalse(p.findViewById(R.id.baseChatReceive).isShown() || p.findViewById(R.id.baseChatRequest).isShown());
		assertEquals(List.of(2, "제 스타일이 아니라서"), List.of(r.status, r.reject_msg));
		assertEquals(4, server.db.alarms.get(0).type);

		login(yuna);
		// The requester's view of me starts with the refusal notice.
		assertTrue(likeDesc(profile(me)).startsWith("상대방이 거절하였습니다."));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reportFromProfileSendsReasonTextAndPhotos() throws Exception {
		// The profile's top-right button opens the member report screen.
		profile(yuna).findViewById(R.id.btnTopRight).performClick();
		AtvReport report = launch(nextStarted(AtvReport.class));
		assertEquals("회원 신고", ((TextView) report.findViewById(R.id.txtTopTitle)).getText().toString());
		report.findViewById(R.id.baseReason).performClick();
		// Reason item 6 is checked below to be stored as accuse_code 10 with accuse_type "M".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		((EditText) report.findViewById(R.id.edtContent)).setText("대화 중에 욕설을 했어요");
		// btnFile fills the first slot through a crop of the 600×400 image; tapping img02 picks
		// into the second slot.
		pick(report, R.id.btnFile, Uri.fromFile(png(600, 400)));
		pick(report, R.id.img02, Uri.fromFile(png(400, 400)));
		report.findViewById(R.id.btnConfirm).performClick();
		tap(alert("신고 접수가 완료 되었습니다."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(report.isFinishing());

		Db.Report r = server.db.reports.get(0);
		// A member report carries board_no -1, where a post report carries the post's number.
		assertEquals(List.of(me.no, yuna.no, "M", 10, "대화 중에 욕설을 했어요", -1),
				List.of(r.member_no, r.target_member_no, r.accuse_type, r.accuse_code, r.content, r.board_no));
		assertEquals(2, r.pics.size());
		// The second uploaded photo is fetched back from the server to check its width.
		try (InputStream in = new URL(r.pics.get(1)).openStream()) {
			assertEquals(400, ImageIO.read(in).getWidth());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reportFromChatRoomChecksReasonTextAndPhotos() throws Exception {
		// An open room (status 1) from me to yuna; item 0 of its top-right menu opens the report.
		AtvChatRoom room = chatRoom(room(me, yuna, 1));
		room.findViewById(R.id.btnTopRight).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent opened = nextStarted(AtvReport.class);
		// The report screen gets the partner's encoded number.
		assertEquals(yuna.enc(), opened.getStringExtra("EXTRAS_MEMBER_NO"));
		AtvReport report = launch(opened);
		// Sending checks the reason first, then the content, before any photo.
		report.findViewById(R.id.btnConfirm).performClick();
		tap(alert("신고 유형을 선택해 주세요."), AlertDialog.BUTTON_POSITIVE);
		report.findViewById(R.id.baseReason).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		report.findViewById(R.id.btnConfirm).performClick();
		tap(alert("신고 내용을 입력해 주세요."), AlertDialog.BUTTON_POSITIVE);

		// The photo checks match the write screen's: unreadable pick, wrong type, too small, then
		// accepted.
		pick(report, R.id.btnFile, null);
		tap(alert("사진을 가져오는 동안 오류가 발생하였습니다."), AlertDialog.BUTTON_POSITIVE);
		Uri gif = Uri.parse("content://gallery/images/7");
		// A RoboCursor with a single _data column resolves the content Uri to a .gif path.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of("_data"));
		cursor.setResults(new Object[][] {{"/sdcard/DCIM/a.gif"}});
		shadowOf(report.getContentResolver()).setCursor(gif, cursor);
		pick(report, R.id.btnFile, gif);
		tap(alert("사진은 jpg, png 형태의 파일만 등록하실 수 있습니다."), AlertDialog.BUTTON_POSITIVE);
		// 300 pixels wide is refused with the same width message that a 300×300 image gets on the
		// write screen.
		pick(report, R.id.btnFile, Uri.fromFile(png(300, 500)));
		tap(alert(report.getString(R.string.please_photo_width_01)), AlertDialog.BUTTON_POSITIVE);
		pick(report, R.id.btnFile, Uri.fromFile(png(500, 500)));
		ImageView first = report.findViewById(R.id.img01);
		// The accepted image is decoded into the first slot's drawable.
		assertTrue(((BitmapDrawable) first.getDrawable()).getBitmap() != null);
		first.performClick();
		// Tapping a filled slot and confirming removes the photo, leaving the drawable without a
		// bitmap.
		tap(alert("삭제 하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, ((BitmapDrawable) first.getDrawable()).getBitmap());
		// No report was sent during all these refusals.
		assertFalse(server.calls().contains("accuse_ins"));
	}

	@Test
	public void chatBoxListsWaitingRequestsAndOpenRooms() throws Exception {
		// mina and sora are extra partners, so the chat box holds two pending requests and one
		// open room.
		Db.Member mina = readyMember("mina@x.com", "F"), sora = readyMember("sora@x.com", "F");
		Db.Room open = room(me, yuna, 1);
		msg(open, me, "오늘 뭐 해요?");
		msg(open, yuna, "영화 봐요");
		msg(open, yuna, "같이 볼래요?");
		// me's pending request to sora; her cleared picture is used below to check row reuse.
		room(me, sora, 0);
		sora.pic[0] = "";
		// Real 80×60 PNG bytes are served at mina's picture path, so her row loads an actual image
		// instead of the placeholder.
		server.db.files.put(mina.pic[0].substring(StubServer.URL.length()), Files.readAllBytes(png(80, 60).toPath()));
		Db.Room received = room(mina, me, 0);
		// The received request is tied to a match whose m_like_cnt is checked to reach 1 once the
		// row opens the profile.
		received.matches_no = server.db.match(me, mina, 0).no;
		msg(received, mina, "안녕하세요");
		AtvChat chat = launch(new Intent(RuntimeEnvironment.getApplication(), AtvChat.class));
		// Badges: 2 pending requests on tab 0 and 1 open room on tab 1.
		waitFor(() -> "2".equals(badge(chat, 0)) && "1".equals(badge(chat, 1)));
		// Row 0 is mina's request to me, and row 1 is me's request to sora.
		View mine = row(chat, 0, 0), sent = row(chat, 0, 1);
		assertEquals(List.of("mina", "서울 | 32세 | 170cm", "안녕하세요", "1"), texts(mine));
		assertTrue(mine.findViewById(R.id.txtLastMsg).isShown());
		// Received and sent requests show different heart icons.
		assertEquals(R.drawable.ic_heart_receive, shadowOf(((ImageView) mine.findViewById(R.id.imgLike)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_heart_send, shadowOf(((ImageView) sent.findViewById(R.id.imgLike)).getDrawable()).getCreatedFromResId());
		// mina's row, reused for sora who has no picture, does not keep mina's
		ImageView pic = mine.findViewById(R.id.imgProfile);
		// Waits for mina's image to replace the placeholder, so the reuse check below starts from
		// a loaded picture.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.img_pro_none);
		GListView list = (GListView) mine.getParent();
		// getView is called with mina's row as the convert view to force reuse. Position 0 is
		// bound again afterwards so the click opens mina's profile.
		list.getAdapter().getView(1, mine, list);
		assertEquals(R.drawable.img_pro_none, shadowOf(pic.getDrawable()).getCreatedFromResId());
		list.getAdapter().getView(0, mine, list);
		mine.performClick();
		Intent profile = nextStarted(AtvProfile.class);
		// The profile gets the match number, and opening it raises the match's m_like_cnt to 1.
		assertEquals(received.matches_no, profile.getIntExtra("EXTRAS_MATCHES_NO", -1));
		waitFor(() -> server.db.matches.get(0).m_like_cnt == 1);

		((ViewGroup) ((ViewGroup) chat.findViewById(R.id.slideTab)).getChildAt(0)).getChildAt(1).findViewById(R.id.btnTab).performClick();
		// After the second tab's button is tapped, the open-room list loads; its row shows yuna's
		// last message.
		waitFor(() -> texts(row(chat, 1, 0)).contains("같이 볼래요?"));
		// The count 2 is yuna's two messages, not yet read by me.
		assertEquals(List.of("yuna", "서울 | 32세 | 170cm", "같이 볼래요?", "2"), texts(row(chat, 1, 0)));
		row(chat, 1, 0).performClick();
		assertEquals(open.no, new JSONObject(nextStarted(AtvChatRoom.class).getStringExtra("EXTRAS_JSON_STRING")).getInt("no"));

		login(yuna);
		AtvChat hers = launch(new Intent(RuntimeEnvironment.getApplication(), AtvChat.class));
		// yuna has no pending requests, and her chat box is checked to open on tab 1.
		waitFor(() -> ((ViewPager) hers.findViewById(R.id.pager)).getCurrentItem() == 1);
	}

	@Test
	public void chatRoomReadsSendsAndPollsMessagesWithinItsDay() throws Exception {
		Db.Room r = room(me, yuna, 1);
		// reg_date is in the past but extend_date is now, so the room is still open and its period
		// starts at extend_date.
		r.reg_date = "2024-05-01 21:30:00";
		r.extend_date = Db.now();
		msg(r, yuna, "안녕하세요");
		AtvChatRoom room = chatRoom(r);
		GListView list = room.findViewById(R.id.list);
		// Child 0 of the list is a header, so more than one child means yuna's message has loaded.
		waitFor(() -> list.getChildCount() > 1 && "yuna".equals(((TextView) room.findViewById(R.id.txtTopTitle)).getText().toString()));
		// Opening the room marks yuna's message read on the server.
		assertTrue(r.msgs.get(0).read);
		assertTrue(list.getChildAt(1).findViewById(R.id.baseMsg).isShown());
		// Tapping the partner's picture opens her profile with her encoded number in the JSON
		// extra.
		list.getChildAt(1).findViewById(R.id.imgProfile).performClick();
		assertEquals(yuna.enc(), new JSONObject(nextStarted(AtvProfile.class).getStringExtra("EXTRAS_JSON_STRING")).getString("member_no"));
		// The period runs one day from extend_date, cut to minutes: a start of "D hh:mm" shows "D
		// hh:mm ~ D+1 hh:mm".
		String start = r.extend_date.substring(0, 16);
		assertEquals(start + " ~ " + LocalDate.parse(start.substring(0, 10)).plusDays(1) + start.substring(10),
				((TextView) room.findViewById(R.id.txtPeriod)).getText().toString());

		room.findViewById(R.id.btnSend).performClick();
		// An empty reply is refused before sending.
		tap(alert("내용을 입력해 주세요."), AlertDialog.BUTTON_POSITIVE);
		((EditText) room.findViewById(R.id.edtReply)).setText("반가워요");
		room.findViewById(R.id.btnSend).performClick();
		waitFor(() -> list.getChildCount() > 2);
		View sent = list.getChildAt(2);
		// The sent message uses the own-message layout and shows an unread mark of 1; the server
		// stores it as unread by yuna.
		assertTrue(sent.findViewById(R.id.baseMsgMe).isShown() && texts(sent).containsAll(List.of("반가워요", "1")));
		assertTrue(r.msgs.get(1).from == me && !r.msgs.get(1).read);
		Db.Alarm a = server.db.alarms.get(0);
		// Sending gives yuna a type 80 alarm for the room.
		assertEquals(List.of(yuna.no, 80, r.no), List.of(a.member_no, a.type, a.msg_room_no));

		msg(r, yuna, "뭐 하고 있어요?");
		// A message added on the server appears after 5 s of looper time, when the next poll runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> list.getChildCount() > 3);
		assertTrue(texts(list.getChildAt(3)).contains("뭐 하고 있어요?"));

		// a failed poll does not end the polling; a covered room does not poll until it shows again
		waitForCalls();
		// The next msg_msg_list poll is answered with a failure; the later poll must still fetch
		// the new message.
		server.answerNext("msg_msg_list", -1, "", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForCalls();
		msg(r, yuna, "거기 있어요?");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> list.getChildCount() > 4);
		waitForCalls();
		// Paused, the room sends no poll through 20 s of looper time, so the count taken here must
		// not change.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
		long polls = server.calls().stream().filter("msg_msg_list"::equals).count();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitForCalls();
		assertEquals(polls, server.calls().stream().filter("msg_msg_list"::equals).count());
		// Resumed, exactly one more poll runs within 5 s.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForCalls();
		assertEquals(polls + 1, server.calls().stream().filter("msg_msg_list"::equals).count());

		// Moving extend_date back to the old start makes the day run out, so the next send is
		// refused as ended.
		r.extend_date = "2024-05-01 21:30:00";
		((EditText) room.findViewById(R.id.edtReply)).setText("안녕");
		room.findViewById(R.id.btnSend).performClick();
		alert("대화 기간이 종료되었습니다.");
	}

	@Test
	public void extendInTheLastHourChargesHeartsAndMovesThePeriod() throws Exception {
		// 10 hearts are exactly the price the confirmation alert states, leaving 0.
		me.heart_cnt = 10;
		login(me);
		Db.Room r = room(me, yuna, 1);
		// A room opened 23 h 30 min ago is in its last hour, so extending is allowed.
		r.reg_date = ago(23 * 60 + 30);
		AtvChatRoom room = chatRoom(r);
		TextView period = room.findViewById(R.id.txtPeriod);
		waitFor(() -> period.isShown());
		room.findViewById(R.id.txtExtend).performClick();
		tap(alert("종료 시간을 연장하시겠습니까?\n\n하트 10 개를 사용합니다.\n\n현재 보유 하트 : 10개"), AlertDialog.BUTTON_POSITIVE);
		tap(alert("연장 되었습니다."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, me.heart_cnt);
		// extend_date moves past reg_date, and the period text then starts from it.
		assertTrue(r.extend_date.compareTo(r.reg_date) > 0);
		waitFor(() -> period.getText().toString().startsWith(r.extend_date.substring(0, 16)));
	}

	@Test
	public void extendIsRefusedBeforeTheLastHourAndWithoutHearts() throws Exception {
		Db.Room r = room(me, yuna, 1);
		// 22 h 58 min in, more than an hour remains, so extending is refused.
		r.reg_date = ago(22 * 60 + 58);
		AtvChatRoom room = chatRoom(r);
		TextView period = room.findViewById(R.id.txtPeriod);
		waitFor(() -> period.isShown());
		room.findViewById(R.id.txtExtend).performClick();
		tap(alert("종료 1시간 전부터 연장 할 수 있습니다."), AlertDialog.BUTTON_POSITIVE);

		// Moved to 23 h 2 min ago. After a 5 s poll the period text shows the new start, proving
		// the screen reloaded the room.
		r.reg_date = ago(23 * 60 + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> period.getText().toString().startsWith(r.reg_date.substring(0, 16)));
		room.findViewById(R.id.btnTopRight).performClick();
		// Item 1 of the top-right menu is the second way to ask for an extension.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(alert("종료 시간을 연장하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		// Without enough hearts the extension is refused and the store opens, and extend_date
		// keeps its unextended value Db.NEVER.
		tap(alert("하트가 부족합니다.\n\n충전하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		nextStarted(AtvStore.class);
		assertEquals(Db.NEVER, r.extend_date);
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private void answer(Db.Member m, int question, String answer) {
		// Adds an answer row straight to the Db; an empty answer is stored as given.
		Db.Answer a = new Db.Answer();
		a.member_no = m.no;
		a.question_no = question;
		a.answer = answer;
		server.db.answers.add(a);
	}

	private Db.Room room(Db.Member from, Db.Member to, int status) {
		Db.Room r = new Db.Room();
		// Numbers follow the list size, so rooms made only here are numbered 1, 2, 3 in order; the
		// dates are left as Db.Room sets them.
		r.no = server.db.rooms.size() + 1;
		r.from = from;
		r.to = to;
		r.status = status;
		server.db.rooms.add(r);
		return r;
	}

	private static void msg(Db.Room r, Db.Member from, String message) {
		// Appended after the room's existing messages, so the last call gives the room's last
		// message.
		Db.Msg m = new Db.Msg();
		m.from = from;
		m.message = message;
		r.msgs.add(m);
	}

	/** The tab's badge, or null when hidden. */
	private static String badge(AtvChat chat, int i) {
		// Child 0 of slideTab holds one view per tab, each with its own txtCountMsg.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.slideTab)).getChildAt(0);
		TextView count = tabs.getChildAt(i).findViewById(R.id.txtCountMsg);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	/** The shown row of the tab's list (after its header), once loaded. */
	private static View row(AtvChat chat, int tab, int i) {
		// Fragments are the pager's pages in the manager's order. Child 0 of each list is the
		// header, so i counts rows from 0.
		GListView list = chat.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list);
		// Waits until row i exists, which needs the tab's list call to have answered.
		waitFor(() -> list.getChildCount() > i + 1);
		return list.getChildAt(i + 1);
	}

	private static String ago(int minutes) {
		// Local time, formatted like the server's date strings, e.g. ago(90) at 12:00 gives 10:30
		// the same day.
		return LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The room as a chat push opens it. */
	private AtvChatRoom chatRoom(Db.Room r) throws Exception {
		// The room number and the partner's encoded number are sent together; r.partner(me) picks
		// whichever side is not me.
		return launch(new Intent(RuntimeEnvironment.getApplication(), AtvChatRoom.class)
				.putExtra("EXTRAS_MSG_ROOM_NO", r.no).putExtra("EXTRAS_MEMBER_NO", r.partner(me).enc()));
	}

	private static String likeDesc(AtvProfile p) {
		return ((TextView) p.findViewById(R.id.txtLikeDesc)).getText().toString();
	}

	private AtvProfile profile(Db.Member m) throws Exception {
		// Waits until the like section is shown with text, which needs the screen's profile call
		// to have answered.
		AtvProfile p = launch(new Intent(RuntimeEnvironment.getApplication(), AtvProfile.class).putExtra("EXTRAS_MEMBER_NO", m.enc()));
		waitFor(() -> p.findViewById(R.id.baseLike).isShown() && ((TextView) p.findViewById(R.id.txtLikeDesc)).length() > 0);
		return p;
	}



	private static void tap(AlertDialog alert, int button) {
		// Idling after the click runs what the button posted, such as the next alert or screen.
		alert.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
