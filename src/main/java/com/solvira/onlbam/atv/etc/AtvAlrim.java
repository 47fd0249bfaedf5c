/*
 * Shows the user's notification list, fetched from the server in pages of 30 and rendered one row
 * per JSON item. init requests the first page, and each later scroll callback that finds the list
 * at its bottom asks for the page after the last loaded item's "no". _last_no and _call are shared
 * between the scroll listener and the response handler, so a page is only requested when no other
 * request is pending. Each row shows the message, a trimmed timestamp and an optional profile
 * picture, and tapping it opens a screen chosen by the item's type.
 */
package com.solvira.onlbam.atv.etc;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.star.AtvStarInfo;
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
import com.solvira.onlbam.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as its own row builder: init passes this to the list through setViewMaker, so makeView
 * renders every row.
 */
public class AtvAlrim extends AtvBase implements GListView.IMakeView {
  /* var */
  private SliderListView _sliderList = null;
  private GListView _list = null;
  private View _baseNoData = null;
  
  /**
   * Paging cursor sent with each request: -1 before any page arrives, then the "no" of the last
   * item of the most recent non-empty page.
   */
  int _last_no = -1;
  /**
   * The listing request in flight, or null. Bottom scrolls while it runs wait for its page.
   */
  Call<JsonObject> _call = null;
  
  @Override
  protected void configureListener() {
    _list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.d(String.format("onScrollStateChanged, scrollState : %d", scrollState));
      }
      
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded first so the list receives the current position before isBottom() and isTop()
        // are queried below.
        _list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        LogUtil.d(String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", firstVisibleItem, visibleItemCount, totalItemCount));
  
        LogUtil.d("_multiList.isBottom() : " + _list.isBottom());
        LogUtil.d("_multiList.isTop() : " + _list.isTop());
  
        // Runs on every scroll callback while the list is at the bottom, asking for the page after
        // _last_no unless a page is already on its way.
        if (_list.isBottom() == true) {
          callApi_alram_listing(false);
        }
      }
    });
  }
  
  @Override
  protected void setView() {
    setView(R.layout.atv_alrim);
  }
  
  @Override
  protected void findView() {
    _sliderList = findViewById(R.id.sliderList);
    _list = findViewById(R.id.list);
    _baseNoData = findViewById(R.id.baseNoData);
  }
  
  @Override
  protected void init() {
    
    {
      _txtTopTitle.setText("알림");
      _baseTopBottom.setVisibility(View.GONE);
    
    }
    
    {
      _list.setViewMaker(R.layout.row_alrim, this);
      _list.setNoData(_baseNoData);
    }
    // The first load clears the list; later pages from scrolling are appended.
    callApi_alram_listing(true);
  }
  
  private void callApi_alram_listing(boolean isClear) {
    // Drops the request while one is pending, so the many scroll callbacks fired at the bottom
    // produce a single fetch.
    if (_call != null) return;
    LogUtil.e("==========callApi_alram_listing : start==========");
    
    final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).alram_listing(
      SPUtil.getInstance().getUserNoEnc(getContext())
      , _last_no
      , 30
    );
    // Set before enqueue so the guard above already blocks calls made while this request is in
    // flight.
    _call = call;
    final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
    call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
      @Override
      public void onResponse(int resultCode, String resultMessage, JSONObject response) {
        super.onResponse(resultCode, resultMessage, response);
        ProgressDialogUtil.dismiss(dialog);
        // Cleared on success here and on failure below; if either path skipped it, no further page
        // could ever load.
        _call = null;
        
        LogUtil.d("resultCode : " + resultCode);
        LogUtil.d("resultMessage : " + resultMessage);
        LogUtil.json(response);
        
        // A nonzero result code shows the server message and leaves the list and cursor unchanged.
        if (resultCode != 0) {
          new Alert().showAlert(AtvAlrim.this.getContext(), resultMessage);
  
          return;
        }
        
        JSONObject data = JSONUtil.getJSONObject(response, "data");
        JSONArray list = JSONUtil.getJSONArray(data, "list_data");
  
        if (isClear == true) {
          _list.removeAll();
        }
        
        // An empty page keeps the old cursor, so the next bottom scroll asks for the same position
        // again.
        if(list.length() > 0) {
          JSONObject last = JSONUtil.getJSONObject(list, list.length() - 1);
          _last_no = JSONUtil.getInteger(last, "no");
        }
        _list.addItems(list);
        // Shows the no-data view only when the list holds no items at all after this page is
        // added.
        _list.setNoDataVisibility((_list.getCountAll() < 1)? true : false);
      }
      
      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        super.onFailure(call, t);
        ProgressDialogUtil.dismiss(dialog);
        _call = null;
        LogUtil.d("onFailure");
      }
    });
  }
  
  @Override
  public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {
    final JSONObject json = adapter.getItem(position);
  
    SquareImageView imgProfile = view.findViewById(R.id.imgProfile);
    TextView txtMessage = view.findViewById(R.id.txtMessage);
    TextView txtDate = view.findViewById(R.id.txtDate);
    View baseLine = view.findViewById(R.id.baseLine);
    
    // Both line-break tag forms are removed, so the message is shown as a single run of text.
    String cont = JSONUtil.getString(json, "cont").replaceAll("<br />", "");
    cont = cont.replaceAll("<br>", "");
    // Keeps only the first 16 characters of the timestamp; a shorter value would make substring
    // throw.
    String date = JSONUtil.getString(json, "reg_dttm").substring(0, 16);
    
    int type = JSONUtil.getInteger(json, "type");
    int boardNo = JSONUtil.getInteger(json, "board_no");
    int msgRoomNo = JSONUtil.getInteger(json, "msg_room_no");
    String otherMemberNo = JSONUtil.getString(json, "other_member_no");
    
    JSONObject otherMemberInfo = JSONUtil.getJSONObject(json, "other_member_info");
    String pic1 = JSONUtil.getStringUrl(otherMemberInfo, "pic1");
  
    txtMessage.setText(cont);
    txtDate.setText(date);
  
    // With a picture URL the image gets a rounded, clipped background and shows a placeholder
    // while Picasso loads; without one the image view is hidden.
    if (FormatUtil.isNullorEmpty(pic1) == false) {
      imgProfile.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
      imgProfile.setClipToOutline(true);
    
      Picasso.with(getContext()).load(pic1).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
      imgProfile.setVisibility(View.VISIBLE);
    } else {
      imgProfile.setVisibility(View.GONE);
    }
    
    // Values are read once per bind and captured by the listener, so a tap uses the data of the
    // item this row was last bound to.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
  
        Intent intent = new Intent();
        // Types 2, 3, 4, 70 and 71 open the other member's profile, and type 6 opens the board
        // entry; taps on any other type do nothing.
        if (type == 2 || type == 3 || type == 4) {
          intent.setClass(getContext(), AtvProfile.class);
          intent.putExtra("EXTRAS_MEMBER_NO", otherMemberNo);
          startActivity(intent);
          
        } else if (type == 6) {
          intent.setClass(getContext(), AtvStarInfo.class);
          intent.putExtra("EXTRAS_BOARD_NO", boardNo);
          startActivity(intent);
  
        } else if (type == 70 || type == 71) {
          intent.setClass(getContext(), AtvProfile.class);
          intent.putExtra("EXTRAS_MEMBER_NO", otherMemberNo);
          startActivity(intent);
        }
      }
    });
    
    return view;
  }
}
