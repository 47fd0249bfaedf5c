package com.solvira.onlbam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.onlbam.server.Db;
import com.solvira.onlbam.server.StubServer;
import com.solvira.onlbam.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub backend: each test starts from a fresh install
 * (Robolectric's) and a fresh server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		server.reset();
	}

	/** A member ready to match: identity checked, with a photo and a profile. */
	protected Db.Member readyMember(String email, String sex) {
		Db.Member m = server.db.addMember(email, "pw1234", "E", "");
		m.nick = email.substring(0, email.indexOf('@'));
		m.sex = sex;
		m.auth_state = 1;
		m.phone = "0101234" + m.no;
		m.birth_y = 1995;
		m.pic[0] = StubServer.URL + "/img/" + m.no + ".png";
		m.area_cd = 1;
		m.height = 170;
		return m;
	}

	/** Stores the member's session as a login does. */
	protected void login(Db.Member m) throws JSONException {
		Context ctx = RuntimeEnvironment.getApplication();
		SPUtil.getInstance().setUserNo(ctx, m.no);
		SPUtil.getInstance().setUserNoEnc(ctx, m.enc());
		SPUtil.getInstance().setUserInfo(ctx, new JSONObject(server.db.user(m).toString()));
		SPUtil.getInstance().setIsLogin(ctx, true);
	}

	/** Runs the main looper, with short real sleeps for the network, until done or 10 s pass. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits for the next activity the app starts and checks its class. */
	public static Intent nextStarted(Class<?> expected) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(found[0].getComponent());
		org.junit.Assert.assertEquals(expected.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Builds and shows the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (!v.isShown()) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
