/*
 * Drives the intro screen through Robolectric against the shared stub server and checks where
 * launching leads. After the version check it should open the login screen. A pause should still
 * give a single route, and destroying the screen should give none. A forced update should lead to
 * the store, and a stored member number should lead to the main screen.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

// Launch, automatic login
public class IntroTest extends AppTestBase {

	/**
	 * Application context used to read and write the stored preferences the intro screen consults.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void launchChecksVersionStoresConfigAndOpensLogin() {
		// The value set here must come back through the stored preferences after launch, showing
		// the intro copies this server config locally.
		server.config("login_naver_yn", "Y");
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		nextStarted(AtvLogin.class);
		assertTrue(server.calls().contains("common_check_app_version"));
		assertEquals("Y", SPUtil.getInstance().getLoginNaverYN(ctx));
	}

	@Test
	public void aPauseRestartsTheRouteOnceAndLeavingDropsIt() {
		ActivityController<AtvIntro> intro = Robolectric.buildActivity(AtvIntro.class).setup().visible();
		waitForCalls();
		// Pausing and resuming after the first calls runs the route again; the asserts below check
		// that only one login screen still starts.
		intro.pause().resume();
		waitForCalls();
		// Advancing the main looper clock three seconds lets any delayed start fire before the
		// starts are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		nextStarted(AtvLogin.class);
		// After nextStarted has taken the one login screen, no second start remains queued.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		intro = Robolectric.buildActivity(AtvIntro.class).setup().visible();
		waitForCalls();
		// Leaving the screen after its calls must start nothing, even after the same three
		// seconds.
		intro.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateShowsTheUpdateAlertInsteadOfLogin() {
		// A newer version flagged as forced makes the intro stop at the update alert instead of
		// routing on.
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
		// A stored member number and its encoded form lead the intro to log in after, going to the
		// main screen without the login screen.
		SPUtil.getInstance().setUserNo(ctx, 7);
		SPUtil.getInstance().setUserNoEnc(ctx, "enc7");
		Robolectric.buildActivity(AtvIntro.class).setup().visible();
		nextStarted(AtvMain.class);
		assertTrue(server.calls().contains("member_login_after"));
	}
}
