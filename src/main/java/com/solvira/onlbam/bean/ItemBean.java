/*
 * Holds one owned-item row as given. toString is its only accessor, and it prints "null" when
 * there is no row.
 */
package com.solvira.onlbam.bean;

import org.json.JSONObject;

/**
 * An item the user owns (a row of the user info's "items": sku, ed_dttm).
 */
public class ItemBean {

	private JSONObject _json = null;

	public ItemBean(JSONObject json) {
		_json = json;
	}

	@Override
	public String toString() {
		return String.valueOf(_json);
	}

} // class
