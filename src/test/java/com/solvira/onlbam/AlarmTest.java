/*
 * Exercises the notification list, the notification settings and push handling under Robolectric.
 * Before each test, two members are created and me is logged in. A small PNG is stored at yuna's
 * first picture path so profile images and notification icons can load. Events are produced
 * through the app's own API interface or written straight into server.db, and then the list
 * screen, the settings screen or the messaging service is driven. running sets the system's task
 * list before a push, which decides the route of a push tap: through AtvPush and AtvIntro when no
 * task is listed, or directly to AtvMain when one is.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.solvira.onlbam.atv.AtvIntro;
import com.solvira.onlbam.atv.chat.AtvChat;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.etc.AtvAlrim;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.more.AtvMoreAlrim;
import com.solvira.onlbam.atv.push.AtvPush;
import com.solvira.onlbam.atv.star.AtvStarInfo;
import com.solvira.onlbam.fcm.FirebaseInstanceIDService;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.server.StubServer;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.GListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

// Notification list, notification settings, push
public class AlarmTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Makes requests through the app's own Retrofit interface, so events such as a zzim or a like
	 * reach the server the way the app sends them.
	 */
	private final APIInterface api = APIClient.getClient().create(APIInterface.class);
	private Db.Member me, yuna;

	@Before
	public void members() throws Exception {
		me = readyMember("me@x.com", "M");
		yuna = readyMember("yuna@x.com", "F");
		me.rcmd_code = "ME1234";
		login(me);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		// The key is the picture address with the server URL prefix removed, that is, the path the
		// server serves. These image bytes give the push notification its large icon.
		server.db.files.put(yuna.pic[0].substring(StubServer.URL.length()), png.toByteArray());
	}

	@Test
	public void bellListsWhatOthersDidNewestFirst() throws Exception {
		Db.Board post = post(me);
		api.memberZzim_zzim(yuna.enc(), 0, me.enc()).execute();
		// Yuna zzims me and then likes my post, giving two alarms in that order.
		api.board_inc_like(yuna.enc(), post.no).execute();
		for (Class<? extends Activity> c : List.of(AtvChat.class, AtvMore.class, AtvMain.class))
			Robolectric.buildActivity(c).setup().visible().get().findViewById(R.id.btnTopRight).performClick();
		nextStarted(AtvAlrim.class);
		nextStarted(AtvAlrim.class);
		AtvAlrim alrim = launch(nextStarted(AtvAlrim.class));
		assertTrue(texts(alrim.findViewById(R.id.baseTopTitle)).contains("알림"));
		View row = row(alrim, 0);
		// Alarm index 1 is the like, the newer of the two, so it is row 0. Its date is shown to
		// the minute.
		String date = server.db.alarms.get(1).reg_dttm.substring(0, 16);
		assertEquals(List.of("yuna님이 회원님의 밤스타그램 글을 좋아합니다.", date), texts(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgProfile).getVisibility());
		assertEquals("yuna 님이 회원님을 찜했습니다.", texts(row(alrim, 1)).get(0));
		row.performClick();
		assertEquals(post.no, nextStarted(AtvStarInfo.class).getIntExtra("EXTRAS_BOARD_NO", 0));
	}

	@Test
	public void rowsOpenWhatTheirTypeNames() throws Exception {
		Db.Member mina = readyMember("mina@x.com", "F");
		// Seven alarms for me and one for mina, which must not appear, so the list waits for
		// exactly 7. Newest first puts the chat alarm at 0, the type 6 alarm with board 9 at 1,
		// and the five profile types at 2 to 6.
		for (int type : new int[] {2, 3, 4, 70, 71}) server.db.alarm(me, type, yuna, 0, "type " + type);
		server.db.alarm(me, 6, mina, 9, "type 6");
		server.db.alarm(me, 80, yuna, 0, "type 80<br>메시지").msg_room_no = 5;
		server.db.alarm(mina, 70, yuna, 0, "someone else's");
		AtvAlrim alrim = launch(new Intent(ctx, AtvAlrim.class));
		GListView list = alrim.findViewById(R.id.list);
		waitFor(() -> list.getCountAll() == 7);
		View chat = list.getAdapter().getView(0, null, list);
		// The <br> in a chat alarm's text is removed for display.
		assertEquals("type 80메시지", ((TextView) chat.findViewById(R.id.txtMessage)).getText().toString());
		chat.performClick();
		// A chat row starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(9, nextStarted(AtvStarInfo.class).getIntExtra("EXTRAS_BOARD_NO", 0));
		for (int i = 2; i < 7; i++) {
			list.getAdapter().getView(i, null, list).performClick();
			assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
		}
	}

	@Test
	public void scrollingToTheBottomAsksForThePageAfterTheLastRow() throws Exception {
		// 35 alarms, and the first page shows 30 of them newest first, from 35 down to 6.
		for (int i = 1; i <= 35; i++) server.db.alarm(me, 70, yuna, 0, "찜 " + i);
		AtvAlrim alrim = launch(new Intent(ctx, AtvAlrim.class));
		GListView list = alrim.findViewById(R.id.list);
		waitFor(() -> list.getCountAll() == 30);
		assertEquals("찜 35", list.getItem(0).getString("cont"));
		select(list, 29);
		// scroll callbacks that come while that page is on its way ask for it no more
		for (int i = 0; i < 3; i++)
			shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		// A total of exactly 35 afterwards shows that the next page was fetched once, not once per
		// scroll callback.
		waitForCalls();
		assertEquals(35, list.getCountAll());
		// Row 30 is alarm 5, the next one after the last row of page one.
		assertEquals("찜 5", list.getItem(30).getString("cont"));
		assertEquals("찜 1", list.getItem(34).getString("cont"));
	}

	@Test
	public void settingsShowTheStoredFourAndSaveTheToggles() throws Exception {
		// Only match_yn is stored as N, so msg, request and profile show selected. btnAll is
		// selected only while all four toggles are.
		server.db.alarmSettings(me).match_yn = "N";
		AtvMore more = launch(new Intent(ctx, AtvMore.class));
		more.findViewById(R.id.txtNoti).performClick();
		AtvMoreAlrim atv = launch(nextStarted(AtvMoreAlrim.class));
		View all = atv.findViewById(R.id.btnAll), matching = atv.findViewById(R.id.btnMatching);
		waitFor(() -> atv.findViewById(R.id.btnMsg).isSelected());
		assertFalse(all.isSelected() || matching.isSelected());
		matching.performClick();
		assertTrue(all.isSelected());
		atv.findViewById(R.id.btnProfile).performClick();
		assertFalse(all.isSelected());
		atv.findViewById(R.id.btnConfirm).performClick();
		// The alert is handled inline rather than with tapAlert, so the saved settings can be
		// checked while it is still open.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장 되었습니다.", shadowOf(alert).getMessage().toString());
		Db.AlarmSettings s = server.db.alarmSettings(me);
		assertEquals(List.of("Y", "Y", "Y", "N"), List.of(s.match_yn, s.request_yn, s.msg_yn, s.profile_yn));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(atv.isFinishing());
	}

	@Test
	public void pushWhileTheAppIsNotRunningGoesThroughIntroToTheProfile() throws Exception {
		api.memberZzim_zzim(yuna.enc(), 0, me.enc()).execute();
		// push builds the data message from the stored zzim alarm.
		receive(push(server.db.alarms.get(0)));
		// The title, text, channel and large icon are read from the notification posted with id
		// 9999.
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
		assertNotNull(n.getLargeIcon());
		assertEquals("오늘밤", shadowOf(n).getContentTitle());
		assertEquals("yuna 님이 회원님을 찜했습니다.", shadowOf(n).getContentText());
		assertEquals("채널", n.getChannelId());
		// No task is listed, so the tap goes AtvPush, then AtvIntro, then AtvMain with action
		// start_from_push, which in turn opens yuna's profile.
		n.contentIntent.send();
		launch(nextStarted(AtvPush.class));
		launch(nextStarted(AtvIntro.class));
		Intent main = nextStarted(AtvMain.class);
		assertEquals("start_from_push", main.getAction());
		launch(main);
		assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
	}

	@Test
	public void pushWhileRunningOpensMainWhichRoutesByType() throws Exception {
		running(AtvMain.class);
		Db.Board post = post(me);
		api.board_inc_like(yuna.enc(), post.no).execute();
		receive(push(server.db.alarms.get(0)));
		Intent main = nextStartedFromNotification(AtvMain.class);
		assertEquals("start_from_push", main.getAction());
		launch(main);
		assertEquals(post.no, nextStarted(AtvStarInfo.class).getIntExtra("EXTRAS_BOARD_NO", 0));

		// fromPush builds the tap's intent directly, so each type's routing is checked without a
		// notification. Type 80 opens the chat room with its number and member, and types 2, 3, 4,
		// 70 and 71 open the profile.
		launch(fromPush(Map.of("type", "80", "msg_room_no", "6", "other_member_no", yuna.enc())));
		Intent room = nextStarted(AtvChatRoom.class);
		assertEquals(6, room.getIntExtra("EXTRAS_MSG_ROOM_NO", 0));
		assertEquals(yuna.enc(), room.getStringExtra("EXTRAS_MEMBER_NO"));

		for (String type : new String[] {"2", "3", "4", "70", "71"}) {
			launch(fromPush(Map.of("type", type, "other_member_no", yuna.enc())));
			assertEquals(yuna.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
		}
	}

	@Test
	public void pushForTodaysMatchMarksTheCardOpened() throws Exception {
		running(AtvMain.class);
		AtvMain main = Robolectric.buildActivity(AtvMain.class, fromPush(Map.of("type", "71", "other_member_no", yuna.enc())))
				.setup().visible().get();
		// the matching list loads before the routing's 1.2 s have passed
		GListView matches = main.findViewById(R.id.list);
		// Idles the main looper in 20 ms steps for up to 10 seconds, stopping as soon as the
		// matching list has rows.
		for (int i = 0; i < 500 && matches.getCountAll() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Intent profile = nextStarted(AtvProfile.class);
		Db.Match m = server.db.matches.get(0);
		// The profile opens with the number of the loaded match card, and the server records one
		// like on it.
		assertEquals(m.no, profile.getIntExtra("EXTRAS_MATCHES_NO", 0));
		waitFor(() -> m.m_like_cnt == 1);
	}

	@Test
	public void chatPushForTheOpenRoomGoesIntoTheRoomWithoutNotification() throws Exception {
		running(AtvChatRoom.class);
		// The stored open room is 5, the same room as the push, so the app starts that room
		// directly with the payload in its push bundle and posts no notification.
		SPUtil.getInstance().setMsgRoomNo(ctx, 5);
		Map<String, String> chat = new HashMap<>(Map.of("type", "80", "msg_room_no", "5", "other_member_no", yuna.enc(), "content", "안녕"));
		receive(chat);
		Intent room = nextStarted(AtvChatRoom.class);
		assertEquals(5, room.getIntExtra("EXTRAS_MSG_ROOM_NO", 0));
		assertEquals("안녕", room.getBundleExtra("push").getString("content"));
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, room.getFlags());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// A push for another room, 6, is posted as a notification instead, and its tap reaches
		// AtvMain with the payload.
		chat.put("msg_room_no", "6");
		receive(chat);
		assertEquals("6", nextStartedFromNotification(AtvMain.class).getBundleExtra("push").getString("msg_room_no"));
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private Db.Board post(Db.Member author) {
		Db.Board b = new Db.Board();
		// Numbers follow the list size, so they start at 1 and stay unique only while boards are
		// never removed.
		b.no = server.db.boards.size() + 1;
		b.member_no = author.no;
		b.cont = "오늘밤";
		server.db.boards.add(b);
		return b;
	}

	private static View row(AtvAlrim alrim, int i) {
		GListView list = alrim.findViewById(R.id.list);
		// Waits until the list has laid out enough child views to return row i.
		waitFor(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	/** The data FCM would carry for the notification. */
	private static Map<String, String> push(Db.Alarm a) {
		// Every value is a string, as in an FCM data payload; msg_room_no is not included.
		Map<String, String> data = new HashMap<>();
		data.put("type", String.valueOf(a.type));
		data.put("content", a.cont);
		data.put("other_member_no", a.other_member_no);
		data.put("other_member_pic1", a.other_member_pic1);
		data.put("board_no", String.valueOf(a.board_no));
		return data;
	}

	/** Plays FCM's part: hands the data message to the app's messaging service, off the main thread. */
	private static void receive(Map<String, String> data) throws InterruptedException {
		// Created through Robolectric so the service has a context. The message is handled on
		// another thread, and join waits until handling ends.
		FirebaseInstanceIDService service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
		Thread t = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
		t.start();
		t.join();
	}

	/** Taps the posted notification. */
	private Intent nextStartedFromNotification(Class<?> expected) throws Exception {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the content intent starts whatever activity the notification targets.
		shadowOf(nm).getNotification(9999).contentIntent.send();
		return nextStarted(expected);
	}

	/** The intent a push tap gives AtvMain while the app runs. */
	private Intent fromPush(Map<String, String> data) {
		Bundle b = new Bundle();
		// Copies each entry as a string extra into the push bundle.
		data.forEach(b::putString);
		return new Intent(ctx, AtvMain.class).setAction("start_from_push").putExtra("push", b);
	}

	/** The system's running tasks: one of this app, with the activity on top. */
	private void running(Class<?> top) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(ctx, top);
		// Tests call this before a push so the app finds a task of its own with the given activity
		// on top.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(t));
	}
}
