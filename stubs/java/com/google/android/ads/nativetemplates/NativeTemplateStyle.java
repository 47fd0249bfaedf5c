// Stand-in for Google's native-ads template NativeTemplateStyle: the style is accepted and ignored.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
	private NativeTemplateStyle() {
	}

	public static class Builder {
		public Builder withMainBackgroundColor(ColorDrawable background) {
			return this;
		}

		public NativeTemplateStyle build() {
			return new NativeTemplateStyle();
		}
	}
}
