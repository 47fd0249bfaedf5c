package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvira.onlbam.atv.AtvIntro;
import com.solvira.onlbam.atv.etc.AtvLogin;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// J1 launch, J2 automatic login
public class IntroTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void launchChecksVersionStoresConfigAndOpensLogin() {
		server.config("login_naver_yn", "Y");
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		nextStarted(AtvLogin.class);
		assertTrue(server.calls().contains("common_check_app_version"));
		assertEquals("Y", SPUtil.getInstance().getLoginNaverYN(ctx));
	}

	@Test
	public void forcedUpdateShowsTheUpdateAlertInsteadOfLogin() {
		server.setLatestVersion("9.9.9", true);
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("플레이스토어에서 앱을 업데이트 받아주세요."));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.solvira.onlbam", market.getDataString());
	}

	@Test
	public void storedUserNumberLogsInAfterAndOpensMain() {
		SPUtil.getInstance().setUserNo(ctx, 7);
		SPUtil.getInstance().setUserNoEnc(ctx, "enc7");
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		nextStarted(AtvMain.class);
		assertTrue(server.calls().contains("member_login_after"));
	}
}
