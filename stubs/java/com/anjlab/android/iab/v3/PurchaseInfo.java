// Stand-in for anjlab's PurchaseInfo.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
	public final PurchaseData purchaseData;

	public PurchaseInfo(PurchaseData data) {
		purchaseData = data;
	}
}
