/*
 * Shows the signed-in user's chat rooms for one chat status, fetched from the server in a single
 * msg_room_list request and rendered row by row through the GListView.IMakeView callback. findView
 * binds the list and attaches the header, then init loads the user's sex and member number before
 * it registers the row maker and starts the first fetch, because makeView relies on both values.
 * refresh clears the rows and fetches again. Tapping a row opens the partner's profile for a
 * one-sided heart, calling matches_upd first when the row has a match number, or opens the chat
 * room for a mutual heart.
 */
package com.solvira.onlbam.frg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.InflateUtil;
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
 * The status given to the constructor decides which rooms the server returns; in the shown code it
 * is assigned only in the constructor.
 */
@SuppressLint("ValidFragment")
public class FrgChatList extends FrgBase implements GListView.IMakeView {
    //variable
    private String _mySex = "M";
    /**
     * Filled from SPUtil in init and compared with each row's member_no and last_member_no to tell
     * which side of a room, or which sender, is the current user.
     */
    private String _my_member_no_enc = "";
    //view & event
    private View _header = null;
    private SliderListView _sliderList = null;
    private GListView _list = null;
    private View _baseNoData = null;

    /**
     * WAIT is only a default; the constructor always overwrites it.
     */
    private Constants.EnumChatStatus _status = Constants.EnumChatStatus.WAIT;

    @SuppressLint("ValidFragment")
    public FrgChatList(Constants.EnumChatStatus status){
        _status = status;
    }

    @Override
    protected void setView() {
        setView(R.layout.frg_chat_list);
    }

    @Override
    protected void findView() {
        // Inflated without a parent so it can be attached to the list as a header view.
        _header = InflateUtil.inflate(getContext(), R.layout.header_chat, null);
        _sliderList = findViewById(R.id.sliderList);
        _list = findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);

        _list.addHeaderView(_header);
    }

    @Override
    protected void configureListener() {
    }

    @Override
    protected void init() {
        // User data is read before setViewMaker and the fetch, since makeView picks the partner's
        // side from _mySex and compares member numbers against _my_member_no_enc.
        JSONObject jsonUser = SPUtil.getInstance().getUserInfo(getContext());

        _my_member_no_enc = SPUtil.getInstance().getUserNoEnc(getContext());
        _mySex = JSONUtil.getString(jsonUser, "sex");

        // Registers row_room as the row layout and this fragment as the builder, so makeView is
        // called for every visible row.
        _list.setViewMaker(R.layout.row_room, this);
        _list.setNoData(_baseNoData);

        callApi_msg_room_list();       //채팅목록 조회
    }

    @Override
    public void refresh() {
        // Clearing first leaves the list empty while the request is in flight; onResponse clears
        // again before adding.
        _list.removeAll();
        callApi_msg_room_list();       //채팅목록 조회
    }

    /**
     * 채팅목록조회
     */
    private void callApi_msg_room_list() {
        LogUtil.e("==========callApi_msg_room_list : start==========");
        // Sent as the paging arguments of msg_room_list, so the whole room list comes back in one
        // request and replaces the rows on each response.
        int lastNo = -1;
        int loadingCount = 2000;

        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // WAIT is sent as 0 and any other enum value as 1.
        Call<JsonObject> apiCall = service.msg_room_list(SPUtil.getInstance().getUserNoEnc(getContext()), (_status == Constants.EnumChatStatus.WAIT) ? 0 : 1, lastNo, loadingCount);
        // The progress dialog opened here is dismissed in both onResponse and onFailure, so every
        // outcome closes it.
        final Dialog dialog =  ProgressDialogUtil.show(getContext(), null);
        apiCall.enqueue(new CustomJsonHttpResponseHandler(getContext(), apiCall.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject response) {
                super.onResponse(resultCode, resultMessage, response);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(response);

                // On a non-zero result the rows and the no-data view are left as they are, which
                // after refresh means an empty list.
                if (resultCode != 0) {
                    return;
                }

                JSONObject jsonData = JSONUtil.getJSONObject(response, "data");
                int totalData = JSONUtil.getInteger(jsonData, "total");
                JSONArray jsonArray = JSONUtil.getJSONArray(jsonData, "list_data");

                // Clearing here means overlapping responses from init and refresh do not stack
                // duplicate rows; the last response to arrive wins.
                _list.removeAll();
                _list.addItems(jsonArray);
                // The no-data view appears only when zero rows were added, for example when
                // list_data is empty.
                _list.setNoDataVisibility((_list.getCountAll() < 1));

                // The tab badge gets the number of rows actually loaded, not the server's total
                // field.
                setTabNewCount(_list.getCountAll());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    //////////////////////////////////////////////////////////////////
    //                            view                              //
    //////////////////////////////////////////////////////////////////
    /**
     * View make
     */
    @Override
    public View makeView(GListView.GListAdapter listAdapter, final int position, View view, ViewGroup parent) {
        final JSONObject jsonItem = listAdapter.getItem(position);
        // The partner block depends on the user's own sex: "M" reads f_member_info, and any other
        // value reads m_member_info.
        final JSONObject jsonPartner = JSONUtil.getJSONObject(jsonItem, (_mySex.equals("M") ? "f_member_info" : "m_member_info"));

        String member_no = JSONUtil.getString(jsonItem, "member_no");               //채팅에 참여한 회원번호
        String last_member_no = JSONUtil.getString(jsonItem, "last_member_no");     //최근 채팅을 보낸 회원번호
        final int status = JSONUtil.getInteger(jsonItem, "status");                 //양쪽 하트여부 0:단방향 1 : 양쪽하트
        final int match_no = JSONUtil.getInteger(jsonItem, "match_no");             //0보다 크면 클릭 시 callApi_matches_upd 호출
        int unread_cnt = JSONUtil.getInteger(jsonItem, "unread_cnt");               //안읽은 채팅 개수
        String last_msg = JSONUtil.getString(jsonItem, "last_msg");                 //최근 메세지

        LinearLayout baseProfile = view.findViewById(R.id.baseProfile);
        SquareImageView imgProfile = view.findViewById(R.id.imgProfile);
        TextView txtNickname = view.findViewById(R.id.txtNickname);
        TextView txtUserDesc = view.findViewById(R.id.txtUserDesc);

        TextView txtLastMsg = view.findViewById(R.id.txtLastMsg);
        TextView txtLastMsgMe = view.findViewById(R.id.txtLastMsgMe);
        TextView txtUnreadCnt = view.findViewById(R.id.txtUnreadCnt);
        TextView txtUnreadCntMe = view.findViewById(R.id.txtUnreadCntMe);
        ImageView imgLike = view.findViewById(R.id.imgLike);

        // The counter for the user's own messages is always hidden; the partner counter shows only
        // above zero, so 3 shows "3" and 0 hides it.
        txtUnreadCntMe.setVisibility(View.GONE);
        txtUnreadCnt.setText("" + unread_cnt);
        txtUnreadCnt.setVisibility((unread_cnt > 0) ? View.VISIBLE : View.GONE);

        // Status 0 with member_no equal to the user's number shows the sent heart, status 0
        // otherwise shows the received heart, and any non-zero status shows the mutual heart.
        if(status == 0) {       //0:단방향
            if (_my_member_no_enc.equals(member_no)) {       //나
                imgLike.setImageResource(R.drawable.ic_heart_send);
            } else {                                                    //너
                imgLike.setImageResource(R.drawable.ic_heart_receive);
            }
        }else {                 //양쪽하트
            imgLike.setImageResource(R.drawable.ic_heart_both);
        }

        txtUserDesc.setText(CodeUtil.getUserDesc(jsonPartner));


        txtLastMsg.setText(last_msg);
        txtLastMsgMe.setText(last_msg);
        // Both bubbles are hidden first so a recycled row with an empty last_msg shows neither.
        txtLastMsg.setVisibility(View.GONE);
        txtLastMsgMe.setVisibility(View.GONE);

        // Only one bubble becomes visible: the user's own style when the user sent the last
        // message, the partner style otherwise.
        if (!FormatUtil.isNullorEmpty(last_msg)) {
            if (_my_member_no_enc.equals(last_member_no)) {       //마지막 채팅도 나
                txtLastMsg.setVisibility(View.GONE);
                txtLastMsgMe.setVisibility(View.VISIBLE);
            } else {                                                            //너
                txtLastMsg.setVisibility(View.VISIBLE);
                txtLastMsgMe.setVisibility(View.GONE);
            }
        }

        String url = JSONUtil.getString(jsonPartner, "pic1");
        // Relative picture paths get Constants.IMAGE_URL prefixed; values starting with "http",
        // which includes "https", are used as they are.
        if (!FormatUtil.isNullorEmpty(url) && !url.startsWith("http")) {
            url = Constants.IMAGE_URL + url;
        }

        txtNickname.setText(JSONUtil.getString(jsonPartner, "nick"));
        // The rounded background together with clipToOutline clips the picture to that drawable's
        // outline.
        imgProfile.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
        imgProfile.setClipToOutline(true);

        if(!FormatUtil.isNullorEmpty(url)) {
            Picasso.with(getContext()).load(url).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
        } else {
            // A recycled row drops the previous partner's picture.
            Picasso.with(getContext()).cancelRequest(imgProfile);
            imgProfile.setImageResource(R.drawable.img_pro_none);
        }

        //이벤트 추가
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == 0) {       //0:단방향
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AtvProfile.class);
                    intent.putExtra("EXTRAS_JSON_STRING", jsonPartner.toString());
                    // The match update is enqueued and the profile opens at once without waiting
                    // for its result; the match number travels along as an extra.
                    if(match_no > 0) {
                        callApi_matches_upd(match_no);
                        intent.putExtra("EXTRAS_MATCHES_NO", match_no);
                    }

                    startActivity(intent);
                }else {                 //양쪽하트
                    // A mutual heart opens the chat room with the whole room JSON, and SINGLE_TOP
                    // reuses a chat room already on top instead of stacking another.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AtvChatRoom.class);
                    intent.putExtra("EXTRAS_JSON_STRING", jsonItem.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * 매칭 상태 변경
     * @param match_no
     */
    private void callApi_matches_upd(final int match_no) {
        LogUtil.e("==========callApi_matches_upd : start==========");
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> apiCall = service.matches_upd(SPUtil.getInstance().getUserNoEnc(getContext()), match_no);
        apiCall.enqueue(new CustomJsonHttpResponseHandler(getContext(), apiCall.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject response) {
                super.onResponse(resultCode, resultMessage, response);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(response);

                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), resultMessage);
                    return;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                LogUtil.d("onFailure");
            }
        });
    }
}
