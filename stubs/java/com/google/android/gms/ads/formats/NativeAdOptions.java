// Stand-in for Google Mobile Ads' NativeAdOptions: the options are accepted and ignored.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
	private NativeAdOptions() {
	}

	public static class Builder {
		public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
			return this;
		}

		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		public Builder setMediaAspectRatio(int ratio) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
