/*
 * Shows one member's profile to the signed-in user and lets them request, accept, reject or open a
 * one-to-one chat with that member. The target member number comes from intent extras, and a
 * single profile request then fills every field that later steps read: the profile JSON, the
 * question list, the chat request state, the room and match numbers and the photo-open flag. After
 * that response, dataBinding, dataBindingQuestion and dataBindingImage draw the header above the
 * board list, and the board rows are handed to GListView, which builds each row through makeView.
 * Click handlers branch on _request_state. Each chat API success changes that state locally and
 * reruns the header binding instead of reloading the profile, so the header and the buttons'
 * behaviour follow the shared state fields.
 */
package com.solvira.onlbam.atv.match;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.chat.AtvChat;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.etc.AtvReport;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.more.AtvMorePhoto;
import com.solvira.onlbam.atv.more.AtvMoreProfile;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgImage;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.AlertPop;
import com.solvira.onlbam.util.BoardViewUtil;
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
import com.solvira.onlbam.widet.ItemSurvey;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements GListView.IMakeView so the board list asks this activity, through makeView, to build
 * each row. The fields below are written by the profile response and by later API callbacks, then
 * read by the click handlers and the binding methods.
 */
public class AtvProfile extends AtvBase implements GListView.IMakeView {
    /**
     * Profile JSON. It starts as the JSON passed in EXTRAS_JSON_STRING and is replaced by the
     * server's profile_data once callApi_profile_get succeeds, so bindings before and after that
     * response may read different key sets.
     */
    private JSONObject _json = null;
    /**
     * Question data from the profile response. It stays null until then, and dataBindingQuestion
     * checks for that null before adding any survey items.
     */
    private JSONObject _question_json = null;
    /**
     * Member number of the profile being viewed. An empty value makes getBundle return false, and
     * it is sent with every profile, request and photo-open call.
     */
    private String _to_member_no = "";

    /**
     * Chat request state. The cases handled are -1, 0, 1, 2, 10, 11 and 12. The initial -100
     * matches no case in dataBinding's switch and no branch of the chat request button, so both do
     * nothing until the profile response sets the real value.
     */
    private int _request_state = -100;
    /**
     * Chat room number, sent to accept and reject and used to pick the matching room from the room
     * list. The initial -100 fails the > 0 check in the chat request handler, so "move to chat"
     * does nothing until the server supplies a positive number.
     */
    private int _msg_room_no = -100;
    /**
     * Match number. -1 means unset. A positive intent extra sets it in getBundle, and the profile
     * response fills it only while it is still below 1, so a value from the intent takes priority.
     */
    private int _matches_no = -1;
    /**
     * Photo-open flag handed to each FrgImage. "YES" also makes dataBindingImage pass 4 as the
     * viewer photo count. It is set from the profile response, and set to "YES" after a successful
     * open-photo call.
     */
    private String _check_open_pic = "NO";
    private String _msg_room_expire_yn = "";
    /**
     * Reads the launch extras. Example: if the JSON holds member_no "A" and EXTRAS_MEMBER_NO is
     * "B", the profile shown is B's. A false return signals that there is no member to show.
     */
    @Override protected boolean getBundle() {
        _json = JSONUtil.createObject(this.getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        _to_member_no = JSONUtil.getString(_json, "member_no");

        LogUtil.json(_json);

        String to_member_no = this.getIntent().getStringExtra("EXTRAS_MEMBER_NO");

        if(!FormatUtil.isNullorEmpty(to_member_no)) {
            _to_member_no = to_member_no;
        }

        // A missing extra yields -1, and only positive values replace the default, so 0 is treated
        // as absent too.
        int matches_no = this.getIntent().getIntExtra("EXTRAS_MATCHES_NO", -1);
        if(matches_no > 0) {
            _matches_no = matches_no;
        }

        if(FormatUtil.isNullorEmpty(_to_member_no)) return false;

        return true;
    }

    private SliderListView _sliderList = null;
    private GListView _list = null;

    /**
     * The header is inflated with no parent and added to the list as a header view, so the photos,
     * description, chat buttons and story section scroll together with the board rows.
     */
    private View _headerProfile = null;
    private SquareImageView _img01 = null;
    private MyFragmentPagerAdapter _adapter = null;
    private ViewPager _pager = null;

    private TextView _txtMyAuth = null;
    private TextView _txtUserDesc = null;
    private TextView _txtUserIntro = null;

    private View _baseLike = null;
    private TextView _txtLikeDesc = null;

    private LinearLayout _baseChatRequest = null;
    private Button _btnChatRequest = null;

    private LinearLayout _baseChatReceive = null;
    private Button _btnChatReceive = null;
    private Button _btnChatReject = null;

    private LinearLayout _baseSurvey = null;
    private TextView _txtSurvey = null;

    private ImageView _imgPager01 = null;
    private ImageView _imgPager02 = null;
    private ImageView _imgPager03 = null;
    private ImageView _imgPager04 = null;
    /**
     * Four page-indicator dots, one per photo slot. Index n is the dot for pager page n, and the
     * array is built in init.
     */
    private ImageView[] _imgPagerArr = null;

    /**
     * Row renderer for the board list, set up in init for profile use and called from makeView.
     */
    private BoardViewUtil _boardViewUtil = null;

    @Override protected void setView() {
        this.setView(R.layout.atv_profile);
    }

    /**
     * Header children are looked up on _headerProfile rather than the activity, because the
     * inflated header is not part of the activity layout until addHeaderView attaches it.
     */
    @Override protected void findView() {
        _sliderList = findViewById(R.id.sliderList);
        _list = findViewById(R.id.list);

        _headerProfile = InflateUtil.inflate(this, R.layout.header_profile, null);
        _pager = _headerProfile.findViewById(R.id.pager);
        _img01 = _headerProfile.findViewById(R.id.img01);

        _txtMyAuth = _headerProfile.findViewById(R.id.txtMyAuth);
        _txtUserDesc = _headerProfile.findViewById(R.id.txtUserDesc);
        _txtUserIntro = _headerProfile.findViewById(R.id.txtUserIntro);

        _baseLike = _headerProfile.findViewById(R.id.baseLike);
        _txtLikeDesc = _headerProfile.findViewById(R.id.txtLikeDesc);

        _baseChatRequest = _headerProfile.findViewById(R.id.baseChatRequest);
        _btnChatRequest = _headerProfile.findViewById(R.id.btnChatRequest);

        _baseChatReceive = _headerProfile.findViewById(R.id.baseChatReceive);
        _btnChatReceive = _headerProfile.findViewById(R.id.btnChatReceive);
        _btnChatReject = _headerProfile.findViewById(R.id.btnChatReject);

        _baseSurvey = _headerProfile.findViewById(R.id.baseSurvey);
        _txtSurvey = _headerProfile.findViewById(R.id.txtSurvey);

        _imgPager01 = _headerProfile.findViewById(R.id.imgPager01);
        _imgPager02 = _headerProfile.findViewById(R.id.imgPager02);
        _imgPager03 = _headerProfile.findViewById(R.id.imgPager03);
        _imgPager04 = _headerProfile.findViewById(R.id.imgPager04);

        _list.addHeaderView(_headerProfile);
    }

    /**
     * Puts the header into a blank, hidden state, using the nick from the intent JSON as the
     * title, and then starts the only profile load. All later content and state come from that
     * load's response.
     */
    @Override protected void init() {
        _boardViewUtil = new BoardViewUtil();
        _boardViewUtil.setIsInProfile(true);

        String nick = JSONUtil.getString(_json, "nick");
        // If the intent JSON has an empty nick, the member_nick key is used instead.
        if(FormatUtil.isNullorEmpty(nick)) nick = JSONUtil.getString(_json, "member_nick");

        // All dots start hidden. dataBindingImage shows only as many dots as the partner has
        // photos.
        _imgPagerArr = new ImageView[]{_imgPager01, _imgPager02, _imgPager03, _imgPager04};
        for(ImageView imageView : _imgPagerArr)
            imageView.setVisibility(View.GONE);

        _txtTopTitle.setText(nick);
        _txtUserDesc.setText("");
        _txtUserIntro.setText("");

        _btnTopBack.setVisibility(View.VISIBLE);
        _btnTopRight.setVisibility(View.VISIBLE);
        // The right top button becomes the report button; its click handler opens AtvReport for
        // this member.
        _btnTopRight.setImageResource(R.drawable.bt_top_declare);
        _baseTopBottom.setVisibility(View.GONE);

        _txtMyAuth.setVisibility(View.GONE);
        _baseSurvey.setVisibility(View.GONE);
        _baseChatRequest.setVisibility(View.GONE);
        _baseChatReceive.setVisibility(View.GONE);

        // A rounded background combined with setClipToOutline clips the image to the drawable's
        // rounded outline. dataBinding repeats this before loading the photo.
        _img01.setBackground(this.getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline(true);

        // ListView 아이템 레이아웃 생성하도록
        _list.setViewMaker(R.layout.row_board_info, this);
        // The adapter stays empty and detached here. dataBindingImage fills it with FrgImage pages
        // and attaches it to the pager on first use.
        _adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // Every later binding, and every state the buttons depend on, comes from this call's
        // response.
        callApi_profile_get();
    }

    @Override protected void configureListener() {
        _btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the indicator dots in step with the pager and pushes the photo-open flag to
        // whichever page is showing.
        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Clears every dot, then selects the one for the new page. Page positions index into
            // the four-slot dot array.
            @Override public void onPageSelected(int position) {
                for(ImageView imageView : _imgPagerArr)
                    imageView.setSelected(false);

                _imgPagerArr[position].setSelected(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.d("onPageScrolled : " + position);
            }

            // Each scroll-state change re-sends _check_open_pic to the current page. This is how
            // pages other than the one open at the moment of a successful photo-open pick up the
            // "YES" flag.
            @Override public void onPageScrollStateChanged(int state) {
                LogUtil.d("onPageScrollStateChanged : " + state);

                refreshCurrentFrg();
            }
        });

        // The main chat button depends on _request_state: -1 sends a new request, 10 accepts an
        // incoming one, and 1 or 11 opens the existing room. State 0, 2, 12 and the initial -100
        // do nothing.
        _btnChatRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_request_state == -1) {
                    // A request needs the viewer's own stored pic1 and an area_cd of at least 1.
                    // If either is missing, the handler prompts the user to register and sends no
                    // request.
                    JSONObject my_json = SPUtil.getInstance().getUserInfo(getContext());

                    String pic1 = JSONUtil.getStringUrl(my_json, "pic1");
                    int area_cd = JSONUtil.getInteger(my_json, "area_cd");
                    if( FormatUtil.isNullorEmpty(pic1)
                            || area_cd < 1) {

                        String alert_msg = "";

                        // The message names what is missing: both, only the photo, or only the
                        // profile. The same three tests choose the screen opened on confirm.
                        if(FormatUtil.isNullorEmpty(pic1) && area_cd < 1) {
                            alert_msg = "대화 신청은 사진과 프로필 등록을 하신 이후에\n이용할 수 있습니다."
                                    + "\n\n바로 등록하시겠습니까?";
                        } else if(FormatUtil.isNullorEmpty(pic1)) {
                            alert_msg = "대화 신청은 사진 등록을 하신 이후에\n이용할 수 있습니다."
                                    + "\n\n바로 등록하시겠습니까?";
                        } else if(area_cd < 1) {
                            alert_msg = "대화 신청은 프로필 등록을 하신 이후에\n이용할 수 있습니다."
                                    + "\n\n바로 등록하시겠습니까?";
                        }

                        Alert alert = new Alert();
                        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int position) {
                                // Position 1 is handled as the confirm answer. The outer condition
                                // ensures one of the three tests below sets a target class, and
                                // finishAffinity then closes this task's activities beneath the
                                // opened settings screen.
                                if(position == 1) {
                                    Intent intent = new Intent();

                                    if(FormatUtil.isNullorEmpty(pic1) && area_cd < 1) {
                                        intent.setClass(getContext(), AtvMore.class);
                                    } else if(FormatUtil.isNullorEmpty(pic1)) {
                                        intent.setClass(getContext(), AtvMorePhoto.class);
                                    } else if(area_cd < 1) {
                                        intent.setClass(getContext(), AtvMoreProfile.class);
                                    }

                                    startActivity(intent);
                                    finishAffinity();
                                }
                            }
                        });

                        alert.showAlert(AtvProfile.this.getContext(), alert_msg, false, new String[]{"확인", "취소"});
                    } else {
                        // 대화 신청
                        AlertPop alertPop = new AlertPop();
                        // First popup. Position 1 opens a second popup where the user writes a
                        // message, and position 2 sends the request at once with an empty message.
                        alertPop.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int position) {
                                if(position == 1) {
                                    // 대화 메시지와 함께 신청
                                    AlertPop alertPop = new AlertPop();
                                    alertPop.setOnStringListener(new InterfaceSet.OnStringListener() {
                                        @Override
                                        public void onClose(DialogInterface dialog, int position, String data) {
                                            if(position == 1) {
                                                // 확인
                                                if(!FormatUtil.isNullorEmpty(data)) {
                                                    callApi_msg_request(data);
                                                }
                                            }
                                        }
                                    });

                                    alertPop.showReqChatMsg(getContext());
                                } else if(position == 2) {
                                    // 바로 신청
                                    callApi_msg_request("");
                                }
                            }
                        });
                        alertPop.showReqChat(getContext());
                    }
                } else if(_request_state == 10) {
                    callApi_msg_accept();
                } else if(_request_state == 1 || _request_state == 11) {
                    // Opening the room takes its full JSON entry, so the room list is fetched
                    // first and searched for _msg_room_no.
                    if(_msg_room_no > 0) {
                        callApi_msg_room_list();
                    }
                }
            }
        });

        _btnChatReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("_btnChatReceive, click, _request_state : " + _request_state);
                if(_request_state == 10) {
                    callApi_msg_accept();
                }
            }
        });

        // Asks for confirmation, then for an optional message. Unlike the request path, the
        // message is passed to callApi_msg_reject even when empty.
        _btnChatReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("_btnChatReject, click, _request_state : " + _request_state);

                Alert alert = new Alert();
                alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int position) {
                        if(position == 1) {
                            // "거절하시겠습니까?"
                            AlertPop alertPop = new AlertPop();
                            alertPop.setOnStringListener(new InterfaceSet.OnStringListener() {
                                @Override
                                public void onClose(DialogInterface dialog, int position, String data) {
                                    LogUtil.d("str : " + data);
                                    if(position == 1) {
                                        // 확인
                                        callApi_msg_reject(data);
                                    }
                                }
                            });

                            alertPop.showRejectMsg(getContext());
                        }
                    }
                });

                alert.showAlert(AtvProfile.this.getContext(), "거절하시겠습니까?", false, new String[]{"확인", "취소"});
            }
        });

        // The report screen receives this member's number and the accuse type "M".
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvReport.class);
                intent.putExtra("EXTRAS_MEMBER_NO", _to_member_no);
                intent.putExtra("EXTRAS_ACCUSE_TYPE", "M");
                startActivity(intent);
            }
        });
    }

    /**
     * Gets the current page's fragment from the adapter and passes it the current photo-open flag.
     * The cast holds because dataBindingImage adds only FrgImage items.
     */
    private void refreshCurrentFrg() {
        int currentItem = _pager.getCurrentItem();
        FrgImage frg = (FrgImage) _adapter.getItem(currentItem);
        frg.setCheckOpenPic(_check_open_pic);
    }

    /**
     * The base class styles the screen first, then the certification badge gets its own colour and
     * background for this mode.
     */
    @Override protected void initDarkOffMode() {
        super.initDarkOffMode();

        _txtMyAuth.setTextColor(getResources().getColor(R.color.yellow));
        _txtMyAuth.setBackgroundResource(R.drawable.bg_certify);
    }

    /**
     * Same order as the other mode: the base styling comes first, then the badge override.
     */
    @Override protected void initDarkOnMode() {
        super.initDarkOnMode();

        _txtMyAuth.setTextColor(getResources().getColor(R.color.dark_two));
        _txtMyAuth.setBackgroundResource(R.drawable.day_bg_certify);
    }

    /**
     * Fills the header from _json and _request_state. Every chat API success reruns it, so each
     * state case sets the visibility of both button groups to keep stale buttons from staying on
     * screen.
     */
    private void dataBinding() {
        String pic1 = JSONUtil.getStringUrl(_json, "pic1");
        String pic2 = JSONUtil.getStringUrl(_json, "pic2");
        String pic3 = JSONUtil.getStringUrl(_json, "pic3");
        String pic4 = JSONUtil.getStringUrl(_json, "pic4");

        int auth_state = JSONUtil.getInteger(_json, "auth_state");
        // The certification badge shows only when auth_state is 1.
        _txtMyAuth.setVisibility(auth_state == 1 ? View.VISIBLE : View.GONE);

        _img01.setBackground(this.getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline(true);

        // On the viewer's own profile, the report button is hidden, and below so is the chat
        // section.
        if(_to_member_no.equals(SPUtil.getInstance().getUserNoEnc(getContext()))) {
            _btnTopRight.setVisibility(View.GONE);
        }

        // Loads pic1 into the rounded image, showing a placeholder while it loads. An empty pic1
        // skips the load, and the image keeps whatever it showed before.
        if(!FormatUtil.isNullorEmpty(pic1)) {
            Picasso.with(getContext())
                    .load(pic1)
                    .fit()
                    .placeholder(R.drawable.img_pro_none)
                    .into(_img01);
        }

        String nick = JSONUtil.getString(_json, "nick");
        _txtTopTitle.setText(nick);
        _txtUserDesc.setText(CodeUtil.getUserDesc(_json));

        String intro = JSONUtil.getString(_json, "intro");
        // "-" counts as no intro. An empty intro hides the intro view.
        if(intro.equals("-")) intro = "";
        _txtUserIntro.setText(intro);
        _txtUserIntro.setVisibility(FormatUtil.isNullorEmpty(intro) ? View.GONE : View.VISIBLE);

        // Heading for the story section, with the nick in a highlight colour.
        _txtSurvey.setText(Html.fromHtml("<font color='#fff176'>"
                + nick + "</font> " + "님의 스토리"));

        if(_to_member_no.equals(SPUtil.getInstance().getUserNoEnc(getContext()))) {
            _baseLike.setVisibility(View.GONE);
        } else {
            String strDesc = "";

            // Maps each state to a description and a button set. A state not listed, such as -100,
            // leaves the description empty and both button groups as they were.
            switch(_request_state) {
                case -1:
                    strDesc = "<font color='#fff176'>"
                            + nick
                            + "</font>" +
                            " 님과 오늘밤에서 가까워지고 싶다면!<br>대화 신청을 해보세요.";

                    // In state -1 the main button sends a request, in 1 and 11 it moves to the
                    // chat room, and in state 10 only the accept/reject group is shown.
                    _btnChatRequest.setText("대화 신청");
                    _baseChatRequest.setVisibility(View.VISIBLE);

                    _baseChatReceive.setVisibility(View.GONE);
                    break;
                case 0:
                    strDesc = "내가 보낸 대화 신청을 <font color='#fff176'>"
                            + nick
                            + "</font>" +
                            " 님이 고민중이에요.<br>조금만 기다려 볼까요.";

                    _baseChatRequest.setVisibility(View.GONE);
                    _baseChatReceive.setVisibility(View.GONE);
                    break;
                case 1:
                case 11:
                    strDesc = "<font color='#fff176'>"
                            + nick
                            + "</font>" +
                            " 님과 당신은 서로 호감 있는 사이입니다.<br>썸타는 사이로 발전할 수 있도록 건전한 대화 부탁드려요~";

                    _btnChatRequest.setText("대화 이동");
                    _baseChatRequest.setVisibility(View.VISIBLE);

                    _baseChatReceive.setVisibility(View.GONE);
                    break;
                case 2:
                case 12:
                    // State 2 means the other member rejected; state 12 means this user rejected
                    // and is set locally by callApi_msg_reject.
                    strDesc = (_request_state == 2)
                            ? "상대방이 거절하였습니다. <br><br>이 분과는 인연이 아닌 듯 하지만,<br>다른 분과의 인연이 기다리고 있습니다."
                            : "상대방에게 거절 의사를 보냈습니다.";

                    _baseChatRequest.setVisibility(View.GONE);
                    _baseChatReceive.setVisibility(View.GONE);
                    break;
                case 10:
                    strDesc = "<font color='#fff176'>"
                            + nick
                            + "</font> 님이 당신에게 호감을 표현했어요.<br>대화 신청을 수락해서 대화를 이어보세요.";

                    _baseChatRequest.setVisibility(View.GONE);
                    _baseChatReceive.setVisibility(View.VISIBLE);
                    break;
            }

            // Html.fromHtml renders the font colour tags and the line breaks in the description.
            _txtLikeDesc.setText(Html.fromHtml(strDesc));
        }

        LogUtil.d("_check_open_pic : " + _check_open_pic);
    }

    /**
     * Adds one ItemSurvey per question entry, plus an optional ad row, to the survey container. It
     * runs again after each chat state change. Once items are added the container has more than
     * one child, so the guard below stops those reruns from adding the items again.
     */
    private void dataBindingQuestion() {
        LogUtil.d("question, _question_json : " + _question_json);
        LogUtil.d("question, _baseSurvey : " + _baseSurvey.getChildCount());
        if(_question_json != null
                && _baseSurvey != null
                && _baseSurvey.getChildCount() <= 1) {
            JSONArray list_data = JSONUtil.getJSONArray(_question_json, "list_data");
            JSONObject json = null;

            // 광고 위치: 항목이 4개 이상일 때만, 최소 2번째 이후
            int lastIndex = list_data.length() - 1;
            int adIndex = -1;
            // Ads need at least four items, lastIndex ≥ 3. nextInt(lastIndex) yields 0 to
            // lastIndex-1, and results below 2 are raised to 2. Example: 5 items give lastIndex 4,
            // draw 0 to 3, and the ad lands before item 2 or 3. It never lands before the last
            // item.
            if(lastIndex >= 3) {
                adIndex = new Random().nextInt(lastIndex);
                if(adIndex < 2) {
                    adIndex = 2;
                }
            }

            // Stored setting that allows the profile ad.
            String adYN = SPUtil.getInstance().getAdProfileYN(getContext());

            for(int n = 0; n < list_data.length(); n++) {
                json = JSONUtil.getJSONObject(list_data, n);

                String IS_VIEW_LINE = "Y";

                // The ad row goes in before item n, so item n moves down one row. adIndex stays -1
                // when there are fewer than four items, so no ad is added then, and none is added
                // unless the saved profile-ad flag is "Y".
                if(n == adIndex && adYN.equals("Y")) {
                    ItemSurvey item = new ItemSurvey(getContext());
                    item.setAd(true);

                    _baseSurvey.addView(item);
                }

                // Only the last item gets IS_VIEW_LINE "N". The flag is written into the item's
                // JSON before ItemSurvey reads it.
                if(n == list_data.length() - 1) IS_VIEW_LINE = "N";
                JSONUtil.puts(json, "IS_VIEW_LINE", IS_VIEW_LINE);

                ItemSurvey item = new ItemSurvey(getContext());
                item.setData(json);
                _baseSurvey.addView(item);
            }

            LogUtil.d("question, list_data.length : " + list_data.length());

            // With no items the container stays hidden, as init left it.
            if(list_data.length() > 0) {
                _baseSurvey.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gets the heart rule for opening photos through a callback, then rebuilds the photo pager
     * inside that callback. Each page receives its slot index, the viewer's photo count, its URL
     * and the hearts needed to open it.
     */
    private void dataBindingImage() {
        BeanManger.getHeartRuleSetBean(getContext(), "HRU_PIC_OPEN_OVER", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int position, Object data) {
                HeartRuleSetBean hruBean = (HeartRuleSetBean) data;
                LogUtil.d("HeartRuleSetBean bean : " + hruBean);
                LogUtil.d("HeartRuleSetBean bean : " + ((hruBean == null) ? "null" : hruBean.toString()));

                // Removes earlier pages so a rerun replaces them instead of appending to them.
                _adapter.clear();

                // The viewer's own stored photo count is passed to each page. It becomes 4 when
                // viewing one's own profile or when the photos are already opened.
                int myPhotoCount = SPUtil.getInstance().getUserPhotoCount(getContext());
                if(_to_member_no.equals(SPUtil.getInstance().getUserNoEnc(getContext()))) {
                    myPhotoCount = 4;
                }

                if(_check_open_pic.equals("YES")) {
                    myPhotoCount = 4;
                }

                // The hearts required by the rule, given to every page.
                int needHeartCount = hruBean.getHeartCount(getContext());

                String pic1 = JSONUtil.getStringUrl(_json, "pic1");
                String pic2 = JSONUtil.getStringUrl(_json, "pic2");
                String pic3 = JSONUtil.getStringUrl(_json, "pic3");
                String pic4 = JSONUtil.getStringUrl(_json, "pic4");

                LogUtil.d("pic1 url : " + pic1);
                LogUtil.d("pic2 url : " + pic2);
                LogUtil.d("pic3 url : " + pic3);
                LogUtil.d("pic4 url : " + pic4);

                // If a picN key is empty, the member_picN key is used instead.
                if(FormatUtil.isNullorEmpty(pic1)) pic1 = JSONUtil.getStringUrl(_json, "member_pic1");
                if(FormatUtil.isNullorEmpty(pic2)) pic2 = JSONUtil.getStringUrl(_json, "member_pic2");
                if(FormatUtil.isNullorEmpty(pic3)) pic3 = JSONUtil.getStringUrl(_json, "member_pic3");
                if(FormatUtil.isNullorEmpty(pic4)) pic4 = JSONUtil.getStringUrl(_json, "member_pic4");

                LogUtil.d("pic1 url : " + pic1);
                LogUtil.d("pic2 url : " + pic2);
                LogUtil.d("pic3 url : " + pic3);
                LogUtil.d("pic4 url : " + pic4);

                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());

                // The first page is added even when pic1 is empty, so the pager has at least one
                // page, but only non-empty URLs count toward partnerPhotoCount. Each page keeps
                // its slot index: with pic2 empty and pic3 set, slot 2 appears at page 1.
                _adapter.addItem(new FrgImage(0, myPhotoCount, pic1, needHeartCount));
                int partnerPhotoCount = 0;
                if(!FormatUtil.isNullorEmpty(pic1)) {
                    partnerPhotoCount++;
                }
                LogUtil.d("add 1 [" + pic1 + "]");
                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());
                if(!FormatUtil.isNullorEmpty(pic2)) {
                    partnerPhotoCount++;
                    _adapter.addItem(new FrgImage(1, myPhotoCount, pic2, needHeartCount));
                    LogUtil.d("add 2 [" + pic2 + "]");
                    LogUtil.d("_adapter.getCount() : " + _adapter.getCount());
                }
                if(!FormatUtil.isNullorEmpty(pic3)) {
                    partnerPhotoCount++;
                    _adapter.addItem(new FrgImage(2, myPhotoCount, pic3, needHeartCount));
                    LogUtil.d("add 3 [" + pic3 + "]");
                    LogUtil.d("_adapter.getCount() : " + _adapter.getCount());
                }
                if(!FormatUtil.isNullorEmpty(pic4)) {
                    partnerPhotoCount++;
                    _adapter.addItem(new FrgImage(3, myPhotoCount, pic4, needHeartCount));
                    LogUtil.d("add 4 [" + pic4 + "]");
                    LogUtil.d("_adapter.getCount() : " + _adapter.getCount());
                }

                LogUtil.d("pic1 : " + pic1);
                LogUtil.d("pic2 : " + pic2);
                LogUtil.d("pic3 : " + pic3);
                LogUtil.d("pic4 : " + pic4);
                LogUtil.d("myPhotoCount : " + myPhotoCount);
                LogUtil.d("partnerPhotoCount : " + partnerPhotoCount);
                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());

                // Shows the first partnerPhotoCount dots, each with a 30px right margin except the
                // last visible one. Example: 3 photos show dots 0 and 1 with margin 30, dot 2 with
                // margin 0, and hide dot 3.
                for(int n = 0; n < _imgPagerArr.length; n++) {
                    if(partnerPhotoCount > n) {
                        _imgPagerArr[n].setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _imgPagerArr[n].getLayoutParams();
                        params.rightMargin = (n < (partnerPhotoCount - 1)) ? 30 : 0;
                        _imgPagerArr[n].setLayoutParams(params);
                    } else _imgPagerArr[n].setVisibility(View.GONE);
                    _imgPagerArr[n].setSelected(false);
                }

                // The pager gets the adapter only once. Later runs refill that same adapter.
                if (_pager.getAdapter() == null)
                    _pager.setAdapter(_adapter);
                _pager.setCurrentItem(0);

                // Selects dot 0 to match setCurrentItem(0).
                _imgPagerArr[0].setSelected(true);

                // Every page reports clicks here: which 1 asks the server to open the photos, and
                // which 2 opens the viewer's own photo registration screen.
                for(int n = 0; n < _adapter.getCount(); n++) {
                    FrgImage item = (FrgImage) _adapter.getItem(n);
                    if(item != null) {
                        item.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                            @Override
                            public void onClick(View view, int which) {
                                if(which == 1) {
                                    callApi_profile_open_pic();
                                } else if(which == 2) {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), AtvMorePhoto.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // 프로필 조회
    private void callApi_profile_get() {
        // Sends the viewer's number, the target number and two -1 arguments. A progress dialog
        // stays up until the response or failure callback dismisses it.
        LogUtil.e("==========callApi_profile_get : start==========");

        // Member_No + 조회할사람 MEMBER_NO
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .profile_get(SPUtil.getInstance().getUserNoEnc(getContext()), _to_member_no, -1, -1);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);

                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                // resultCode 0 is success. Any other code only shows the server message, and the
                // header stays as init left it.
                switch(resultCode) {
                    case 0:
                        JSONObject data = JSONUtil.getJSONObject(result, "data");

                        // Server profile data replaces the intent JSON from here on.
                        _json = JSONUtil.getJSONObject(data, "profile_data");
                        _question_json = JSONUtil.getJSONObject(data, "question_data");

                        String strPauseYN = JSONUtil.getString(_json, "pause_yn");
                        // For a suspended member, closing the alert finishes the activity. Binding
                        // below still runs while the alert is shown.
                        if("Y".equals(strPauseYN)) {
                            Alert alert = new Alert();

                            alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                @Override public void onClose(DialogInterface dialog, int position) {
                                    AtvProfile.this.finish();
                                }
                            });

                            alert.showAlert(AtvProfile.this.getContext(), "이용정지된 회원입니다.");
                        }

                        // The state fields are set before the bindings because dataBinding,
                        // dataBindingImage and the click handlers read them.
                        _request_state = JSONUtil.getInteger(data, "request_state");

                        _msg_room_expire_yn = JSONUtil.getString(data, "msg_room_expire_yn");
                        _msg_room_no = JSONUtil.getInteger(data, "msg_room_no");

                        int matches_no = JSONUtil.getInteger(data, "matches_no");
                        // The response's match number is used only when no positive one came from
                        // the intent.
                        if(matches_no > 0
                                && _matches_no < 1) {
                            _matches_no = matches_no;
                        }

                        _check_open_pic = JSONUtil.getString(data, "check_open_pic");

                        JSONObject board_data = JSONUtil.getJSONObject(data, "board_data");
                        JSONArray list_data = JSONUtil.getJSONArray(board_data, "list_data");
                        // Board rows go to the list, which builds each one through makeView.
                        _list.addItems(list_data);

                        // Order matters: the state and flag fields above must already be set,
                        // because dataBinding chooses buttons from _request_state and
                        // dataBindingImage reads _check_open_pic.
                        dataBinding();
                        dataBindingQuestion();
                        dataBindingImage();

                        break;

                    default:
                        Alert alert = new Alert();
                        alert.showAlert(AtvProfile.this.getContext(), resultMessage);
                        break;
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

    // 회원간 대화 신청
    private void callApi_msg_request(String msg) {
        // Sends a chat request with an optional message, which is empty for the direct choice.
        // Code 888 offers to open the store, 0 confirms and moves to the chat list, and any other
        // code shows the server message.
        LogUtil.e("==========callApi_msg_request : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .msg_request(SPUtil.getInstance().getUserNoEnc(getContext()), _to_member_no, _matches_no, msg);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                Alert alert = new Alert();

                switch(resultCode) {
                    case 888:
                        // The server message is shown with a question about recharging. Position 1
                        // opens AtvStore, and the profile stays as it is.
                        String alert_msg = resultMessage + "\n\n충전하시겠습니까?";
                        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int position) {
                                switch(position) {
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), AtvStore.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });

                        alert.showAlert(AtvProfile.this.getContext(), alert_msg, false, new String[]{"확인", "취소"});
                        break;

                    case 0:
                        String toastMsg = "";
                        // If the server sends an empty message, a default confirmation text is
                        // used.
                        if(FormatUtil.isNullorEmpty(resultMessage)) {
                            toastMsg = "대화 신청 되었습니다. \n상대가 수락을 하면 알림으로 알려드릴게요.";
                        } else {
                            toastMsg = resultMessage;
                        }
                        Alert alert_request = new Alert();
                        // Closing the confirmation opens the chat list and closes this task's
                        // other activities through finishAffinity.
                        alert_request.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int position) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), AtvChat.class);
                                startActivity(intent);
                                finishAffinity();
                            }
                        });
                        alert_request.showAlert(AtvProfile.this.getContext(), toastMsg);

                        // The waiting state is set locally instead of reloading the profile, and
                        // the header is redrawn to hide both button groups.
                        _request_state = 0;
                        dataBinding();
                        dataBindingQuestion();
                        break;

                    default:     // 대화 신청 실패
                        alert.showAlert(AtvProfile.this.getContext(), resultMessage);
                        break;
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

    // 회원간 대화 수락
    private void callApi_msg_accept() {
        // Accepts the incoming request for _msg_room_no. On success, state 1 turns the main button
        // into "move to chat" and hides the accept/reject group.
        LogUtil.e("==========callApi_msg_accept : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .msg_accept(SPUtil.getInstance().getUserNoEnc(getContext()), _msg_room_no, _matches_no);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                switch(resultCode) {
                    case 0:
                        //버튼변경
                        _request_state = 1;
                        dataBinding();
                        dataBindingQuestion();
                        break;

                    default:     // 대화 수락 실패
                        Alert alert = new Alert();
                        alert.showAlert(AtvProfile.this.getContext(), resultMessage);
                        break;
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

    // 회원간 대화 거절
    private void callApi_msg_reject(String msg) {
        // Rejects the incoming request for _msg_room_no, with the message as given. On success,
        // state 12 redraws the header with the "rejection sent" text and no buttons.
        LogUtil.e("==========callApi_msg_reject : start==========");
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .msg_reject(SPUtil.getInstance().getUserNoEnc(getContext()), _msg_room_no, _matches_no, msg);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                switch(resultCode) {
                    case 0:
                        _request_state = 12;
                        dataBinding();
                        dataBindingQuestion();
                        break;

                    default:     // 대화 거절 실패
                        Alert alert = new Alert();
                        alert.showAlert(AtvProfile.this.getContext(), resultMessage);
                        break;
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

    // 관리_대화방 목록_조회
    private void callApi_msg_room_list() {
        // Fetches the viewer's room list with the arguments shown, then opens the entry whose no
        // equals _msg_room_no. If this response holds no such entry, nothing opens and no message
        // appears.
        LogUtil.e("==========callApi_msg_room_list : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .msg_room_list(SPUtil.getInstance().getUserNoEnc(getContext()), 1, -1, 30);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                switch(resultCode) {
                    case 0:
                        JSONObject data = JSONUtil.getJSONObject(result, "data");
                        JSONArray list_data = JSONUtil.getJSONArray(data, "list_data");

                        for(int n = 0; n < list_data.length(); n++) {
                            JSONObject json = JSONUtil.getJSONObject(list_data, n);
                            int no = JSONUtil.getInteger(json, "no");

                            LogUtil.d("no : " + no);
                            LogUtil.d("_msg_room_no : " + _msg_room_no);
                            // Entries for other rooms are skipped. The first match opens the room
                            // and stops the loop.
                            if(no != _msg_room_no) {
                                continue;
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), AtvChatRoom.class);
                                intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                                // With SINGLE_TOP, an AtvChatRoom already on top of the stack is
                                // reused instead of a second one being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                break;
                            }
                        }
                        break;

                    default:     // 관리_대화방 목록_조회 실패
                        // 채팅방으로 들어가지 못함
                        new Alert().showAlert(getContext(), resultMessage);
                        break;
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

    /**
     * Asks the server to open this member's photos. Code 888 offers the store, and 0 sets the open
     * flag.
     */
    private void callApi_profile_open_pic() {
        LogUtil.e("==========callApi_profile_open_pic : start==========");

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .profile_open_pic(SPUtil.getInstance().getUserNoEnc(getContext()), _to_member_no);

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject result) {
                super.onResponse(resultCode, resultMessage, result);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(result);

                Alert alert = new Alert();

                switch(resultCode) {
                    case 888:
                        String alert_msg = resultMessage + "\n\n충전하시겠습니까?";
                        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int position) {
                                switch(position) {
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), AtvStore.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });

                        alert.showAlert(AtvProfile.this.getContext(), alert_msg, false, new String[]{"확인", "취소"});
                        break;

                    case 0:
                        // Only the current page is refreshed here. Other pages receive "YES"
                        // through refreshCurrentFrg on the next scroll-state change.
                        _check_open_pic = "YES";
                        refreshCurrentFrg();
                        break;

                    default:     // 사진 열기 실패
                        alert.showAlert(AtvProfile.this.getContext(), resultMessage);
                        break;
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

    /**
     * Each board row is built by BoardViewUtil from that row's JSON and the given, possibly
     * recycled, itemView. The view it returns is what the list shows.
     */
    @Override
    public View makeView(GListView.GListAdapter adapter, int pos, View itemView, ViewGroup parent) {
        JSONObject item = adapter.getItem(pos);
        itemView = _boardViewUtil.setViewEvent(getContext(), item, itemView, adapter, false);
        return itemView;
    }
}
