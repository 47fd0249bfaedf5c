/*
 * Walks the app from its launcher screen through each screen it opens next, up to five, against
 * the StubServer backend. Each screen gets time to settle and is drawn into a PNG, and its visible
 * texts and any open dialog's texts are printed. The next screen comes from the intent the current
 * one started: it is polled from the application's queue of started activities and launched
 * through AppTestBase. The walk ends when no intent comes within the wait, or the intent names no
 * component.
 */
package com.solvira.onlbam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvira.onlbam.atv.AtvIntro;
import com.solvira.onlbam.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher under Robolectric against the stub backend, follows each screen it
 * opens, saves a screenshot of each to target/screens/ and prints its class and visible texts.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// The backend must be up before the launcher is built, since setup() runs the launcher's
		// onCreate and onResume.
		StubServer.start();
		File dir = new File("target/screens");
		dir.mkdirs();
		// setup() and visible() take the activity through create, start and resume and attach its
		// window, so the decor view has a size before the first screenshot.
		Activity atv = Robolectric.buildActivity(AtvIntro.class).setup().visible().get();
		// Caps the walk at five screens. It also stops early once a step finds no next activity.
		for (int n = 1; atv != null && n <= 5; n++) {
			long end = System.currentTimeMillis() + 600;
			// The condition turns true only after 600 ms of wall time, so this waits at least that
			// long and lets delayed work on the screen finish before it is drawn.
			AppTestBase.waitFor(() -> System.currentTimeMillis() > end);
			show(atv, new File(dir, n + "-" + atv.getClass().getSimpleName() + ".png"));
			// One-element array so the lambda can hand back the intent it polls; a captured local
			// must be effectively final.
			Intent[] next = new Intent[1];
			long stop = System.currentTimeMillis() + 5000;
			// getNextStartedActivity removes the intent it returns, so each poll takes the next
			// queued start, and polling goes on for up to 5 s.
			AppTestBase.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
					|| System.currentTimeMillis() > stop);
			// An intent with no component cannot be launched as a class in this process, so it
			// ends the walk the same way as no intent.
			atv = next[0] == null || next[0].getComponent() == null ? null : AppTestBase.launch(next[0]);
		}
	}

	/**
	 * Draws the whole decor view, status area and content included, into a bitmap, writes it as
	 * PNG, then prints the class name, the file and the texts found under the root.
	 */
	private static void show(Activity atv, File png) throws Exception {
		View root = atv.getWindow().getDecorView();
		// Sized from the laid-out decor view. With the configured qualifiers, 360x640 dp at xhdpi
		// (2x) gives a 720x1280 px bitmap. A view never laid out has size 0, and createBitmap
		// throws on that.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + atv.getClass().getName() + " -> " + png);
		System.out.println("   " + AppTestBase.texts(root));
		// The latest dialog may be one that was already dismissed, so it is printed only while it
		// is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("   dialog: " + AppTestBase.texts(dialog.getWindow().getDecorView()));
	}
}
