/*
 * Shows a chat room between the signed-in user and one partner and keeps its message list
 * refreshed from the server. getBundle takes the partner and room number from the launching
 * intent. init loads the partner profile, the message list and the heart cost of an extension, and
 * records the open room number in shared preferences. Every list load, send, extension or scroll
 * goes through delayList, which keeps one pending poll on a Handler; pause and back cancel it, and
 * resume restarts it. makeView draws each message as either the user's own bubble or the
 * partner's, and configureListener needs init to have run first, since _txtExtend comes from the
 * header that init inflates.
 */
package com.solvira.onlbam.atv.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.etc.AtvReport;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.InflateUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.GListView;
import com.solvira.onlbam.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements GListView.IMakeView so the list calls makeView for every row built from row_chat_msg.
 */
public class AtvChatRoom extends AtvBase implements GListView.IMakeView {
    private JSONObject _json = null; //매칭된 매칭 결과의 정보
    private JSONObject _jsonPartner = null; //상대방 정보
    private JSONObject _jsonRoom = null; //채팅방 정보
    /**
     * Any value below 1 counts as no room, which makes getBundle try EXTRAS_MSG_ROOM_NO instead.
     */
    private int _room_no = -10;
    /**
     * Partner's member number; getBundle reports failure when it is still empty after both sources
     * are tried.
     */
    private String _to_member_no = "";
    /**
     * Encoded number of the signed-in user, read once in init; makeView compares it with each
     * message's member_no to pick the bubble side.
     */
    private String _user_no_enc = "";

    private EditText _edtReply = null;
    private Button _btnSend = null;
    private GListView _list = null;

    private View _header = null;
    private View _baseExtend = null;
    private TextView _txtPeriod = null;
    private TextView _txtExtend = null;

    /**
     * End of the room period as yyyy-MM-dd HH:mm; empty until a list response carries room_info,
     * and onExtend parses it back with that same pattern.
     */
    private String _end_date = "";
    /**
     * Stays -1 until the heart rule callback in init arrives, so an extend prompt opened earlier
     * shows -1 as the cost.
     */
    private int _heartExtend = -1;

    /**
     * A male user gets the f_member_info block as partner and any other value gets m_member_info.
     * The JSON values win, and the plain extras are used only when the JSON lacks a partner number
     * or a room number of 1 or more.
     */
    @Override
    protected boolean getBundle() {
        String extrasJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        String sex = SPUtil.getInstance().getUserSex(getContext());

        _json = JSONUtil.createObject(extrasJsonString);
        _jsonPartner = JSONUtil.getJSONObject(_json, sex.equals("M") ? "f_member_info" : "m_member_info");
        _to_member_no = JSONUtil.getString(_jsonPartner, "member_no");
        _room_no = JSONUtil.getInteger(_json, "no");

        LogUtil.json(_json);
        LogUtil.json(_jsonPartner);

        if (FormatUtil.isNullorEmpty(_to_member_no)) {
            //기타 다른 곳에서 호출 할때는 상대방 아이디만 넘어옴
            String extrasMemberNo = getIntent().getStringExtra("EXTRAS_MEMBER_NO");
            if (!FormatUtil.isNullorEmpty(extrasMemberNo)) {
                _to_member_no = extrasMemberNo;
            }
        }

        if (_room_no < 1) {
            //기타 다른 곳에서 호출 할때는 채팅방 번호만 넘어옴
            int no = getIntent().getIntExtra("EXTRAS_MSG_ROOM_NO", 0);
            if (no > 0) {
                _room_no = no;
            }
        }

        LogUtil.d("_to_member_no : " + _to_member_no);
        LogUtil.d("_room_no : " + _room_no);

        // Only the partner number decides success; a room number below 1 does not make this return
        // false.
        return !FormatUtil.isNullorEmpty(_to_member_no);
    }

    @Override  //해당 Activity 의 Layout 지정
    protected void setView() {
        setView(R.layout.atv_chat_room);
    }

    @Override  //해당 Activity 의 component find 및 선언
    protected void findView() {
        _list = (GListView) findViewById(R.id.list);
        _edtReply = (EditText) findViewById(R.id.edtReply);
        _btnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override  //해당 Activity 전용 Component 등의 초기화 작업
    protected void init() {
        _menuIndex = 2;

        // Cached here so makeView does not read shared preferences for every row.
        _user_no_enc = SPUtil.getInstance().getUserNoEnc(getContext());

        //top area init
        _txtTopTitle.setText("대화 상대 닉네임");
        // Nick taken from the intent JSON; callApi_profile_get later overwrites it with the nick
        // from profile_data.
        _txtTopTitle.setText(JSONUtil.getString(_jsonPartner, "nick"));
        _btnTopRight.setVisibility(View.VISIBLE);
        _btnTopRight.setImageResource(R.drawable.bt_top_file);

        _baseTopBottom.setVisibility(View.GONE);
        _edtReply.setHint("대화 내용을 입력해 주세요.");

        // The header holds the room period and the extend link, and is added before setViewMaker;
        // _baseExtend is only made visible once a list response contains room_info.
        _header = InflateUtil.inflate(getContext(), R.layout.header_chat, null);
        _baseExtend = _header.findViewById(R.id.baseExtend);
        _txtPeriod = (TextView) _header.findViewById(R.id.txtPeriod);
        _txtExtend = (TextView) _header.findViewById(R.id.txtExtend);

        _list.addHeaderView(_header);
        _list.setViewMaker(R.layout.row_chat_msg, this);

        // The profile and list requests run at the same time; the profile answer replaces
        // _jsonPartner, which the avatar click in makeView passes on to AtvProfile.
        callApi_profile_get();
        callApi_msg_msg_list(true);    //채팅방 정보 요청

        // Stores the open room number in shared preferences; onBack and onBackPressed reset it to
        // -1 on the way out.
        SPUtil.getInstance().setMsgRoomNo(getContext(), _room_no);



        // Looks up the heart cost for extending a room asynchronously and keeps it in _heartExtend
        // for the prompt in onExtend.
        BeanManger.getHeartRuleSetBean(getContext(), "HRU_MSG_ROOM_EXTEND", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object object) {
                HeartRuleSetBean bean = (HeartRuleSetBean) object;

                _heartExtend = bean.getHeartCount(getContext());
            }
        });

    }

    @Override  //해당 Activity 내 component 들의 각각의 Listener 연계 작업
    protected void configureListener() {
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 opens AtvReport for the partner with accuse type M, and index 1 runs the
                // same extend flow as the header link.
                String[] item = {"신고하기", "대화함 연장하기"};

                AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                ad.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d("which : " + which);

                        if (which == 0) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), AtvReport.class);
                            intent.putExtra("EXTRAS_MEMBER_NO", _to_member_no);
                            intent.putExtra("EXTRAS_ACCUSE_TYPE", "M");
                            startActivity(intent);
                        } else if (which == 1) {
                            onExtend();
                        }
                    }
                });
                ad.show();
            }
        });

        _txtExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExtend();
            }
        });

        _btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows an alert and sends nothing. Otherwise the field is cleared as
                // soon as the request is queued, before the server answers.
                String message = _edtReply.getText().toString();
                if (FormatUtil.isNullorEmpty(message)) {
                    new Alert().showAlert(getContext(), "내용을 입력해 주세요.");
                    return;
                }

                callApi_msg_send(message);
                _edtReply.setText("");
            }
        });

        // Every change of scroll state reschedules the poll, so while the user keeps scrolling the
        // next refresh is pushed back to 5 seconds after the latest change.
        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d(String.format("onScrollStateChanged, scrollState : %d", scrollState));

                delayList();
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Passes the scroll positions on to the list's own onScroll.
                _list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.d("onNewIntent");
        LogUtil.intent(intent);

        // Reloads the list and scrolls to the end when the activity is reused. The new intent is
        // only logged, so the room and partner fields from getBundle stay as they were.
        callApi_msg_msg_list(true);
    }

    @Override
    public void onBack() {
        // Clears the stored room number and cancels the pending poll before leaving; onBackPressed
        // below does the same for the system back key.
        SPUtil.getInstance().setMsgRoomNo(getContext(), -1);
        if(_handler != null)_handler.removeCallbacks(_runnable);
        super.onBack();
    }

    @Override
    public void onBackPressed() {
        SPUtil.getInstance().setMsgRoomNo(getContext(), -1);
        if(_handler != null)_handler.removeCallbacks(_runnable);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No poll runs while another screen covers the room; onResume starts it again.
        if(_handler != null)_handler.removeCallbacks(_runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Handler exists only after the first delayList call; before that, the first list
        // response is what starts polling.
        if(_handler != null) delayList();
    }

    private void onExtend() {
        // Remaining minutes are computed from _end_date. Worked example: a value of 90 shows the
        // notice and stops, while 60 or 50 goes on to the confirm dialog.
        long rm = FormatUtil.getRemainMinute(FormatUtil.FormatStringGetDate(_end_date, "yyyy-MM-dd HH:mm"));
        LogUtil.d("remainMinute : " + rm);

        if (rm > 60) {
            new Alert().showAlert(getContext(), "종료 1시간 전부터 연장 할 수 있습니다.");
            return;
        }

        int heart = SPUtil.getInstance().getUserHeart(getContext());
        // Shows the cost from _heartExtend next to the user's current heart count taken from
        // shared preferences.
        String msg = String.format("종료 시간을 연장하시겠습니까?\n\n하트 %d 개를 사용합니다.\n\n현재 보유 하트 : %d개", _heartExtend, heart);
        Alert alert = new Alert();
        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int which) {
                // Only a close with which equal to 1 calls callApi_msg_extend; any other value
                // does nothing.
                if (which == 1) {
                    callApi_msg_extend();
                }
            }
        });
        alert.showAlert(getContext(), msg, false, new String[]{"확인", "취소"});
    }

    /**
     * Shows a progress dialog that is dismissed on both response and failure. On resultCode 0 it
     * replaces _jsonPartner with profile_data and sets the title to its nick.
     */
    private void callApi_profile_get() {
        LogUtil.e("==========callApi_profile_get : start==========");

        APIInterface api = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = api.profile_get(
                SPUtil.getInstance().getUserNoEnc(getContext())
                , _to_member_no
                , -1
                , -1
        );

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String _resultMessage, JSONObject response) {
                super.onResponse(resultCode, _resultMessage, response);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(response);

                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), _resultMessage);
                    return;
                }

                JSONObject data = JSONUtil.getJSONObject(response, "data");
                _jsonPartner = JSONUtil.getJSONObject(data, "profile_data");
                _txtTopTitle.setText(JSONUtil.getString(_jsonPartner, "nick"));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }

        });

    }

    /**
     * Each call clears the list and refills it with list_data instead of appending, so every poll
     * redraws all rows. Passing true scrolls to the last row; the timed poll passes false, so it
     * leaves the scroll position alone.
     */
    private void callApi_msg_msg_list(final boolean isMoveLastPosition) {
        LogUtil.e("==========callApi_msg_msg_list : start==========");
        //채팅 정보 api call
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = api.msg_msg_list(
                SPUtil.getInstance().getUserNoEnc(getContext())
                , _room_no
                , -1
                , 30
        );
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String _resultMessage, JSONObject response) {
                super.onResponse(resultCode, _resultMessage, response);
                try {

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(response);

                // This return comes before delayList, so a nonzero resultCode stops the polling
                // until a scroll, send, extension or resume schedules it again.
                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), _resultMessage);
                    return;
                }

                JSONObject data = JSONUtil.getJSONObject(response, "data");

                JSONArray jsonArray = JSONUtil.getJSONArray(data, "list_data");
                _list.removeAll();
                _list.addItems(jsonArray);
                if (isMoveLastPosition)
                    _list.smoothScrollToPosition(_list.getCount());

                _jsonRoom = JSONUtil.getJSONObject(data, "room_info");
                if (_jsonRoom != null) {
                    String reg_date = JSONUtil.getString(_jsonRoom, "reg_date");
                    String extend_date = JSONUtil.getString(_jsonRoom, "extend_date");
                    // An all-zero extend_date means the room was never extended, so the period
                    // counts from reg_date; otherwise it counts from the last extension.
                    String base = extend_date.equals("0000-00-00 00:00:00") ? reg_date : extend_date;
                    Date date = FormatUtil.FormatStringGetDate(base, "yyyy-MM-dd HH:mm:ss");

                    String start = FormatUtil.addDate(date, 0, "yyyy-MM-dd HH:mm");
                    // Start and end are both derived from the same base through addDate, with
                    // offsets 0 and 1, and are cut to minute precision.
                    _end_date = FormatUtil.addDate(date, 1, "yyyy-MM-dd HH:mm");

                    _txtPeriod.setText(start + " ~ " + _end_date);
                    _baseExtend.setVisibility(View.VISIBLE);
                }
                // Each successful list load schedules the next one, and so does a failed one, which
                // is what keeps the room refreshing every 5 seconds while it is open.
                delayList();
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                delayList();

                LogUtil.d("onFailure");
            }

        });
    }

    /**
     * On success it clears the field again, reloads the list scrolled to the end and resets the
     * poll timer. A failure is only logged.
     */
    private void callApi_msg_send(final String message) {
        LogUtil.e("==========callApi_msg_send : start==========");
        //메시지 전송 api call
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = api.msg_send(
                SPUtil.getInstance().getUserNoEnc(getContext())
                , _room_no
                , message
        );
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String _resultMessage, JSONObject response) {
                super.onResponse(resultCode, _resultMessage, response);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(response);

                if (resultCode != 0) {
                    new Alert().showAlert(getContext(), _resultMessage);
                    return;
                }

                _edtReply.setText("");
                callApi_msg_msg_list(true);
                delayList();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                LogUtil.d("onFailure");
            }

        });
    }

    /**
     * Shows a progress dialog, dismissed in both callbacks, while the extension request runs.
     */
    private void callApi_msg_extend() {
        LogUtil.e("==========callApi_msg_extend : start==========");
        //채팅방 연장 api call
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = api.msg_extend(
                SPUtil.getInstance().getUserNoEnc(getContext())
                , _room_no
        );
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String _resultMessage, JSONObject response) {
                super.onResponse(resultCode, _resultMessage, response);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(response);

                Alert alert = new Alert();
                // resultCode 888 does not show a plain error: it adds a recharge question and
                // opens AtvStore when the dialog closes with which equal to 1.
                if (resultCode == 888) {
                    String msg = _resultMessage + "\n\n충전하시겠습니까?";
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            if (which == 1) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), AtvStore.class);
                                startActivity(intent);
                            }
                        }
                    });
                    alert.showAlert(getContext(), msg, false, new String[]{"확인", "취소"});
                    return;
                } else if (resultCode != 0) {
                    alert.showAlert(getContext(), _resultMessage);
                    return;
                }

                // An empty server message falls back to a fixed success text. The reload after it
                // brings fresh room_info, so the period text and _end_date show the new end.
                String msg = FormatUtil.isNullorEmpty(_resultMessage) ? "연장 되었습니다." : _resultMessage;
                new Alert().showAlert(getContext(), msg);

                callApi_msg_msg_list(true);
                delayList();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }

        });
    }

    /**
     * Created lazily by delayList; new Handler() binds to the Looper of the thread that creates
     * it.
     */
    Handler _handler = null;
    /**
     * The timed poll reloads the list without scrolling it to the end.
     */
    Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            callApi_msg_msg_list(false);
        }
    };
    private void delayList() {
        // Removing before posting keeps at most one poll pending, so repeated calls from scrolls,
        // sends and list responses only move the next poll to 5000 ms after the latest call and
        // never stack up.
        if(_handler != null)_handler.removeCallbacks(_runnable);
        if(_handler == null)_handler = new Handler();
        _handler.postDelayed(_runnable, 5000);
    }

    @Override
    public View makeView(GListView.GListAdapter ada, int pos, View convertView, ViewGroup parent) {
        JSONObject json = ada.getItem(pos);

        RelativeLayout center_msg = (RelativeLayout) convertView.findViewById(R.id.baseMsg);
        SquareImageView img_profile = (SquareImageView) convertView.findViewById(R.id.imgProfile);
        TextView txt_date = (TextView) convertView.findViewById(R.id.txtDate);
        TextView txt_msg = (TextView) convertView.findViewById(R.id.txtMsg);

        RelativeLayout center_msg_me = (RelativeLayout) convertView.findViewById(R.id.baseMsgMe);
        TextView txt_date_me = (TextView) convertView.findViewById(R.id.txtDateMe);
        TextView txt_msg_me = (TextView) convertView.findViewById(R.id.txtMsgMe);
        // The unread marker sits inside the own-message layout.
        TextView txtUnreadCnt_me = (TextView) convertView.findViewById(R.id.txtUnreadCntMe);

        int is_read = JSONUtil.getInteger(json, "is_read");
        String member_no = JSONUtil.getString(json, "member_no");
        String message = JSONUtil.getString(json, "message");
        // Keeps the first 16 characters, so a value in yyyy-MM-dd HH:mm:ss form is shown as
        // yyyy-MM-dd HH:mm.
        String reg_date = JSONUtil.getString(json, "reg_date").substring(0, 16);
        JSONObject member_info = JSONUtil.getJSONObject(json, "member_info");
        String pic1 = JSONUtil.getStringUrl(member_info, "pic1");

        // Set before the sender check: is_read 0 makes the marker visible and any other value
        // hides it.
        txtUnreadCnt_me.setVisibility(is_read == 0 ? View.VISIBLE : View.GONE);

        // Both layouts are hidden first so a recycled row never shows the layout of its earlier
        // message.
        center_msg.setVisibility(View.GONE);
        center_msg_me.setVisibility(View.GONE);
        // The sender is decided by comparing the message's member_no with the user's encoded
        // number.
        if (_user_no_enc.equals(member_no)) {
            center_msg_me.setVisibility(View.VISIBLE);
            txt_date_me.setText(reg_date);
            txt_msg_me.setText(message);
        } else {
            center_msg.setVisibility(View.VISIBLE);
            txt_date.setText(reg_date);
            txt_msg.setText(message);

            if (!FormatUtil.isNullorEmpty(pic1)) {
                img_profile.setBackground(getDrawable(R.drawable._s_background_rounding));
                img_profile.setClipToOutline(true);
                // Picasso fits the image to the view and shows img_pro_none while it loads.
                Picasso.with(getContext()).load(pic1).fit().placeholder(R.drawable.img_pro_none).into(img_profile);
            }
        }

        // Every avatar opens the profile built from _jsonPartner, whichever message row it belongs
        // to.
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvProfile.class);
                intent.putExtra("EXTRAS_JSON_STRING", _jsonPartner.toString());
                startActivity(intent);
            }
        });

        return convertView;
    }
}
