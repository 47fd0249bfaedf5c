/*
 * Tests the board screens through the UI against the stub server: writing a post, liking, listing
 * own and liked posts, the detail and reporting a post. Each test checks both what the screen
 * shows and what server.db stored. The @Before step seeds two members ready to match and logs in
 * as me; posts are added straight to server.db.boards so screens find them on their first call.
 * closeAlert reads and dismisses each alert in turn, which lets a test walk a chain of validation
 * messages in order.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvira.onlbam.atv.etc.AtvReport;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.star.AtvStarInfo;
import com.solvira.onlbam.atv.star.AtvStarMy;
import com.solvira.onlbam.atv.star.AtvStarWrite;
import com.solvira.onlbam.server.Db;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

// Write a post, like / unlike, my and liked posts, post detail, report a post
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest extends AppTestBase {

	/**
	 * me is the logged-in member; other writes the posts that me likes or reports.
	 */
	private Db.Member me, other;

	@Before
	public void members() throws Exception {
		// Distinct emails give distinct nicks; "me" is later read back on the post detail as the
		// author.
		me = readyMember("me@onlbam.kr", "M");
		other = readyMember("yuna@onlbam.kr", "F");
		login(me);
	}

	@Test
	public void writePostUploadsCroppedImageAndOpensMyPosts() throws Exception {
		// The flow starts on the my-posts screen, whose top-right button queues the write screen.
		AtvStarMy my = launch(new Intent(RuntimeEnvironment.getApplication(), AtvStarMy.class));
		my.findViewById(R.id.btnTopRight).performClick();
		AtvStarWrite write = launch(nextStarted(AtvStarWrite.class));
		write.findViewById(R.id.baseCategory).performClick();
		// Item 1 of the category dialog is checked below to arrive on the server as category 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A 600×400 PNG goes through the gallery and UCrop; the image the server stores is checked
		// below to be 400×400.
		pick(write, R.id.imgAttach, Uri.fromFile(png(600, 400)));
		((EditText) write.findViewById(R.id.edtContent)).setText("주말에 바다 보고 왔어요 좋네요");
		write.findViewById(R.id.btnWrite).performClick();
		// Dismissing the success alert is followed by the write screen finishing and a new
		// my-posts screen being queued, both checked below.
		assertEquals("등록 되었습니다.", closeAlert());

		// The seeded Db has no posts, so the first stored post is this one.
		Db.Board b = server.db.boards.get(0);
		assertEquals(me.no, b.member_no);
		assertEquals(2, b.category);
		assertEquals("주말에 바다 보고 왔어요 좋네요", b.cont);
		BufferedImage served;
		// The image is fetched back from the URL the server stored, so the size check covers what
		// was uploaded, not the local file.
		try (InputStream in = new URL(b.img01).openStream()) {
			served = ImageIO.read(in);
		}
		assertEquals(400, served.getWidth());
		assertEquals(400, served.getHeight());
		assertTrue(write.isFinishing());
		AtvStarMy mine = launch(nextStarted(AtvStarMy.class));
		// Page 0 holds the member's own posts, and the wait covers the list call's answer.
		waitFor(() -> texts(page(mine, 0)).contains(b.cont));
	}

	@Test
	public void writeChecksImageAndContentBeforeSending() throws Exception {
		// Checks run in this order: image present, then the picked file's readability, type and
		// size, then the content. None of them reaches the server.
		AtvStarWrite write = launch(new Intent(RuntimeEnvironment.getApplication(), AtvStarWrite.class));
		write.findViewById(R.id.btnWrite).performClick();
		assertEquals("이미지를 선택해 주세요.", closeAlert());

		// The null pick gives the screen no data, which it reports as a read failure.
		pick(write, R.id.imgAttach, null);
		assertEquals("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.", closeAlert());
		Uri gif = Uri.parse("content://gallery/images/7");
		// DataCursor resolves the content Uri to a .gif path, which the screen refuses as neither
		// jpg nor png.
		shadowOf(write.getContentResolver()).setCursor(gif, new DataCursor("/sdcard/DCIM/a.gif"));
		pick(write, R.id.imgAttach, gif);
		assertEquals("사진은 jpg, png 형태의 파일만 등록하실 수 있습니다.", closeAlert());
		// 300×300 is refused as too small, and the refused pick leaves no image, so sending asks
		// for one again.
		pick(write, R.id.imgAttach, Uri.fromFile(png(300, 300)));
		assertEquals(write.getString(R.string.please_photo_width_01), closeAlert());
		write.findViewById(R.id.btnWrite).performClick();
		assertEquals("이미지를 선택해 주세요.", closeAlert());

		// 500×500 is accepted, so each case below fails on its text alone.
		pick(write, R.id.imgAttach, Uri.fromFile(png(500, 500)));
		// Cases: empty, under 10 characters, then texts of at least 10 characters made only of
		// punctuation, digits, or Korean jamo, with or without spaces.
		String[][] cases = {{"", "내용을 입력해 주세요."}, {"바다 좋아요", "내용을 최소 10자 이상 입력해 주세요."},
				{"!!!!????~~", "내용을 성의있게 작성해 주세요."}, {"0101234567", "내용을 성의있게 작성해 주세요."},
				{"ㅋㅋㅋㅋㅋㅋㅋㅋㅋㅋ", "내용을 성의있게 작성해 주세요."}, {"ㅠㅠㅠㅠㅠㅠㅠㅠㅠㅠ", "내용을 성의있게 작성해 주세요."},
				{"ㅋㅋ ㅠㅠ ㅋㅋ ㅠㅠ ㅎㅎ", "내용을 성의있게 작성해 주세요."}};
		for (String[] c : cases) {
			((EditText) write.findViewById(R.id.edtContent)).setText(c[0]);
			write.findViewById(R.id.btnWrite).performClick();
			// The input is passed as the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], closeAlert());
		}
		// calls() records request names; the absence of board_ins shows every refusal happened in
		// the app.
		assertFalse(server.calls().contains("board_ins"));
	}

	@Test
	public void likeTogglesAndNotifiesTheAuthor() throws Exception {
		// The post is other's, so me is allowed to like it.
		Db.Board b = post(other, "제주도 여행 사진이에요 같이 봐요");
		AtvStarInfo info = openDetail(b);
		TextView like = info.findViewById(R.id.txtLike);
		// The counter text changes only once the like request's answer arrives, hence the wait.
		info.findViewById(R.id.imgHeart).performClick();
		waitFor(() -> like.getText().toString().equals("1명 좋아요"));
		assertEquals(1, b.likes.size());
		// The like also creates an alarm for the author, of type 6, pointing at the post.
		Db.Alarm alarm = server.db.alarms.get(0);
		assertEquals(other.no, alarm.member_no);
		assertEquals(6, alarm.type);
		assertEquals(b.no, alarm.board_no);

		// The second toggle taps the counter text rather than the heart; it is expected to unlike
		// just the same.
		like.performClick();
		waitFor(() -> like.getText().toString().equals("0명 좋아요"));
		assertTrue(b.likes.isEmpty());
	}

	@Test
	public void likingOwnPostIsRefused() throws Exception {
		AtvStarInfo info = openDetail(post(me, "나의 첫 밤스타그램 글입니다"));
		info.findViewById(R.id.imgHeart).performClick();
		// Refused in the app, with no request sent, as the calls check confirms.
		assertEquals("본인 작성한 글은 좋아요 할 수 없습니다.", closeAlert());
		assertFalse(server.calls().contains("board_inc_like"));
	}

	@Test
	public void bottomTabShowsMyPostsAndLikedPosts() throws Exception {
		Db.Board mine = post(me, "내가 쓴 밤스타그램 글이에요");
		Db.Board liked = post(other, "좋아요 누른 다른 사람 글이에요");
		post(other, "좋아요 안 누른 다른 사람 글이에요");
		// The like is written straight into the post's likes. The third post, never liked, must
		// stay off the liked page.
		liked.likes.add(me.no);
		// AtvMain is built directly rather than from an intent, as the app's main screen.
		AtvMain main = Robolectric.buildActivity(AtvMain.class).setup().visible().get();
		main.findViewById(R.id.btnMenu1).performClick();
		AtvStarMy my = launch(nextStarted(AtvStarMy.class));
		// Both pages load without switching tabs: page 0 has only me's posts, and page 1 has the
		// liked ones.
		waitFor(() -> texts(page(my, 0)).contains(mine.cont));
		assertFalse(texts(page(my, 0)).contains(liked.cont));
		waitFor(() -> texts(page(my, 1)).contains(liked.cont));

		// The slide tab's first child holds one view per tab; child 1 is the liked tab.
		View likeTab = ((ViewGroup) ((ViewGroup) my.findViewById(R.id.slideTab)).getChildAt(0)).getChildAt(1);
		likeTab.findViewById(R.id.btnTab).performClick();
		// After the tab tap, a count of 1 shows that the unliked post is not listed.
		waitFor(() -> texts(page(my, 1)).contains(liked.cont) && ((ListView) page(my, 1).findViewById(R.id.list)).getCount() == 1);
	}

	@Test
	public void detailFromRowOrNumberCountsTheRead() throws Exception {
		// The post is me's own, so the report button being shown on the detail is checked for the
		// author as well.
		Db.Board b = post(me, "조회수가 올라가는 글입니다");
		AtvStarMy my = launch(new Intent(RuntimeEnvironment.getApplication(), AtvStarMy.class));
		waitFor(() -> texts(page(my, 0)).contains(b.cont));
		((ListView) page(my, 0).findViewById(R.id.list)).getChildAt(0).performClick();
		AtvStarInfo info = launch(nextStarted(AtvStarInfo.class));
		// Opening the detail counts one read, shown as "1명 조회".
		waitFor(() -> texts(info.findViewById(R.id.baseBoard)).contains("1명 조회"));
		assertTrue(info.findViewById(R.id.btnReport).isShown());

		// The second open, by post number, counts a second read; the server total of 2 and the
		// author's nick "me" are both checked.
		AtvStarInfo fromAlarm = openDetail(b);
		assertTrue(texts(fromAlarm.findViewById(R.id.baseBoard)).containsAll(List.of(b.cont, "2명 조회", "me")));
		assertEquals(2, b.read_cnt);
	}

	@Test
	public void reportPostFromDetail() throws Exception {
		Db.Board b = post(other, "신고 대상이 되는 광고 글입니다");
		AtvStarInfo info = openDetail(b);
		info.findViewById(R.id.btnReport).performClick();
		AtvReport report = launch(nextStarted(AtvReport.class));
		// The title and the hidden photo row show the report screen was opened for a post, not a
		// member.
		assertEquals("밤스타그램 신고", ((TextView) report.findViewById(R.id.txtTopTitle)).getText().toString());
		assertFalse(report.findViewById(R.id.basePhoto01).isShown());
		report.findViewById(R.id.baseReason).performClick();
		// Reason item 1 is checked below to be stored as accuse_code 81 with accuse_type "B".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) report.findViewById(R.id.edtContent)).setText("광고 글이에요");
		report.findViewById(R.id.btnConfirm).performClick();
		assertTrue(closeAlert().startsWith("신고 접수가 완료 되었습니다."));

		// The report carries the post's number and its author as the target, with the logged-in
		// member as the reporter.
		Db.Report r = server.db.reports.get(0);
		assertEquals("B", r.accuse_type);
		assertEquals(81, r.accuse_code);
		assertEquals(b.no, r.board_no);
		assertEquals(other.no, r.target_member_no);
		assertEquals(me.no, r.member_no);
		assertEquals("광고 글이에요", r.content);
		assertTrue(report.isFinishing());
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private Db.Board post(Db.Member author, String cont) {
		// Numbers follow the list size, so posts added only through here are numbered 1, 2, 3 in
		// order; the category is always 1.
		Db.Board b = new Db.Board();
		b.no = server.db.boards.size() + 1;
		b.member_no = author.no;
		b.category = 1;
		b.cont = cont;
		server.db.boards.add(b);
		return b;
	}

	/** The detail as a notification or a push opens it: by the post's number. */
	private AtvStarInfo openDetail(Db.Board b) throws Exception {
		// EXTRAS_BOARD_NO carries only the number, so the screen must load the post; waiting for
		// baseBoard to show covers that call.
		AtvStarInfo info = launch(new Intent(RuntimeEnvironment.getApplication(), AtvStarInfo.class).putExtra("EXTRAS_BOARD_NO", b.no));
		waitFor(() -> info.findViewById(R.id.baseBoard).isShown());
		return info;
	}

	private static View page(AtvStarMy my, int index) {
		// The fragments in the manager's order are the pager's pages: index 0 is my posts and
		// index 1 liked posts.
		return my.getSupportFragmentManager().getFragments().get(index).getView();
	}


	/** Waits for an alert, taps its first button and answers its message. */
	private static String closeAlert() {
		// The latest alert may be one already dismissed, so isShowing is required as well, which
		// means a new alert has appeared.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the tap, since the tap dismisses the dialog.
		String msg = shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the button posted, such as finishing the screen or starting the next
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	/** The media store's answer for a picked image: its _data path. */
	private static class DataCursor extends BaseCursor {
		/**
		 * The one path is returned for every column and row. The app's lookup of a picked uri only
		 * needs moveToFirst, a column index and getString.
		 */
		private final String path;

		DataCursor(String path) {
			this.path = path;
		}

		@Override
		public int getColumnIndexOrThrow(String column) {
			// Column 0 for any name, so whichever column the app asks for maps to the path.
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public String getString(int column) {
			return path;
		}

		@Override
		public void close() {
		}
	}
}
