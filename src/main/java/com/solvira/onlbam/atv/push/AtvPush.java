/*
 * Acts as a pass-through launcher. It copies only the push bundle onto a new intent for AtvIntro,
 * starts that intent with CLEAR_TOP, and finishes itself within the same onCreate.
 */
package com.solvira.onlbam.atv.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvira.onlbam.atv.AtvIntro;
import com.solvira.onlbam.util.LogUtil;

/**
 * Opened from a notification while the app is not running. It shows nothing: the "push" bundle is
 * handed to AtvIntro, which boots the app and forwards it to AtvMain ("start_from_push").
 */
public class AtvPush extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.intent(getIntent());

		Intent intent = new Intent(this, AtvIntro.class);
		Bundle push = getIntent().getBundleExtra("push");
		if (push != null) intent.putExtra("push", push);
		// If an AtvIntro is already in the task, CLEAR_TOP closes the screens above it instead of
		// stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
}
