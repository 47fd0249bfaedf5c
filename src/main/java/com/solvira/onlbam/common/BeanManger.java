/*
 * Serves heart rules from one static list that the first lookup fetches. Lookups made during the
 * fetch wait in _pending and run in order once it answers or fails. Item lookups read the stored
 * user info directly, but they join the same queue while a fetch runs, so callers get answers in
 * the order they asked. The fetch callbacks run on the main thread through APIClient.
 */
package com.solvira.onlbam.common;

import android.content.Context;

import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.bean.ItemBean;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Heart rules (loaded once from item_get_all_heart_ruleset and cached) and owned items. Callbacks
 * run on the main thread in call order; a rule that is not found gets no callback.
 */
public class BeanManger {

	/**
	 * Stays null until a successful answer. A failed or nonzero answer leaves it null.
	 */
	private static JSONArray _rules = null;
	// Lookups waiting for the rule list; null when no request is running.
	private static ArrayList<Runnable> _pending = null;

	public static void getHeartRuleSetBean(Context context, String ruleCode, InterfaceSet.OnObjectListener listener) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// _rules is checked on each pass, so a lookup queued behind a failed fetch just
				// logs not found.
				for (int i = 0; _rules != null && i < _rules.length(); i++) {
					JSONObject row = JSONUtil.getJSONObject(_rules, i);
					if (ruleCode.equals(JSONUtil.getString(row, "code"))) {
						// The first row with a matching code wins. The listener gets a null dialog
						// and which 1.
						listener.onClose(null, 1, new HeartRuleSetBean(row));
						return;
					}
				}
				LogUtil.e("getHeartRuleSetBean, not found : " + ruleCode);
			}
		};

		// Three cases. If a fetch is running, the lookup joins the queue. If the rules are cached,
		// it is answered now. Otherwise a fetch starts with this lookup queued first.
		if (_pending != null) {
			_pending.add(r);
		} else if (_rules != null) {
			r.run();
		} else {
			// The queue exists before the call goes out, so later lookups are queued instead of
			// sending more fetches.
			_pending = new ArrayList<>();
			_pending.add(r);
			callApi_item_get_all_heart_ruleset(context);
		}
	} // getHeartRuleSetBean( )

	/**
	 * Calls back with the owned item of this sku from the user info's "items", or null.
	 */
	public static void getItemBean(Context context, String sku, InterfaceSet.OnObjectListener listener) {
		JSONArray items = JSONUtil.getJSONArray(SPUtil.getInstance().getUserInfo(context), "items");
		ItemBean bean = null;
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JSONUtil.getJSONObject(items, i);
			// There is no break, so with duplicate skus the last matching row is the one returned.
			if (sku.equals(JSONUtil.getString(item, "sku")))
				bean = new ItemBean(item);
		}

		// The item is looked up now, not when the queued callback runs.
		final ItemBean result = bean;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				listener.onClose(null, 1, result);
			}
		};
		// Queued behind rule lookups still waiting, to keep the call order.
		if (_pending != null)
			_pending.add(r);
		else
			r.run();
	} // getItemBean( )

	private static void callApi_item_get_all_heart_ruleset(Context context) {
		LogUtil.e("==========callApi_item_get_all_heart_ruleset : start==========");

		// "" asks for every rule (USE and GET).
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).item_get_all_heart_ruleset(SPUtil.getInstance().getUserNoEnc(context), "");

		call.enqueue(new CustomJsonHttpResponseHandler(context, call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
				super.onResponse(resultCode, resultMessage, jsonObject);
				LogUtil.d("resultCode : " + resultCode);

				if (resultCode == 0)
					_rules = JSONUtil.getJSONArray(jsonObject, "data");
				runPending();
			} // onResponse( )

			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				super.onFailure(call, throwable);
				LogUtil.d("onFailure");
				// The list stays unloaded, so the next lookup asks again.
				runPending();
			} // onFailure( )
		}); // enqueue( )
	} // callApi_item_get_all_heart_ruleset( )

	private static void runPending() {
		// The queue is detached before it runs, so a lookup started from a callback sees no fetch
		// running. It then answers from the cache or starts a new fetch.
		ArrayList<Runnable> list = _pending;
		_pending = null;
		for (Runnable r : list)
			r.run();
	} // runPending( )

} // class
