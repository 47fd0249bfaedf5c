/*
 * Builds one TextView chip per label when a Configure's build() hands itself to setup, then flows
 * the chips left to right into wrapping rows. onMeasure and onLayout share the place pass for
 * this. A tap runs onChipClick, which applies the selection mode and, where only one chip may be
 * selected, deselects the others. setChipSelected then updates the chip's selected flag, text
 * colour and cross-fading background and tells the ChipListener. Every size, colour and timing is
 * read from the Configure held in mConf, so the view stays empty until build() has run.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipListener;

/**
 * Wrapping rows of selectable chips, one per label; a chip's index is its label's index.
 * Set up through Configure, e.g. new C_ChipCloud2.Configure().chipCloud(v).labels(..).build().
 */
public class C_ChipCloud2 extends ViewGroup
{
	/**
	 * How taps change selection. SINGLE toggles chips but keeps at most one selected. MULTI
	 * toggles each chip on its own. REQUIRED selects like SINGLE but ignores taps on the selected
	 * chip, so a selected chip can only be replaced, never cleared. NONE ignores every tap.
	 */
	public enum Mode2
	{
		SINGLE, MULTI, REQUIRED, NONE
	}

	/**
	 * Starts as a default Configure, so measuring before build() finds no chips and zero spacing.
	 * setup replaces it with the caller's own Configure object.
	 */
	private Configure mConf = new Configure();

	public C_ChipCloud2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void setup(Configure conf)
	{
		// Assigned before the loop because round() reads the corner radius from mConf, not from
		// conf.
		mConf = conf;
		removeAllViews();
		// Chips are added in label order right after removeAllViews, so each chip's child index
		// equals its label index. onChipClick and the listener callbacks rely on this.
		for (int i = 0; i < conf.labels.length; i++)
		{
			final int index = i;
			TextView chip = new TextView(getContext());
			chip.setText(conf.labels[i]);
			chip.setAllCaps(conf.allCaps);
			chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, conf.textSize);
			chip.setTypeface(conf.typeface);
			chip.setGravity(Gravity.CENTER);
			// Padding scales with text size: textSize 40 gives 40 px on the left and right and 20
			// px on the top and bottom.
			chip.setPadding(conf.textSize, conf.textSize / 2, conf.textSize, conf.textSize / 2);
			chip.setTextColor(conf.deselectedFontColor);
			// Layer 0 is the deselected colour and layer 1 the selected colour. startTransition
			// fades to selected and reverseTransition fades back, and every chip starts showing
			// layer 0, deselected.
			TransitionDrawable bg = new TransitionDrawable(new Drawable[] { round(conf.deselectedColor), round(conf.selectedColor) });
			bg.setCrossFadeEnabled(true);
			chip.setBackground(bg);
			chip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onChipClick(index);
				}
			});
			addView(chip);
		}
	}

	/**
	 * Rounded rectangle whose corner radius in px equals the configured text size.
	 */
	private GradientDrawable round(int color)
	{
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(mConf.textSize);
		return d;
	}

	private void onChipClick(int index)
	{
		// The selection state lives only in each chip's own selected flag; there is no separate
		// list of selected indices.
		boolean selected = getChildAt(index).isSelected();
		if (mConf.mode == Mode2.NONE || (selected && mConf.mode == Mode2.REQUIRED))
		{
			return;
		}
		// SINGLE and REQUIRED keep at most one chip selected.
		for (int i = 0; !selected && mConf.mode != Mode2.MULTI && i < getChildCount(); i++)
		{
			// This loop runs only when the tapped chip is being selected, so deselecting in SINGLE
			// mode leaves the other chips alone. Others are deselected before the tapped chip is
			// selected, so the listener hears chipDeselected for the old chip first.
			if (i != index && getChildAt(i).isSelected())
			{
				setChipSelected(i, false);
			}
		}
		setChipSelected(index, !selected);
	}

	private void setChipSelected(int index, boolean selected)
	{
		// Callers pass only real state changes, so every chipSelected or chipDeselected call
		// matches one change of the selected flag, text colour and background fade.
		TextView chip = (TextView) getChildAt(index);
		chip.setSelected(selected);
		chip.setTextColor(selected ? mConf.selectedFontColor : mConf.deselectedFontColor);
		TransitionDrawable bg = (TransitionDrawable) chip.getBackground();
		if (selected)
		{
			bg.startTransition(mConf.selectTransitionMS);
		}
		else
		{
			bg.reverseTransition(mConf.deselectTransitionMS);
		}
		if (mConf.chipListener != null)
		{
			if (selected)
			{
				mConf.chipListener.chipSelected(index);
			}
			else
			{
				mConf.chipListener.chipDeselected(index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Always takes the full width the parent offers. The height comes from a place pass that
		// does not lay anything out.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Bottom padding is added here because place starts at the top padding but stops at the
		// bottom of the last row.
		setMeasuredDimension(width, resolveSize(place(width, false) + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Reuses the same flow with the final width, so rows break at the same chips as they did
		// while measuring.
		place(r - l, true);
	}

	/**
	 * Flows the chips into rows that fit the width; returns the bottom of the last row.
	 */
	private int place(int width, boolean layout)
	{
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View chip = getChildAt(i);
			int w = chip.getMeasuredWidth();
			int h = chip.getMeasuredHeight();
			// A chip that does not fit starts a new row, unless it is already first in its row,
			// where it is placed even if wider than the space. Example with width 300, no padding,
			// spacing 10 and chips 120 wide: the chips go at x 0 and x 130, then x becomes 260,
			// and 260 + 120 = 380 > 300 sends the third chip to x 0 on the next row.
			if (x > getPaddingLeft() && x + w > width - getPaddingRight())
			{
				x = getPaddingLeft();
				y += rowHeight + mConf.verticalSpacing;
				rowHeight = 0;
			}
			if (layout)
			{
				chip.layout(x, y, x + w, y + h);
			}
			// Spacing is added after every chip, including the last in a row; it only decides
			// whether the next chip fits.
			x += w + mConf.minHorizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// With no chips, rowHeight stays 0 and the result is just the top padding.
		return y + rowHeight;
	}

	/**
	 * Fluent settings read by setup, round, setChipSelected and place. Colours, sizes, spacing and
	 * timings default to 0, labels to an empty array, and mode to MULTI.
	 */
	public static class Configure
	{
		private C_ChipCloud2 chipCloud;
		private int selectedColor;
		private int selectedFontColor;
		private int deselectedColor;
		private int deselectedFontColor;
		private int selectTransitionMS;
		private int deselectTransitionMS;
		private String[] labels = new String[0];
		private Mode2 mode = Mode2.MULTI;
		private boolean allCaps;
		private int textSize;
		private int verticalSpacing;
		private int minHorizontalSpacing;
		private Typeface typeface;
		private ChipListener chipListener;

		public Configure chipCloud(C_ChipCloud2 v) { chipCloud = v; return this; }
		public Configure selectedColor(int color) { selectedColor = color; return this; }
		public Configure selectedFontColor(int color) { selectedFontColor = color; return this; }
		public Configure deselectedColor(int color) { deselectedColor = color; return this; }
		public Configure deselectedFontColor(int color) { deselectedFontColor = color; return this; }
		public Configure selectTransitionMS(int ms) { selectTransitionMS = ms; return this; }
		public Configure deselectTransitionMS(int ms) { deselectTransitionMS = ms; return this; }
		public Configure labels(String[] l) { labels = l; return this; }
		public Configure mode(Mode2 m) { mode = m; return this; }
		public Configure allCaps(boolean caps) { allCaps = caps; return this; }
		public Configure textSize(int px) { textSize = px; return this; }
		public Configure verticalSpacing(int px) { verticalSpacing = px; return this; }
		public Configure minHorizontalSpacing(int px) { minHorizontalSpacing = px; return this; }
		public Configure typeface(Typeface t) { typeface = t; return this; }
		public Configure chipListener(ChipListener l) { chipListener = l; return this; }

		/**
		 * chipCloud must be set before this call, since setup is run on it.
		 */
		public void build()
		{
			chipCloud.setup(this);
		}
	}
}
