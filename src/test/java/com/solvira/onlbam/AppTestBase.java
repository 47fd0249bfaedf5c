/*
 * Test base that runs the app's screens under Robolectric against StubServer and gives each test a
 * reset server plus a record of every activity created. The @After step destroys those activities.
 * Tests move through the app by taking the intents it queues (nextStarted, then launch). They
 * answer the gallery, crop and permission requests the app raises. They wait with waitFor or
 * waitForCalls, which mix main-looper idling with short real sleeps because server calls run on
 * OkHttp's own threads. readyMember and login seed the server's Db and the stored session that the
 * screens read.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.server.StubServer;
import com.solvira.onlbam.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.gun0912.tedpermission.PermissionActivity;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the app under Robolectric against the stub backend: each test starts from a fresh install
 * (Robolectric's) and a fresh server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Reset before every test; subclasses seed server.db directly and read server.calls() to check
	 * which requests the app sent.
	 */
	protected StubServer server;

	/**
	 * Filled only by the lifecycle callback registered in startServer, so it holds both activities
	 * the app started and those a test built with Robolectric.
	 */
	private final List<Activity> _activities = new ArrayList<>();

	@Before
	public void startServer() {
		// Both calls run before any activity exists, so the first screen a test opens already
		// talks to the reset server.
		server = StubServer.start();
		server.reset();
		// A fresh callback is registered per test, so only activities created from here on are
		// tracked; onActivityCreated is the only hook that records anything.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) { _activities.add(a); }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { }
			@Override public void onActivityPaused(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			@Override public void onActivityDestroyed(Activity a) { }
		});
	}

	/**
	 * Lets the calls in flight answer, then destroys what the test left open, as the system would, so
	 * no screen, answer or SDK callback outlives its test.
	 */
	@After
	public void destroyActivities() {
		// In-flight calls are drained first, because their answers are posted to the main looper
		// and would otherwise run against destroyed screens or leak into the next test.
		waitForCalls();
		// Activities already destroyed by the test are skipped; callActivityOnDestroy drives
		// onDestroy the same way the system does.
		for (Activity a : _activities)
			if (!a.isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		// Idling afterwards runs whatever onDestroy posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A member ready to match: identity checked, with a photo and a profile. */
	protected Db.Member readyMember(String email, String sex) {
		// The fields set after addMember are the ones the chat-request gates read: ChatTest clears
		// pic[0] or area_cd to reach each refusal.
		Db.Member m = server.db.addMember(email, "pw1234", "E", "");
		m.nick = email.substring(0, email.indexOf('@'));
		m.sex = sex;
		m.auth_state = 1;
		// Appending the member number keeps phones distinct, e.g. member 2 gets "01012342".
		m.phone = "0101234" + m.no;
		m.birth_y = 1995;
		// Points at the stub server's /img/ path, keyed by member number; ChatTest stores real PNG
		// bytes under that path when an actual image must load.
		m.pic[0] = StubServer.URL + "/img/" + m.no + ".png";
		m.area_cd = 1;
		m.height = 170;
		return m;
	}

	/** Stores the member's session as a login does. */
	protected void login(Db.Member m) throws JSONException {
		// Writes the same four SPUtil values the screens read for a logged-in member. Calling it
		// again after editing the member refreshes the cached user info.
		Context ctx = RuntimeEnvironment.getApplication();
		SPUtil.getInstance().setUserNo(ctx, m.no);
		SPUtil.getInstance().setUserNoEnc(ctx, m.enc());
		// server.db.user(m) is turned into text and parsed again, so SPUtil gets an org.json
		// JSONObject holding the server's own view of the member.
		SPUtil.getInstance().setUserInfo(ctx, new JSONObject(server.db.user(m).toString()));
		SPUtil.getInstance().setIsLogin(ctx, true);
	}

	/** Runs the main looper, with short real sleeps for the network, until done or 10 s pass. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline uses wall-clock time, not looper time, because answers come from real
		// OkHttp threads.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so a condition that already holds returns at
		// once without running the looper.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass advances the looper clock by 50 ms, so delayed posts such as polling
			// timers also fire. The 20 ms sleep gives network threads time to post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs the main looper until no call to a server is in flight (3 s at most). */
	public static void waitForCalls() {
		Dispatcher calls;
		try {
			// APIClient keeps its OkHttpClient in the private static field HTTP. Reading that
			// field reflectively gives the dispatcher whose counts show queued or running calls. A
			// missing field surfaces as IllegalStateException.
			Field http = APIClient.class.getDeclaredField("HTTP");
			http.setAccessible(true);
			calls = ((OkHttpClient) http.get(null)).dispatcher();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// A call counts as running until its answer is posted; the answer may start another call.
		long end = System.currentTimeMillis() + 3000;
		// Unlike waitFor, running out the 3 s is not a failure; the loop just ends.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
			if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) continue;
			// Zero counts can still leave an answer waiting on the looper. Idling once more runs
			// it, and if that answer started a call, the loop goes on rather than breaking.
			shadowOf(Looper.getMainLooper()).idle();
			if (calls.runningCallsCount() + calls.queuedCallsCount() == 0) break;
		}
	}

	/** Waits for a shown alert whose message starts so. */
	public static AlertDialog alert(String start) {
		// A one-element array lets the lambda store its match. Each match overwrites the last, so
		// when several shown alerts qualify, the one listed last wins.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing()
						&& shadowOf((AlertDialog) d).getMessage().toString().startsWith(start)) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** A plain PNG of that size in the app's cache. */
	public static File png(int w, int h) throws Exception {
		// Created in the app's own cache directory so the app can read it through a file Uri. The
		// pixels are never set, so the image is all black; only its size matters to the app's
		// checks.
		File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Taps the view, then answers the gallery as pick() below. */
	public static void pick(Activity screen, int view, Uri uri) {
		// The click must come first, since it is what makes the screen start the gallery request
		// that pick(screen, uri) answers.
		screen.findViewById(view).performClick();
		pick(screen, uri);
	}

	/**
	 * Answers the gallery the screen opened with the uri and, when the screen asks, runs the crop screen.
	 * Without the storage permission the screen asks the platform first: the user allows it.
	 */
	public static void pick(Activity screen, Uri uri) {
		// Without the permission, the click opened TedPermission's PermissionActivity instead of
		// the gallery. Granting it there lets the screen go on to start the gallery.
		if (screen.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			answerPermissions(true);
		ShadowActivity s = shadowOf(screen);
		// getNextStartedActivityForResult consumes the request, and the assertion fails if the
		// screen started anything other than a pick.
		Intent gallery = s.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A null uri yields a result intent with no data; the tests use this to reach the app's
		// read-failure alert.
		s.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// The screen may start UCrop for a result after a pick. When it does not, or the pick
		// carried no uri, nothing is left to answer.
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		if (crop == null || uri == null) return;
		// UCropActivity is created with the screen's own crop intent. Whatever result it has set
		// after create() is handed back to the screen as the crop's answer.
		UCropActivity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
		s.receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/**
	 * Answers the platform's permission request the app raised, as the user does: allowing or refusing all
	 * it asks. Afterwards no started screen is left queued, so the next one is what the answer opened.
	 */
	public static void answerPermissions(boolean allow) {
		// nextStarted waits for the app to start PermissionActivity; setup() runs it until it asks
		// the platform, and that request is read next.
		Activity request = Robolectric.buildActivity(PermissionActivity.class, nextStarted(PermissionActivity.class)).setup().get();
		Intent asked = shadowOf(request).getNextStartedActivityForResult().intent;
		// Clearing the application's started-activity queue drops everything queued so far, which
		// is what lets later nextStarted calls see only what the answer opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// One result per requested name, all granted or all denied, in the same order as the
		// names.
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting on the shadow application makes later checkSelfPermission calls pass; a refusal
		// leaves the permissions as they were.
		if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		// Fed back with the names and results extras the platform's request returns, so the
		// library reads the answer as a user's choice.
		shadowOf(request).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	/** Scrolls the list to the row and lays it out at once, without running the looper that answers calls. */
	public static void select(ListView list, int position) {
		// setSelection alone only schedules a layout. Measuring with the list's current width and
		// height as EXACTLY, then laying it out in place, creates the visible rows at their
		// current size.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Waits for the next activity the app starts and checks its class. */
	public static Intent nextStarted(Class<?> expected) {
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent from the application's queue, so each intent
		// is returned once. Polling through waitFor also catches screens started from network
		// callbacks.
		waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(found[0].getComponent());
		// Only the class name is compared, so the check holds whatever context built the intent.
		assertEquals(expected.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Builds and shows the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		// Relies on an explicit component; an implicit intent makes getComponent null, and this
		// line then throws.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// visible() attaches the window, so the isShown checks and list layouts the tests rely on
		// work.
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// isShown also covers every ancestor, so a hidden view contributes nothing for itself or
		// its children.
		if (!v.isShown()) return out;
		// Empty texts are skipped. Buttons and EditTexts are TextViews too, so their labels and
		// typed input are included. Children come after their parent, in index order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
