/*
 * A ListView whose rows are JSONObjects held in its own ArrayAdapter. Callers register a layout
 * and an IMakeView with setViewMaker and add items with addItems; the adapter inflates or recycles
 * each row and lets the IMakeView fill it. An optional no-data view swaps visibility with the list
 * as the item count moves between zero and nonzero. The list also listens to its own scrolling to
 * keep the top and bottom flags that isTop and isBottom report.
 */
package com.solvira.onlbam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * @ClassName:GListView
 *
 * @Description: JSON 아이템 하나를 한 줄로 보여주는 리스트
 *
 */
public class GListView extends ListView implements IScollState, AbsListView.OnScrollListener
{
	/**
	 * Builds the view for one item; view is a recycled row view or one newly inflated from the
	 * resource set in setViewMaker, never null.
	 */
	public interface IMakeView
	{
		public View makeView(GListAdapter adapter, int position, View view, ViewGroup parent);
	}
	/**
	 * Layout inflated for a row when ListView has no recycled view to pass in.
	 */
	private int mResourceID;
	private GListAdapter mAdapter = null;
	private View mNoData = null;
	/**
	 * Starts at the top and not at the bottom until the first onScroll.
	 */
	private boolean mIsTop = true;
	private boolean mIsBottom = false;
	private IMakeView mMv = null;

	public GListView(Context context)
	{
		super(context);
		initialize();
	}

	public GListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public GListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize()
	{
		setCacheColorHint(0);
		mAdapter = new GListAdapter(getContext(), new ArrayList<JSONObject>());
		setAdapter(mAdapter);
		// Replacing this listener elsewhere would stop the top and bottom flags from updating.
		setOnScrollListener(this);
	}

	/**
	 * 
	 * @param v 아이템이 없을 경우에 보여지게 될 뷰를 지정해줌.
	 */
	public void setNoData(View v)
	{
		mNoData = v;
		if (mNoData != null)
		{
			// Stays hidden until addItems, removeAll or setNoDataVisibility decides.
			mNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void addHeaderView(View v)
	{
		// Older ListView versions reject a header added after an adapter is set.
		setAdapter(null);
		super.addHeaderView(v);
		// The same adapter is set back, so items already added are kept.
		setAdapter(mAdapter);
	}

	@Override
	public GListAdapter getAdapter()
	{
		return mAdapter;
	}

	public void addItems(JSONArray array)
	{
		// Null or empty input still updates the no-data view.
		final int len = array == null ? 0 : array.length();
		for (int i = 0; i < len; i++)
		{
			// An element that is not an object adds a null item, which makeView then receives.
			mAdapter.add(JSONUtil.getJSONObject(array, i));
		}
		this.setNoDataVisibility(this.getCountAll() == 0);
	}

	/**
	 * Items only; the inherited getCount also counts header rows.
	 */
	public int getCountAll()
	{
		return mAdapter.getCount();
	}

	public void removeAll()
	{
		mAdapter.clear();
		refreshDrawableState();
		setNoDataVisibility(true);
	}

	public JSONObject getItem(int idx)
	{
		// Out-of-range indexes, negatives included, give null instead of throwing.
		return idx >= 0 && idx < getCountAll() ? mAdapter.getItem(idx) : null;
	}

	/**
	 * 
	 * @param isNoData true이면 NoData 뷰를 보여줌.
	 */
	public void setNoDataVisibility(boolean isNoData)
	{
		// Without a no-data view the list is never hidden, so headers stay visible.
		if (isNoData)
		{
			if (mNoData != null)
			{
				mNoData.setVisibility(View.VISIBLE);
				// The list itself is hidden, so its header views disappear with it.
				setVisibility(View.GONE);
			}
		}
		else
		{
			if (mNoData != null)
			{
				mNoData.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @param resourceID 아이템 한개를 어떤 레이아웃 view로 보여줄것인지 정해줌.
	 * @param mv 레이아웃의 컴포넌트들을 세팅해주는 인터페이스.
	 */
	public void setViewMaker(int resourceID, IMakeView mv)
	{
		mResourceID = resourceID;
		mMv = mv;
	}

	public class GListAdapter extends ArrayAdapter<JSONObject>
	{
		public GListAdapter(Context context, List<JSONObject> objects)
		{
			// Resource and field ids are 0 because getView builds every row itself.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// setViewMaker must have been called before any row is drawn.
			View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResourceID, parent, false);
			// Whatever makeView returns is the row ListView shows, and ListView later passes it
			// back as convertView.
			return mMv.makeView(this, position, v, parent);
		}
	}

	@Override
	public boolean isTop()
	{
		LogUtil.d("GListView, isTop : " + mIsTop);
		return mIsTop;
	}

	@Override
	public boolean isBottom()
	{
		LogUtil.d("GListView, mIsBottom : " + mIsBottom);
		return mIsBottom;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		View v = view.getChildAt(0);
		// No child means nothing is laid out, which counts as the top.
		if (v == null)
		{
			mIsTop = true;
			return;
		}

		// firstVisibleItem counts header rows too, so with a header, the top means the first
		// header is fully shown.
		mIsTop = (firstVisibleItem == 0 && v.getTop() == view.getPaddingTop());
		if (mIsTop)
		{
			// Top and bottom are never both true, even when every row fits on screen.
			mIsBottom = false;
		}
		else
		{
			// Example: totalItemCount 20, firstVisibleItem 15 and visibleItemCount 5 pass the
			// count test, and then this last child's bottom must lie within height minus bottom
			// padding.
			v = view.getChildAt(view.getChildCount() - 1);
			if (v == null)
			{
				mIsBottom = true;
				return;
			}

			// The last adapter position must be visible and its bottom edge inside the bottom
			// padding.
			mIsBottom = totalItemCount == firstVisibleItem + visibleItemCount && v.getBottom() <= view.getHeight() - view.getPaddingBottom();
		}
	}
}
