/*
 * Fragment that lists board posts from one of two server lists, chosen by the id passed to its
 * constructor. init binds a GListView to the row layout with this fragment as the row maker, links
 * the no-data view, and loads the list. refresh clears the rows and loads again. Each row is built
 * and wired by BoardViewUtil through makeView.
 */
package com.solvira.onlbam.frg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.solvira.onlbam.R;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.BoardViewUtil;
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
public class FrgBoard extends FrgBase implements GListView.IMakeView {
    private SliderListView _sliderList = null;
    private GListView _list = null;
    private View _baseNoData = null;

    private BoardViewUtil _boardViewUtil = null;
    /**
     * "mine" loads the member's own posts, and any other value loads the liked list.
     */
    private String _bbsID;
    private String _title;

    /**
     * The lint check is suppressed because this fragment takes constructor arguments instead of a
     * Bundle.
     */
    @SuppressLint("ValidFragment")
    public FrgBoard(String bbsID, String title) {
        _bbsID = bbsID;
        _title = title;
    } // FrgBoard()

    @Override
    protected void setView() {
        setView(R.layout.frg_board);
    } // setView()

    @Override
    protected void findView() {
        _sliderList = (SliderListView) findViewById(R.id.sliderList);
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
    } // findView()

    @Override
    protected void init() {
        _boardViewUtil = new BoardViewUtil();

        // GListView calls makeView for each row_board_info row, so _boardViewUtil must exist
        // before the list draws, which is why it is created first.
        _list.setViewMaker(R.layout.row_board_info, FrgBoard.this);
        _list.setNoData(_baseNoData);
        callApi_board_list();
    }


    public void refresh() {
        // Clearing first matters because addItems appends, and a reload without it would repeat
        // every row.
        _list.removeAll();
        callApi_board_list();
    }


    private void callApi_board_list() {
        LogUtil.e("==========callApi_board_list_mine : start==========");

        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        Call call = null;
        // equals is called on _bbsID, so a null id throws here. Both branches pass the same paging
        // arguments and differ only in the endpoint.
        if ( _bbsID.equals("mine"))
            call = apii.board_list_mine(SPUtil.getInstance().getUserNoEnc(getContext()), -1, 30);
        else
            call = apii.board_list_like(SPUtil.getInstance().getUserNoEnc(getContext()), -1, 30);

        Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                super.onResponse(resultCode, resultMessage, jsonObject);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObject);

                // 실패하면....
                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), resultMessage);
                    return;
                } // if ( a )

                JSONObject data = JSONUtil.getJSONObject(jsonObject ,"data");
                JSONArray list = JSONUtil.getJSONArray(data, "list_data");
                // The rows from list_data are appended, then the no-data view is shown only when
                // the list holds no rows. For example, an empty array leaves the count at 0, so it
                // is shown.
                _list.addItems(list);
                _list.setNoDataVisibility(_list.getCountAll() < 1);
            } // onResponse( )

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            } // onFailure( )
        }); // enqueue( a )
    } // callApi_board_list( )



    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        JSONObject item = adapter.getItem(position);
        // Row building and click handling are delegated to BoardViewUtil, which gets the adapter
        // along with the item and the recycled view.
        return _boardViewUtil.setViewEvent(getContext(), item, convertView, adapter, false);
    } // makeView( )


    @Override
    protected void configureListener() {
    } // configureListener( )
} // class
