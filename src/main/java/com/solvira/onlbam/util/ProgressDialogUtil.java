/*
 * Shows a full-screen translucent dialog holding only a centered spinner, and hides it again. The
 * three short overloads pass null for the listeners they lack. Callers keep the returned Dialog
 * and pass it back, so one instance is reused. Both methods print and swallow any exception.
 */
package com.solvira.onlbam.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solvira.onlbam.atv.AtvBase;

public class ProgressDialogUtil {

	public static Dialog show(Context context, Dialog dialog) {
		return show(context, dialog, null, null);
	}   

	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnDismissListener dismisslistener) {
		return show(context, dialog, dismisslistener, null);
	}

	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnCancelListener cancellistener) {
		return show(context, dialog, null, cancellistener);
	}
	
	/**
	 * A non-null dialog is only re-shown if hidden and then returned, with the listeners ignored.
	 */
	public static Dialog show(Context context, Dialog dialog, DialogInterface.OnDismissListener dismisslistener,DialogInterface.OnCancelListener cancellistener) {
		Dialog d = dialog;
		
		try {
			if (dialog != null) {
				if( !dialog.isShowing()){
					dialog.show();
				}
				d = dialog;
				return d;
			}
			// A null context or a finishing activity returns null, because d still holds the null
			// dialog.
			if(context == null){
				return d;
			}
			// Any Context that is not an AtvBase throws here; the catch logs it and null is
			// returned.
			AtvBase activity = (AtvBase) context;
			if (activity != null && activity.isFinishing()) {
				return d;
			}
			d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

			LinearLayout layout = new LinearLayout(context);

			ProgressBar pro = new ProgressBar(context);

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(Color.TRANSPARENT);

			layout.addView(pro, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			d.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Back press cancels the dialog, which fires cancellistener and then dismisslistener.
			d.setCancelable(true);
			if(cancellistener != null){
				d.setOnCancelListener(cancellistener);
			}
			if(dismisslistener != null){
				d.setOnDismissListener(dismisslistener);
			}
			d.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Does nothing for a null dialog or one that is not showing.
	 */
	public static void dismiss(Dialog dialog){
		try {
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
