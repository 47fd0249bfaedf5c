/*
 * Shows an AlertDialog with a message and up to three buttons, and reports which one closed it
 * through the OnCloseListener field. The shorter overloads default to a non-cancelable dialog with
 * a single confirm button. toastLong is a static shortcut that does not use the listeners.
 */
package com.solvira.onlbam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solvira.onlbam.common.InterfaceSet;

/**
 * Plain message dialog. The close listener is read when a button is clicked, so it may be set
 * after showAlert. which is the 1-based button index, or -1 when the dialog is cancelled.
 */
public class Alert {

	protected InterfaceSet.OnCloseListener _closeListener = null;
	protected InterfaceSet.OnStringListener _stringListener = null;

	public void setOnCloseListener(InterfaceSet.OnCloseListener listener) {
		_closeListener = listener;
	}

	public void setOnStringListener(InterfaceSet.OnStringListener listener) {
		_stringListener = listener;
	}

	public void showAlert(Context context, String msg) {
		showAlert(context, msg, false);
	}

	public void showAlert(Context context, String msg, boolean cancelable) {
		showAlert(context, msg, cancelable, new String[] { "확인" });
	}

	/**
	 * Up to three buttons: buttons[0] reports 1, buttons[1] 2, buttons[2] 3.
	 */
	public void showAlert(Context context, String msg, boolean cancelable, String[] buttons) {
		// On a null context or a finishing activity, the dialog is skipped silently and no
		// listener is called.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);

		// Labels past the third are ignored; an empty array gives a dialog with no buttons.
		for (int i = 0; i < buttons.length && i < 3; i++) {
			// Copied into a final so each listener keeps its own number; for i = 2 the neutral
			// button reports 3.
			final int which = i + 1;
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int w) {
					if (_closeListener != null)
						_closeListener.onClose(dialog, which);
				}
			};
			if (i == 0) builder.setPositiveButton(buttons[i], l);
			else if (i == 1) builder.setNegativeButton(buttons[i], l);
			else builder.setNeutralButton(buttons[i], l);
		}

		// Reachable only when cancelable is true; button clicks dismiss the dialog without going
		// through this path.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (_closeListener != null)
					_closeListener.onClose(dialog, -1);
			}
		});
		builder.show();
	} // showAlert( )

	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

} // class
