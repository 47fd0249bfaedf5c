// Stand-in for Google's native-ads template TemplateView: a plain FrameLayout that shows no ad.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyles(NativeTemplateStyle styles) {
	}

	public void setNativeAd(UnifiedNativeAd ad) {
	}

	public void destroyNativeAd() {
	}
}
