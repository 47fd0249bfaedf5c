/*
 * Drives the app's account screens end to end under Robolectric, against the server provided by
 * AppTestBase. Each test builds an activity and taps its views. It follows the activities the app
 * starts with nextStarted and launch, and answers each expected alert in order with tapAlert.
 * Results are checked in two places: on the server's member records in server.db, and in the
 * session the app stores through SPUtil. Identity checks are completed by verifyPhone, which acts
 * as the browser: it posts the served form and hands the redirect address to AtvWeb's
 * WebViewClient. Alerts must be answered in the exact order the app shows them, because tapAlert
 * only looks at the latest dialog.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;
import com.solvira.onlbam.atv.etc.AtvLogin;
import com.solvira.onlbam.atv.etc.AtvRegist;
import com.solvira.onlbam.atv.etc.AtvWebAgree;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.more.AtvMoreProfile;
import com.solvira.onlbam.atv.more.AtvWeb;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Year;

// Sign up, terms, email login, Naver, Kakao, find id, temporary password,
// identity check, change phone, log out, withdraw
public class AccountTest extends AppTestBase {

	/**
	 * Alert shown after a new sign-up, by email or through Naver, before AtvMain is started.
	 */
	private static final String SIGNED_UP = "휴대폰 본인인증을 완료하시면\n회원가입 감사의 의미로 하트 100개를 드립니다.\n회원님의 연애 시작을 응원합니다.";
	/**
	 * The trailing space is part of the expected text, because tapAlert compares messages exactly.
	 */
	private static final String AUTH_OK = "본인 인증 완료 되었습니다. ";

	/**
	 * The app's own context, so SPUtil reads in the tests see the session the app wrote.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	// ===================================================================================
	// sign up, terms and the three logins
	// ===================================================================================
	@Test
	public void signUpWithEmailCreatesTheMemberThenLogsIn() throws Exception {
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		// Sign-up starts from the login screen's register link rather than by building AtvRegist
		// directly.
		login.findViewById(R.id.txtRegist).performClick();
		AtvRegist regist = launch(nextStarted(AtvRegist.class));
		// agree true makes fillRegist switch the consent button on, so every client-side check
		// passes and the request reaches the server.
		fillRegist(regist, "new@onlbam.kr", "abc123", "abc123", true);
		tapAlert(SIGNED_UP);
		nextStarted(AtvMain.class);

		Db.Member m = server.db.memberByEmail("new@onlbam.kr");
		assertEquals("abc123", m.pw);
		// The session must hold both the plain member number and its encoded form, which the app
		// passes to the server in other requests.
		assertEquals(m.no, SPUtil.getInstance().getUserNo(ctx));
		assertEquals(m.enc(), SPUtil.getInstance().getUserNoEnc(ctx));
	}

	@Test
	public void termsLinkOpensTheServedPage() throws Exception {
		AtvRegist regist = Robolectric.buildActivity(AtvRegist.class).setup().visible().get();
		regist.findViewById(R.id.txtAgreeUse).performClick();
		AtvWebAgree agree = launch(nextStarted(AtvWebAgree.class));
		assertTrue(texts(agree.getWindow().getDecorView()).contains("이용약관"));
		// The WebView only records the address. get fetches that address separately to prove the
		// server really serves the terms page there.
		String url = shadowOf((WebView) agree.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Constants.SERVER_URL + "/agree/agree_use.html", url);
		assertTrue(get(url).contains("서비스 이용약관 본문입니다."));
	}

	@Test
	public void emailLoginStoresTheSessionAndOpensMain() throws Exception {
		Db.Member m = readyMember("mina@onlbam.kr", "F");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		// The password pw1234 is the one readyMember's members are logged in with throughout these
		// tests.
		fillLogin(login, "mina@onlbam.kr", "pw1234");
		nextStarted(AtvMain.class);

		assertTrue(login.isFinishing());
		assertEquals(m.no, SPUtil.getInstance().getUserNo(ctx));
		assertEquals(m.enc(), SPUtil.getInstance().getUserNoEnc(ctx));
		assertEquals("mina@onlbam.kr", SPUtil.getInstance().getUserID(ctx));
		assertTrue(SPUtil.getInstance().getIsLogin(ctx));
		assertEquals(m.auth_token, SPUtil.getInstance().getAuthToken(ctx));
		assertEquals("mina", SPUtil.getInstance().getUserInfo(ctx).getString("nick"));
		// login_cnt of 1 shows that exactly one login for this member reached the server.
		assertEquals(1, m.login_cnt);
	}

	@Test
	public void naverSignInSignsUpANewMember() {
		// Sets the account the Naver login hands back. No member has this email, so the tap signs
		// one up with login type N and the Naver id as sns_id.
		OAuthLogin.setStandInAccount("nid-77", "nv@onlbam.kr");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		login.findViewById(R.id.baseNaver).performClick();
		tapAlert(SIGNED_UP);
		nextStarted(AtvMain.class);

		Db.Member m = server.db.memberByEmail("nv@onlbam.kr");
		assertEquals("N", m.login_type);
		assertEquals("nid-77", m.sns_id);
		assertEquals(m.enc(), SPUtil.getInstance().getUserNoEnc(ctx));
	}

	@Test
	public void kakaoSignInLogsInTheMemberWithThatKakaoId() {
		// Already registered with login type K and Kakao id 5005, the same numeric id given to
		// Session below. The tap therefore logs this member in without any member_add call.
		Db.Member m = server.db.addMember("kk@onlbam.kr", "", "K", "5005");
		Session.setStandInAccount(5005L, "kk@onlbam.kr");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		login.findViewById(R.id.baseKakao).performClick();
		nextStarted(AtvMain.class);

		assertFalse(server.calls().contains("member_add"));
		assertEquals(m.enc(), SPUtil.getInstance().getUserNoEnc(ctx));
	}

	@Test
	public void snsSignInBranches() {
		server.db.addMember("taken@onlbam.kr", "pw1234", "E", "");
		// With the stored Naver flag set to N, the Naver button is hidden on the login screen.
		SPUtil.getInstance().setLoginNaverYN(ctx, "N");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		assertFalse(login.findViewById(R.id.baseNaver).isShown());

		// an email registered another way
		Session.setStandInAccount(6006L, "taken@onlbam.kr");
		// Both refusals stop before any member is added or any session is stored, as the member
		// count of 1 and the user number 0 below confirm.
		login.findViewById(R.id.baseKakao).performClick();
		tapAlert("이미 가입된 일반 이메일 계정이 있습니다.\n확인 바랍니다.");
		// Kakao gave no email
		Session.setStandInAccount(6006L, "");
		login.findViewById(R.id.baseKakao).performClick();
		tapAlert("카카오톡에서 이메일을 수집하지 못했습니다.\n\n다른 SNS 로그인을 이용바랍니다.");
		assertEquals(1, server.db.members.size());
		assertEquals(0, SPUtil.getInstance().getUserNo(ctx));
	}

	// ===================================================================================
	// find id, temporary password, identity check, phone change: the test plays the browser on the stub's identity check page
	// ===================================================================================
	@Test
	public void findIdShowsTheEmailOfTheVerifiedPhone() throws Exception {
		Db.Member m = readyMember("found@onlbam.kr", "M");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		login.findViewById(R.id.txtFindID).performClick();
		tapAlert("휴대폰 본인 인증 서비스를 통해\n아이디를 찾을 수 있습니다.");
		AtvWeb web = launch(nextStarted(AtvWeb.class));
		assertTrue(texts(web.getWindow().getDecorView()).contains("아이디 찾기"));
		// The phone matches the readyMember member, and 1995 makes the person an adult, so the
		// server finds the account and the app shows its email.
		verifyPhone(web, m.phone, 1995);
		tapAlert("로그인 계정은 'found@onlbam.kr'입니다.");
		assertTrue(web.isFinishing());
	}

	@Test
	public void findPwSetsATemporaryPasswordAndCopiesIt() throws Exception {
		Db.Member m = readyMember("lost@onlbam.kr", "F");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		login.findViewById(R.id.txtFindPw).performClick();
		tapAlert("휴대폰 본인 인증 서비스를 통해\n임시 비밀번호를 알려 드립니다.");
		AtvWeb web = launch(nextStarted(AtvWeb.class));
		verifyPhone(web, m.phone, 1995);

		// The server has already replaced the password when the alert appears, so the expected
		// message is built from m.pw after verification.
		assertFalse(m.pw.equals("pw1234"));
		tapAlert("임시 비밀번호는 " + m.pw + " 입니다.\n\n클립보드 복사 되었습니다.");
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// The app also puts the temporary password on the clipboard as the first clip item.
		assertEquals(m.pw, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void identityCheckFromMatchingVerifiesTheMember() throws Exception {
		// Added with addMember, so the member starts unverified; this is why main offers the
		// identity check button.
		Db.Member m = server.db.addMember("new@onlbam.kr", "pw1234", "E", "");
		login(m);
		AtvMain main = Robolectric.buildActivity(AtvMain.class).setup().visible().get();
		waitFor(() -> main.findViewById(R.id.btnAuth).isShown());
		main.findViewById(R.id.btnAuth).performClick();
		AtvWeb web = launch(nextStarted(AtvWeb.class));
		// Opening the check from matching loads the init check with this member's encoded number
		// in the address.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("svc=init&member_no=" + m.enc()));
		verifyPhone(web, "01055556666", 1990);
		tapAlert(AUTH_OK);

		// One verification sets auth_state to 1, copies the verified phone and birth year onto the
		// member, and adds the 100 hearts.
		assertEquals(1, m.auth_state);
		assertEquals("01055556666", m.phone);
		assertEquals(1990, m.birth_y);
		assertEquals(100, m.heart_cnt);
	}

	@Test
	public void changePhoneFromProfileChangesThePhone() throws Exception {
		Db.Member m = readyMember("me@onlbam.kr", "M");
		login(m);
		AtvMoreProfile profile = Robolectric.buildActivity(AtvMoreProfile.class).setup().visible().get();
		profile.findViewById(R.id.btnAuth).performClick();
		tapAlert("휴대폰 본인 인증 서비스를 통해서\n휴대폰 번호를 변경할 수 있습니다.");
		AtvWeb web = launch(nextStarted(AtvWeb.class));
		assertTrue(texts(web.getWindow().getDecorView()).contains("휴대폰 번호 변경"));
		verifyPhone(web, "01077778888", 1995);
		tapAlert(AUTH_OK);
		assertEquals("01077778888", m.phone);
	}

	@Test
	public void identityCheckFailures() throws Exception {
		Db.Member other = readyMember("other@onlbam.kr", "F");
		Db.Member m = server.db.addMember("new@onlbam.kr", "pw1234", "E", "");
		login(m);
		// launchWeb opens AtvWeb directly with a type extra, without going through the screens
		// that normally start it.
		AtvWeb web = launchWeb("init");
		// an app link on the page opens only what a browser may open
		WebView view = web.findViewById(R.id.webView);
		// A true result means AtvWeb handled the intent address itself instead of letting the
		// WebView load it. The started intent keeps the package named in the address and carries
		// CATEGORY_BROWSABLE.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://auth#Intent;scheme=passauth;package=com.example.pass;end"));
		android.content.Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.pass", app.getPackage());
		assertTrue(app.hasCategory(android.content.Intent.CATEGORY_BROWSABLE));
		// Now minus 15 keeps this a minor whatever the current year is.
		verifyPhone(web, "01011112222", Year.now().getValue() - 15);
		tapAlert("죄송합니다.\n미성년자는 이용할 수 없습니다.\n성인이 되신 후에 다시 찾아주세요.");
		web = launchWeb("init");
		// The phone already belongs to another member, so the check is refused and this member
		// stays unverified.
		verifyPhone(web, other.phone, 1990);
		tapAlert("본인 인증은 완료되었으나,\n이미 가입 중인 계정이 있습니다.\n\n해당 계정으로 로그인 바랍니다.\n\n계정이 기억나지 않는다면\n아이디 찾기 메뉴를 이용 바랍니다.");
		assertEquals(0, m.auth_state);

		// Logged out, a find_id check for a phone that no member has ends in the no-account alert.
		SPUtil.getInstance().logout(ctx);
		web = launchWeb("find_id");
		verifyPhone(web, "01099990000", 1990);
		tapAlert("등록된 계정이 없습니다. 회원가입을 진행해주세요.");
	}

	// ===================================================================================
	// log out, withdraw
	// ===================================================================================
	@Test
	public void logoutClearsTheSessionAndOpensLogin() throws Exception {
		login(readyMember("me@onlbam.kr", "M"));
		AtvMore more = Robolectric.buildActivity(AtvMore.class).setup().visible().get();
		more.findViewById(R.id.baseLogout).performClick();
		tapAlert("로그아웃 하시겠습니까?");
		nextStarted(AtvLogin.class);
		// Logout clears the member number to 0, the encoded number to empty, and the login flag.
		assertEquals(0, SPUtil.getInstance().getUserNo(ctx));
		assertEquals("", SPUtil.getInstance().getUserNoEnc(ctx));
		assertFalse(SPUtil.getInstance().getIsLogin(ctx));
	}

	@Test
	public void withdrawRemovesTheAccountSoItCannotLogIn() throws Exception {
		login(readyMember("bye@onlbam.kr", "M"));
		AtvMore more = Robolectric.buildActivity(AtvMore.class).setup().visible().get();
		more.findViewById(R.id.txtWithdraw).performClick();
		// Withdrawal asks twice before confirming, so three alerts are answered in order.
		tapAlert("탈퇴하시겠습니까?");
		tapAlert("정말 탈퇴하시겠습니까?");
		tapAlert("탈퇴 처리 되었습니다.");
		AtvLogin login = launch(nextStarted(AtvLogin.class));
		assertNull(server.db.memberByEmail("bye@onlbam.kr"));

		// The old credentials now get the same alert as a wrong password, and no session is
		// stored.
		fillLogin(login, "bye@onlbam.kr", "pw1234");
		tapAlert("이메일 또는 비밀번호가 일치하지 않습니다.");
		assertEquals(0, SPUtil.getInstance().getUserNo(ctx));
	}

	// ===================================================================================
	// validation
	// ===================================================================================
	@Test
	public void registChecksInOrderThenTheServerRefusesATakenEmail() {
		server.db.addMember("taken@onlbam.kr", "pw1234", "E", "");
		AtvRegist regist = Robolectric.buildActivity(AtvRegist.class).setup().visible().get();
		// Rows follow the screen's order of checks. Each row is valid up to the field it breaks,
		// so getting the expected alert shows that the earlier checks passed. abcdef and !@#$%^
		// are six characters long but lack the mix of letters and digits. The last row passes
		// every check except consent.
		String[][] cases = {
				{ "", "abc123", "abc123", "아이디(이메일)를 입력해 주세요." },
				{ "taken@onlbam", "abc123", "abc123", "이메일 형식을 다시 확인해 주세요." },
				{ "taken@onlbam.kr", "", "", "비밀번호를 입력해 주세요." },
				{ "taken@onlbam.kr", "ab12c", "ab12c", "비밀번호를 6자 이상으로 입력해 주세요." },
				{ "taken@onlbam.kr", "abcdef", "abcdef", "비밀번호를 영문/숫자 조합의 6자 이상으로 입력해 주세요." },
				{ "taken@onlbam.kr", "!@#$%^", "!@#$%^", "비밀번호를 영문/숫자 조합의 6자 이상으로 입력해 주세요." },
				{ "taken@onlbam.kr", "abc123", "abc124", "같은 비밀번호를 다시 입력해 주세요." },
				{ "taken@onlbam.kr", "abc123", "abc123", "서비스 이용약관 및 개인정보 처리방침에 동의 바랍니다." },
		};
		for (String[] c : cases) {
			fillRegist(regist, c[0], c[1], c[2], false);
			tapAlert(c[3]);
		}
		// Only this attempt reaches the server, which refuses the existing email and adds no
		// member.
		fillRegist(regist, "taken@onlbam.kr", "abc123", "abc123", true);
		tapAlert("이미 가입된 이메일입니다.");
		assertEquals(1, server.db.members.size());
	}

	@Test
	public void loginChecksInOrderThenTheServerRefusesAWrongPassword() {
		readyMember("mina@onlbam.kr", "F");
		AtvLogin login = Robolectric.buildActivity(AtvLogin.class).setup().visible().get();
		// Only the last row, with the wrong password pw9999, reaches the server. The final asserts
		// show that no sign-up was attempted and no session was stored.
		String[][] cases = {
				{ "", "pw1234", "아이디(이메일)를 입력해 주세요." },
				{ "mina", "pw1234", "이메일 형식을 다시 확인해 주세요." },
				{ "mina@onlbam.kr", "", "비밀번호를 입력해 주세요." },
				{ "mina@onlbam.kr", "pw12", "비밀번호를 6자 이상으로 입력해 주세요." },
				{ "mina@onlbam.kr", "pw9999", "이메일 또는 비밀번호가 일치하지 않습니다." },
		};
		for (String[] c : cases) {
			fillLogin(login, c[0], c[1]);
			tapAlert(c[2]);
		}
		assertFalse(server.calls().contains("member_add"));
		assertFalse(SPUtil.getInstance().getIsLogin(ctx));
	}

	// ===================================================================================
	// helpers
	// ===================================================================================
	private static void fillRegist(Activity a, String id, String pw, String pw2, boolean agree) {
		((EditText) a.findViewById(R.id.edtID)).setText(id);
		((EditText) a.findViewById(R.id.edtPw)).setText(pw);
		((EditText) a.findViewById(R.id.edtPw2)).setText(pw2);
		// The consent button is a toggle whose state shows in isSelected, so it is tapped only
		// when it differs from agree. A tap on every call would flip it on each call.
		View btnAgree = a.findViewById(R.id.btnAgree);
		if (btnAgree.isSelected() != agree) btnAgree.performClick();
		a.findViewById(R.id.btnRegist).performClick();
	}

	private static void fillLogin(Activity a, String id, String pw) {
		((EditText) a.findViewById(R.id.edtID)).setText(id);
		((EditText) a.findViewById(R.id.edtPw)).setText(pw);
		// Both fields are overwritten on every call, so one screen can run many cases one after
		// another.
		a.findViewById(R.id.btnLogin).performClick();
	}

	/** Waits for the next shown alert, checks its message and taps its first button. */
	private static void tapAlert(String message) {
		// Also waits for isShowing, because the latest dialog may still be one dismissed earlier
		// in the test.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Compares the full message exactly, including line breaks and spacing.
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button's handler posted before the next step
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AtvWeb launchWeb(String type) {
		// The type values used in these tests are init and find_id.
		return Robolectric.buildActivity(AtvWeb.class, new android.content.Intent(ctx, AtvWeb.class).putExtra("EXTRAS_TYPE", type))
				.setup().visible().get();
	}

	/**
	 * The browser's part: loads the page AtvWeb opened, submits its form and hands the address the
	 * server redirects to over to AtvWeb's WebViewClient.
	 */
	private static void verifyPhone(AtvWeb web, String phone, int birthY) throws IOException {
		WebView view = web.findViewById(R.id.webView);
		String url = shadowOf(view).getLastLoadedUrl();
		// Checks that the loaded page is the form before posting to the same address.
		assertTrue(get(url).contains("<form method=\"post\">"));

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header can be handed to the WebViewClient
		// the way the WebView would see it.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			// The body is form-encoded by hand; the values used here need no escaping, and sex is
			// always M.
			os.write(("phone=" + phone + "&birth_y=" + birthY + "&sex=M").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, c.getResponseCode());
		String target = c.getHeaderField("Location");
		c.disconnect();
		// A true result means AtvWeb consumed the redirect address itself, which is how it
		// receives the verification result.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, target));
	}

	private static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Fails the test on any status other than 200. The finally block disconnects even when
		// reading fails.
		assertEquals(200, c.getResponseCode());
		try {
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
