// Stand-in for anjlab's PurchaseData: the sku, order id and purchase token of one purchase.
package com.anjlab.android.iab.v3;

public class PurchaseData {
	public String productId;
	public String orderId;
	public String purchaseToken;

	public PurchaseData(String productId, String orderId, String purchaseToken) {
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
	}
}
