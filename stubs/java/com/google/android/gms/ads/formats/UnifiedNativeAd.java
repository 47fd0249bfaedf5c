// Stand-in for Google Mobile Ads' UnifiedNativeAd: never created, since no ad is loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
