/*
 * Lists zzim entries that the user either sent or received, chosen by EnumZzimStatus before init
 * issues the first request. The data array returned by the chosen endpoint is fed into a
 * GListView, whose rows are built by makeView. A received entry whose liked_cnt is below 1 is
 * drawn blurred and locked. A first tap on a locked row selects it through setRowClick, which
 * rewrites every row's is_click flag. A second tap on the selected row calls the zzimed_like
 * endpoint, which reloads the list when it succeeds. After every load, the number of locked rows
 * is passed to the tab badge through setTabNewCount.
 */
package com.solvira.onlbam.frg.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.GListView;
import com.solvira.onlbam.view.SliderListView;
import com.solvira.onlbam.view.SquareImageView;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgZzimList extends FrgBase implements GListView.IMakeView
{
    //region Const property and Enum
    public enum EnumZzimStatus { SEND, RECEIVE }
    //endregion

    //region Local property
    private EnumZzimStatus _enumZzimStatus = EnumZzimStatus.SEND;
    private SliderListView _sliderList     = null;
    /**
     * The list holds the rows as JSONObjects. setRowClick changes those objects in place, and
     * makeView reads them back on the next redraw.
     */
    private GListView _list                = null;
    private View _baseNoData               = null;

    //endregion

    //region 초기화
    @SuppressLint("ValidFragment")
    public FrgZzimList() {}

    /**
     * Call this before init. init sends the first request to the endpoint chosen from this value,
     * and makeView and setUnReadCount read it for every row. Changing it later does not reload the
     * list.
     */
    public void setZzimStatus(EnumZzimStatus mEnumZzimStatus)
    {
        this._enumZzimStatus = mEnumZzimStatus;
    }

    @Override
    protected void setView() { setView(R.layout.frg_main_zzim);    }

    @Override
    protected void findView()
    {
        this._sliderList                = (SliderListView)findViewById(R.id.sliderList);
        this._list                      = (GListView)findViewById(R.id.list);
        this._baseNoData                = (View)findViewById(R.id.baseNoData);
    }

    @Override
    protected void init()
    {
        // Each row uses the row_match layout, and this fragment's makeView fills it. The base
        // no-data view is registered so the list can show or hide it.
        this._list.setViewMaker(R.layout.row_match, this);
        this._list.setNoData(this._baseNoData);

        // Passes false because the list is still empty here. refresh passes true so a reload
        // replaces the rows instead of appending duplicates.
        callApi_memberZzim_get_zzim_list(false);
    }

    @Override
    public void refresh() { callApi_memberZzim_get_zzim_list(true); }

    @Override
    protected void configureListener() { }
    //endregion

    //region GListView.IMakeView
    Handler _handler = null;
    Runnable _runnable = new Runnable()
    {
        @Override
        public void run()
        {

        }
    };

    /**
     * Rebinds a possibly recycled row in full. The optional views are hidden first so that nothing
     * left over from a previous item shows, and then only the views the current item needs are
     * shown again.
     */
    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent)
    {
        final JSONObject json = adapter.getItem(position);

        final LinearLayout baseToday        = (LinearLayout)convertView.findViewById(R.id.baseToday);
        final TextView txtTodayCount        = (TextView)convertView.findViewById(R.id.txtTodayCount);

        final LinearLayout baseBefore       = (LinearLayout)convertView.findViewById(R.id.baseBefore);
        final TextView txtDate              = (TextView)convertView.findViewById(R.id.txtDate);

        final TextView txtDateZzim          = (TextView)convertView.findViewById(R.id.txtDateZzim);

        final LinearLayout baseProfile      = (LinearLayout)convertView.findViewById(R.id.baseProfile);
        final SquareImageView imgProfile    = (SquareImageView)convertView.findViewById(R.id.imgProfile);
        final TextView txtNickname          = (TextView)convertView.findViewById(R.id.txtNickname);
        final TextView txtUserDesc          = (TextView)convertView.findViewById(R.id.txtUserDesc);
        final TextView txtMatchType         = (TextView)convertView.findViewById(R.id.txtMatchType);
        final TextView txtAuth              = (TextView)convertView.findViewById(R.id.txtAuth);
        final ImageView imgLike             = (ImageView)convertView.findViewById(R.id.imgLike);
        final View baseMatchMore            = (View)convertView.findViewById(R.id.baseMatchMore);
        final RealtimeBlurView blurView     = (RealtimeBlurView)convertView.findViewById(R.id.blurView);
        final Button btnMatchAdd01          = (Button)convertView.findViewById(R.id.btnMatchAdd01);
        final Button btnMatchAdd04          = (Button)convertView.findViewById(R.id.btnMatchAdd04);
        final ImageView imgLock             = (ImageView)convertView.findViewById(R.id.img_lock);
        final View baseNoticeHeart          = convertView.findViewById(R.id.baseNoticeHeart);
        final TextView txtHeartCount        = (TextView)convertView.findViewById(R.id.txtHeartCount);

        final JSONObject memberJson         = JSONUtil.getJSONObject(json, "other_member_info");
        final int liked_cnt                 = JSONUtil.getInteger(json, "liked_cnt", 0);
        String profileUrl                   = JSONUtil.getStringUrl(memberJson, "pic1");
        final String is_click                     = JSONUtil.getString(json, "is_click");
        // liked_cnt_key decides the lock. A SEND row always gets 1 and so is unlocked. A RECEIVE
        // row with liked_cnt 0 gets 0 and is locked, while one with liked_cnt 3 gets 3 and is
        // unlocked.
        final int liked_cnt_key                   =   _enumZzimStatus == EnumZzimStatus.SEND ? 1 : liked_cnt;

        // These views are never shown again in this method, so they stay hidden on every row.
        baseToday.setVisibility(View.GONE);
        baseBefore.setVisibility(View.GONE);
        txtAuth.setVisibility(View.GONE);
        imgLike.setVisibility(View.GONE);
        txtMatchType.setVisibility(View.GONE);

        baseNoticeHeart.setVisibility(View.GONE);
        txtHeartCount.setVisibility(View.GONE);

        // A locked row shows a rounded, outline-clipped blur with radius 20 and a lock icon. An
        // unlocked row hides both, which also clears any lock a recycled view was carrying.
        if(liked_cnt_key < 1)
        {
            blurView.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
            blurView.setClipToOutline(true);
            blurView.setBlurRadius(20);
            blurView.setVisibility(View.VISIBLE);

            imgLock.setVisibility(View.VISIBLE);
        }
        else
        {
            blurView.setVisibility(View.GONE);
            imgLock.setVisibility(View.GONE);
        }

        // With a URL the image is clipped to the rounded background. Without one, the placeholder
        // drawable itself is loaded, so the view does not keep the image of a previously bound
        // member.
        if(!FormatUtil.isNullorEmpty(profileUrl))
        {
            imgProfile.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
            imgProfile.setClipToOutline(true);
            Picasso.with(getContext()).load(profileUrl).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
        }
        else
        {
            Picasso.with(getContext()).load(R.drawable.img_pro_none).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
        }

        txtNickname.setText(JSONUtil.getString(memberJson, "nick"));
        txtUserDesc.setText(CodeUtil.getUserDesc(memberJson));

        // The entry date comes from the row's reg_dttm, formatted by FormatUtil.getZzimDate.
        txtDateZzim.setText(FormatUtil.getZzimDate(JSONUtil.getString(json, "reg_dttm")));
        txtDateZzim.setVisibility(View.VISIBLE);

        if(_enumZzimStatus == EnumZzimStatus.RECEIVE)
        {
            final int receive_liked_cnt  = JSONUtil.getInteger(json, "liked_cnt", 0);

            LogUtil.d("receive_liked_cnt : " + receive_liked_cnt);

            if(liked_cnt_key < 1)
            {
                imgLock.setVisibility(View.VISIBLE);

                baseNoticeHeart.setVisibility(View.GONE);
                txtHeartCount.setVisibility(View.GONE);

                // A selected locked row swaps the lock icon for the heart cost. That cost arrives
                // asynchronously from BeanManger for the rule "HRU_ZZIMED_LIKE" and is shown with
                // a leading minus, so a count of 5 reads "-5".
                if(is_click.equals("Y"))
                {
                    imgLock.setVisibility(View.GONE);

                    baseNoticeHeart.setVisibility(View.VISIBLE);
                    txtHeartCount.setVisibility(View.VISIBLE);

                    BeanManger.getHeartRuleSetBean(getContext(), "HRU_ZZIMED_LIKE", new InterfaceSet.OnObjectListener()
                    {
                        @Override
                        public void onClose(DialogInterface dialog, int which, Object obj)
                        {
                            HeartRuleSetBean heartRuleSetBean = (HeartRuleSetBean)obj;

                            txtHeartCount.setText("-" + heartRuleSetBean.getHeartCount(getContext()));
                        }
                    });
                }
            }

            // The listener keeps this row's json, is_click and counts as they were when the row
            // was bound. A change to is_click therefore takes effect only after setRowClick
            // triggers a redraw.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int no = JSONUtil.getInteger(json, "no", 0);
                    LogUtil.d("no : " + no);
                    LogUtil.d("liked_cnt : " + receive_liked_cnt);
                    LogUtil.d("is_click : " + is_click);
                    LogUtil.d("liked_cnt_key : " + liked_cnt_key);

                    // Three outcomes. A locked, unselected row becomes the selected one. A locked,
                    // selected row spends hearts. An unlocked row opens the member's profile once
                    // the match-readiness check passes.
                    if(liked_cnt_key < 1)
                    {
                        if(is_click.equals("Y"))
                        {
                            // second tap on a selected locked row spends hearts to unlock it
                            if(receive_liked_cnt < 1)
                            {
                                callApi_memberZzim_zzimed_like(no);
                            }
                        }
                        else
                        {
                            setRowClick(no);
                        }
                    }
                    else
                    {
                        // If isReadyMatch fails, the user sees the alert_need_auth_pic_profile
                        // message and nothing is opened.
                        if(!CommonUtil.isReadyMatch(getContext()))
                        {
                            Alert alert = new Alert();
                            alert.showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
                            return;
                        }

                        String member_no    = JSONUtil.getString(memberJson, "member_no");
                        goProfile(member_no);
                    }
                }
            });
        }
        else
        {
            // SEND rows are never locked. After the same readiness check they go straight to the
            // open-profile check with the other member's object.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(!CommonUtil.isReadyMatch(getContext()))
                    {
                        Alert alert = new Alert();
                        alert.showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
                        return;
                    }

                    callApi_profile_check_open_profile(memberJson);
                }
            });
        }

        return convertView;
    }

    /**
     * Makes the row whose "no" matches the only selected one. For rows with no 7 and 9, tapping 9
     * sets row 7's is_click to "N" and row 9's to "Y". Any earlier selection is cleared this way.
     */
    private void setRowClick(int no)
    {
        for(int i=0; i<_list.getCountAll(); i++)
        {
            JSONObject row  = _list.getItem(i);
            int clickNo     = JSONUtil.getInteger(row, "no");

            String value    = clickNo == no ? "Y" : "N";
            JSONUtil.puts(row, "is_click", value);
        }

        // Notifying the adapter reruns makeView, so the newly selected row shows the heart cost
        // and the previously selected row goes back to the lock icon.
        _list.getAdapter().notifyDataSetChanged();
    }
    //endregion

    //region Api Call
    private void callApi_memberZzim_get_zzim_list(final boolean isClear)
    {
        LogUtil.e("==========callApi_memberZzim_get_zzim_list : start==========");

        // The sent-list call is built first and is replaced by the received-list call in RECEIVE
        // mode. Only the replacement is enqueued.
        Call<JsonObject> call;
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        call = apiService.memberZzim_get_zzim_list(SPUtil.getInstance().getUserNoEnc(getContext()));

        if(_enumZzimStatus == EnumZzimStatus.RECEIVE)
        {
            call = apiService.memberZzim_get_zzimed_list(SPUtil.getInstance().getUserNoEnc(getContext()));
        }

        // The progress dialog is dismissed in both callbacks, so it closes on success, on a server
        // status and on failure.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString())
        {
            @Override
            public void onResponse(int statusCode, String message, JSONObject data)
            {
                super.onResponse(statusCode, message, data);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + statusCode);
                LogUtil.d("resultMessage : " + message);
                LogUtil.json(data);

                switch (statusCode)
                {
                    case 0:
                        // The rows are cleared only after a status 0 response, so a failed reload
                        // leaves the old rows on screen.
                        if(isClear){_list.removeAll();}
                        JSONArray list = JSONUtil.getJSONArray(data, "data");
                        _list.addItems(list);
                        // The no-data view is shown only when the list holds no rows after the
                        // merge.
                        _list.setNoDataVisibility(_list.getCountAll() < 1);

                        // The badge is recounted from the full list after each load, including
                        // reloads triggered by zzimed_like.
                        setUnReadCount();
                        return;
                    case 5000:
                        return;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e)
            {
                super.onFailure(call, e);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Counts locked rows with the same rule makeView uses. In SEND mode every row counts as 1, so
     * the result is 0. In RECEIVE mode, liked_cnt values 0, 2 and 0 give 2.
     */
    private void setUnReadCount()
    {
        int noCount = 0;

        for(int i=0; i<_list.getCountAll(); i++)
        {
            JSONObject json = _list.getItem(i);
            int liked_cnt   = JSONUtil.getInteger(json, "liked_cnt", 0);
            liked_cnt       =   _enumZzimStatus == EnumZzimStatus.SEND ? 1 : liked_cnt;

            if(liked_cnt < 1){noCount++;}
        }

        setTabNewCount(noCount);
    }

    /**
     * zzim_no is the "no" field of the tapped row, the same key setRowClick uses to select it.
     */
    private void callApi_memberZzim_zzimed_like(int zzim_no)
    {
        LogUtil.e("==========callApi_memberZzim_zzimed_like : start==========");

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.memberZzim_zzimed_like(SPUtil.getInstance().getUserNoEnc(getContext()), zzim_no);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString())
        {
            @Override
            public void onResponse(int statusCode, String message, JSONObject data)
            {
                super.onResponse(statusCode, message, data);
                // The progress dialog is dismissed before the status is examined, so it never
                // stays open behind the alerts below.
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + statusCode);
                LogUtil.d("resultMessage : " + message);
                LogUtil.json(data);

                switch (statusCode)
                {
                    // Status 888 adds a recharge question to the server message and shows two
                    // buttons. The store activity opens only when the alert reports which as 1.
                    case 888:
                        message += "\n\n충전하시겠습니까?";

                        Alert alert = new Alert();
                        alert.setOnCloseListener(new InterfaceSet.OnCloseListener()
                        {
                            @Override
                            public void onClose(DialogInterface dialog, int which)
                            {
                                if(which == 1)
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(FrgZzimList.this.getContext(), AtvStore.class);
                                    startActivity(intent);
                                }
                            }
                        });

                        alert.showAlert(FrgZzimList.this.getContext(), message, false, new String[]{"확인", "취소"});
                        return;
                    // On success the list is reloaded with clearing, so the server's new liked_cnt
                    // unlocks the row and the badge count drops.
                    case 0:
                        callApi_memberZzim_get_zzim_list(true);
                        return;
                    // Any other status simply shows the server's message, and the list stays as it
                    // was.
                    default:
                        Alert newAlert = new Alert();
                        newAlert.showAlert(FrgZzimList.this.getContext(), message);
                        return;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e)
            {
                super.onFailure(call, e);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }
    //endregion
}
