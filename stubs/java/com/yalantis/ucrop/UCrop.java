// Stand-in for uCrop's UCrop builder: starts the stand-in UCropActivity with the source, destination and aspect ratio as extras.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
	public static final int REQUEST_CROP = 69;
	public static final int RESULT_ERROR = 96;
	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
	private final Bundle extras = new Bundle();

	private UCrop(Uri source, Uri destination) {
		extras.putParcelable(EXTRA_INPUT_URI, source);
		extras.putParcelable(EXTRA_OUTPUT_URI, destination);
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
		extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
		return this;
	}

	/**
	 * The options are ignored here, while uCrop copies the options' bundle into the extras its
	 * crop screen reads.
	 */
	public UCrop withOptions(Options options) {
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
	}

	// The options only style the crop screen; there is no crop screen here.
	public static class Options {
		public void setFreeStyleCropEnabled(boolean enabled) {
		}

		public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
		}

		public void setStatusBarColor(int color) {
		}
	}
}
