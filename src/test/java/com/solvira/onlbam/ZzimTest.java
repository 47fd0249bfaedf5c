/*
 * Tests the zzim screen of the main activity: the candidate tab (1), sent zzims (2), received
 * zzims (3) and Top5 (4). Each test seeds members and zzims in the test server's Db and logs in.
 * It then builds AtvMain with main() and picks a tab with tab(), which also waits for the server
 * calls it set off. The helpers always read from the latest AtvMain in main, so a test that calls
 * main() again works on the new screen. Checks use both the views and the Db: heart counts,
 * opened-profile keys, alarms and the list of server calls made.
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
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.star.AtvStarInfo;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.view.GListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

// Candidates, opening a profile card, sent zzims, received zzims, Top5
public class ZzimTest extends AppTestBase {

	/**
	 * Set by main(); tab, badge, frg and row all read through it.
	 */
	private AtvMain main;

	@Test
	public void candidatesAreSkippedOrZzimmed() throws Exception {
		Db.Member me = readyMember("me@x.com", "M");
		// A male candidate for a male member, who should not be offered.
		readyMember("minho@x.com", "M");
		readyMember("yuna@x.com", "F");
		Db.Member mina = readyMember("mina@x.com", "F");
		// sora is already zzimmed and hana's phone is blocked, so neither is offered either.
		Db.Member zzimmed = readyMember("sora@x.com", "F"), blocked = readyMember("hana@x.com", "F");
		zzim(me, zzimmed, Db.now());
		me.blocked_phones.add(blocked.phone);
		login(me);
		main();
		tab(1);
		View zzim = frg(1);
		waitFor(() -> texts(zzim).contains("yuna"));
		// Only yuna and mina remain of the four other members, hence a badge of 2.
		assertEquals("2", badge(1));

		zzim.findViewById(R.id.btnNext).performClick();
		waitFor(() -> texts(zzim).contains("mina"));
		// Skipping moves to the next candidate without sending a zzim.
		assertFalse(server.calls().contains("memberZzim_zzim"));

		zzim.findViewById(R.id.btnZzim).performClick();
		waitFor(() -> texts(zzim).contains("회원님과 어울릴 것 같은 이성분을 찾고 있습니다."));
		// Index 1, because the zzim to sora seeded above is index 0.
		Db.Zzim z = server.db.zzims.get(1);
		assertTrue(z.from == me && z.to == mina);
		Db.Alarm a = server.db.alarms.get(0);
		assertEquals(mina.no, a.member_no);
		// The alarm stores the sender as enc() of the member, not the raw no.
		assertEquals(me.enc(), a.other_member_no);
		assertEquals(70, a.type);

		// an empty list from the server ends the search: no request follows it
		waitForCalls();
		long asked = server.calls().stream().filter("memberZzim_get_ready"::equals).count();
		// The next candidate request gets an empty list as its answer.
		server.answerNext("memberZzim_get_ready", 0, "", new JsonArray());
		zzim.findViewById(R.id.btnNext).performClick();
		waitFor(() -> zzim.findViewById(R.id.baseNoData_Zzim).isShown());
		waitForCalls();
		// Exactly one more request than before, made by the tap; the empty answer set off no
		// further one.
		assertEquals(asked + 1, server.calls().stream().filter("memberZzim_get_ready"::equals).count());

		// leaving right after a tap drops the steps still waiting
		main();
		tab(1);
		waitFor(() -> texts(frg(1)).contains("yuna"));
		frg(1).findViewById(R.id.btnZzim).performClick();
		// Destroys the screen while the zzim's steps are still queued. The 2 s of looper time then
		// run them, and the test passes only if none of them throws.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void openingAProfileCardChargesHeartsAndOpensTheProfile() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), yuna = readyMember("yuna@x.com", "F");
		me.heart_cnt = 30;
		zzim(me, yuna, Db.now());
		login(me);
		main();
		tab(2);
		row(2, 0).performClick();
		alert("yuna 님의 찜 카드를 오픈할까요?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
		// 30 hearts before, 20 after: opening the card charged 10.
		assertEquals(20, me.heart_cnt);
		// An opened profile is kept as the key "viewer no:owner no".
		assertTrue(server.db.openedProfiles.contains(me.no + ":" + yuna.no));
		assertEquals(71, server.db.alarms.get(0).type);
	}

	@Test
	public void boardAuthorTappedTwiceWithinThreeSecondsIsOpenedForHearts() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), yuna = readyMember("yuna@x.com", "F");
		me.heart_cnt = 10;
		login(me);
		JSONObject author = new JSONObject().put("member_no", yuna.enc()).put("nick", "yuna").put("area_cd", 1);
		JSONObject post = new JSONObject().put("no", 1).put("cont", "오늘밤").put("member_no", yuna.enc()).put("member_info", author);
		AtvStarInfo atv = Robolectric.buildActivity(AtvStarInfo.class,
				new Intent().putExtra("EXTRAS_JSON_STRING", post.toString())).setup().visible().get();
		View notice = atv.findViewById(R.id.baseNoticeHeart);
		atv.findViewById(R.id.baseProfile).performClick();
		// The first tap only shows the heart notice and sends no request.
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertFalse(server.calls().contains("profile_open_profile"));
		atv.findViewById(R.id.baseProfile).performClick();
		Intent profile = nextStarted(AtvProfile.class);
		assertEquals(yuna.enc(), new JSONObject(profile.getStringExtra("EXTRAS_JSON_STRING")).getString("member_no"));
		// The second tap opened the profile, taking all 10 hearts.
		assertEquals(0, me.heart_cnt);
	}

	@Test
	public void sentZzimsListNewestFirstAndAnOpenedCardOpensFree() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), yuna = readyMember("yuna@x.com", "F");
		Db.Member mina = readyMember("mina@x.com", "F");
		zzim(me, yuna, "2024-03-01 10:00:00");
		zzim(me, mina, "2024-03-02 10:00:00");
		// yuna's card is marked as opened already, so tapping her row should not charge again.
		server.db.openedProfiles.add(me.no + ":" + yuna.no);
		login(me);
		main();
		tab(2);
		// Newest first, so mina's later zzim is row 0 and yuna is row 1.
		assertEquals(List.of("2024-03-02", "mina"), texts(row(2, 0)).subList(0, 2));
		row(2, 1).performClick();
		assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
		assertFalse(server.calls().contains("profile_open_profile"));
	}

	@Test
	public void receivedZzimIsUnlockedForHeartsThenOpensTheProfile() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), yuna = readyMember("yuna@x.com", "F");
		me.heart_cnt = 5;
		Db.Zzim z = zzim(yuna, me, Db.now());
		login(me);
		main();
		// One received zzim gives a badge of 1 on tab 3.
		waitFor(() -> "1".equals(badge(3)));
		tab(3);
		assertEquals(View.VISIBLE, row(3, 0).findViewById(R.id.blurView).getVisibility());
		row(3, 0).performClick();
		// A first tap on a blurred row only shows the heart notice; the second tap unlocks it.
		waitFor(() -> row(3, 0).findViewById(R.id.baseNoticeHeart).getVisibility() == View.VISIBLE);
		row(3, 0).performClick();
		waitFor(() -> row(3, 0).findViewById(R.id.blurView).getVisibility() == View.GONE);
		assertEquals(1, z.liked_cnt);
		// Unlocking took all 5 hearts, and the badge is hidden once nothing is left unread.
		assertEquals(0, me.heart_cnt);
		assertEquals(null, badge(3));
		row(3, 0).performClick();
		assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
	}

	@Test
	public void top5RanksThisWeeksZzimsAndOpensTheOtherSex() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), minho = readyMember("minho@x.com", "M");
		Db.Member yuna = readyMember("yuna@x.com", "F"), mina = readyMember("mina@x.com", "F"), sora = readyMember("sora@x.com", "F");
		String now = Db.now();
		zzim(me, mina, now);
		zzim(minho, mina, now);
		zzim(me, sora, now);
		zzim(yuna, minho, now);
		zzim(mina, minho, now);
		zzim(sora, me, now);
		// Dated well before this week, so it counts for nothing and yuna gets no rank.
		zzim(minho, yuna, "2000-01-01 00:00:00");
		login(me);
		main();
		tab(4);
		View star = frg(4);
		// This week's counts: mina 2 (me, minho) and sora 1 (me) among the women; minho 2 (yuna,
		// mina) and me 1 (sora) among the men.
		waitFor(() -> texts(star.findViewById(R.id.fStarRank02)).contains("sora"));
		assertEquals("mina", text(star.findViewById(R.id.fStarRank01), R.id.txtNickname));
		assertEquals("minho", text(star.findViewById(R.id.mStarRank01), R.id.txtNickname));
		assertEquals("me", text(star.findViewById(R.id.mStarRank02), R.id.txtNickname));
		// Only two women have zzims this week, so the third female slot is empty.
		assertEquals("", text(star.findViewById(R.id.fStarRank03), R.id.txtNickname));
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		// The period shown runs from this week's Monday to the Sunday six days later.
		assertEquals(monday + " ~ " + monday.plusDays(6), text(star, R.id.txtDate));

		star.findViewById(R.id.txtInfo).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(texts(info.getWindow().getDecorView()).contains("매력Top5란?"));
		info.findViewById(R.id.btnClose).performClick();

		star.findViewById(R.id.fStarRank01).findViewById(R.id.baseStarRankBody).performClick();
		// A male viewer tapping a woman's rank gets the card-open confirmation, as in the
		// sent-zzim tab.
		alert("mina 님의 찜 카드를 오픈할까요?");
	}

	@Test
	public void gatesStopBeforeAnyRequest() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), minho = readyMember("minho@x.com", "M");
		Db.Member yuna = readyMember("yuna@x.com", "F");
		zzim(yuna, minho, Db.now());
		zzim(minho, yuna, Db.now());
		// Not verified: the candidate tab shows a notice and sends no request.
		me.auth_state = 0;
		login(me);
		main();
		tab(1);
		assertTrue(texts(frg(1)).contains("본인인증 완료 후에 이용 가능합니다."));
		assertFalse(server.calls().contains("memberZzim_get_ready"));

		tab(4);
		View rank = frg(4).findViewById(R.id.mStarRank01).findViewById(R.id.baseStarRankBody);
		waitFor(() -> rank.isShown());
		rank.performClick();
		// Tapping a rank while unverified asks for verification first; the negative button
		// declines it.
		alert("본인인증 후에 이용가능합니다.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		me.auth_state = 1;
		// Logging in again carries the new auth_state.
		login(me);
		rank.performClick();
		// Verified now, but a man's card stays closed to a male viewer, refused before any
		// request.
		alert("남성의 프로필은 열람할 수 없습니다.");
		assertFalse(server.calls().contains("profile_check_open_profile"));
	}

	@Test
	public void tooFewHeartsAsksToChargeAndChangesNothing() throws Exception {
		Db.Member me = readyMember("me@x.com", "M"), yuna = readyMember("yuna@x.com", "F");
		Db.Member mina = readyMember("mina@x.com", "F");
		zzim(me, yuna, Db.now());
		Db.Zzim received = zzim(mina, me, Db.now());
		login(me);
		main();
		tab(2);
		row(2, 0).performClick();
		alert("yuna 님의 찜 카드를 오픈할까요?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// New members start with no hearts, so opening a sent card asks to charge; the positive
		// answer opens the store.
		alert("하트가 부족합니다.\n\n충전하시겠습니까?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		nextStarted(AtvStore.class);

		tab(3);
		row(3, 0).performClick();
		waitFor(() -> row(3, 0).findViewById(R.id.baseNoticeHeart).isShown());
		row(3, 0).performClick();
		// The received card asks the same way; the negative answer leaves it locked.
		alert("하트가 부족합니다.\n\n충전하시겠습니까?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(0, received.liked_cnt);
		// Neither path may write anything: no opened profile, no heart row, no alarm.
		assertTrue(server.db.openedProfiles.isEmpty() && server.db.hearts.isEmpty() && server.db.alarms.size() == 0);
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private Db.Zzim zzim(Db.Member from, Db.Member to, String date) {
		// Numbered from 1 in insertion order, so no is always the list index plus one.
		Db.Zzim z = new Db.Zzim();
		z.no = server.db.zzims.size() + 1;
		z.from = from;
		z.to = to;
		z.reg_dttm = date;
		server.db.zzims.add(z);
		return z;
	}

	private void main() {
		// Replaces the field with a fresh screen; an earlier one is not finished here.
		main = Robolectric.buildActivity(AtvMain.class).setup().visible().get();
	}

	private void tab(int i) {
		// The tab strip's first child holds one child per tab, indexed as in the pager.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slideTab)).getChildAt(0);
		// Waits for the calls the tab set off, so callers read loaded views.
		tabs.getChildAt(i).findViewById(R.id.btnTab).performClick();
		waitForCalls();
	}

	/** The tab's badge, or null when hidden. */
	private String badge(int i) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slideTab)).getChildAt(0);
		// Returns the text only while it is visible, so a hidden badge reads as null, never as a
		// stale count.
		TextView count = tabs.getChildAt(i).findViewById(R.id.txtCountMsg);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	private View frg(int i) {
		// Goes through the pager's adapter to the fragment at that index and returns its root
		// view.
		return ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
	}

	/** The shown row of the tab's list, once loaded. */
	private View row(int tab, int i) {
		GListView list = frg(tab).findViewById(R.id.list);
		// Waits until row i has a view, since the list fills only after the server answers.
		waitFor(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	private static String text(View v, int id) {
		// Reads the text of the child with that id under v.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

}
