// Part of the stand-in for the app's backend (StubServer): the methods of one module.
package com.solvira.onlbam.server;

import static com.solvira.onlbam.server.StubServer.err;
import static com.solvira.onlbam.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvira.onlbam.server.StubServer.Req;
import com.solvira.onlbam.server.StubServer.Res;

import java.text.SimpleDateFormat;
import java.util.Date;

// The stub backend's store (products, orders, sales, heart history) methods.
final class StoreApi {

	private static StubServer s;

	static void register(StubServer server) {
		s = server;
		s.api("product_get_all", StoreApi::product_get_all);
		s.api("pay_order_add", StoreApi::pay_order_add);
		s.api("pay_sales_add", StoreApi::pay_sales_add);
		s.api("memberItem_history", StoreApi::memberItem_history);
	}

	// ===================================================================================
	// products and payment
	// ===================================================================================
	private static Res product_get_all(Req req) {
		if (s.db.memberByEnc(req.s("member_no")) == null) return err(1, "회원 정보가 없습니다.");
		return ok(s.db.products);
	}

	private static Res pay_order_add(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		Db.Product p = s.db.product(req.i("product_no"));
		if (p == null) return err(1, "상품 정보가 없습니다.");
		Db.Order o = new Db.Order();
		o.no = s.db.orders.size() + 1;
		o.member_no = m.no;
		o.product = p;
		s.db.orders.add(o);
		return ok(o.no);
	}

	/** Records the sale of the member's unpaid order and credits the product: hearts (PAY) or the item. */
	private static Res pay_sales_add(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		int no = req.i("order_no");
		Db.Order o = no < 1 || no > s.db.orders.size() ? null : s.db.orders.get(no - 1);
		if (o == null || o.member_no != m.no || o.order_id != null) return err(1, "주문 정보가 없습니다.");
		if (!o.product.sku.equals(req.s("sku"))) return err(1, "상품 정보가 일치하지 않습니다.");
		o.market = req.s("market");
		o.order_id = req.s("order_id");
		o.token = req.s("token");
		if (o.product.product_type.equals("H")) {
			s.db.heart(m, "PAY", "하트 " + o.product.heart_cnt + "개 구매", o.product.heart_cnt);
		} else {
			long days = o.product.days * 24L * 3600 * 1000;
			m.items.put(o.product.sku, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days)));
		}
		return ok(null);
	}

	// ===================================================================================
	// heart history
	// ===================================================================================
	/** The member's heart changes, newest first, of gubun ("" = all), before last_no (-1 = first page). */
	private static Res memberItem_history(Req req) {
		Db.Member m = s.db.memberByEnc(req.s("member_no"));
		if (m == null) return err(1, "회원 정보가 없습니다.");
		String gubun = req.s("gubun");
		int lastNo = req.i("last_no");
		JsonArray list = new JsonArray();
		for (int i = s.db.hearts.size() - 1; i >= 0 && list.size() < req.i("count"); i--) {
			Db.Heart h = s.db.hearts.get(i);
			if (h.member_no != m.no || (lastNo > 0 && h.no >= lastNo) || !(gubun.isEmpty() || gubun.equals(h.gubun))) continue;
			JsonObject row = new JsonObject();
			row.addProperty("no", h.no);
			row.addProperty("amount", Math.abs(h.cnt));
			row.addProperty("reg_dttm", h.reg_dttm);
			row.addProperty("gubun", h.gubun);
			row.addProperty("subject", h.subject);
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("list_data", list);
		return ok(data);
	}
}
