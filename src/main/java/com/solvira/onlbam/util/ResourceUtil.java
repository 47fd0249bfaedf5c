/*
 * Chooses colors and drawables for dark or light appearance. The first two methods read the stored
 * dark-mode flag through SPUtil on every call, while setEditTextStyle takes the mode from its
 * caller.
 */
package com.solvira.onlbam.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.Constants;

public class ResourceUtil {	
	
	public static int getBackgourdColor(Context context){
		if (SPUtil.getInstance().getDarkMode(context)) {
			return context.getResources().getColor(R.color.dark);
		} else {
			return context.getResources().getColor(R.color.white);
		}
	}
	
	public static Drawable getImageProfileNotAccess(Context context){
		if (SPUtil.getInstance().getDarkMode(context)) {
			return context.getResources().getDrawable(R.drawable.img_none);
		} else {
			return context.getResources().getDrawable(R.drawable.day_img_none);
		}
	}

	/**
	 * Only EnumDarkMode.ON gives white text; any other value, null included, gives dark text, and
	 * the hint is grey either way.
	 */
	public static void setEditTextStyle(Context context, Constants.EnumDarkMode darkMode, EditText editText) {
		if (darkMode == Constants.EnumDarkMode.ON) {
			editText.setTextColor(context.getResources().getColor(R.color.white));
			editText.setHintTextColor(context.getResources().getColor(R.color.grey));
		} else {
			editText.setTextColor(context.getResources().getColor(R.color.dark));
			editText.setHintTextColor(context.getResources().getColor(R.color.grey));
		}

	}
}
