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
 * @ClassName:GMultiListView
 *
 * @Description: table 구현을 하기 위한 리스트
 *
 */
public class GMultiListView extends ListView implements IScollState, AbsListView.OnScrollListener
{
	/**
	 * Builds the view for one adapter row, which holds up to mRowItemCounts items; view is a
	 * recycled row view or one newly inflated from the resource set in setViewMaker.
	 */
	public interface IMakeView
	{
		public View makeView(GListAdapter mAdapter, int position, View view, ViewGroup parent);
	}
	private int mResourceID;
	private GListAdapter mAdapter = null;
	private boolean mHasMore = true;
	private String mPageNo = "";
	private View mNoData = null;
	private boolean mIsTop = true;
	private boolean mIsBottom = false;
	private boolean mIsUpdate = false;
	/**
	 * Counts single items, while the adapter counts rows: with 2 per row, 5 items make 3 rows.
	 */
	private int mTotalCount = 0;// all Item count
	/**
	 * Must stay above zero, since addItem divides and takes the remainder by it.
	 */
	private int mRowItemCounts = 2;
	private IMakeView mMv = null;

	public GMultiListView(Context context)
	{
		super(context);
		initialize();
	}

	public GMultiListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public GMultiListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize()
	{
		setCacheColorHint(0);
		mAdapter = new GListAdapter(getContext(), new ArrayList<ArrayList<JSONObject>>());
		setAdapter(mAdapter);
		setOnScrollListener(this);
	}

	/**
	 * 
	 * @param rowItemCounts 동적 테이블 리스트의 한 라인에 보여지게될 뷰의 숫자
	 */

	public void setRowItemCounts(int rowItemCounts)
	{
		// Call before adding items. addItem finds the open row from mTotalCount and this value, so
		// changing it mid-list puts items in the wrong rows.
		this.mRowItemCounts = rowItemCounts;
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
			mNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param v 헤더를 생성.
	 */
	@Override
	public void addHeaderView(View v)
	{
		// Older ListView versions reject a header added after an adapter is set, and initialize
		// already set one, so the adapter is detached and set again.
		setAdapter(null);
		super.addHeaderView(v);
		setAdapter(mAdapter);
	}

	@Override
	public void addFooterView(View v)
	{
		setAdapter(null);
		super.addFooterView(v);
		setAdapter(mAdapter);
	}

	public JSONObject getLastItem()
	{
		// This is a row count, and the last row may be only partly filled.
		int cnt = getCountAll();
		LogUtil.e(cnt);
		if (cnt == 0)
		{
			return null;
		}

		ArrayList<JSONObject> rowOfItemList = getAdapter().getItem(cnt - 1);//adapter에서 각 라인별로 객체를 가져옴.
		LogUtil.e(rowOfItemList.size());
		if (rowOfItemList.size() > 0)
		{
			return rowOfItemList.get(rowOfItemList.size() - 1);//한 라인에 속해있는 객체 중 마지막에 있는걸 가져옴.
		}
		else
		{
			return null;
		}
	}

	@Override
	public GListAdapter getAdapter()
	{
		return mAdapter;
	}

	/**
	 * 
	 * @param obj 조회한 데이터를 객체화한 obj를 리스트에 추가함.
	 */
	public void addItem(JSONObject obj)
	{

		// Example with 3 per row and 4 items so far: 4 % 3 = 1, so the item joins row 4 / 3 = 1 as
		// its second item. The row is found before mTotalCount is incremented.
		if (mTotalCount % mRowItemCounts == 0)//총 합계를 한 라인에 보여지는 개수로 나눈것의 나머지가 0이면 새 라인을 만듦.
		{
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();//한 라인에 여러 객체가 보여지기 때문에 배열을 만들어서 담음.
			list.add(obj);
			mTotalCount++;
			// Only this branch goes through the adapter's add, which notifies the list. An item
			// appended to an existing row may need refresh() before it is drawn.
			mAdapter.add(list);//어댑터에 어레이를 추가함(한 라인의 아이템들을 리스트형태로 관리하기 위함)
		}
		else
		{
			ArrayList<JSONObject> item = mAdapter.getItem(mTotalCount / mRowItemCounts);//아니면 총수량을 한 라인에 보여지는 갯수로 나눈몫만큼 포지션에 한 라인씩 가져옴.(나눈것의 갯수만큼 v가 존재하는게 확실하니.)
			item.add(obj);//adapter에서 얻어온 객체를 해당 라인에 해당하는 arraylist의 object로 추가.
			mTotalCount++;//합계의 수 증가

		}
		this.setNoDataVisibility(this.getCountAll() == 0);
	}

	/**
	 * 
	 * @param objs 조회한 데이터를 객체화한 obj들을 리스트에 추가함.
	 */
	public void addItems(JSONObject... objs)
	{
		for (int i = 0; i < objs.length; i++)
		{
			addItem(objs[i]);
		}
		this.setNoDataVisibility(this.getCountAll() == 0);
	}

	public void addItems(JSONArray array)
	{
		// Empty or null input still updates the no-data view.
		if (array == null || array.length() == 0)
		{
			this.setNoDataVisibility(this.getCountAll() == 0);
			return;
		}
		final int len = array.length();
		for (int i = 0; i < len; i++)
		{
			addItem(JSONUtil.getJSONObject(array, i));
		}
		this.setNoDataVisibility(this.getCountAll() == 0);
	}

	public void addItems(ArrayList<JSONObject> list)
	{
		if (list == null || list.size() == 0)
		{
			this.setNoDataVisibility(this.getCountAll() == 0);
			return;
		}
		final int len = list.size();
		for (int i = 0; i < len; i++)
		{
			addItem(list.get(i));
		}
		this.setNoDataVisibility(this.getCountAll() == 0);
	}

	/**
	 * 
	 * @param hasMore 더 보여줄 리스트가 있느냐 없느냐를 지정함.
	 */
	public void setHasMore(boolean hasMore)
	{
		if (!hasMore)
		{
			// When there is nothing more to load, the page number is cleared as well.
			this.setPageNo("");
		}
		mHasMore = hasMore;
	}

	public void setPageNo(String pageNo)
	{
		mPageNo = pageNo;
	}

	public boolean getHasMore()
	{
		return mHasMore;
	}

	public int getCountAll()
	{
		return mAdapter.getCount();
	}

	public void removeAll()
	{
		mAdapter.clear();
		// Must be reset together with the adapter so the next item starts a fresh first row.
		mTotalCount = 0;
		refreshDrawableState();
		mHasMore = true;
		setNoDataVisibility(true);
	}

	public ArrayList<JSONObject> getItem(int idx)
	{
		return mAdapter != null ? mAdapter.getItem(idx) : null;
	}

	/**
	 * 
	 * @param isNoData true이면 NoData 뷰를 보여줌.
	 */
	public void setNoDataVisibility(boolean isNoData)
	{
		// Without a no-data view the list is never hidden; it is only made visible again.
		if (isNoData)
		{
			if (mNoData != null)
			{
				mNoData.setVisibility(View.VISIBLE);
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

	public void refresh()
	{
		mAdapter.notifyDataSetChanged();
		refreshDrawableState();
	}
	
	/**
	 * 
	 * @param resourceID 테이블 아이템 한개를 어떤 레이아웃 view로 보여줄것인지 정해줌.
	 * @param mv 레이아웃의 아이디의 컴포넌트들을 세팅해주거나 기타 처리들을 담당하는 펑션을 정의한 인터페이스.
	 */
	public void setViewMaker(int resourceID, IMakeView mv)
	{
		mResourceID = resourceID;
		mMv = mv;
	}

	public View inflateItemView(View v, int resourceId)
	{
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resourceId, null);
		}
		return v;
	}

	public class GListAdapter extends ArrayAdapter<ArrayList<JSONObject>>
	{
		public GListAdapter(Context context, List<ArrayList<JSONObject>> objects)
		{
			// Resource and field ids are 0 because getView builds every row itself.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// setViewMaker must have been called before any row is drawn.
			View v = mMv.makeView(this, position, inflateItemView(convertView, mResourceID), parent);
			return v;
		}
	}

	@Override
	public boolean isTop()
	{//사용자가 리스트 스크롤을 위에서 아래로 당겨서 리프레쉬할 시에 최상단에 위치해 있는지 확인해야되기 때문에.
		LogUtil.d("GMultiListview, isTop : " + mIsTop);
		return mIsTop;
	}

	@Override
	public boolean isBottom()
	{// 사용자가 리스트 스크롤을 아래에서 위로 당겨서 더 보기를 할시에 리스트의 끝에 위치해 있는지 확인해야되기 때문에.
		LogUtil.d("GMultiListview, mIsBottom : " + mIsBottom);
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
		{//리스트의 시작을 확인.
			mIsTop = true;
			return;
		}

		// The first row must also sit exactly at the top padding, so a partly scrolled first row
		// is not the top.
		mIsTop = (firstVisibleItem == 0 && v.getTop() == view.getPaddingTop());// 지금 현재 보여지고 있는 첫번째 아이템의 번호가 0일 경우는 리스트의 시작을 말함.
		if (mIsTop)
		{
			mIsBottom = false;
		}
		else
		{
			v = view.getChildAt(view.getChildCount() - 1);//리스트의 실질적인 아이템들이 보여지고 있는 갯수를 가져와서 -1을 한 수가, 곧 리스트의 가장 끝에 보여지고 있는 아이템이기 때문에 그 뷰를 가져온다.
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
