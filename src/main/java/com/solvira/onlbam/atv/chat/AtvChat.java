/*
 * Shows a two-page chat box: a ViewPager holds a waiting list at index 0 and an in-progress list
 * at index 1, and a SlideTabView is kept in step with it. Tab clicks go through setPageTab, which
 * moves the pager, highlights the tab and refreshes that page; swipes only update the highlight
 * and _selectedIndex. At start, a room-count call fills both tab badges and jumps to the second
 * page when only in-progress rooms exist. onResume refreshes the last selected page.
 */
package com.solvira.onlbam.atv.chat;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.etc.AtvAlrim;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.frg.FrgChatList;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.SlideTabView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvChat extends AtvBase {
    private MyFragmentPagerAdapter _adapter = null;
    private SlideTabView _slideTab = null;
    private ViewPager _pager = null;
    /**
     * Stays -1 until a tab click or page change sets it, and onResume refreshes nothing while it
     * is -1.
     */
    private int _selectedIndex = -1;
    @Override
    protected void setView() {
        setView(R.layout.atv_chat);
    }
    @Override
    protected void findView() {
        _slideTab	= findViewById(R.id.slideTab);
        _pager = findViewById(R.id.pager);
    }
    @Override
    protected void init() {
        _canFinish = true;
        _menuIndex = 2;
        _btnTopRight.setVisibility(View.VISIBLE);
        _txtTopTitle.setText("대화함");


        _adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The tab count is set before the two tabs are added. Tab order must match the fragment
        // order below, since tabs, pages and badges are all addressed by the same index.
        _slideTab.setTabViewCount(2);
        _slideTab.addTab("수락대기");
        _slideTab.addTab("대화중");

        // The WAIT list sits at index 0 and the ING list at index 1, matching badge indices 0 and
        // 1 in callApi_msg_room_cnt.
        FrgChatList frgStay = new FrgChatList(Constants.EnumChatStatus.WAIT);
        frgStay.setSlideTabView(_slideTab);
        FrgChatList frgIng = new FrgChatList(Constants.EnumChatStatus.ING);
        frgIng.setSlideTabView(_slideTab);

        _adapter.addItem(frgStay);
        _adapter.addItem(frgIng);
        _slideTab.setTabOn(0);
        _pager.setAdapter(_adapter);
        _pager.setCurrentItem(0);

        callApi_msg_room_cnt();

    }
    /**
     * Used by tab clicks and by the room-count auto-switch. Unlike a swipe, it also calls refresh
     * on the fragment at pos when the adapter returns one.
     */
    private void setPageTab (int pos) {
        _selectedIndex = pos;
        _pager.setCurrentItem(pos);
        _slideTab.setTabOn(pos);

        FrgBase frg = (FrgBase)_adapter.getItem(pos);
        if (frg != null) frg.refresh();

        LogUtil.d("pos ::: " + pos);
    }
    //==========================================================================//
    // Listener (override)
    //==========================================================================//

    @Override
    protected void configureListener() {
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvAlrim.class);
                startActivity(intent);
            }
        });

        // Returning false leaves touch events unconsumed, so they still reach the tab view's own
        // handling.
        _slideTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        _slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject obj) {
                setPageTab(pos);
            }
        });

        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                _selectedIndex = position;
                LogUtil.d("onPageSelected : " + position);
                _slideTab.setTabOn(position);

                FrgBase frg = (FrgBase)_adapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //==========================================================================//
    // Lifecycle
    //==========================================================================//
    @Override
    protected void onResume() {
        super.onResume();
        if(_selectedIndex > -1) {
            try {
                // Any exception from looking up or refreshing the page is printed and swallowed,
                // so the resume continues.
                FrgBase frg = (FrgBase) _adapter.getItem(_selectedIndex);
                if (frg != null) frg.refresh();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	 /*
	  *********************
	  * Calling API
	  ********************* 
	  */

    private void callApi_msg_room_cnt() {
        LogUtil.e("==========callApi_msg_room_cnt : start==========");

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.msg_room_cnt(
                SPUtil.getInstance().getUserNoEnc(getContext())
        );

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, final JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                // A non-zero code shows the server's message and leaves the badges and the page
                // unchanged.
                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), resultMessage);
                } else {
                    JSONObject data = JSONUtil.getJSONObject(json, "data");
                    int cntStay = JSONUtil.getInteger(data, "cnt_stay");
                    int cntIng = JSONUtil.getInteger(data, "cnt_ing");

                    _slideTab.setButtonNewCount(0, cntStay);
                    _slideTab.setButtonNewCount(1, cntIng);

                    // 수락대기가 없고 , 대화중이 있으면 탭 이동
                    if(cntStay == 0 && cntIng > 0)  {
                        // setPageTab changes views, so it is posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPageTab(1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }

}
