/*
 * Logs a member into the stub server, opens the main screen and checks the match list, alerts and
 * popups it shows against the server's in-memory Db. The helpers poll. cards waits for the list
 * count, answer waits for an alert by message prefix, and popup waits for a dialog holding a view.
 * The tests then read Db rows (matches, hearts, answers) and server.calls() to confirm what the
 * screen stored and sent.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.atv.AtvIntro;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.view.GListView;
import com.solvira.onlbam.widet.C_ChipCloud2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// Today's cards, opening a card, extra matches, today's question, support mail, new-member event
public class MatchTest extends AppTestBase {

	/**
	 * Login must come first so the screen's first calls run as this member.
	 */
	private ActivityController<AtvMain> openMain(Db.Member me) throws Exception {
		login(me);
		return Robolectric.buildActivity(AtvMain.class).setup().visible();
	}

	/**
	 * Returns only once the list reports exactly count rows, then drains the main looper so the
	 * rows from that load are laid out before the test reads or clicks them.
	 */
	private static GListView cards(AtvMain atv, int count) {
		GListView list = atv.findViewById(R.id.list);
		waitFor(() -> list.getCountAll() == count);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Waits for a shown alert whose message starts with text, then clicks its button. */
	private static void answer(String text, int button) {
		// Matching by prefix lets callers pass only the start of long messages; the alert must
		// still be showing, so one already dismissed never satisfies a later wait.
		waitFor(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && a.isShowing() && shadowOf(a).getMessage().toString().startsWith(text);
		});
		// The looper is drained after the click so the button's handler, and any alert it opens,
		// runs before the next wait.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a shown popup holding the view id. */
	private static Dialog popup(int id) {
		// A one-slot array carries the match out of the lambda, which cannot assign a local; the
		// first showing dialog containing id wins.
		Dialog[] found = new Dialog[1];
		waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().orElse(null)) != null);
		return found[0];
	}

	/**
	 * Collects partner nicknames of this member's matches opened today, comparing the first ten
	 * characters of open_dttm (the yyyy-MM-dd part) with Db.now(), in the order the Db holds them.
	 */
	private List<String> partnersToday(Db.Member me) {
		List<String> out = new ArrayList<>();
		for (Db.Match x : server.db.matches)
			if (x.m == me && x.open_dttm.startsWith(Db.now().substring(0, 10))) out.add(x.f.nick);
		return out;
	}

	@Test
	public void todaysCardsComeFromReadyMembersOfTheOtherSex() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		// An older match dated 2020-01-01 must still be listed, under its own date.
		server.db.match(me, readyMember("old@x.com", "F"), 0).open_dttm = "2020-01-01 21:00:00";
		for (int i = 1; i <= 6; i++) readyMember("f" + i + "@x.com", "F");
		// Each member created from here on is excluded for one reason: same sex, unverified, no
		// first photo, no height, paused, or a phone this member has blocked.
		readyMember("m2@x.com", "M");
		readyMember("unverified@x.com", "F").auth_state = 0;
		readyMember("nopic@x.com", "F").pic[0] = "";
		readyMember("noheight@x.com", "F").height = 0;
		readyMember("paused@x.com", "F").pause_yn = "Y";
		me.blocked_phones.add(readyMember("blocked@x.com", "F").phone);

		// Six eligible women exist but only f1 to f5 are matched today, so the six rows are those
		// five cards plus the 2020 card.
		GListView list = cards(openMain(me).get(), 6);
		assertEquals(Arrays.asList("f1", "f2", "f3", "f4", "f5"), partnersToday(me));
		// The newest card comes first, so f5 follows the header count of 5.
		assertEquals(Arrays.asList("오늘의 매칭 ", "5", "명", "f5", "매칭 카드를 오픈해주세요"), texts(list).subList(0, 5));
		// Scrolling to the last row renders the 2020 group so its text can be read.
		list.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(list).contains("2020-01-01  1명"));
	}

	@Test
	public void openingACardMarksItOpenedAndShowsTheProfile() throws Exception {
		Db.Member me = readyMember("me@x.com", "F");
		// The member held in the first match's m field is marked paused; that older card ends up
		// at row 1.
		server.db.match(me, readyMember("paused@x.com", "M"), 0).m.pause_yn = "Y";
		Db.Member other = readyMember("other@x.com", "M");
		GListView list = cards(openMain(me).get(), 2);

		// Tapping the paused card only shows the suspension alert and updates nothing, which the
		// single matches_upd below confirms.
		list.getChildAt(1).performClick();
		answer("이용정지된 회원입니다.", AlertDialog.BUTTON_POSITIVE);
		// Row 0 is the match with other, stored second in server.db.matches.
		list.getChildAt(0).performClick();
		Intent profile = nextStarted(AtvProfile.class);
		assertEquals(other.enc(), profile.getStringExtra("EXTRAS_MEMBER_NO"));
		Db.Match opened = server.db.matches.get(1);
		assertEquals(opened.no, profile.getIntExtra("EXTRAS_MATCHES_NO", 0));
		// Opening is recorded as f_like_cnt 1 on that match alone; the update runs in the
		// background, hence the wait.
		waitFor(() -> opened.f_like_cnt == 1);
		assertEquals(0, server.db.matches.get(0).f_like_cnt);
		assertEquals(1, server.calls().stream().filter("matches_upd"::equals).count());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(list.getChildAt(0)).contains("매칭 카드를 오픈해주세요"));
	}

	@Test
	public void oneMoreMatchCostsItsHeartsAndShowsAsAnAddedCard() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		// 12 hearts cover one extra match at 5 hearts, leaving 7.
		me.heart_cnt = 12;
		// Seven eligible women give today's five cards and leave f6 and f7 for extras.
		for (int i = 1; i <= 7; i++) readyMember("f" + i + "@x.com", "F");
		GListView list = cards(openMain(me).get(), 5);

		// Scrolling to row 4 brings the add button at the foot of the list among the visible
		// children.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btnMatchAdd01).performClick();
		answer("오늘밤 매칭에 1명을 즉시 매칭할 수 있습니다.\n하트 5개가 사용됩니다.", AlertDialog.BUTTON_POSITIVE);
		answer("오늘밤 매칭 1명이 추가 되었습니다.", AlertDialog.BUTTON_POSITIVE);
		cards((AtvMain) list.getContext(), 6);
		assertEquals(7, me.heart_cnt);
		Db.Heart h = server.db.hearts.get(0);
		assertEquals(Arrays.asList(me.no, "USE", "추가 매칭 (1명)", -5), Arrays.asList(h.member_no, h.gubun, h.subject, h.cnt));
		// The sixth match row is the added one, marked with match_type 99.
		assertEquals(99, server.db.matches.get(5).match_type);
		// The added card shows first, naming f6 with its added-match label.
		assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("f6", "추가 매칭")));
	}

	@Test
	public void tooFewHeartsChangeNothingAndOfferTheStore() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		// With 30 hearts loaded, the screen offers four more matches at 20 hearts.
		me.heart_cnt = 30;
		for (int i = 1; i <= 9; i++) readyMember("f" + i + "@x.com", "F");
		login(me);
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		// Main is built from the intent the intro started, so it gets whatever extras the intro
		// passes.
		ActivityController<AtvMain> main = Robolectric.buildActivity(AtvMain.class, nextStarted(AtvMain.class)).setup().visible();
		cards(main.get(), 5);

		// Hearts are cut only in the Db; the screen still holds the count it loaded, so the
		// request reaches the server, which refuses and leaves hearts, matches and heart rows at
		// 10, 5 and 0.
		me.heart_cnt = 10;
		main.get().findViewById(R.id.btnMatchAdd).performClick();
		answer("오늘밤 매칭에 4명을 즉시 매칭할 수 있습니다.\n하트 20개가", AlertDialog.BUTTON_POSITIVE);
		answer("하트가 부족합니다.", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(10, 5, 0), Arrays.asList(me.heart_cnt, server.db.matches.size(), server.db.hearts.size()));

		// Pause and resume reload the list (a second matches_get_all), so the screen now knows 10
		// hearts, refuses 4 × 5 = 20 itself and offers the store; the final count shows the server
		// got only the first request.
		main.pause().resume();
		waitFor(() -> server.calls().stream().filter("matches_get_all"::equals).count() == 2);
		main.get().findViewById(R.id.btnMatchAdd).performClick();
		answer("오늘밤 매칭에 4명을", AlertDialog.BUTTON_POSITIVE);
		answer("하트가 부족합니다.\n\n충전하시겠습니까?", AlertDialog.BUTTON_POSITIVE);
		nextStarted(AtvStore.class);
		assertEquals(1, server.calls().stream().filter("matches_matches_add"::equals).count());
	}

	@Test
	public void todaysQuestionIsAnsweredWithAChip() throws Exception {
		Db.Member me = readyMember("me@x.com", "F");
		// This test relies on login_cnt 6 to bring up today's question popup.
		me.login_cnt = 6;
		openMain(me);
		Dialog survey = popup(R.id.chip_cloud);
		assertEquals(Arrays.asList("Q. 주말에 주로 무엇을 하나요?"), texts(survey.findViewById(R.id.txtQuestion)));

		// Confirming with nothing chosen or typed is refused first.
		survey.findViewById(R.id.btnConfirm).performClick();
		answer("답변을 보기 중에 선택하거나 입력해 주세요.", AlertDialog.BUTTON_POSITIVE);
		((C_ChipCloud2) survey.findViewById(R.id.chip_cloud)).getChildAt(1).performClick();
		// Tapping the chip at index 1 has copied its label into the answer field.
		assertEquals("영화", ((EditText) survey.findViewById(R.id.edtAnswer)).getText().toString());
		survey.findViewById(R.id.btnConfirm).performClick();
		answer("답변이 등록 되었습니다.", AlertDialog.BUTTON_POSITIVE);
		Db.Answer a = server.db.answers.get(0);
		assertEquals(Arrays.asList(me.no, 1, "영화"), Arrays.asList(a.member_no, a.question_no, a.answer));
	}

	@Test
	public void skippingTheLastQuestionBringsTheNewMemberEventWhichOpensTheStore() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		me.login_cnt = 6;
		// Registered 48 hours earlier, in the date format the Db stores, the member qualifies for
		// the new-member event.
		me.reg_dttm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 48 * 3600_000L));
		// Keeping only the first question makes the skipped one the last, and skipping stores an
		// empty answer.
		server.db.questions.subList(1, server.db.questions.size()).clear();
		ActivityController<AtvMain> main = openMain(me);
		popup(R.id.chip_cloud).findViewById(R.id.btnCanel).performClick();
		waitFor(() -> server.db.answers.size() == 1);
		assertEquals("", server.db.answers.get(0).answer);

		// After the resume the event popup with its buy button shows in place of a question.
		main.pause().resume();
		popup(R.id.btnBuy).findViewById(R.id.btnBuy).performClick();
		Intent store = nextStarted(AtvStore.class);
		assertEquals("item.event.heart_300", store.getStringExtra("EXTRAS_SKU"));
		// Buying sends the member to the store and finishes the main screen behind it.
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void emptyListPanelsFollowTheMembersState() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		me.auth_state = 0;
		ActivityController<AtvMain> main = openMain(me);
		View auth = main.get().findViewById(R.id.baseNoData_Auth);
		// Each row is auth_state, first photo, height, then the texts the auth panel must show,
		// from unverified through each half-finished profile.
		Object[][] states = {
				{0, "", 0, Arrays.asList("오늘밤에서는 본인인증을 완료한 회원만 매칭 서비스를 제공합니다.", "본인인증은 신원이 확인된 이성을 만나기 위한 첫걸음입니다.", "본인인증 하기")},
				{1, "", 0, Arrays.asList("본인인증을 완료해주셔서 감사합니다.\n이성에게 본인을 소개하기 위해 사진과 프로필을 등록해주세요.", "사진 2장을 등록해주시면 하트 30개를 드립니다.", "사진 등록하기", "프로필 등록하기")},
				{1, "", 170, Arrays.asList("본인인증+프로필 등록이 완료 되었습니다.\n이제 사진 하나만 등록하시면\n즉시 이성 4명을 매칭해 드립니다.", "사진 2장을 등록해주시면 하트 30개를 드립니다.", "사진 등록하기")},
				{1, "http://127.0.0.1/p.png", 0, Arrays.asList("본인인증+사진 등록이 완료 되었습니다.", "이제 프로필만 간단히 입력하시면\n즉시 이성 4명을 매칭해 드립니다.", "프로필 등록하기")},
		};
		for (Object[] s : states) {
			me.auth_state = (int) s[0];
			me.pic[0] = (String) s[1];
			me.height = (int) s[2];
			// The first state was already loaded by openMain; each later one needs a pause and
			// resume to fetch the member again.
			if (s != states[0]) main.pause().resume();
			waitFor(() -> texts(auth).equals(s[3]));
		}
		// With the photo left from the last state and a height of 170 the profile is complete, so
		// the auth panel gives way to the waiting panel.
		me.height = 170;
		main.pause().resume();
		View wait = main.get().findViewById(R.id.baseNoData_Wait);
		waitFor(() -> !auth.isShown() && wait.isShown());
		assertEquals("오늘밤의 매칭을 준비하고 있습니다.", texts(wait).get(0));

		// With match_yn N the waiting panel shows the beta message even though a matching woman
		// now exists, and the list stays empty.
		server.config("match_yn", "N");
		readyMember("f1@x.com", "F");
		main.pause().resume();
		waitFor(() -> texts(wait).get(1).startsWith("현재 베타 테스트 기간이라 회원수가 부족한 상황입니다."));
		assertEquals(0, ((GListView) main.get().findViewById(R.id.list)).getCountAll());
	}

	@Test
	public void aSuspendedMemberSeesTheReasonAndCanMailSupport() throws Exception {
		Db.Member me = readyMember("me@x.com", "F");
		me.pause_yn = "Y";
		me.pause_reason_desc = "신고 누적";
		readyMember("m1@x.com", "M");
		AtvMain atv = openMain(me).get();
		View stop = atv.findViewById(R.id.baseNoData_Stop);
		// A suspended member gets the stop panel, showing the stored reason.
		waitFor(stop::isShown);
		assertEquals(Arrays.asList("이용이 정지된 계정입니다.", "신고 누적", "이메일 문의하기"), texts(stop));

		atv.findViewById(R.id.btnQuestionEmail).performClick();
		// The mail button starts a chooser; the mail itself is its EXTRA_INTENT.
		Intent mail = shadowOf(atv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals("[오늘밤] 이용 정지 관련 문의", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// A suspended member's match list is never fetched.
		assertFalse(server.calls().contains("matches_get_all"));
	}

	@Test
	public void tappingATabShowsItsPage() throws Exception {
		AtvMain atv = openMain(readyMember("me@x.com", "M")).get();
		ViewPager pager = atv.findViewById(R.id.pager);
		// The tab strip's first child holds one view per tab, each with a btnTab and a baseLine
		// underline.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) atv.findViewById(R.id.slideTab)).getChildAt(0);
		assertEquals(Arrays.asList("매칭", "찜", "보낸 찜", "받은 찜", "매력Top5"), texts(tabs));
		// Tapping the third tab moves the pager to page 2 and the underline from tab 0 to tab 2.
		tabs.getChildAt(2).findViewById(R.id.btnTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).findViewById(R.id.baseLine).isShown());
		assertFalse(tabs.getChildAt(0).findViewById(R.id.baseLine).isShown());
	}
}
