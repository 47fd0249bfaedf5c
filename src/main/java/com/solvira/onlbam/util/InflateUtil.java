/*
 * Inflates a layout resource through the context's LayoutInflater.
 */
package com.solvira.onlbam.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InflateUtil {

	// A null root leaves the view unattached.
	public static View inflate(Context context, int layoutRes, ViewGroup root) {
		// With a non-null root, the view is attached and root itself is returned.
		return LayoutInflater.from(context).inflate(layoutRes, root);
	}
}
