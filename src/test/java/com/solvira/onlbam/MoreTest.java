/*
 * Exercises the More screen and the screens it opens against the stub server. It covers own
 * profile, profile editing and its checks, referral codes, photo slots with the face check and
 * upload, blocking contacts, inviting, notices and the update button. Each test logs in through
 * more(), opens a screen with open(), then drives alerts and pickers through alert(), click() and
 * pick(). Those helpers wait on the main looper until no progress dialog shows. Results are read
 * back from member rows in server.db, from served files and from started intents; native graphics
 * mode lets the PNG files written here decode with their real sizes.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.more.AtvMoreBlock;
import com.solvira.onlbam.atv.more.AtvMoreNotice;
import com.solvira.onlbam.atv.more.AtvMorePhoto;
import com.solvira.onlbam.atv.more.AtvMoreProfile;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.server.FaceServer;
import com.solvira.onlbam.server.StubServer;
import com.solvira.onlbam.util.SPUtil;

import org.junit.Test;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

// Own profile, edit profile, referral code, photos, block contacts, invite, notices, update
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest extends AppTestBase {

	/**
	 * Application context for the clipboard, the heart-rule lookup and stored preferences.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void pictureOpensOwnProfile() throws Exception {
		Db.Member m = readyMember("me@more.kr", "M");
		AtvMore more = more(m);
		// No newer version is set in this test, so the update button stays hidden.
		assertEquals(View.GONE, more.findViewById(R.id.btnUpdate).getVisibility());
		more.findViewById(R.id.imgProfile).performClick();
		assertEquals(m.enc(), nextStarted(AtvProfile.class).getStringExtra("EXTRAS_MEMBER_NO"));
	}

	@Test
	public void unverifiedMemberIsSentToIdentityCheck() throws Exception {
		Db.Member m = readyMember("new@more.kr", "F");
		m.auth_state = 0;
		more(m).findViewById(R.id.txtPhoto).performClick();
		AlertDialog gate = alert();
		assertEquals("본인인증 후에 이용가능합니다. \n\n본인인증 하시겠습니까?", msg(gate));
		click(gate, AlertDialog.BUTTON_POSITIVE);
		// Confirming the gate sends the member to the main screen with OpenAuth as its type.
		assertEquals("OpenAuth", nextStarted(AtvMain.class).getStringExtra("EXTRAS_TYPE"));
	}

	@Test
	public void editProfileSavesTheMember() throws Exception {
		Db.Member m = readyMember("edit@more.kr", "M");
		AtvMoreProfile atv = open(more(m), R.id.txtProfile, AtvMoreProfile.class);
		assertEquals("edit@more.kr", text(atv, R.id.edtEmail));
		assertEquals("edit", text(atv, R.id.edtNick));
		type(atv, R.id.edtNick, "밤하늘별");
		type(atv, R.id.edtIntro, "반가워요");
		// An emptied job is saved as "-", as the final assert shows.
		type(atv, R.id.edtJob, "");
		// Picker indexes map to stored values: region 1 saves area_cd 2, height 35 saves 175,
		// weight 30 saves 70 and body 4 saves body_code 15.
		choose(atv, R.id.baseRegion, 1);
		choose(atv, R.id.baseHeight, 35);
		choose(atv, R.id.baseWeight, 30);
		choose(atv, R.id.baseBody, 4);
		assertEquals("근육질", text(atv, R.id.txtBody));
		atv.findViewById(R.id.btnSave).performClick();
		AlertDialog done = alert();
		assertEquals("수정 되었습니다.", msg(done));
		click(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(atv.isFinishing());
		assertEquals(Arrays.asList("밤하늘별", "반가워요", 2, "-", 175, 70, 15), Arrays.asList(m.nick, m.intro, m.area_cd, m.job, m.height, m.weight, m.body_code));
		// The stored user info must carry the new nickname too, not only the server's member row.
		assertEquals("밤하늘별", SPUtil.getInstance().getUserInfo(ctx).getString("nick"));
	}

	@Test
	public void profileEditorChecksNickAndMissingChoices() throws Exception {
		Db.Member m = readyMember("check@more.kr", "F");
		// area_cd 0 leaves the region unset, so a valid nickname then stops at the region check.
		m.area_cd = 0;
		AtvMoreProfile atv = open(more(m), R.id.txtProfile, AtvMoreProfile.class);
		// Checked in order: blank, under three characters, containing a space, then a valid
		// nickname that reaches the region check.
		String[][] checks = {{" ", "닉네임을 입력해 주세요."}, {"ab", "닉네임을 3자 이상 입력해 주세요."},
				{"ab cd", "닉네임에 공백을 넣을 수 없습니다."}, {"abcd", "지역을 선택해 주세요."}};
		for (String[] check : checks) {
			type(atv, R.id.edtNick, check[0]);
			atv.findViewById(R.id.btnSave).performClick();
			AlertDialog a = alert();
			assertEquals(check[1], msg(a));
			click(a, AlertDialog.BUTTON_POSITIVE);
		}
		// The region picker follows the dismissed region alert; alert() cleared the last dialog,
		// so this waits for the picker itself.
		pick(alert(), 0);
		assertEquals("서울", text(atv, R.id.txtRegion));
		atv.findViewById(R.id.btnSave).performClick();
		AlertDialog body = alert();
		assertEquals("체형을 선택해 주세요.", msg(body));
		click(body, AlertDialog.BUTTON_POSITIVE);
		// The body picker follows its alert, with 살짝볼륨 at index 3.
		assertEquals("살짝볼륨", String.valueOf(shadowOf(alert()).getItems()[3]));
		// No failed check may reach the server's member update.
		assertFalse(server.calls().contains("member_mod"));
	}

	@Test
	public void referralCodeIsIssuedOnceAndEnteredByAnotherMember() throws Exception {
		Db.Member owner = readyMember("owner@more.kr", "M");
		AtvMore more = more(owner);
		// Opening More gives the owner a six-character code, which the invite label then shows.
		assertEquals(6, owner.rcmd_code.length());
		waitFor(() -> text(more, R.id.txtInvite).equals("초대하기 (추천인 코드 : " + owner.rcmd_code + " )"));
		Db.Member friend = readyMember("friend@more.kr", "F");
		AtvMoreProfile atv = open(more(friend), R.id.txtProfile, AtvMoreProfile.class);
		type(atv, R.id.edtPutRcmd, owner.rcmd_code);
		atv.findViewById(R.id.btnRcmd).performClick();
		assertEquals("등록 되었습니다.", msg(alert()));
		// settle lets the refresh after the success alert finish before the disabled field and
		// hidden button are checked.
		settle();
		assertFalse(atv.findViewById(R.id.edtPutRcmd).isEnabled());
		assertEquals(View.GONE, atv.findViewById(R.id.btnRcmd).getVisibility());
		assertEquals(owner.rcmd_code, friend.put_rcmd_code);
		// Both members go from 0 to 20 hearts, and the owner's referral count rises to 1.
		assertEquals(Arrays.asList(20, 20, 1), Arrays.asList(friend.heart_cnt, owner.heart_cnt, owner.rcmd_cnt));
	}

	@Test
	public void referralCodeRefusals() throws Exception {
		Db.Member other = readyMember("other@more.kr", "M");
		other.rcmd_code = "OTHER2";
		Db.Member m = readyMember("self@more.kr", "F");
		m.rcmd_code = "SELF23";
		AtvMoreProfile atv = open(more(m), R.id.txtProfile, AtvMoreProfile.class);
		// Checked in order: empty, five characters, the member's own code, and a well-formed code
		// nobody holds.
		String[][] checks = {{"", "추천인 코드를 입력해주세요."}, {"SELF2", "추천인 코드를 6자리 정확히 입력해주세요."},
				{"SELF23", "본인의 추천인 코드는 등록할 수 없습니다."}, {"NOONE9", "존재하지 않는 추천인 코드입니다."}};
		for (String[] check : checks) {
			type(atv, R.id.edtPutRcmd, check[0]);
			atv.findViewById(R.id.btnRcmd).performClick();
			AlertDialog a = alert();
			assertEquals(check[1], msg(a));
			click(a, AlertDialog.BUTTON_POSITIVE);
		}
		// No refusal stores a code or pays either member.
		assertEquals(Arrays.asList("", 0, 0), Arrays.asList(m.put_rcmd_code, m.heart_cnt, other.heart_cnt));
	}

	@Test
	public void photosPassTheFaceCheckAndUploadEarningHeartsOnce() throws Exception {
		// The face-check service must run for the photo screen to judge faces.
		FaceServer.start();
		Db.Member m = readyMember("photo@more.kr", "M");
		m.pic[0] = "";
		AtvMore more = more(m);
		// An empty first photo shows the placeholder drawable.
		assertEquals(R.drawable.img_pro_none, shadowOf(((ImageView) more.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
		AtvMorePhoto atv = open(more, R.id.txtPhoto, AtvMorePhoto.class);
		// the storage permission is asked for on the first pick: refused, no gallery opens
		choose(atv, R.id.imgProfile01, 0);
		answerPermissions(false);
		assertNull(shadowOf(atv).getNextStartedActivityForResult());
		// The 480 px image must come back from the server still 480 px wide, so the crop keeps its
		// size.
		File picked = image(480, false);
		pickPhoto(atv, R.id.imgProfile01, picked);
		assertTrue(picked.exists()); // the crop leaves the picked original alone
		pickPhoto(atv, R.id.imgProfile02, image(400, false));
		atv.findViewById(R.id.btnWrite).performClick();
		AlertDialog done = alert();
		assertEquals("처리 되었습니다.", msg(done));
		click(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(atv.isFinishing());
		// Slot 2 was uploaded while slot 3 was never filled.
		assertTrue(m.pic[1].startsWith(StubServer.URL + "/upload/"));
		byte[] served = new URL(m.pic[0]).openStream().readAllBytes();
		assertEquals(480, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
		assertEquals("", m.pic[2]);
		// Two photos earn 30 hearts from 0.
		assertEquals(30, m.heart_cnt);
	}

	@Test
	public void photoUploadKeepsAndDeletesSlotsAndPaysOnlyOnce() throws Exception {
		FaceServer.start();
		Db.Member m = readyMember("keep@more.kr", "F");
		// Slots 1 and 3 start with files the Db serves, and give(m, "HRG_PIC_2") applies the photo
		// reward before the screen opens.
		m.pic[0] = server.db.keepFile("old", new byte[] {1});
		m.pic[2] = server.db.keepFile("old", new byte[] {3});
		server.db.give(m, "HRG_PIC_2");
		String kept = m.pic[0], deleted = m.pic[2];
		AtvMorePhoto atv = open(more(m), R.id.txtPhoto, AtvMorePhoto.class);
		atv.findViewById(R.id.imgProfile03).performClick();
		// Item 1 of a filled slot's menu deletes that slot.
		pick(alert(), 1);
		pickPhoto(atv, R.id.imgProfile02, image(400, false));
		atv.findViewById(R.id.btnWrite).performClick();
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(kept, ""), Arrays.asList(m.pic[0], m.pic[2]));
		assertTrue(m.pic[1].startsWith(StubServer.URL + "/upload/"));
		// The deleted slot's file is gone from the Db, keyed by its path after the server URL.
		assertFalse(server.db.files.containsKey(deleted.replace(StubServer.URL, "")));
		// Hearts end at 30, the same as one reward, so this upload paid nothing more.
		assertEquals(30, m.heart_cnt);
	}

	@Test
	public void photoRefusals() throws Exception {
		FaceServer.start();
		Db.Member m = readyMember("refuse@more.kr", "M");
		AtvMorePhoto atv = open(more(m), R.id.txtPhoto, AtvMorePhoto.class);
		pickPhoto(atv, R.id.imgProfile02, image(300, false));
		// A 300 px square is under the 320 px minimum and is refused before any face check.
		assertEquals("가로, 세로 320px 이상의 사진을 선택해 주세요.", msg(alert()));
		// a photo that does not decode shows no face: refused, and the 4th refusal offers to ask for help
		for (int i = 1; i <= 4; i++) {
			// Calling onSelectImageDone directly skips the gallery and crop, feeding a blank
			// bitmap with a truncated file.
			atv.onSelectImageDone(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), image(400, true));
			AlertDialog a = alert();
			assertTrue(msg(a).contains("\n* 얼굴 정면이 분명히 나온 사진으로 선택해주세요."));
			// Only the fourth refusal shows the negative button, and tapping it opens a help mail
			// instead of just dismissing.
			assertEquals(i == 4, a.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
			click(a, i == 4 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
		}
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("[오늘밤] 사진이 등록 안되요.", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
		atv.findViewById(R.id.imgProfile02).performClick();
		assertEquals(2, shadowOf(alert()).getItems().length); // the slot is empty again: no 삭제

		// a crop that returns to a screen the system has built again asks for the photo again
		choose(atv, R.id.imgProfile03, 0);
		// The test plays gallery and crop by hand: it feeds the gallery result in and takes the
		// crop request out.
		Intent gallery = shadowOf(atv).getNextStartedActivityForResult().intent;
		shadowOf(atv).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(400, false))));
		Intent crop = shadowOf(atv).getNextStartedActivityForResult().intent;
		// The crop screen is built from the request and its result is read back, then delivered to
		// a fresh photo screen that never started this crop.
		UCropActivity c = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
		AtvMorePhoto again = Robolectric.buildActivity(AtvMorePhoto.class).setup().visible().get();
		settle();
		shadowOf(again).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The fresh screen asks for the photo again.
		assertEquals("사진을 다시 선택해주세요.", msg(alert()));
	}

	@Test
	public void plainPictureShowsNoFaceAndEmptiesItsSlot() throws Exception {
		FaceServer.start();
		Db.Member m = readyMember("plain@more.kr", "F");
		AtvMorePhoto atv = open(more(m), R.id.txtPhoto, AtvMorePhoto.class);
		// png() gives a plain 480 px image with no face, which the face check refuses.
		pickPhoto(atv, R.id.imgProfile02, png(480, 480));
		AlertDialog a = alert();
		assertTrue(msg(a).contains("\n* 얼굴 정면이 분명히 나온 사진으로 선택해주세요."));
		click(a, AlertDialog.BUTTON_POSITIVE);
		atv.findViewById(R.id.imgProfile02).performClick();
		assertEquals(2, shadowOf(alert()).getItems().length); // the slot is empty again: no 삭제
	}

	@Test
	public void blockContactsRegistersTheirMobileNumbers() throws Exception {
		// Registers the Contacts provider below under the contacts authority and grants the read
		// permission, so the block screen can list numbers.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Db.Member m = readyMember("block@more.kr", "F");
		Db.Member acquaintance = readyMember("known@more.kr", "M");
		// This phone equals a contact's number, so registering must block this member against m.
		acquaintance.phone = "01033334444";
		AtvMoreBlock atv = open(more(m), R.id.txtBlock, AtvMoreBlock.class);
		// Five provider numbers become three mobiles: 01011112222, then 01033334444 from two
		// spellings of the same +82 number, then 01155556666; the 02 landline is dropped.
		waitFor(() -> text(atv, R.id.btnRegist).equals("연락처 3개 모두 등록"));
		assertEquals("0 개의 번호가 등록되어 있습니다.", text(atv, R.id.txtDesc));
		atv.findViewById(R.id.btnRegist).performClick();
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(atv.isFinishing());
		assertEquals(Arrays.asList("01011112222", "01033334444", "01155556666"), m.blocked_phones);
		assertTrue(server.db.blocked(acquaintance, m));
	}

	@Test
	public void blockResetAsksFirstAndWorksWithoutContacts() throws Exception {
		Db.Member m = readyMember("reset@more.kr", "M");
		m.blocked_phones.addAll(Arrays.asList("01011112222", "01022223333"));
		AtvMoreBlock atv = open(more(m), R.id.txtBlock, AtvMoreBlock.class);
		// Denying request code 100 only shows a toast; the two stored numbers are still counted.
		atv.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Until you grant the permission, we canot display the names", ShadowToast.getTextOfLatestToast());
		assertEquals("2 개의 번호가 등록되어 있습니다.", text(atv, R.id.txtDesc));
		// Cancelling keeps both numbers; confirming clears them and is followed by the done alert.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			atv.findViewById(R.id.btnRemoveAll).performClick();
			AlertDialog ask = alert();
			assertEquals("초기화 하시겠습니까?", msg(ask));
			click(ask, button);
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 2 : 0, m.blocked_phones.size());
		}
		assertEquals("처리 되었습니다.", msg(alert()));
	}

	@Test
	public void inviteCopiesTheReferralTextThenOffersSharing() throws Exception {
		Db.Member m = readyMember("invite@more.kr", "M");
		m.rcmd_code = "INV234";
		login(m);
		// The referral heart rule is fetched and waited on before More opens; the invite text
		// quotes its 20 hearts.
		boolean[] rules = {false};
		BeanManger.getHeartRuleSetBean(ctx, "HRG_RECOMMEND", (dialog, which, rule) -> rules[0] = true);
		waitFor(() -> rules[0]);
		AtvMore more = more(m);
		assertEquals("초대하기 (추천인 코드 : INV234 )", text(more, R.id.txtInvite));
		more.findViewById(R.id.txtInvite).performClick();
		AlertDialog copied = alert();
		assertTrue(msg(copied).startsWith("추천인 코드와 간단한 소개 문구가\n클립보드에 복사되었습니다."));
		assertTrue(msg(copied).endsWith("(친구 : 하트 20개, 본인 : 하트 20개)"));
		// The clipboard holds the invite text, ending with the code and the download line.
		String clip = ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(clip.contains("하트 20개") && clip.endsWith("추천인코드 : INV234\n\n다운로드 : https://play.google.com/store/apps/details?id=com.solvira.onlbam"));
		click(copied, AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("친구에게 공유하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Confirming the copy alert shares that same text through a chooser.
		assertEquals(clip, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noticeAndFaqShowTheServersPages() throws Exception {
		AtvMore more = more(readyMember("notice@more.kr", "F"));
		String[][] pages = {{"notice", "공지사항"}, {"faq", "자주 묻는 질문"}};
		for (String[] page : pages) {
			more.findViewById(page[0].equals("notice") ? R.id.txtNotice : R.id.txtFaq).performClick();
			Intent it = nextStarted(AtvMoreNotice.class);
			assertEquals(page[0], it.getStringExtra("EXTRAS_TYPE"));
			// The notice screen is launched from the intent More started, so it keeps the type
			// extra.
			AtvMoreNotice atv = launch(it);
			assertEquals(page[1], text(atv, R.id.txtTopTitle));
			String url = shadowOf((WebView) atv.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals(StubServer.URL + "/notice/" + page[0] + ".html", url);
			// Fetching the loaded URL from the stub server confirms the page exists with the
			// matching heading.
			assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + page[1] + "</h1>"));
		}
	}

	@Test
	public void updateButtonShowsForANewerVersionAndOpensTheStore() throws Exception {
		// A newer, non-forced version shows the update button instead of blocking the app.
		server.setLatestVersion("9.9.9", false);
		AtvMore more = more(readyMember("update@more.kr", "M"));
		// The app's own version name reads 1.0.0.
		assertEquals("1.0.0", text(more, R.id.txtVersion));
		View update = more.findViewById(R.id.btnUpdate);
		assertEquals(View.VISIBLE, update.getVisibility());
		update.performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.solvira.onlbam", market.getDataString());
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	/** The phone's contacts, as the platform's contacts provider answers them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Five numbers in mixed formats: dashed, +82 with spaces, +82 packed, a landline and an
		 * 011 mobile.
		 */
		private static final List<String> NUMBERS = Arrays.asList("010-1111-2222", "+82 10-3333-4444", "+821033334444", "02-123-4567", "011-5555-6666");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// query ignores uri, selection and order and returns every number; each row fills
			// three columns, so the projection must have exactly three or MatrixCursor.addRow
			// throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (String number : NUMBERS) c.addRow(new Object[] {"지인", number, "지인"});
			return c;
		}

		/**
		 * Only query is used; the other operations do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens More (bottom bar 더보기) as the member and waits for its calls. */
	private AtvMore more(Db.Member m) throws Exception {
		// Logging in before the activity is built makes its first calls run as m.
		login(m);
		AtvMore more = Robolectric.buildActivity(AtvMore.class).setup().visible().get();
		settle();
		return more;
	}

	/** Taps the view and launches the screen it starts, waiting for that screen's calls. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		// The click must start cls next, or nextStarted fails.
		from.findViewById(id).performClick();
		T atv = launch(nextStarted(cls));
		settle();
		return atv;
	}

	/** Picks an image for a slot as a user does: the slot's menu, the gallery, the crop screen; then the face check. */
	private static void pickPhoto(AtvMorePhoto atv, int slot, File image) throws InterruptedException {
		// Waiting to the next whole second, e.g. 700 ms when the clock is at 12.300 s, gives each
		// pick in one test its own file name.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000); // the manager names its files by the second
		atv.findViewById(slot).performClick();
		// Item 0 of the slot menu opens the gallery.
		pick(alert(), 0);
		pick(atv, Uri.fromFile(image));
		// settle returns once the face check's progress dialog has closed.
		settle();
	}

	/** A square PNG; a broken one is cut in half (the platform still reads its size). */
	private static File image(int size, boolean broken) throws IOException {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// A coloured diagonal keeps the image from being one flat colour.
		for (int x = 0; x < size; x++) b.setPixel(x, x, Color.rgb(x % 256, 80, 200));
		File f = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The cast applies before the division, so the file keeps the first half of its bytes,
		// rounded down.
		if (broken) Files.write(f.toPath(), Arrays.copyOf(Files.readAllBytes(f.toPath()), (int) f.length() / 2));
		return f;
	}

	/** Runs the main looper until no progress dialog shows. */
	private static void settle() {
		// Alerts may stay open; only other dialogs, such as progress ones, must be gone.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
	}

	/** Waits for the next alert (or picker) and returns it. */
	private static AlertDialog alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// Resetting after reading makes the next alert() wait for a newer dialog instead of
		// returning this one again.
		ShadowAlertDialog.reset();
		return a;
	}

	private static String msg(AlertDialog a) {
		// String.valueOf yields "null" for an alert without a message rather than throwing.
		return String.valueOf(shadowOf(a).getMessage());
	}

	private static void click(AlertDialog a, int button) {
		a.getButton(button).performClick();
		// Idling runs the click's handler; settle then waits for the calls it starts.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private static void pick(AlertDialog picker, int item) {
		// clickOnItem picks an entry from a list dialog such as a slot menu or a picker.
		shadowOf(picker).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** Opens the picker under the view and picks the item. */
	private static void choose(Activity atv, int id, int item) {
		atv.findViewById(id).performClick();
		pick(alert(), item);
	}

	private static void type(Activity atv, int id, String s) {
		((EditText) atv.findViewById(id)).setText(s);
	}

	private static String text(Activity atv, int id) {
		return ((TextView) atv.findViewById(id)).getText().toString();
	}
}
