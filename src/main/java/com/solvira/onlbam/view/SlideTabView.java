/*
 * Builds a horizontally scrolling strip of tab buttons: a single LinearLayout inside the scroll
 * view holds one ItemTabButton per addTab call, and _btnList keeps the same buttons in add order
 * so text, count and selection updates can find them by index. Each tab gets a fixed width from
 * the display size divided by the tab count, capped at a seventh of it. Clicks report the tab's
 * position to the registered OnClickJsonListener, and setTabOn marks one tab selected and scrolls
 * toward it. Call setTabViewCount before adding tabs, because each tab's width is fixed when it is
 * added.
 */
package com.solvira.onlbam.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.ImageUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.widet.ItemTabButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class SlideTabView extends HorizontalScrollView
{

	private LinearLayout mBase = null;
	private int[] mDeviceSize = null;
	private int TAB_MARGIN = 7;
	private int TAB_WIDTH = 0;
	private ColorStateList mTabColorList = null;
	private InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
	private int mSelcetTabIdx = 0;
	private int TAB_VIEW_COUNT = 3;
	private int mColor_over = 0xFFFFF176;
	private int mColor_bg = 0xFF161823;
	/**
	 * Holds the same buttons as mBase's children, in the same order; clearTab empties both so
	 * their indices stay in step.
	 */
	private ArrayList<ItemTabButton> _btnList = new ArrayList<ItemTabButton>();

	public SlideTabView(Context context)
	{
		super(context);
		init();
	}

	public SlideTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SlideTabView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 
	 * @param tabviewcount 총 몇개의 목록을 set 할건지.
	 */
	public void setTabViewCount(int tabviewcount)
	{
		// The count must be positive, since it divides the display width. Example: with a display
		// width of 1080 px, 3 tabs give 360 px each; 10 tabs would give 108 px, but the cap below
		// makes it 1080 / 7 = 154.
		TAB_VIEW_COUNT = tabviewcount;
		TAB_WIDTH = mDeviceSize[0] / TAB_VIEW_COUNT;
		if (TAB_VIEW_COUNT > 7)
		{//탭 카운트가 7을 넘으면 7개에 해당하는 가로px길이를 가지게 한다.
			TAB_WIDTH = mDeviceSize[0] / 7;
		}
		LogUtil.d("setTabViewCount, TAB_VIEW_COUNT : " + TAB_VIEW_COUNT);
		LogUtil.d("setTabViewCount, TAB_WIDTH : " + TAB_WIDTH);
	}

	/**
	 * 
	 * @param colorOver 커서 위치에 있는 탭의 color 값을 지정.
	 */
	public void setColorOver(int colorOver)
	{
		mColor_over = colorOver;
	}
	private void init()
	{
		setHorizontalScrollBarEnabled(false);
		// TAB_WIDTH starts from the default count of three and is recomputed by setTabViewCount.
		mDeviceSize = ImageUtil.getDisplaySize(getContext());
		TAB_MARGIN = (int)ImageUtil.dipToPixel(getContext(), 1.0F);
		TAB_WIDTH = mDeviceSize[0] / TAB_VIEW_COUNT;
		mTabColorList = new ColorStateList(new int[][] {
				new int[] {
					android.R.attr.state_pressed
				}, new int[] {
					android.R.attr.state_selected
				}, new int[] {
					0
				},
		}, new int[] {
				Color.WHITE, Color.WHITE, 0xFF6A7285
		});
		mBase = new LinearLayout(getContext());
		addView(mBase, new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void clearTab()
	{
		mSelcetTabIdx = 0;
		mBase.removeAllViews();
		_btnList.clear();
	}

	public void addTab(String title)
	{
		addTab(title, 0);
	}
	
	public void addTab(String subTitle, int count)
	{
		// The new tab's index is the number of tabs already present, so indices run 0, 1, 2 in add
		// order and restart at 0 after clearTab.
		final int position = mBase.getChildCount();
		ItemTabButton button = new ItemTabButton(getContext());
		button.setIndex(position);
		button.setTitle(subTitle, count);
		button.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {

			@Override
			public void onClick(View view, int index)
			{
				// The click reports the index captured when the tab was added, ignores the index
				// the button passes in, and sends no JSON object.
				if (mOnClickJsonListener != null)
				{
					mOnClickJsonListener.onClick(view, position, null);
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TAB_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
		mBase.addView(button, params);
		_btnList.add(button);
	}
	
	public void setButtonText(int btnIndex, String title)
	{
		setButtonText(btnIndex, title, 0);
	}
	
	public void setButtonText(int btnIndex, String title, int count)
	{
		// Indices at or past the tab count are skipped without error; a negative index is not
		// checked here, and ArrayList.get throws for it.
		if (btnIndex < _btnList.size())
		{
			ItemTabButton btn = _btnList.get(btnIndex);
			if (btn != null)
			{
				btn.setTitle(title, count);
			}
		}
	}
	
	public void setButtonNewCount(int btnIndex, int count)
	{
		if (btnIndex < _btnList.size())
		{
			ItemTabButton btn = _btnList.get(btnIndex);
			if (btn != null)
			{
				btn.setCount(count);
			}
		}
	}

	private void setTab(Button button, final int idx, final JSONObject json, String title)
	{
		button.setText(title);
		button.setGravity(Gravity.CENTER);

		if (TAB_VIEW_COUNT >= 7)
		{
			button.setPadding(40, 0, 40, 0);//첫번째 버튼은 왼쪽 padding을 더 줌.
			if (idx == 0)
			{
				button.setPadding(60, 0, 40, 0);
			}

		}
		else
		{
			button.setPadding(0, 0, 0, 0);
		}

		button.setBackgroundColor(mColor_bg);
		button.setTextColor(mTabColorList);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (mOnClickJsonListener != null)
				{
					mOnClickJsonListener.onClick(v, idx, json);
				}
			}
		});
	}

	public void setTabOn(int idx)
	{
		setTabOn(idx, true);
	}

	public void setTabOn(int idx, boolean isAnim)
	{
		// idx must be below TAB_VIEW_COUNT. The loop goes over the tabs added.
		if (TAB_VIEW_COUNT > 0 && idx < TAB_VIEW_COUNT)
		{
			mSelcetTabIdx = idx;

			// At most one added button ends up selected; if idx passes the check above but has no
			// button, every button is cleared.
			for (int i = 0; i < _btnList.size(); i++)
			{
				_btnList.get(i).setSelected(i == mSelcetTabIdx);
			}

			LogUtil.d("smoothScrollTo : " + mDeviceSize[0] * mSelcetTabIdx / 2);
			LogUtil.d("smoothScrollTo : " + TAB_WIDTH * mSelcetTabIdx / 2);
			LogUtil.d("smoothScrollTo : isAnim : " + isAnim);
			LogUtil.d("smoothScrollTo : isAnim : " + isAnim);
			if (isAnim)// 에니메이션 반영할때.
			{
				int width = 0;
				int i = 0;
				LinearLayout base = null;// tab에 해당하는 linearlayout 객체.
				// Sums the laid-out widths of the tabs before the selected one; for three 360 px
				// tabs and idx 2, this scrolls to 720. Before layout, getWidth returns 0, so the
				// sum is 0.
				while (i < mBase.getChildCount())//선택된 탭 앞까지 루프를 돌아서 뷰의 width를 구하기 위함.
				{
					if (mSelcetTabIdx == i)
					{
						break;
					}
					base = (LinearLayout)mBase.getChildAt(i);//탭에 해당하는 linearlayout 객체를 가져옴.
					LogUtil.d("base.getWidth() : " + base.getWidth());
					width += base.getWidth();
					i++;
				}
				LogUtil.d("smoothScrollTo : point : " + TAB_WIDTH * mSelcetTabIdx / 2);
				LogUtil.d("smoothScrollTo : width : " + width);
				smoothScrollTo(width, 0);
			}
			else
			{
				// Like the animated path, the selected tab's left edge goes to the view's left edge.
				scrollTo(TAB_WIDTH * mSelcetTabIdx, 0);//애니메이션 반영하지 않을때.
			}
		}
	}

	public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener)
	{
		// Only one listener is kept; a later call replaces it, and null turns click reporting off.
		mOnClickJsonListener = listener;
	}
}
