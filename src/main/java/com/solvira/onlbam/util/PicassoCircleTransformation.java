/*
 * A Picasso transformation that returns a new circular bitmap whose side is min(width, height),
 * and recycles the bitmaps it consumed.
 */
package com.solvira.onlbam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image and masks it to a circle.
 */
public class PicassoCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// getConfig can return null, so ARGB_8888 is the fallback.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		// A 400x300 source gives size 300 and a crop starting at x = 50, y = 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		// createBitmap may return source itself, which must not be recycled before it is drawn.
		if (square != source) {
			source.recycle();
		}

		Bitmap circle = Bitmap.createBitmap(size, size, config);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = size / 2f;
		new Canvas(circle).drawCircle(r, r, r, paint);
		square.recycle();
		return circle;
	}

	@Override
	public String key() {
		// Part of Picasso's cache key, so it must differ from the keys of other transformations.
		return "circle";
	}
}
