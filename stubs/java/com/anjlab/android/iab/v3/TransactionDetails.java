// Stand-in for anjlab's TransactionDetails.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
	public final PurchaseInfo purchaseInfo;

	public TransactionDetails(PurchaseInfo info) {
		// Only purchaseInfo is set here, while anjlab's constructor also copies the product id,
		// order id and purchase token out of it into fields of its own.
		purchaseInfo = info;
	}
}
