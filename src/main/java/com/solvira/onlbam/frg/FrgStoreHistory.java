/*
 * Shows a paged list of the current user's history rows, filtered by four tabs, and draws each row
 * with a signed, coloured amount. Tab clicks, refresh() and init() reach the server through
 * callApi_memberItem_history(true), which clears the list once the new page arrives. The tab and
 * refresh paths first call onTabSelect, which sets the filter in _gubun and resets the cursor
 * _last_no. Scrolling to the bottom calls the same method with false, which appends the next 30
 * rows after _last_no. The _call field links these requests so only the latest page request stays
 * live, and makeView fills each row the GListView asks for.
 */
package com.solvira.onlbam.frg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.GListView;
import com.solvira.onlbam.view.SliderListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgStoreHistory extends FrgBase implements GListView.IMakeView {
    /**
     * Tab buttons in the order that _tabArr and the index passed to onTabSelect use.
     */
    private Button _btnTab01 = null;
    private Button _btnTab02 = null;
    private Button _btnTab03 = null;
    private Button _btnTab04 = null;

    /**
     * Built in init(); index 0 to 3 matches the tabIndex handled by onTabSelect.
     */
    private Button[] _tabArr = null;

    private SliderListView _sliderList = null;
    private GListView _list = null;
    private View _baseNoData = null;

    /**
     * Filter sent with each request: empty for all rows, or USE, GET or PAY depending on the tab.
     */
    private String _gubun = "";
    /**
     * Cursor holding the no of the last row received, or -1 to ask for the first page; reset by
     * onTabSelect and advanced by each non-empty response.
     */
    private int _last_no = -1;
    // The page request in flight, or null.
    private Call _call = null;

    @SuppressLint("ValidFragment")
    public FrgStoreHistory() {

    }

    @Override
    protected void setView() {
        setView(R.layout.frg_store_history);
    }

    @Override
    protected void findView() {
        _btnTab01 = (Button) findViewById(R.id.btnTab01);
        _btnTab02 = (Button) findViewById(R.id.btnTab02);
        _btnTab03 = (Button) findViewById(R.id.btnTab03);
        _btnTab04 = (Button) findViewById(R.id.btnTab04);
        _sliderList = (SliderListView) findViewById(R.id.sliderList);
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
    }

    @Override
    protected void init() {
        // Made from the button fields, so findView() must already have set them; onTabSelect
        // iterates this array.
        _tabArr = new Button[] {_btnTab01, _btnTab02, _btnTab03, _btnTab04};

        // Starts on the all-rows tab, matching the initial empty _gubun and _last_no of -1.
        _btnTab01.setSelected(true);

        // Each row inflates row_heart_history and is filled by makeView below, and the list shows
        // _baseNoData when it has nothing to show.
        _list.setViewMaker(R.layout.row_heart_history, this);
        _list.setNoData(_baseNoData);

        /** API */
        callApi_memberItem_history(true);
    }

    /*********************************************************************************************
     ** 프레그먼트에 새로운액션이 들어왔을때 호출
     *********************************************************************************************/
    @Override
    public void refresh() {
        // Returns to the first tab and reloads from the start, replacing any page still pending.
        onTabSelect(0);
        callApi_memberItem_history(true);
    }

    @Override
    protected void configureListener() {
        // Each tab resets filter and cursor before loading with isClear true, so the previous
        // tab's rows are removed when the new page arrives.
        _btnTab01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelect(0);
                callApi_memberItem_history(true);
            }
        });

        _btnTab02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelect(1);
                callApi_memberItem_history(true);
            }
        });

        _btnTab03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelect(2);
                callApi_memberItem_history(true);
            }
        });

        _btnTab04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelect(3);
                callApi_memberItem_history(true);
            }
        });

        // onScroll fires repeatedly while the list rests at the bottom; the _call check in
        // callApi_memberItem_history drops the repeats while a page is pending.
        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                LogUtil.d(String.format("onScrollStateChanged, scrollState : %d", scrollState));
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                _list.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                LogUtil.d(String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", firstVisibleItem, visibleItemCount, totalItemCount));

                LogUtil.d("_multiList.isBottom() : " + _list.isBottom());
                LogUtil.d("_multiList.isTop() : " + _list.isTop());
                // Reaching the bottom requests the rows after _last_no and appends them, once the
                // page already asked for has arrived.
                if (_list.isBottom()) {
                    // 다음 페이지 조회
                    callApi_memberItem_history(false);
                }
            }
        });
    }

    /**
     * Callers pass 0 to 3; the selection highlight moves to that single tab.
     */
    private void onTabSelect(int tabIndex) {
        for (Button tab : _tabArr ) {
            tab.setSelected(false);
        }
        _tabArr[tabIndex].setSelected(true);

        // The cursor is reset before any request, so the new filter starts from its first page.
        _last_no = -1;
        switch (tabIndex) {
            case 0 :
                _gubun = "";
                break;

            case 1 :
                _gubun = "USE";
                break;

            case 2 :
                _gubun = "GET";
                break;

            case 3 :
                _gubun = "PAY";
                break;

            default:
                _gubun = "";
                break;
        }
    }

    /*********************************************************************************************
     ** 페이징 - db history
     *********************************************************************************************/
    private void callApi_memberItem_history(final boolean isClear) {
        // A next page waits for the request in flight; a first page replaces it, so an old tab's
        // page cannot land in the new tab.
        if (_call != null) {
            if (!isClear) return;
            // Cancelling makes the old call end in onFailure with isCanceled() true, which leaves
            // _call pointing at the request created next.
            _call.cancel();
        }
        LogUtil.e("==========callApi_memberItem_history : start==========");

        // Requests up to 30 rows of type _gubun after _last_no for the stored user number; both
        // values are read now, so onTabSelect must run before this call.
        Call call = APIClient.getClient().create(APIInterface.class).memberItem_history(
                SPUtil.getInstance().getUserNoEnc(getContext()),
                _gubun,
                _last_no,
                30);
        // Stored before enqueue so that a bottom scroll arriving ahead of the response is ignored.
        _call = call;

        // 로딩바 보여주기
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                super.onResponse(resultCode, resultMessage, jsonObject);

                // 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);
                // Frees the slot for the next page whether or not the result code reports success.
                _call = null;

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObject);

                // A non-zero code shows the server message and leaves the rows and the cursor
                // untouched.
                if (resultCode != 0) {
                    new Alert().showAlert(FrgStoreHistory.this.getContext(), resultMessage);
                    return;
                }

                // 서버 응답 정보
                JSONObject jsonData = JSONUtil.getJSONObject(jsonObject, "data");
                JSONArray list_data = JSONUtil.getJSONArray(jsonData, "list_data");

                // Clearing waits until the new page is in hand, so the old rows stay visible while
                // it loads.
                if(isClear) _list.removeAll();
                // The last element's no becomes the cursor: a page ending with no 512 makes the
                // next bottom scroll ask for rows after 512. An empty page keeps the cursor
                // unchanged.
                if(list_data.length() > 0) {
                    // 마지막 순번 저장
                    JSONObject jsonTmp = JSONUtil.getJSONObject(list_data, list_data.length() - 1);
                    int no = JSONUtil.getInteger(jsonTmp, "no");
                    _last_no = no;
                }
                _list.addItems(list_data);
                // The no-data view is shown only when the list holds no rows at all after the
                // append.
                _list.setNoDataVisibility(_list.getCountAll() < 1);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                // 에러가 날 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);
                // A cancelled call has already been replaced by a newer one, so only a real
                // failure frees the slot.
                if (!call.isCanceled()) _call = null;

                LogUtil.d("onFailure");
            }
        });
    }

    /*********************************************************************************************
     ** GListView.IMakeView implements
     *********************************************************************************************/
    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        JSONObject jsonData = adapter.getItem(position);

        TextView txtHeartCount = convertView.findViewById(R.id.txtHeartCount);
        TextView txtContent = convertView.findViewById(R.id.txtContent);
        TextView txtDate = convertView.findViewById(R.id.txtDate);

        int amount = JSONUtil.getInteger(jsonData, "amount");
        String reg_dttm = JSONUtil.getString(jsonData, "reg_dttm");

        String gubun = JSONUtil.getString(jsonData, "gubun");
        // USE rows are negated so spending reads as a minus: amount 30 with gubun USE becomes -30.
        if (gubun.equals("USE")) {
            amount = amount * -1;
        }

        // Positive amounts get a plus sign and reddish_pink; zero and negative amounts get no sign
        // and cerulean_blue.
        txtHeartCount.setText((amount > 0 ? "+" : "") + FormatUtil.toPriceFormat(amount));
        txtHeartCount.setTextColor(amount > 0 ? getResources().getColor(R.color.reddish_pink) : getResources().getColor(R.color.cerulean_blue));
        txtContent.setText(JSONUtil.getString(jsonData, "subject"));
        // reg_dttm is parsed with the pattern yyyy-MM-dd HH:mm:ss before it is formatted for
        // display.
        txtDate.setText(FormatUtil.FormatGetDateHM(reg_dttm, "yyyy-MM-dd HH:mm:ss"));

        return convertView;
    }
}
