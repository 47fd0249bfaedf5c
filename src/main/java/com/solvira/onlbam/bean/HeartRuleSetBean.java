/*
 * Wraps one rule row from BeanManger's cached list and picks the heart count that matches the
 * stored user sex.
 */
package com.solvira.onlbam.bean;

import android.content.Context;

import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.SPUtil;

import org.json.JSONObject;

/**
 * One heart rule row (code, subject, for_m, for_f).
 */
public class HeartRuleSetBean {

	private JSONObject _json = null;

	public HeartRuleSetBean(JSONObject json) {
		_json = json;
	}

	/**
	 * Hearts for the current user's sex: only "M" reads for_m, any other value reads for_f.
	 */
	public int getHeartCount(Context context) {
		String sex = SPUtil.getInstance().getUserSex(context);
		// For example, sex "F", an empty value or null all read for_f.
		return JSONUtil.getInteger(_json, "M".equals(sex) ? "for_m" : "for_f");
	}

	@Override
	public String toString() {
		// String.valueOf gives "null" when no row was passed, instead of throwing.
		return String.valueOf(_json);
	}

} // class
