/*
 * Frame layout kept square: onMeasure hands the width spec to the parent for both dimensions, so
 * the height obeys the same limit as the width and heightMeasureSpec goes unused.
 */
package com.solvira.onlbam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout
{
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SquareFrameLayout(Context context)
	{
		super(context);
	}
}
