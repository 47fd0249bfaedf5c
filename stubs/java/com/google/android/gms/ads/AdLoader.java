// Stand-in for Google Mobile Ads' AdLoader: loads no native ad, so its listener never fires and isLoading() is false.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
	private AdLoader() {
	}

	public boolean isLoading() {
		return false;
	}

	public void loadAds(AdRequest request, int maxNumberOfAds) {
	}

	public static class Builder {
		public Builder(Context context, String adUnitId) {
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader();
		}
	}
}
