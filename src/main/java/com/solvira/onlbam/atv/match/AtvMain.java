/*
 * Builds a main screen of five paged fragments under a SlideTabView, keeps the highlighted tab and
 * the visible page in step, and routes launches that come from a push notification to other
 * activities. init creates the fragments and adds them to the adapter in the same order as the
 * tabs, so a fragment's index equals its tab position. It then schedules push handling 1200 ms
 * later and requests the received zzim list to set a count on the receive tab. configureListener
 * uses the fragments built in init, so init has to run before it. Both API calls show a progress
 * dialog and close it in the response path and in the failure path.
 */
package com.solvira.onlbam.atv.match;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.etc.AtvAlrim;
import com.solvira.onlbam.atv.star.AtvStarInfo;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.frg.main.FrgMain;
import com.solvira.onlbam.frg.main.FrgStar;
import com.solvira.onlbam.frg.main.FrgZzim;
import com.solvira.onlbam.frg.main.FrgZzimList;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.SlideTabView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Main activity of the match flow; tab selection and page selection both end in a refresh of the
 * fragment at that position.
 */
public class AtvMain extends AtvBase {

    /**
     * Holds the five fragments in pager order; a fragment's adapter position is the value given to
     * its setIndex.
     */
    private MyFragmentPagerAdapter  _adapter        = null;
    private SlideTabView            _slideTab       = null;
    private ViewPager               _pager          = null;

    private FrgMain                 _frgMain        = null;
    private FrgZzim                 _frgZzim        = null;
    /**
     * Sent and received lists are two instances of one class that differ only in the status set in
     * init.
     */
    private FrgZzimList             _frgZzimListSend = null;
    private FrgZzimList             _frgZzimListReceive = null;
    private FrgStar                 _frgStar        = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_main);
    }

    @Override
    protected void findView() {
        _slideTab           = (SlideTabView)findViewById(R.id.slideTab);
        _pager              = (ViewPager)findViewById(R.id.pager);
    }

    @Override
    protected void init() {
        _canFinish = true;

        // Made visible here; its click handler in configureListener opens AtvAlrim.
        _btnTopRight.setVisibility(View.VISIBLE);

        _frgMain            = new FrgMain();
        _frgZzim            = new FrgZzim();
        _frgZzimListSend    = new FrgZzimList();
        _frgZzimListReceive = new FrgZzimList();
        _frgStar            = new FrgStar();
        // Each list's status is set right after creation, before it is added to the adapter.
        _frgZzimListSend.setZzimStatus(FrgZzimList.EnumZzimStatus.SEND);
        _frgZzimListReceive.setZzimStatus(FrgZzimList.EnumZzimStatus.RECEIVE);

        _adapter            = new MyFragmentPagerAdapter(getSupportFragmentManager());

        _frgMain.setSlideTabView(_slideTab);
        _frgZzim.setSlideTabView(_slideTab);
        _frgZzimListSend.setSlideTabView(_slideTab);
        _frgZzimListReceive.setSlideTabView(_slideTab);

        JSONArray ja = SPUtil.getInstance().getZzimReadyList(getContext());
        // A null list gives a count of 0; a stored list of three entries shows 3 on the second
        // tab.
        int ready_cnt = ja != null ? ja.length() : 0;
        // Tabs are added in the same order as the adapter items below, so tab position N and page
        // N always refer to the same fragment.
        _slideTab.setTabViewCount(5);
        _slideTab.addTab("매칭");
        _slideTab.addTab("찜", ready_cnt);
        _slideTab.addTab("보낸 찜");
        _slideTab.addTab("받은 찜");
        _slideTab.addTab("매력Top5");

        // Reading getCount before each addItem numbers the fragments 0 to 4: FrgMain 0, FrgZzim 1,
        // sent list 2, received list 3, FrgStar 4. Reordering these pairs without reordering the
        // addTab calls would show one tab's label over another tab's page.
        _frgMain.setIndex(_adapter.getCount());
        _adapter.addItem(_frgMain);

        _frgZzim.setIndex(_adapter.getCount());
        _adapter.addItem(_frgZzim);

        _frgZzimListSend.setIndex(_adapter.getCount());
        _adapter.addItem(_frgZzimListSend);

        _frgZzimListReceive.setIndex(_adapter.getCount());
        _adapter.addItem(_frgZzimListReceive);

        _frgStar.setIndex(_adapter.getCount());
        _adapter.addItem(_frgStar);

        // Tab 0 and page 0 are selected together so the initial highlight matches the visible
        // page.
        _slideTab.setTabOn(0);

        _pager.setAdapter(_adapter);
        _pager.setCurrentItem(0);

        String type = getIntent().getStringExtra("EXTRAS_TYPE");
        String msg  = getIntent().getStringExtra("EXTRAS_MSG");
        // The alert appears only when the launching intent carries a non-null, non-empty
        // EXTRAS_MSG.
        if( !FormatUtil.isNullorEmpty(msg) ) new Alert().showAlert(getContext(), msg);

        // Push routing runs 1200 ms after init returns, on a Handler tied to the thread that runs
        // init, so it starts only after the pager and adapter are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPush();
            }
        }, 1200L);

        callApi_memberZzim_get_zzim_list();
    }

    @Override
    protected void configureListener() {
        // FrgZzim reports the chosen item number and target member, and both are forwarded to the
        // zzim API call.
        _frgZzim.setOnZzimListener(new InterfaceSet.OnZzimListener() {
            @Override
            public void onClick(int no, String target_member_no) {
                LogUtil.d("setOnZzimListener, no : " + no);
                LogUtil.d("setOnZzimListener, target_member_no : " + target_member_no);

                callApi_memberZzim_zzim(no, target_member_no);
            }
        });

        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvAlrim.class);
                startActivity(intent);
            }
        });

        // Returning false leaves every touch unconsumed, so the SlideTabView still handles it
        // normally.
        _slideTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) ;
                else if( event.getAction() == MotionEvent.ACTION_UP ) ;
                else if( event.getAction() == MotionEvent.ACTION_MOVE ) ;
                return false;
            }
        });

        _slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int pos, JSONObject jo) {
                // Tapping the tab that is already selected still refreshes its fragment, because
                // this path calls refresh directly and does not depend on a page change.
                _pager.setCurrentItem(pos);
                _slideTab.setTabOn(pos);

                // Guards against a null from getItem before calling refresh.
                FrgBase bf = (FrgBase)_adapter.getItem(pos);
                if( bf != null ) {
                    bf.refresh();
                }

                LogUtil.d("pos ::: " + pos);
            }
        });

        // Swipe path: when the pager settles on a new page, the matching tab is highlighted and
        // that fragment is refreshed.
        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("onPageSelected : " + position);
                _slideTab.setTabOn(position);

                FrgBase bf = (FrgBase)_adapter.getItem(position);
                if( bf != null ) {
                    bf.refresh();
                }

            }
        });
    }

    /**
     * Acts only when the intent action is "start_from_push" and its extras hold a "push" bundle;
     * any other launch leaves the screen on the first tab.
     */
    private void initPush() {
        LogUtil.d("AtvMain------------------------------------------------------");
        LogUtil.intent(getIntent());
        LogUtil.d("------------------------------------------------------");
        if ("start_from_push".equals(getIntent().getAction())) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                Bundle bPush = b.getBundle("push");
                if (bPush != null) {
                    String title = bPush.getString("subject");
                    String type = bPush.getString("type");
                    String message = bPush.getString("content");

                    LogUtil.d("title : " + title);
                    LogUtil.d("type : " + type);
                    LogUtil.d("message : " + message);

                    // A missing or empty type stays 0, which matches no branch in
                    // movePageFromPush, so nothing opens.
                    int push_type = 0;
                    if (!FormatUtil.isNullorEmpty(type)) {
                        // type must be a decimal integer string for Integer.parseInt, such as
                        // "80".
                        push_type = Integer.parseInt(type);
                    }

                    movePageFromPush(push_type, bPush);
                }
            }
        }
    }

    /**
     * Maps push types to screens: 2, 3, 4, 70 and 71 open AtvProfile, 6 opens AtvStarInfo, 80
     * opens AtvChatRoom, and any other value opens nothing.
     */
    private void movePageFromPush(int push_type, Bundle b) {
        String title = b.getString("subject");
        String type = b.getString("type");
        String message = b.getString("content");
        String other_member_no = b.getString("other_member_no");
        String board_no = b.getString("board_no");
        String msg_room_no = b.getString("msg_room_no");

        LogUtil.d("movePageFromPush, push_type : " + push_type);
        LogUtil.d("movePageFromPush, title : " + title);
        LogUtil.d("movePageFromPush, type : " + type);
        LogUtil.d("movePageFromPush, message : " + message);
        LogUtil.d("movePageFromPush, other_member_no : " + other_member_no);
        LogUtil.d("movePageFromPush, board_no : " + board_no);
        LogUtil.d("movePageFromPush, msg_room_no : " + msg_room_no);

        Intent intent = new Intent();
        if( push_type == 2 ||
            push_type == 3 ||
            push_type == 4 ||
            push_type == 70 ||
            push_type == 71 ) {
            // FrgMain resolves the other member to a match number. Only a positive number is sent
            // through callApi_matches_upd and added as EXTRAS_MATCHES_NO; otherwise the profile
            // opens without it.
            int matches_no = _frgMain.getMatchsNo(other_member_no);
            LogUtil.d("movePageFromPush, matches_no : " + matches_no);
            if( matches_no > 0 ) {
                _frgMain.callApi_matches_upd(matches_no);
                intent.putExtra("EXTRAS_MATCHES_NO", matches_no);
            }

            intent.setClass(getContext(), AtvProfile.class);
            intent.putExtra("EXTRAS_MEMBER_NO", other_member_no);
            startActivity(intent);
        } else if( push_type == 6 ) {
            intent.setClass(getContext(), AtvStarInfo.class);
            // board_no must be an integer string; for example "15" passes 15 as EXTRAS_BOARD_NO.
            intent.putExtra("EXTRAS_BOARD_NO", Integer.parseInt(board_no));
            startActivity(intent);
        } else if( push_type == 80 ) {
            intent.setClass(getContext(), AtvChatRoom.class);
            intent.putExtra("EXTRAS_MSG_ROOM_NO", Integer.parseInt(msg_room_no));
            intent.putExtra("EXTRAS_MEMBER_NO", other_member_no);
            // With SINGLE_TOP, an AtvChatRoom already at the top of the task receives this intent
            // instead of a second instance being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the stored user number, the item number and the target member. Result 888 offers a
     * move to the store, 0 refreshes the sent list, and any other code shows the server message.
     */
    private void callApi_memberZzim_zzim(int no, String target_member_no) {
        LogUtil.e("==========callApi_memberZzim_zzim : start==========");

        String member_no = SPUtil.getInstance().getUserNoEnc(getContext());
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberZzim_zzim(member_no, no, target_member_no);

        // The dialog is created before enqueue and dismissed in both callbacks, so it closes
        // whether the call returns or fails.
        final Dialog dlg = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jo) {
                super.onResponse(resultCode, resultMessage, jo);

                ProgressDialogUtil.dismiss(dlg);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jo);

                Alert alert = new Alert();
                // For code 888 the server message is extended with a question and two buttons;
                // only a close event with which equal to 1 opens AtvStore.
                if( resultCode == 888 ) {
                    String confirmMessage = resultMessage + "\n\n충전하시겠습니까?";
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            if (which == 1) {
                                Intent intent = new Intent();
                                intent.setClass(AtvMain.this.getContext(), AtvStore.class);
                                startActivity(intent);
                            }
                        }
                    });

                    alert.showAlert(AtvMain.this.getContext(), confirmMessage, false, new String[]{"확인", "취소"});
                } else if( resultCode == 0 ) {
                    // On success the sent-list fragment is refreshed, with a null check because it
                    // is assigned only in init.
                    if( _frgZzimListSend != null )
                        _frgZzimListSend.refresh();
                } else {
                    alert.showAlert(AtvMain.this.getContext(), resultMessage);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                ProgressDialogUtil.dismiss(dlg);

                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Fetches the received zzim list once in init, only to compute the new-count badge for the
     * received tab.
     */
    private void callApi_memberZzim_get_zzim_list() {
        LogUtil.e("==========callApi_memberZzim_get_zzim_list : start==========");

        String member_no = SPUtil.getInstance().getUserNoEnc(getContext());
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberZzim_get_zzimed_list(member_no);

        final Dialog dlg = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jo) {
                super.onResponse(resultCode, resultMessage, jo);

                ProgressDialogUtil.dismiss(dlg);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jo);

                if( resultCode == 0 ) {

                    JSONArray ja = JSONUtil.getJSONArray(jo, "data");

                    // count received zzims that have not been liked back yet
                    int data_cnt = 0;
                    // Entries with liked_cnt 0, 2 and no liked_cnt key give a count of 2, because
                    // a missing key defaults to 0 and anything below 1 is counted.
                    for( int i = 0; i < ja.length(); i++ ) {
                        JSONObject _jo = JSONUtil.getJSONObject(ja, i);
                        int liked_cnt = JSONUtil.getInteger(_jo, "liked_cnt", 0);
                        if( liked_cnt < 1  ) data_cnt++;
                    }
                    // The count goes to the received-list fragment, which owns the tab at position
                    // 3.
                    _frgZzimListReceive.setTabNewCount(data_cnt);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                ProgressDialogUtil.dismiss(dlg);

                LogUtil.d("onFailure");
            }
        });
    }

    private void setUnReadCount() {
    }
}
