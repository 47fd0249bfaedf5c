/*
 * Runs the main match tab: each resume refreshes the member record, then shows a suspension panel
 * or loads the day's match cards into a list. callApi_main decides the path: unverified members
 * get only a guidance panel, while verified ones trigger the match fetch and, past a login
 * threshold, a survey question that can lead on to a registration-event popup. The match response
 * is grouped by match date and annotated with per-date counts and an "add more" flag, which
 * makeView later reads to lay out each card, blur unopened ones and pick like icons. Heart costs
 * for the three add-match options are fetched in init into fields that matchMoreAdd and makeView
 * read later. When the list comes back empty or the fetch fails, checkMemberInfo chooses which
 * onboarding panel replaces it.
 */
package com.solvira.onlbam.frg.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.more.AtvMorePhoto;
import com.solvira.onlbam.atv.more.AtvMoreProfile;
import com.solvira.onlbam.atv.more.AtvWeb;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.AlertPop;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.DateUtil;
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

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fragment that GListView calls back through makeView for every row. findView must have filled the
 * view fields before init or configureListener run, since both use them without null checks.
 */
@SuppressLint("ValidFragment")
public class FrgMain extends FrgBase implements GListView.IMakeView{

    /**
     * Panel shown when all member data is complete but no matches are listed; checkMemberInfo sets
     * it visible only in its final branch.
     */
    private RelativeLayout _baseNoData_Wait = null;
    /**
     * Suspension panel; only onResume toggles it, and it is shown in place of loading matches when
     * the member is paused.
     */
    private RelativeLayout _baseNoData_Stop = null;
    /**
     * Guidance panel whose two text lines and three buttons checkMemberInfo rewrites for each
     * missing step.
     */
    private RelativeLayout _baseNoData_Auth = null;//인증해야될 경우

    private TextView _txtReasonStop = null;
    private Button _btnQuestionEmail = null;
    private Button _btnEditPhoto = null;
    private Button _btnEditProfile = null;
    private Button _btnAuth = null;
    private Button _btnReAuth = null;
    private Button _btnMatchAdd = null;
    private TextView _txtWaitDesc01 = null;
    private TextView _txtWaitDesc02 = null;
    private TextView _txtAuthDesc01 = null;
    private TextView _txtAuthDesc02 = null;

    /**
     * Looked up in findView but not used anywhere else in this class.
     */
    private SliderListView _sliderList = null;
    private GListView _list = null;
    private View _baseNoData = null;
    private AlertPop _alertQuestion = null;

    /**
     * Defaults to "M" until init reads the stored value. It decides which side of a match record
     * is the other person ("f_" fields when "M", "m_" otherwise) and which like counter belongs to
     * this user.
     */
    private String _mySex = "M";

    /**
     * Keeps the registration-event popup to at most one showing per fragment instance, even across
     * several resumes in the same day.
     */
    private boolean _isOpenEventPopup = false;

    /**
     * Heart cost of the header "+4" button, filled asynchronously from the HRU_MATCH_ADD rule.
     * While still -1, matchMoreAdd builds its prompt without a heart count.
     */
    private int _moreMatchHeart = -1;
    /**
     * Heart cost of the per-card "+1" option; makeView prints it on the button as-is, so it reads
     * -1 until the rule callback arrives.
     */
    private int _moreMatchHeart01 = -1;
    /**
     * Heart cost of the per-card "+4" option, read the same way as the "+1" cost.
     */
    private int _moreMatchHeart04 = -1;

    private String _msgLogin = "";
    /**
     * Cleared when a card opens a profile so the next onResume skips reloading the list; onResume
     * sets it back to true after checking it, so only that one return is skipped.
     */
    private boolean _isNeedRefresh = true;

    @SuppressLint("ValidFragment")
    public FrgMain()
    {
    }

    @Override
    protected void setView() { setView(R.layout.frg_main);}

    @Override
    protected void init() {

        // Hidden by default; only a stored flag of exactly "Y" reveals it below.
        _btnMatchAdd.setVisibility(View.GONE);
        _btnMatchAdd.setText("+4명 즉시 매칭");

        if(SPUtil.getInstance().getMatchAddYN(this.getContext()).equals("Y"))
        {
            _btnMatchAdd.setVisibility(View.VISIBLE);
        }

        _baseNoData_Wait.setVisibility(View.GONE);
        _baseNoData_Stop.setVisibility(View.GONE);
        _baseNoData_Auth.setVisibility(View.GONE);

        // Registers this fragment as the row builder, so every row inflated from row_match passes
        // through makeView.
        _list.setViewMaker(R.layout.row_match, this);

        _mySex = SPUtil.getInstance().getUserSex(this.getContext());

        //매칭추가 하트수 획득
        BeanManger.getHeartRuleSetBean(this.getContext(), "HRU_MATCH_ADD", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object oObj) {

                HeartRuleSetBean bean = (HeartRuleSetBean) oObj;

                LogUtil.d("HeartRuleSetBean bean : " + bean);

                String msg = "null";
                if(bean != null)
                    msg = bean.toString();

                LogUtil.d("HeartRuleSetBean bean : " + msg);

                if(bean != null)
                    _moreMatchHeart = bean.getHeartCount(getContext());
            }
        });

        //+1명 추가 매칭 하트수 획득
        BeanManger.getHeartRuleSetBean(this.getContext(), "HRU_MATCH_ADD_ONE", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object oObj) {

                HeartRuleSetBean bean = (HeartRuleSetBean) oObj;

                LogUtil.d("HeartRuleSetBean bean : " + bean);

                String msg = "null";
                if(bean != null)
                    msg = bean.toString();

                LogUtil.d("HeartRuleSetBean bean : " + msg);

                if(bean != null)
                    _moreMatchHeart01 = bean.getHeartCount(getContext());
            }
        });

        //+4명 추가 매칭 하트수 획득
        BeanManger.getHeartRuleSetBean(this.getContext(), "HRU_MATCH_ADD_FOUR", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object oObj) {

                HeartRuleSetBean bean = (HeartRuleSetBean) oObj;

                LogUtil.d("HeartRuleSetBean bean : " + bean);

                String msg = "null";
                if(bean != null)
                    msg = bean.toString();

                LogUtil.d("HeartRuleSetBean bean : " + msg);

                if(bean != null)
                    _moreMatchHeart04 = bean.getHeartCount(getContext());
            }
        });

    }

    /**
     * Picks one guidance panel from the cached user record and returns true only when the member
     * is verified and has both a photo and a profile (area and height each at least 1). Example:
     * auth_state 1, empty pic1, area_cd 3, height 170 takes the photo-only branch, showing just
     * the photo button. Every caller ignores the return value.
     */
    private boolean checkMemberInfo() {

        JSONObject userJson = SPUtil.getInstance().getUserInfo(this.getContext());

        int auth_state = JSONUtil.getInteger(userJson, "auth_state");
        String pic1 = JSONUtil.getStringUrl(userJson, "pic1");
        int area_cd = JSONUtil.getInteger(userJson, "area_cd");
        int height = JSONUtil.getInteger(userJson, "height");

        // Hides both panels first so that only the branch below decides which one appears; the
        // suspension panel is left untouched here.
        _baseNoData_Auth.setVisibility(View.GONE);
        _baseNoData_Wait.setVisibility(View.GONE);

        //인증이 완료 되었다면..
        if(auth_state != 0)
        {
            //사진과 프로필이 모두 없다면..
            if(FormatUtil.isNullorEmpty(pic1) && (area_cd < 1 || height < 1))
            {
                //기본정보가 미완료된 화면
                _baseNoData_Auth.setVisibility(View.VISIBLE);

                _txtAuthDesc01.setText(Html.fromHtml("본인인증을 완료해주셔서 감사합니다.<br>이성에게 본인을 소개하기 위해 사진과 프로필을 등록해주세요."));
                _txtAuthDesc02.setText(Html.fromHtml("<font color='#fff176'>사진 2장</font>을 등록해주시면 <font color='#fff176'>하트 30개</font>를 드립니다."));
                // Replaces the fixed "30" in the line above with the heart count from the
                // HRG_PIC_2 rule once the callback arrives; until then the fixed text stays.
                BeanManger.getHeartRuleSetBean(this.getContext(),  "HRG_PIC_2", new InterfaceSet.OnObjectListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which, Object oObj) {

                        HeartRuleSetBean bean = (HeartRuleSetBean) oObj;
                        int heartCount = bean.getHeartCount(getContext());

                        _txtAuthDesc02.setText(Html.fromHtml("<font color='#fff176'>사진 2장</font>을 등록해주시면 <font color='#fff176'>하트 " + heartCount + "개</font>를 드립니다."));

                    }
                });

                _btnAuth.setVisibility(View.GONE);
                _btnEditPhoto.setVisibility(View.VISIBLE);
                _btnEditProfile.setVisibility(View.VISIBLE);

            }
            else if(FormatUtil.isNullorEmpty(pic1))
            {
                //기본정보가 미완료된 화면
                _baseNoData_Auth.setVisibility(View.VISIBLE);

                _txtAuthDesc01.setText(Html.fromHtml("본인인증+프로필 등록이 완료 되었습니다.<br>이제 사진 하나만 등록하시면<br>즉시 이성 4명을 매칭해 드립니다."));
                _txtAuthDesc02.setText(Html.fromHtml("<font color='#fff176'>사진 2장</font>을 등록해주시면 <font color='#fff176'>하트 30개</font>를 드립니다."));
                // Same live heart-count refresh as in the first branch.
                BeanManger.getHeartRuleSetBean(this.getContext(), "HRG_PIC_2", new InterfaceSet.OnObjectListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which, Object oObj) {

                        HeartRuleSetBean bean = (HeartRuleSetBean) oObj;
                        int heartCount = bean.getHeartCount(getContext());

                        _txtAuthDesc02.setText(Html.fromHtml("<font color='#fff176'>사진 2장</font>을 등록해주시면 <font color='#fff176'>하트 " + heartCount + "개</font>를 드립니다."));

                    }
                });

                _btnAuth.setVisibility(View.GONE);
                _btnEditPhoto.setVisibility(View.VISIBLE);
                _btnEditProfile.setVisibility(View.GONE);

            }
            else if(area_cd < 1 || height < 1)
            {
                //기본정보가 미완료된 화면
                _baseNoData_Auth.setVisibility(View.VISIBLE);

                _txtAuthDesc01.setText(Html.fromHtml("본인인증+사진 등록이 완료 되었습니다."));
                _txtAuthDesc02.setText(Html.fromHtml("이제 프로필만 간단히 입력하시면<br>즉시 이성 4명을 매칭해 드립니다."));

                _btnAuth.setVisibility(View.GONE);
                _btnEditPhoto.setVisibility(View.GONE);
                _btnEditProfile.setVisibility(View.VISIBLE);

            }
            else
            {
                //모든 정보가 등록되었으면 매칭 대기 화면
                _baseNoData_Wait.setVisibility(View.VISIBLE);
                // The only true result: the waiting panel shows, and no edit buttons are changed
                // in this branch.
                return true;
            }
        }
        //미 인증 회원이면..
        else
        {
            //본인인증이 필요한 화면
            _baseNoData_Auth.setVisibility(View.VISIBLE);

            _txtAuthDesc01.setText(Html.fromHtml("오늘밤에서는 본인인증을 완료한 회원만 매칭 서비스를 제공합니다."));
            _txtAuthDesc02.setText(Html.fromHtml("본인인증은 신원이 확인된 이성을 만나기 위한 첫걸음입니다."));

            //본인인증 버튼 노출
            _btnAuth.setVisibility(View.VISIBLE);
            _btnEditPhoto.setVisibility(View.GONE);
            _btnEditProfile.setVisibility(View.GONE);

        }

        return false;
    }

    /**
     * Offers a store event popup at most once per calendar day, and only while the member
     * registered between 1 and 240 hours ago. Example: 0 hours skips it; 240 hours still shows it
     * if the stored date differs from today.
     */
    private void checkEventRegisted7Day() {

        // Returns early once this instance has shown the popup.
        if (_isOpenEventPopup)
            return;

        long hours = DateUtil.getRegistHour(this.getContext());
        String today = FormatUtil.getCurrentDate();
        String lastOpenDate = SPUtil.getInstance().getDateEventRegist7(this.getContext());

        LogUtil.d("checkEventRegisted7Day, today : " + today);
        LogUtil.d("checkEventRegisted7Day, lastOpenDate : " + lastOpenDate);
        LogUtil.d("checkEventRegisted7Day, hours : " + hours);
        if (1 <= hours && hours <= 240) {
            //가입 후 이벤트 팝업, 하루 한 번만
            if (!lastOpenDate.equals(today)) {
                AlertPop pop = new AlertPop();
                pop.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                        // A result of 1 means the positive button: it opens the store preselected
                        // with an event item SKU, then finishAffinity closes this activity and
                        // those below it in the task.
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), AtvStore.class);
                            intent.putExtra("EXTRAS_SKU", "item.event.heart_300");
                            startActivity(intent);
                            getActivity().finishAffinity();
                        }
                    }
                });
                pop.showEventRegist7Day(this.getContext());

                // Set after showing, so later resumes of this fragment don't stack another popup.
                _isOpenEventPopup = true;
            }
        }
    }

    @Override
    protected void findView() {
        _baseNoData_Wait = (RelativeLayout) findViewById(R.id.baseNoData_Wait);
        _baseNoData_Stop = (RelativeLayout) findViewById(R.id.baseNoData_Stop);
        _baseNoData_Auth = (RelativeLayout) findViewById(R.id.baseNoData_Auth);
        _txtReasonStop = (TextView) findViewById(R.id.txtReasonStop);
        _btnQuestionEmail = (Button) findViewById(R.id.btnQuestionEmail);
        _btnEditPhoto = (Button) findViewById(R.id.btnEditPhoto);
        _btnEditProfile = (Button) findViewById(R.id.btnEditProfile);
        _btnAuth = (Button) findViewById(R.id.btnAuth);
        _btnReAuth = (Button) findViewById(R.id.btnReAuth);
        _sliderList = (SliderListView) findViewById(R.id.sliderList);
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = (View) findViewById(R.id.baseNoData);
        _txtWaitDesc01 = (TextView) findViewById(R.id.txtWaitDesc01);
        _txtWaitDesc02 = (TextView) findViewById(R.id.txtWaitDesc02);
        _txtAuthDesc01 = (TextView) findViewById(R.id.txtAuthDesc01);
        _txtAuthDesc02 = (TextView) findViewById(R.id.txtAuthDesc02);
        _btnMatchAdd = (Button) findViewById(R.id.btnMatchAdd);
    }

    @Override
    protected void configureListener()
    {
        // Opens a mail chooser for the suspension inquiry, prefilling the subject with the app
        // name and the body with the app version and blank fields for device and content.
        _btnQuestionEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                it.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
                it.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] 이용 정지 관련 문의");
                it.putExtra(Intent.EXTRA_TEXT, "앱 버전 :" + CommonUtil.getCurrentVersion(getContext())+"\n"
                                                + "기기명 : " +"\n"
                                                +"내용 : " + "\n");
                startActivity(Intent.createChooser(it, "메일 보내기"));

            }
        });

        // Shown by checkMemberInfo for unverified members; opens the web verification flow in
        // "init" mode.
        _btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuth("init");
            }
        });

        // Opens the same web flow in "change_phone" mode.
        _btnReAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAuth("change_phone");

            }
        });

        _btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvMoreProfile.class);
                startActivity(intent);
            }
        });

        _btnEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvMorePhoto.class);
                startActivity(intent);
            }
        });

        // Header button path; it uses the HRU_MATCH_ADD key, which asks for 4 matches like the
        // per-card "+4" option but reads _moreMatchHeart for its cost.
        _btnMatchAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                matchMoreAdd("HRU_MATCH_ADD");
            }
        });
    }

    /**
     * Builds a confirmation for an instant add-match request in three passes over the key: cost,
     * the count written in place of "X", then the server ssid and count. Example:
     * "HRU_MATCH_ADD_ONE" with a cost of 10 gives a prompt naming 1 person and 10 hearts, ssid
     * "matches.matches_add1", count 1. An unknown key gets cost 0, leaves "X" unreplaced and falls
     * back to "matches.matches_add" with count 4.
     */
    private void matchMoreAdd(final String matchAddKey)
    {
        int heartCount = 0;
        switch (matchAddKey)
        {
            case "HRU_MATCH_ADD_ONE" :
                heartCount = _moreMatchHeart01;
                break;
            case "HRU_MATCH_ADD_FOUR" :
                heartCount = _moreMatchHeart04;
                break;

            case "HRU_MATCH_ADD" :
                heartCount = _moreMatchHeart;
                break;
            default :
                heartCount = 0;
                break;
        }

        String msg = "";

        // Only a positive cost adds the heart line, so the -1 placeholder or 0 yields the shorter
        // prompt.
        if(heartCount > 0)
        {
            msg = "오늘밤 매칭에 X명을 즉시 매칭할 수 있습니다.\n하트 " + heartCount + "개가 사용됩니다.";
        }
        else
        {
            msg = "오늘밤 매칭에 X명을 즉시 매칭할 수 있습니다.";
        }

        msg += "\n\n신청하시겠습니까?";

        // Replaces every "X" in the message; both "+4" keys put in 4.
        switch (matchAddKey)
        {
            case "HRU_MATCH_ADD_ONE" :
                msg = msg.replace("X", "1");
                break;
            case "HRU_MATCH_ADD_FOUR" :
                msg = msg.replace("X", "4");
                break;

            case "HRU_MATCH_ADD" :
                msg = msg.replace("X", "4");
                break;
            default :
                break;
        }


        int count = 0;
        String ssid = "matches.matches_add";
        switch (matchAddKey)
        {
            case "HRU_MATCH_ADD_ONE" :
                ssid = "matches.matches_add1";
                count = 1;
                break;
            case "HRU_MATCH_ADD_FOUR" :
                ssid = "matches.matches_add4";
                count = 4;
                break;

            case "HRU_MATCH_ADD" :
            default :
                ssid = "matches.matches_add";
                count = 4;
                break;
        }

        // Copies into locals the listener can capture, since heartCount, ssid and count are
        // reassigned above and so aren't effectively final.
        int matchHeart = heartCount;
        String ssidKey = ssid;
        int countKey = count;

        Alert alert = new Alert();
        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int which) {

                // 1 is the confirm choice of the dialog; any other result just closes it.
                if(which == 1)
                {
                    // The balance comes from the cached user record (heart_cnt, 0 when absent) at
                    // the moment of confirming. The server call goes out only when the balance
                    // covers the cost.
                    int cnt = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(getContext()), "heart_cnt", 0);

                    if(cnt >= matchHeart) {
                        callApi_matches_matches_add(ssidKey, countKey);
                    }
                    else
                    {
                        // When the balance is short, a second dialog offers the store. Confirming
                        // it starts the store and closes the task's activities, as in the event
                        // popup.
                        Alert alert = new Alert();
                        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int which) {

                                if(which == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), AtvStore.class);
                                    startActivity(intent);
                                    getActivity().finishAffinity();
                                }
                            }
                        });
                        alert.showAlert(getContext(), "하트가 부족합니다.\n\n충전하시겠습니까?", false, new String[] {"확인", "취소"});
                    }
                }
            }
        });
        alert.showAlert(getContext(), msg, false, new String[] {"확인", "취소"});
    }

    /**
     * Starts the web screen with a mode string that the verification flow reads from EXTRAS_TYPE.
     */
    private void openAuth(String type) {

        Intent intent = new Intent();
        intent.setClass(getContext(), AtvWeb.class);
        intent.putExtra("EXTRAS_TYPE", type);
        startActivity(intent);

    }

    /**
     * Entry point for loading the tab. Unverified members (auth_state 0) only get the guidance
     * panel, with no network call. Everyone else fetches matches, and a member with auth_state
     * exactly 1 and more than 5 logins also gets the survey check. Example: login_cnt 5 gives no
     * survey; 6 does.
     */
    private void callApi_main() {

        JSONObject userJson = SPUtil.getInstance().getUserInfo(this.getContext());

        int auth_state = JSONUtil.getInteger(userJson, "auth_state");
        int login_cnt = JSONUtil.getInteger(userJson, "login_cnt");

        //미 인증 회원이면..
        if(auth_state == 0)
        {
            checkMemberInfo();
            return;
        }

        callApi_matches_get_all(false);

        if(auth_state == 1 && login_cnt > 5)
        {
            callApi_question_get();
        }
    }

    /**
     * Fetches a pending survey question under a progress dialog. A positive question number opens
     * the survey; otherwise it falls through to the registration-event check, which is the only
     * route to that popup.
     */
    private void callApi_question_get(){

        // A non-null _alertQuestion means a survey dialog is already open, so repeated resumes
        // don't request or stack another one.
        if (_alertQuestion != null)
            return;

        LogUtil.e("==========callApi_question_get : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).question_get(
                SPUtil.getInstance().getUserNoEnc(getContext()));

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {

                super.onResponse(resultCode, resultMessage, json);

                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                // A non-zero result code is an error whose message is shown as-is; no survey or
                // event popup follows.
                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
                    return;
                }

                JSONObject data = JSONUtil.getJSONObject(json, "data");
                // -1 is the default when "no" is missing, so a response without a question counts
                // as having no survey.
                final int no = JSONUtil.getInteger(data, "no", -1);

                LogUtil.d("no : " + no);

                if (no > 0) {
                    _alertQuestion = new AlertPop();
                    _alertQuestion.setOnStringListener(new InterfaceSet.OnStringListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which, String value) {

                            // -1 means skip and 1 means submit. An empty answer on submit is
                            // dropped without any call, and every close clears the field so a
                            // later resume can fetch again.
                            if(which == -1){
                                callApi_question_skip();
                            }
                            else if(which == 1){

                                if(!FormatUtil.isNullorEmpty(value)) {
                                    callApi_question_answer(no, value);
                                }
                            }

                            _alertQuestion = null;
                        }
                    });
                    _alertQuestion.showSurvey(getContext(), data);
                }
                else
                {
                    checkEventRegisted7Day();
                }
                return;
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
     * Posts the chosen answer for the given question number and then shows the server message, or
     * a default thank-you text when the message is empty.
     */
    private void callApi_question_answer(int question_no, String answer){

        LogUtil.e("==========callApi_question_answer : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).question_answer(
                SPUtil.getInstance().getUserNoEnc(getContext()),
                question_no,
                answer
        );

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {

                super.onResponse(resultCode, resultMessage, json);

                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
                    return;
                }

                if(FormatUtil.isNullorEmpty(resultMessage)){
                    resultMessage = "답변이 등록 되었습니다.";
                }

                Alert alert = new Alert();
                alert.showAlert(getContext(), resultMessage);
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
     * Tells the server the survey was skipped. It uses no progress dialog, and the user sees
     * something only on an error code.
     */
    private void callApi_question_skip(){

        LogUtil.e("==========callApi_question_skip : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).question_skip(
                SPUtil.getInstance().getUserNoEnc(getContext())
        );

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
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

    /**
     * Requests the extra matches for the given ssid. On success it shows the server message, or a
     * default built from counts, and closing that alert reloads the list scrolled to the top.
     * counts is used only for that default text.
     */
    private void callApi_matches_matches_add(String ssid, final int counts) {

        LogUtil.e("==========callApi_matches_matches_add : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).matches_matches_add(
                ssid,
                SPUtil.getInstance().getUserNoEnc(getContext())
        );

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {

                super.onResponse(resultCode, resultMessage, json);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
                    return;
                }

                if(FormatUtil.isNullorEmpty(resultMessage)){
                    resultMessage = "오늘밤 매칭 " + counts + "명이 추가 되었습니다.";
                }

                Alert alert = new Alert();
                alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                        callApi_matches_get_all(true);
                    }
                });
                alert.showAlert(getContext(), resultMessage);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Loads recent matches (the second argument asks for 5), stores the returned app config, then
     * annotates the array before handing it to the list. isNeedUp scrolls to the top afterwards,
     * as the add-match flow needs.
     */
    private void callApi_matches_get_all(final boolean isNeedUp){

        LogUtil.e("==========callApi_matches_get_all : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).matches_get_all(
                SPUtil.getInstance().getUserNoEnc(getContext()),
                5 //count
        );

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);

                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
                    return;
                }

                JSONObject data = JSONUtil.getJSONObject(json, "data");

                JSONObject appConfigJson = JSONUtil.getJSONObject(data, "config_info");
                // The config is saved before the list is examined, so it is stored even when the
                // list is then replaced for test members.
                SPUtil.getInstance().setAppConfig(getContext(), appConfigJson);

                JSONArray list = JSONUtil.getJSONArray(data, "list_data");

                // A stored match flag of "N" empties the list and puts a beta-period notice into
                // the waiting panel's text. The empty list then routes to checkMemberInfo, which
                // shows that panel for complete members.
                boolean is_test_member = SPUtil.getInstance().getMatchYN(getContext()).equals("N");

                if(is_test_member)
                {
                    list = new JSONArray();
                    _txtWaitDesc02.setText("현재 베타 테스트 기간이라 회원수가 부족한 상황입니다. \n매칭 서비스는 조만간 오픈될 예정입니다. \n\n대신 밤스타그램을 통하여\n본인의 매력을 어필하실 수 있습니다. \n맘에 드는 이성을 발견하면 대화 신청할 수 있습니다.");
                }

                LogUtil.d("list : " + list.length());

                // Counts matches per match date. Example: open dates that map to A, A, B give
                // {A:2, B:1}.
                HashMap<String, Integer> map = new HashMap<>();

                for (int ii = 0; ii < list.length(); ii++)
                {
                    String open_dttm = JSONUtil.getString(JSONUtil.getJSONObject(list, ii), "open_dttm");
                    String matchDate = FormatUtil.getMatchDate(FormatUtil.FormatStringGetDate(open_dttm, "yyyy-MM-dd HH:mm:ss"));
                    if(map.containsKey(matchDate))
                    {
                        int count = map.get(matchDate);
                        map.remove(matchDate);
                        map.put(matchDate, ++count);
                    }
                    else
                    {
                        map.put(matchDate, 1);
                    }
                }

                String today = FormatUtil.getCurrentMatchDate();

                LogUtil.d("matchs , today : " + today);
                // When today has fewer than 8 matches, the item at index count-1 gets the "add
                // more" flag and today's count. This relies on today's matches leading the array.
                // Example: 3 today marks index 2, making the third card the one carrying the
                // buttons.
                if(map.containsKey(today))
                {
                    int count = map.get(today);

                    if(count < 8)
                    {
                        JSONObject itemJson = JSONUtil.getJSONObject(list, count - 1);
                        if(itemJson != null)
                        {
                            JSONUtil.puts(itemJson, "IS_VIEW_MATCH_MORE", "Y");
                            JSONUtil.puts(itemJson, "todayCount", count);
                        }
                    }
                }

                String tmp_matchDate = "";

                // Puts the date's total only on the first item of each run of the same date.
                // Example: A, A, B sets 2 on item 0 and 1 on item 2, so makeView shows a date
                // header above only those cards.
                for (int ii = 0; ii < list.length(); ii++)
                {
                    JSONObject item = JSONUtil.getJSONObject(list, ii);
                    String open_dttm = JSONUtil.getString(item, "open_dttm");
                    String matchDate = FormatUtil.getMatchDate(FormatUtil.FormatStringGetDate(open_dttm, "yyyy-MM-dd HH:mm:ss"));

                    if(!matchDate.equals(tmp_matchDate))
                        JSONUtil.puts(item, "match_counts", map.get(matchDate));

                    tmp_matchDate = matchDate;
                }

                // Clears every guidance panel and button before showing the list; checkMemberInfo
                // below restores one if nothing is listed.
                _baseNoData_Auth.setVisibility(View.GONE);
                _baseNoData_Wait.setVisibility(View.GONE);
                _btnAuth.setVisibility(View.GONE);
                _btnEditPhoto.setVisibility(View.GONE);
                _btnEditProfile.setVisibility(View.GONE);

                _list.removeAll();
                _list.addItems(list);
                _list.setNoDataVisibility(_list.getCountAll() < 1);

                // An empty result lets checkMemberInfo pick the panel that explains why, or the
                // waiting panel for complete members.
                if(_list.getCountAll() < 1){
                    checkMemberInfo();
                }

                if(isNeedUp)
                {
                    _list.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
                // A failed request also falls back to the guidance panels, leaving whatever the
                // list held before.
                checkMemberInfo();
            }
        });
    }

    /**
     * Tells the server this match card was opened; it is called from the card click in makeView.
     * The user sees something only on an error code.
     */
    public void callApi_matches_upd(final int matchs_no){

        LogUtil.e("==========callApi_matches_upd : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).matches_upd(
                SPUtil.getInstance().getUserNoEnc(getContext()),
                matchs_no
        );

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {

                super.onResponse(resultCode, resultMessage, json);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                if(resultCode != 0){
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), resultMessage);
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

    @Override
    public View makeView(GListView.GListAdapter adapter, final int position, View v, ViewGroup parent) {

        final JSONObject item = adapter.getItem(position);

        LogUtil.d("position : " + position);

        final int matches_no = JSONUtil.getInteger(item, "no");
        // Picks the other person's data by this member's sex, so "M" reads the female side.
        final JSONObject other_member_info = JSONUtil.getJSONObject(item, _mySex.equals("M") ? "f_member_info" : "m_member_info");
        final String other_member_no = JSONUtil.getString(other_member_info, "member_no");

        // This member's open counter for the card; below 1 means the card hasn't been opened yet.
        int my_like_cnt = JSONUtil.getInteger(item, _mySex.equals("M") ? "m_like_cnt" : "f_like_cnt");

        final LinearLayout baseToday = (LinearLayout) v.findViewById(R.id.baseToday);
        final TextView txtTodayCount = (TextView) v.findViewById(R.id.txtTodayCount);

        final LinearLayout baseBefore = (LinearLayout) v.findViewById(R.id.baseBefore);
        final TextView txtDate = (TextView) v.findViewById(R.id.txtDate);

        final LinearLayout baseProfile = (LinearLayout) v.findViewById(R.id.baseProfile);
        final SquareImageView imgProfile = (SquareImageView) v.findViewById(R.id.imgProfile);
        final TextView txtNickname = (TextView) v.findViewById(R.id.txtNickname);
        final TextView txtUserDesc = (TextView) v.findViewById(R.id.txtUserDesc);
        final TextView txtMatchType = (TextView) v.findViewById(R.id.txtMatchType);
        final TextView txtAuth = (TextView) v.findViewById(R.id.txtAuth);
        final ImageView imgLike = (ImageView) v.findViewById(R.id.imgLike);

        View baseMatchMore = (View) v.findViewById(R.id.baseMatchMore);
        RealtimeBlurView blurView = (RealtimeBlurView)v.findViewById(R.id.blurView);

        Button btnMatchAdd01 = (Button) v.findViewById(R.id.btnMatchAdd01);
        Button btnMatchAdd04 = (Button) v.findViewById(R.id.btnMatchAdd04);

        // Labels show the cached costs, which read -1 until init's callbacks fill them.
        btnMatchAdd01.setText(Html.fromHtml("+1명 추가 매칭<br><font color='red'>하트 " + _moreMatchHeart01+ "개</font>"));
        btnMatchAdd04.setText(Html.fromHtml("+4명 추가 매칭<br><font color='red'>하트 " + _moreMatchHeart04 + "개</font>"));

        // Set only on the last of today's cards (fewer than 8 today) by callApi_matches_get_all;
        // every other card hides the add-more block.
        String IS_VIEW_MATCH_MORE = JSONUtil.getString(item, "IS_VIEW_MATCH_MORE", "N");
        int todayCount = JSONUtil.getInteger(item, "todayCount", 0);


        txtMatchType.setVisibility(View.GONE);

        int match_type = JSONUtil.getInteger(item, "match_type", 0);

        // Match type 99 is the only type that reveals the type label.
        if(match_type == 99){
            txtMatchType.setVisibility(View.VISIBLE);
        }

        if(IS_VIEW_MATCH_MORE.equals("Y"))
        {
            baseMatchMore.setVisibility(View.VISIBLE);
            btnMatchAdd01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    matchMoreAdd("HRU_MATCH_ADD_ONE");
                }
            });

            btnMatchAdd04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    matchMoreAdd("HRU_MATCH_ADD_FOUR");
                }
            });

            // The "+4" option hides once today already has more than 4 matches. Example:
            // todayCount 5 to 7 shows only "+1".
            btnMatchAdd04.setVisibility(todayCount <= 4 ? View.VISIBLE : View.GONE);
        }
        else
        {
            baseMatchMore.setVisibility(View.GONE);
        }

        String other_nick = JSONUtil.getString(other_member_info, "nick");
        // Unopened cards are blurred and show a prompt instead of the member summary; the click
        // handler below flips the counter locally to lift the blur.
        if(my_like_cnt < 1)
        {
            blurView.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
            blurView.setClipToOutline(true);
            blurView.setBlurRadius(20);
            blurView.setVisibility(View.VISIBLE);

            LogUtil.d("nick : " + other_nick);
            txtNickname.setText(other_nick);
            txtUserDesc.setText("매칭 카드를 오픈해주세요");
        }
        else
        {
            blurView.setVisibility(View.GONE);
            txtNickname.setText(other_nick);
            txtUserDesc.setText(CodeUtil.getUserDesc(other_member_info));
        }

        String today = FormatUtil.getCurrentMatchDate();

        Date open_dttm = FormatUtil.FormatStringGetDate(JSONUtil.getString(item, "open_dttm"), "yyyy-MM-dd HH:mm:ss");
        int match_counts = JSONUtil.getInteger(item, "match_counts");
        String pic1 = JSONUtil.getStringUrl(other_member_info, "pic1");

        int m_like_state = JSONUtil.getInteger(item, "m_like_state");
        int f_like_state = JSONUtil.getInteger(item, "f_like_state");

        String openDttm = FormatUtil.getMatchDate(open_dttm);
        // Only the first card of each date carries match_counts, so other cards hide both headers.
        // Today's group shows a count badge; earlier dates show the date followed by the count.
        if(match_counts > 0)
        {

            if(openDttm.equals(today))
            {
                baseToday.setVisibility(View.VISIBLE);
                baseBefore.setVisibility(View.GONE);

                txtTodayCount.setText(String.valueOf(match_counts));

            }
            else
            {
                baseToday.setVisibility(View.GONE);
                baseBefore.setVisibility(View.VISIBLE);
                txtDate.setText(openDttm + "  " + match_counts + "명");
            }
        }
        else
        {
            baseToday.setVisibility(View.GONE);
            baseBefore.setVisibility(View.GONE);
        }

        LogUtil.d(String.format("row - _mySex : %s, m_like_state : %d, f__like_state : %d", _mySex, m_like_state, f_like_state));

        // Hidden by default, so cards where neither side has acted show no icon.
        imgLike.setVisibility(View.GONE);

        // Like states: 1 means liked and 2 means refused. The order is mutual like, male refusal,
        // female refusal, male like, female like, and "send" or "receive" icons swap with this
        // member's sex. Example: a female member with m_like_state 1 and f_like_state 0 sees the
        // receive icon.
        if(m_like_state == 1 && f_like_state == 1)
        {
            imgLike.setImageResource(R.drawable.ic_heart_both);
            imgLike.setVisibility(View.VISIBLE);
        }
        else if(m_like_state == 2)
        {
            if(_mySex.equals("M"))
            {
                imgLike.setImageResource(R.drawable.ic_heart_send_refusal);
            }
            else
            {
                imgLike.setImageResource(R.drawable.ic_heart_receive_refusal);
            }
            imgLike.setVisibility(View.VISIBLE);
        }
        else if(f_like_state == 2)
        {
            if(_mySex.equals("M"))
            {
                imgLike.setImageResource(R.drawable.ic_heart_receive_refusal);
            }
            else
            {
                imgLike.setImageResource(R.drawable.ic_heart_send_refusal);
            }

            imgLike.setVisibility(View.VISIBLE);
        }
        else if(m_like_state == 1)
        {
            if(_mySex.equals("M"))
            {
                imgLike.setImageResource(R.drawable.ic_heart_send);
            }
            else
            {
                imgLike.setImageResource(R.drawable.ic_heart_receive);
            }
            imgLike.setVisibility(View.VISIBLE);
        }
        else if(f_like_state == 1)
        {
            if(_mySex.equals("M"))
            {
                imgLike.setImageResource(R.drawable.ic_heart_receive);
            }
            else
            {
                imgLike.setImageResource(R.drawable.ic_heart_send);
            }

            imgLike.setVisibility(View.VISIBLE);
        }

        // An empty photo URL loads the placeholder drawable directly.
        if(!FormatUtil.isNullorEmpty(pic1))
        {
            imgProfile.setBackground(this.getContext().getDrawable(R.drawable._s_background_rounding));
            imgProfile.setClipToOutline(true);
            Picasso.with(this.getContext()).load(pic1).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
        }
        else
        {
            Picasso.with(this.getContext()).load(R.drawable.img_pro_none).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Paused members can't be opened; the alert shows and no server update or
                // navigation happens.
                if("Y".equals(JSONUtil.getString(other_member_info, "pause_yn"))){
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {

                        }
                    });
                    alert.showAlert(getContext(), "이용정지된 회원입니다.");
                    return;
                }

                // Reports the open, starts the profile screen with both ids, and clears
                // _isNeedRefresh so returning doesn't reload the list.
                callApi_matches_upd(matches_no);

                Intent intent = new Intent();
                intent.setClass(getContext(), AtvProfile.class);
                intent.putExtra("EXTRAS_MATCHES_NO", matches_no);
                intent.putExtra("EXTRAS_MEMBER_NO", other_member_no);
                startActivity(intent);

                _isNeedRefresh = false;
                // Marks the card opened in the local item and redraws, so the blur disappears
                // without a new fetch.
                JSONUtil.puts(item, _mySex.equals("M") ? "m_like_cnt" : "f_like_cnt", 1);
                _list.getAdapter().notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Linear scan over every listed item for the other member's number. With duplicates the last
     * match wins, and -1 comes back when none match.
     */
    public int getMatchsNo(String other_member_no)
    {
        int no = -1;
        for (int ii = 0; ii < _list.getCountAll(); ii++) {

            JSONObject item = _list.getItem(ii);
            JSONObject other_member_info = JSONUtil.getJSONObject(item, _mySex.equals("M") ? "f_member_info" : "m_member_info");
            String member_no = JSONUtil.getString(other_member_info, "member_no");

            if(member_no.equals(other_member_no))
            {
                no = JSONUtil.getInteger(item, "no");
            }
        }

        return no;
    }

    /**
     * Refreshes the member record first; only after it completes does it decide between the
     * suspension panel and loading matches.
     */
    @Override
    public void onResume() {
        super.onResume();

        callApi_member_get_by_no(new InterfaceSet.OnCompleteListener() {
            @Override
            public void onComplete() {

                JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());

                int auth_state = JSONUtil.getInteger(userJson, "auth_state");
                int login_cnt = JSONUtil.getInteger(userJson, "login_cnt");
                String pause_yn = JSONUtil.getString(userJson, "pause_yn");
                String pause_reason_desc = JSONUtil.getString(userJson, "pause_reason_desc");

                LogUtil.json(userJson);
                LogUtil.d("auth_state : " + auth_state);
                LogUtil.d("login_cnt : " + login_cnt);
                LogUtil.d("pause_yn : " + pause_yn);

                // A paused member sees the suspension reason, and no match or survey request is
                // made.
                if(pause_yn.equals("Y")) {
                    _txtReasonStop.setText(pause_reason_desc);
                    _baseNoData_Stop.setVisibility(View.VISIBLE);
                }
                else
                {
                    _baseNoData_Stop.setVisibility(View.GONE);
                    // Skips one reload after returning from a profile screen, then re-arms so the
                    // following resume loads again.
                    if(_isNeedRefresh)
                        callApi_main();

                    _isNeedRefresh = true;
                }
            }
        });

    }

    @Override
    public void refresh() {
    }
}
