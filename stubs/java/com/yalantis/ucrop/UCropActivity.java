// Stand-in for uCrop's UCropActivity: no UI; crops the source centred to the asked aspect ratio, writes a JPEG to the destination and finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
	public static final int NONE = 0;
	public static final int SCALE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
		float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
		try {
			Bitmap bitmap;
			try (InputStream in = getContentResolver().openInputStream(source)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			if (bitmap == null)
				throw new IOException("cannot decode " + source);
			// No ratio keeps the whole image; the library lets the user crop.
			if (ratioX > 0 && ratioY > 0) {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				int cw = Math.min(w, Math.round(h * ratioX / ratioY));
				int ch = Math.min(h, Math.round(cw * ratioY / ratioX));
				bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
			}
			try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The result holds only the output address; the library also reports the crop's width,
			// height, offset and aspect ratio.
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
		} catch (Exception e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}
}
