// Stand-in for Google Mobile Ads' MobileAds: initialising does nothing (no ad SDK here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	/**
	 * The listener is never called, unlike the SDK's.
	 */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
	}
}
