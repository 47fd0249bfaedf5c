/*
 * Drives the heart store end to end. A member logs in and opens the store from the More screen,
 * then buys a heart pack or an item through BillingProcessor against the test server's Db. The
 * tests then check the recorded order, the heart balance, the history list and the top heart
 * count. Before each purchase, BillingProcessor.allowNextPurchase(true) decides whether the
 * purchase the next tap starts succeeds; without it an order is made but nothing is credited. The
 * history tests seed Db rows directly, then check paging and the use/get/pay filter tabs.
 */
package com.solvira.onlbam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.ItemBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.frg.FrgStorePayment;
import com.solvira.onlbam.server.Db;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;

// Buy hearts or items, heart history
public class StoreTest extends AppTestBase {

	/**
	 * Reset by member() before every test; tests read its heart_cnt to see what the server
	 * credited or charged.
	 */
	private Db.Member me;

	@Before
	public void member() {
		me = readyMember("me@test.kr", "M");
		// Ten hearts to start with, so a 100-heart pack should leave 110 and a failed purchase
		// should leave 10.
		me.heart_cnt = 10;
	}

	/**
	 * Logs in, opens More and taps its third menu entry, then launches the store from the intent
	 * that tap started. It returns only once the payment list holds its three rows, so taps by row
	 * index find their targets.
	 */
	private AtvStore openStore() throws Exception {
		login(me);
		AtvMore more = Robolectric.buildActivity(AtvMore.class).setup().visible().get();
		more.findViewById(R.id.btnMenu3).performClick();
		AtvStore store = launch(nextStarted(AtvStore.class));
		waitFor(() -> ((ViewGroup) store.findViewById(R.id.basePayment)).getChildCount() == 3);
		return store;
	}

	/**
	 * Row indices follow the container's child order, so row 1 is the second product.
	 */
	private static void tap(AtvStore store, int baseId, int row) {
		((ViewGroup) store.findViewById(baseId)).getChildAt(row).findViewById(R.id.baseRow).performClick();
	}

	/**
	 * Idling the main looper runs what the click posted, so the store's follow-up to the alert has
	 * run before the test checks anything.
	 */
	private static void close(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void historyTab(AtvStore store) {
		// The tab strip's first child holds one child per tab, and index 1 is the history tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) store.findViewById(R.id.slideTab)).getChildAt(0);
		tabs.getChildAt(1).findViewById(R.id.btnTab).performClick();
	}

	private static List<String> history(AtvStore store) {
		// Moves the looper's clock 100 ms before reading, so list updates posted with a short
		// delay are shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return texts(store.findViewById(R.id.list));
	}

	@Test
	public void paidHeartPackIsRecordedCreditedAndShownInTheHistory() throws Exception {
		AtvStore store = openStore();
		// Row 1 is the 100-heart pack. 12,000 won / 100 hearts gives the 120 won each that it
		// shows.
		assertEquals(List.of("100개", "인기", "개당 120원", "12,000원"), texts(((ViewGroup) store.findViewById(R.id.basePayment)).getChildAt(1)));
		assertEquals(List.of("7일간 대화신청 무료", "9,900원"), texts(store.findViewById(R.id.baseItem)));
		assertTrue(store.findViewById(R.id.basePaymentEvent).isShown());

		BillingProcessor.allowNextPurchase(true);
		tap(store, R.id.basePayment, 1);
		close(alert("결제 완료 되었습니다."));

		// The 10 hearts from member() plus the 100 bought.
		assertEquals(110, me.heart_cnt);
		assertEquals("GPA.", server.db.orders.get(0).order_id.substring(0, 4));
		// Read by reflection: the billing object's owned set must be empty after the purchase, so
		// the same pack can be bought again.
		assertTrue(((Set<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(store, "_bp"), "owned")).isEmpty());
		// After a purchase the pager moves to page 1, the history.
		assertEquals(1, ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem());
		waitFor(() -> history(store).contains("하트 100개 구매"));
		assertTrue(history(store).contains("+100"));
		waitFor(() -> ((TextView) store.findViewById(R.id.txtTopHeartCount)).getText().toString().equals("110"));
	}

	@Test
	public void extrasSkuBuysThatItemAtOnceAndTheUserInfoCarriesIt() throws Exception {
		me = readyMember("me@test.kr", "F");
		login(me);
		BillingProcessor.allowNextPurchase(true);
		// EXTRAS_SKU starts the purchase of that product on opening, with no tap. A new female
		// member has no hearts, and the item is bought with money, so the balance stays 0.
		AtvStore store = launch(new Intent(RuntimeEnvironment.getApplication(), AtvStore.class).putExtra("EXTRAS_SKU", "item.propose_7"));
		close(alert("결제 완료 되었습니다."));

		assertTrue(server.db.hasItem(me, "item.propose_7"));
		assertEquals(0, me.heart_cnt);
		assertEquals(0, ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem());
		Object[] item = new Object[1];
		waitFor(() -> {
			// Asks again on each poll until the callback's result is an ItemBean, i.e. the user
			// info carries the bought item.
			BeanManger.getItemBean(store, "item.propose_7", (d, w, r) -> item[0] = r);
			return item[0] instanceof ItemBean;
		});
	}

	@Test
	public void unpaidOrMismatchedPurchaseRecordsNoSale() throws Exception {
		AtvStore store = openStore();
		// unpaid: the order is made, the stand-in answers unpaid, nothing more happens
		FrgStorePayment frg = (FrgStorePayment) store.getSupportFragmentManager().getFragments().get(0);
		tap(store, R.id.basePayment, 0);
		waitFor(() -> frg.getOrderNo() == 1);
		// Gives any late reply 500 ms of looper time to show an alert before checking that none
		// came.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(server.db.orders.get(0).order_id);

		// mismatch: the purchase of the first product arrives after another product was tapped
		BillingProcessor.allowNextPurchase(true);
		tap(store, R.id.basePayment, 0);
		// Runs one main-looper task at a time, at most 1000 times with 10 ms sleeps (about 10 s),
		// and stops as soon as order 2 exists. The tap on row 2 then comes while the purchase of
		// row 0 is still on its way.
		for (int i = 0; i < 1000 && frg.getOrderNo() != 2; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).runOneTask();
		tap(store, R.id.basePayment, 2);
		close(alert("상품 정보가 일치하지 않습니다. \n시스템 관리자에게 문의 바랍니다."));
		// The third order is the one the tap on row 2 made.
		waitFor(() -> server.db.orders.size() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertFalse(server.calls().contains("pay_sales_add"));
		assertEquals(10, me.heart_cnt);
		assertTrue(server.db.hearts.isEmpty());
	}

	@Test
	public void historyListsEveryHeartChangeAndLoadsTheNextPage() throws Exception {
		// 35 gains and then one spend make 36 rows, the spend being the newest.
		for (int i = 0; i < 35; i++) server.db.give(me, "HRG_PIC_2");
		server.db.spend(me, "HRU_PROFILE_OPEN");
		AtvStore store = openStore();
		historyTab(store);
		waitFor(() -> history(store).contains("프로필 카드 열기"));
		assertEquals(List.of("프로필 카드 열기"), history(store).subList(0, 1));
		assertTrue(history(store).contains("-10"));
		// scroll to the end: the next page continues after the last row shown, down to the oldest,
		// and scroll callbacks that come while it is on its way ask for it no more
		ListView list = store.findViewById(R.id.list);
		// The first page's request must be answered before scrolling, or the scroll could meet a
		// request still on its way.
		waitForCalls();
		select(list, list.getCount() - 1);
		// Fires the scroll callback three times in a row at the last row; only one next-page load
		// may follow, or rows would repeat and the count would pass 36.
		for (int i = 0; i < 3; i++)
			shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		waitForCalls();
		assertEquals(36, list.getCount());
		// The last row is the oldest one, which has no 1.
		assertEquals(1, ((JSONObject) list.getItemAtPosition(35)).optInt("no"));
	}

	@Test
	public void historyFiltersUseGetAndPay() throws Exception {
		server.db.spend(me, "HRU_PROFILE_OPEN");
		server.db.give(me, "HRG_RECOMMEND");
		server.db.heart(me, "PAY", "하트 30개 구매", 30);
		AtvStore store = openStore();
		historyTab(store);
		// The tabs in the same order as the subjects in only: use, get, pay.
		int[] tabs = {R.id.btnTab02, R.id.btnTab03, R.id.btnTab04};
		List<String> only = List.of("프로필 카드 열기", "추천인 코드 입력", "하트 30개 구매");
		waitFor(() -> history(store).containsAll(only));
		for (int i = 0; i < 3; i++) {
			// Waits for the previous tab's request, so its late answer cannot overwrite the tab
			// just picked.
			waitForCalls();
			store.findViewById(tabs[i]).performClick();
			String subject = only.get(i);
			// the tab shows its own rows only
			waitFor(() -> history(store).contains(subject) && history(store).stream().filter(only::contains).allMatch(subject::equals));
		}
	}
}
