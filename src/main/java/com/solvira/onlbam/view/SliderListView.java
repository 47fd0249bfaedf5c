/*
 * A FrameLayout that only passes its context and inflation attributes to the parent constructor
 * and adds nothing else.
 */
package com.solvira.onlbam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout container around a GListView (R.id.list); it adds no behaviour of its own.
 */
public class SliderListView extends FrameLayout
{
	public SliderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
