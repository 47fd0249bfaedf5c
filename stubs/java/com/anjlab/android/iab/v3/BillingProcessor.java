// Stand-in for anjlab's BillingProcessor (in-app billing v3): answers unpaid (purchase() ends as a user-cancelled purchase) unless a test's own call allows the next purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BillingProcessor {
	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static boolean allowNext = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final IBillingHandler billingHandler;
	private final Set<String> owned = new HashSet<>();

	/** A test's own call: the next purchase() goes through (once). */
	public static void allowNextPurchase(boolean allow) {
		allowNext = allow;
	}

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		billingHandler = handler;
	}

	public void initialize() {
		handler.post(() -> billingHandler.onBillingInitialized());
	}

	public boolean purchase(Activity activity, String productId) {
		final boolean paid = allowNext;
		allowNext = false;
		handler.post(() -> {
			if (!paid) {
				billingHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
				return;
			}
			owned.add(productId);
			String orderId = "GPA." + UUID.randomUUID().toString().substring(0, 18);
			billingHandler.onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(new PurchaseData(productId, orderId, UUID.randomUUID().toString()))));
		});
		return true;
	}

	/**
	 * Only drops a product bought on this instance; the library consumes it through Google Play.
	 */
	public boolean consumePurchase(String productId) {
		return owned.remove(productId);
	}

	/**
	 * Always false; the library returns true when the result is its own purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
	}
}
