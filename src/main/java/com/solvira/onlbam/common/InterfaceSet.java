/*
 * Groups the app's callback interfaces as nested types, used as InterfaceSet.OnCloseListener and
 * so on.
 */
package com.solvira.onlbam.common;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

/**
 * Listener interfaces shared by screens, dialogs and widgets.
 */
public class InterfaceSet {

	// which: 1 = first button, 2 = second button, -1 = closed or cancelled.
	public interface OnCloseListener {
		void onClose(DialogInterface dialog, int which);
	}

	/**
	 * Uses the same which codes as OnCloseListener and adds a string value.
	 */
	public interface OnStringListener {
		void onClose(DialogInterface dialog, int which, String value);
	}

	/**
	 * BeanManger answers lookups through this with a null dialog and which 1. The object is a
	 * HeartRuleSetBean, or an ItemBean, or null when no item matches.
	 */
	public interface OnObjectListener {
		void onClose(DialogInterface dialog, int which, Object object);
	}

	public interface OnCompleteListener {
		void onComplete();
	}

	public interface OnClickViewListener {
		void onClick(View v, int position);
	}

	public interface OnClickJsonListener {
		void onClick(View v, int position, JSONObject json);
	}

	public interface OnZzimListener {
		void onClick(int no, String targetMemberNo);
	}

	// orderNo is the server order number from pay_order_add.
	public interface OnInAppPurchaseListener {
		void onClick(String sku, JSONObject item, int orderNo);
	}

} // class
