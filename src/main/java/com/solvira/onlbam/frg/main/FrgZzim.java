/*
 * Shows one candidate member at a time from a queue kept in SPUtil storage, and lets the user skip
 * it with the Next button or pick it with the Zzim button. The head of the queue is bound into a
 * list header: the nickname and description fields, plus a photo pager of FrgImage pages. Both
 * buttons pop the head after a 1200 ms delay, and then nextUser either binds the new head, fetches
 * a fresh queue from the server while _isReadyZzim holds, or falls back to the ad or no-data view.
 * Native ads come from an AdLoader that init builds and loadAd drives. init relies on the views
 * that findView assigns, and configureListener relies on _imgPagerArr and _adapter, which init
 * creates.
 */
package com.solvira.onlbam.frg.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.more.AtvMorePhoto;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.frg.FrgImage;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.InflateUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.GListView;
import com.solvira.onlbam.view.SliderListView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements GListView.IMakeView only to supply a row maker: list rows are passed through
 * unchanged, and all visible content sits in the header view.
 */
@SuppressLint("ValidFragment")
public class FrgZzim extends FrgBase implements GListView.IMakeView {
    /**
     * _headerProfile is inflated in findView and added as the list header; nearly every other view
     * field is looked up inside it.
     */
    private SliderListView _sliderList = null;
    private GListView _list = null;
    private View _headerProfile = null;

    /**
     * _adapter holds the FrgImage pages shown by _pager; dataBindingImage clears and refills it
     * for each candidate.
     */
    private MyFragmentPagerAdapter _adapter = null;
    private ViewPager _pager = null;
    /**
     * Set to "YES" only after a successful open-pic call, and reset to "NO" on every Next or Zzim;
     * while "YES", dataBindingImage treats the user's photo count as 4, and refreshCurrentFrg
     * passes the flag to the visible page.
     */
    private String _check_open_pic = "NO";

    private TextView _txtMyAuth = null;
    private TextView _txtNickname = null;
    private TextView _txtUserDesc = null;
    private TextView _txtUserIntro = null;

    private View _basePhoto = null;

    private View _baseLike = null;
    private View _baseUserDesc = null;
    private TextView _txtLikeDesc = null;

    private LinearLayout _baseChatRequest = null;
    private Button _btnChatRequest = null;

    private LinearLayout _baseChatReceive = null;
    private Button _btnChatReceive = null;
    private Button _btnChatReject = null;

    private View _baseSurvey = null;
    private TextView _txtSurvey = null;

    private View _baseProfileBottomLine = null;
    private View _baseZzim = null;
    private Button _btnNext = null;
    private Button _btnZzim = null;

    /**
     * The four indicator images are collected into _imgPagerArr, which onPageSelected indexes by
     * pager position, so the pager may hold at most four pages.
     */
    private ImageView _imgPager01 = null;
    private ImageView _imgPager02 = null;
    private ImageView _imgPager03 = null;
    private ImageView _imgPager04 = null;
    private ImageView[] _imgPagerArr = null;

    /**
     * The pages are created with indexes 0 to 3 in init, and the same instances are reused for
     * every candidate.
     */
    private FrgImage _frgImage01 = null;
    private FrgImage _frgImage02 = null;
    private FrgImage _frgImage03 = null;
    private FrgImage _frgImage04 = null;

    private LinearLayout _baseAd = null;
    private AdView _adView = null;
    private TemplateView _adNativeView = null;

    private View _baseNoData_Zzim = null;

    private View _baseLoading = null;
    private ImageView _imgLoading = null;
    private TextView _txtLoading = null;
    private TextView _txtNodataZzim = null;

    /**
     * _jsonRow is the head entry of the ready queue and _json is its "other_member_info" object;
     * the binding methods and API calls read the current candidate from these two.
     */
    JSONObject _jsonRow;
    JSONObject _json;

    /**
     * Built once in init and reused by every loadAd call.
     */
    AdRequest _adRequest = null;

    /**
     * Receives the picked candidate after a Zzim; when null, the pick is only popped from the
     * local queue and reported nowhere.
     */
    private InterfaceSet.OnZzimListener _onZzimListener = null;

    // Runs the screen's delayed steps; onDestroy drops those still waiting.
    private final Handler _handler = new Handler();

    public void setOnZzimListener(InterfaceSet.OnZzimListener listener) {
        this._onZzimListener = listener;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FrgZzim() {
    }

    @Override
    protected void setView() {
        setView(R.layout.frg_main_zzim);
    }

    @Override
    protected void findView() {
        _sliderList = (SliderListView)findViewById(R.id.sliderList);
        _list = (GListView)findViewById(R.id.list);
        _headerProfile = InflateUtil.inflate(getContext(), R.layout.header_profile, null);

        _pager = _headerProfile.findViewById(R.id.pager);

        _txtMyAuth = _headerProfile.findViewById(R.id.txtMyAuth);
        _txtNickname = _headerProfile.findViewById(R.id.txtNickname);
        _txtUserDesc = _headerProfile.findViewById(R.id.txtUserDesc);
        _txtUserIntro = _headerProfile.findViewById(R.id.txtUserIntro);

        _basePhoto = _headerProfile.findViewById(R.id.basePhoto);

        _baseLike = _headerProfile.findViewById(R.id.baseLike);
        _baseUserDesc = _headerProfile.findViewById(R.id.baseUserDesc);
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

        _baseProfileBottomLine = _headerProfile.findViewById(R.id.baseProfileBottomLine);
        _baseZzim = _headerProfile.findViewById(R.id.baseZzim);
        _btnNext = _headerProfile.findViewById(R.id.btnNext);
        _btnZzim = _headerProfile.findViewById(R.id.btnZzim);

        _baseAd = _headerProfile.findViewById(R.id.baseAd);
        _baseLoading = _headerProfile.findViewById(R.id.baseLoading);
        _imgLoading = _headerProfile.findViewById(R.id.imgLoading);
        _txtLoading = _headerProfile.findViewById(R.id.txtLoading);

        // Unlike the header views, these two are looked up in the fragment's own layout.
        _baseNoData_Zzim = findViewById(R.id.baseNoData_Zzim);
        _txtNodataZzim = findViewById(R.id.txtNodataZzim);
        _adView = _headerProfile.findViewById(R.id.adView);
        _adNativeView = _headerProfile.findViewById(R.id.adNativeView);

        // Adding the header here, before init installs the row maker, puts the profile block above
        // any list rows.
        _list.addHeaderView(_headerProfile);
    }

    @Override
    protected void init() {
        // The order of the array matches pager positions 0 to 3, which onPageSelected relies on.
        _imgPagerArr = new ImageView[] {
            _imgPager01,
            _imgPager02,
            _imgPager03,
            _imgPager04
        };
        // Every indicator starts hidden, and the user description, intro, auth badge and chat
        // blocks are cleared before any data arrives.
        for (ImageView imgView : _imgPagerArr) {
            imgView.setVisibility(View.GONE);
        }
        _txtUserDesc.setText("");
        _txtUserIntro.setText("");
        _txtMyAuth.setVisibility(View.GONE);
        _baseChatRequest.setVisibility(View.GONE);
        _baseChatReceive.setVisibility(View.GONE);
        _list.setViewMaker(R.layout.row_board_info, this);
        // Uses the child fragment manager because the image pages are nested inside this fragment.
        _adapter = new MyFragmentPagerAdapter(getChildFragmentManager());

        _baseLike.setVisibility(View.GONE);
        _baseSurvey.setVisibility(View.GONE);
        _baseProfileBottomLine.setVisibility(View.GONE);
        // This screen shows only the Zzim controls, so the like, survey and bottom-line blocks are
        // hidden and the Zzim block is shown.
        _baseZzim.setVisibility(View.VISIBLE);

        _frgImage01 = new FrgImage(0);
        _frgImage02 = new FrgImage(1);
        _frgImage03 = new FrgImage(2);
        _frgImage04 = new FrgImage(3);

        // 광고
        _ad_id = "ca-app-pub-0000000000000000/0000000000";
        _adRequest = new AdRequest.Builder().build();
        // The initialization callback only logs; loading ads does not wait for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtil.d("MobileAds, onInitializationComplete");
            }
        });
        // The loader is stored in _adLoader, which loadAd calls later, so loadAd must not run
        // before this assignment.
        _adLoader = new AdLoader.Builder(getContext(), _ad_id)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        LogUtil.d("MobileAds, onUnifiedNativeAdLoaded, _adLoader.isLoading() : " + _adLoader.isLoading());
                        // An ad is shown only while the loader still reports loading; an ad
                        // delivered after loading has finished is logged and dropped.
                        if (_adLoader.isLoading()) {
                            // Styling the template with a white background and attaching the ad
                            // can throw; the exception is printed and the ad is skipped.
                            try {
                                ColorDrawable cd = new ColorDrawable();
                                cd.setColor(getContext().getResources().getColor(R.color.white));
                                NativeTemplateStyle styles = new
                                        NativeTemplateStyle.Builder().withMainBackgroundColor(cd).build();
                                _adNativeView.setStyles(styles);
                                _adNativeView.setNativeAd(unifiedNativeAd);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                        .setReturnUrlsForImageAssets(false)
                        .setAdChoicesPlacement(0)
                        .setMediaAspectRatio(4)
                        .build())
                .build();
        // Starts an ad request right away but passes false, so _baseAd stays INVISIBLE and keeps
        // its space in the layout.
        loadAd(false);

        _adView.setVisibility(View.GONE);
        // Binds the first stored candidate, or fetches a queue when there is none.
        refresh();
    }

    /**
     * Requests up to two native ads with the shared request, then shows or hides _baseAd. It uses
     * INVISIBLE rather than GONE, so the header height does not change. It also resets the tab
     * badge to 0, which dataBinding later overwrites with the queue size.
     */
    private void loadAd(boolean bBaseAdVisibile) {
        LogUtil.e("loadAd");
        LogUtil.e("loadAd, _adLoader : " + (_adLoader == null ? "null" : "ok"));
        LogUtil.e("loadAd, _adRequest : " + (_adRequest == null ? "null" : "ok"));
        _adLoader.loadAds(_adRequest, 2);
        _baseAd.setVisibility(bBaseAdVisibile ? View.VISIBLE : View.INVISIBLE);

        super.setTabNewCount(0);
    }

    @Override
    protected void configureListener() {
        // Next skips the current candidate. Both buttons are disabled until the delayed step ends,
        // so a second tap cannot pop the queue twice.
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _baseLoading.setVisibility(View.VISIBLE);
                _txtLoading.setText("다음 찜!");
                _imgLoading.setImageResource(R.drawable.logo_intro);

                _btnNext.setEnabled(false);
                _btnZzim.setEnabled(false);

                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator != null){
                    // Waits 100 ms, then vibrates for 50 ms; -1 means the pattern does not repeat.
                    vibrator.vibrate(new long[]{100, 50}, -1);
                }

                // After 1200 ms, pops the head and then decides from the remaining queue. For
                // example, with one entry left and no ad showing, the pop leaves zero entries and
                // showAdInfo runs; if the ad is already showing, nextUser runs and may fetch
                // again.
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popZzim();

                        JSONArray jsonArray = SPUtil.getInstance().getZzimReadyList(getContext());
                        _check_open_pic = "NO";
                        if (jsonArray.length() < 1 && _baseAd.getVisibility() != View.VISIBLE) {
                            showAdInfo();
                        } else {
                            nextUser();
                        }
                        _baseLoading.setVisibility(View.GONE);

                        _btnNext.setEnabled(true);
                        _btnZzim.setEnabled(true);
                    }
                }, 1200);
            }
        });

        _btnZzim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking needs a ready profile; otherwise an alert is shown and nothing is
                // disabled or popped.
                if (!CommonUtil.isReadyMatch(getContext())) {
                    new Alert().showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
                    return;
                }

                _btnNext.setEnabled(false);
                _btnZzim.setEnabled(false);

                _baseLoading.setVisibility(View.VISIBLE);
                _imgLoading.setImageResource(R.drawable.logo_intro);
                _txtLoading.setText("찜 했어요!");

                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator != null){
                    vibrator.vibrate(new long[]{100, 50}, -1);
                }

                // At 400 ms, the loading image is swapped and a second, longer vibration plays,
                // before the main step at 1200 ms.
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _imgLoading.setImageResource(R.drawable.day_logo_intro);

                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if(vibrator != null){
                            vibrator.vibrate(new long[]{100, 70}, -1);
                        }
                    }
                }, 400);

                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // _jsonRow and _json are replaced only later, by nextUser, so they still
                        // describe the popped candidate and the listener receives the right no and
                        // member_no.
                        popZzim();

                        // 상대 찜 했어하는 findIndex 0번째로 했기 때문에 pop 시켜준다.
                        JSONArray jsonArray = SPUtil.getInstance().getZzimReadyList(getContext());

                        int no = JSONUtil.getInteger(_jsonRow, "no");
                        String other_member_no = JSONUtil.getString(_json, "member_no");

                        if (_onZzimListener != null) {
                            _onZzimListener.onClick(no, other_member_no);
                        }
                        _check_open_pic = "NO";

                        // Same rule as Next, plus a null check: the ad view appears only when the
                        // queue is empty and the ad is not already visible.
                        if (jsonArray == null || jsonArray.length() < 1) {
                            if (_baseAd.getVisibility() != View.VISIBLE) {
                                showAdInfo();
                            } else {
                                nextUser();
                            }
                        } else {
                            nextUser();
                        }

                        _baseLoading.setVisibility(View.GONE);

                        _btnNext.setEnabled(true);
                        _btnZzim.setEnabled(true);
                    }
                }, 1200);
            }
        });

        // Keeps the indicators in step with the pager and pushes the open-pic flag to the visible
        // page.
        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.d("onPageScrolled : " + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every indicator, then selects only the one at position; a position above
                // 3 would fall outside the array.
                for (ImageView imgView : _imgPagerArr) {
                    imgView.setSelected(false);
                }
                _imgPagerArr[position].setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.d("onPageScrollStateChanged : " + state);
                // Runs on every scroll state change, so the current page always gets the latest
                // _check_open_pic value.
                refreshCurrentFrg();
            }
        });
    }

    @Override
    public void refresh() {
        // Candidates are shown only once both the auth state and the sex setting are ready;
        // otherwise the no-data view explains that verification is needed first.
        if (CommonUtil.isReadyAuthState(getContext()) && CommonUtil.isReadySex(getContext()) == true) {
            JSONArray readyList = SPUtil.getInstance().getZzimReadyList(getContext());

            // Fetches only while _isReadyZzim is true; once the server has returned an empty
            // queue, an empty queue is bound as is, and dataBinding shows the no-data state.
            if (_isReadyZzim && (readyList == null || readyList.length() < 1)) {
                callApi_memberZzim_get_ready();
            } else {
                _jsonRow = JSONUtil.getJSONObject(readyList, 0);
                _json = JSONUtil.getJSONObject(_jsonRow, "other_member_info");

                // Writes the queue back unchanged; binding does not consume the head, and only
                // popZzim removes entries.
                SPUtil.getInstance().setZzimReadyList(getContext(), readyList);
                dataBinding();
            }
        } else {
            try {
                // 미인증 상태 또는 성별 미선택 상태.
                if (_baseAd != null) _baseAd.setVisibility(View.INVISIBLE);
                if (_baseNoData_Zzim != null) _baseNoData_Zzim.setVisibility(View.VISIBLE);

                if (_btnNext != null) _btnNext.setVisibility(View.GONE);
                if (_btnZzim != null) _btnZzim.setVisibility(View.GONE);
                if (_baseUserDesc != null) _baseUserDesc.setVisibility(View.GONE);

                if (_txtNodataZzim != null) _txtNodataZzim.setText("본인인증 완료 후에 이용 가능합니다.");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void nextUser() {
        JSONArray readyList = SPUtil.getInstance().getZzimReadyList(getContext());

        // _isReadyZzim becomes false once the server answers with a nonzero code or an empty list.
        // From then on an empty list falls through to the ad or no-data view instead of fetching
        // again.
        if (_isReadyZzim && readyList.length() < 1) {
            callApi_memberZzim_get_ready();
        } else {
            // Cleared first, so an empty queue binds with no nickname, which dataBinding turns
            // into the waiting or no-data state.
            _jsonRow = null;
            _json = null;

            if (readyList.length() > 0) {
                _jsonRow = JSONUtil.getJSONObject(readyList, 0);
                _json = JSONUtil.getJSONObject(_jsonRow, "other_member_info");
            }

            SPUtil.getInstance().setZzimReadyList(getContext(), readyList);

            if (readyList.length() < 1) {
                // Trace after a fetch returns nothing: _isReadyZzim is false, so loadAd(true)
                // shows _baseAd, then dataBinding hides it again and shows the no-data view with
                // Next removed.
                loadAd(true);
            }
            dataBinding();
        }
    }

    /**
     * The waiting state shows the ad, hides the nickname and photos, shows a searching message,
     * and hides Zzim. Next keeps a zero right margin so it fills the row alone. Next stays
     * enabled, so the next tap goes through nextUser and can trigger a fetch.
     */
    private void showAdInfo() {
        loadAd(true);
        _baseAd.setVisibility(View.VISIBLE);

        _txtNickname.setVisibility(View.GONE);
        _txtUserDesc.setText("회원님과 어울릴 것 같은 이성분을 찾고 있습니다.");
        _baseUserDesc.setVisibility(View.VISIBLE);
        _basePhoto.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) _btnNext.getLayoutParams();
        p.rightMargin = 0;
        _btnNext.setLayoutParams(p);
        _btnZzim.setVisibility(View.GONE);
    }

    /**
     * Publishes the queue size as the tab badge and resets the ad, no-data and Next views to
     * defaults. It then picks a state from the nickname: an empty nickname gives the waiting state
     * while _isReadyZzim holds, or the no-data state otherwise. A nickname binds the profile text
     * and photos.
     */
    private void dataBinding() {
        JSONArray readyList = SPUtil.getInstance().getZzimReadyList(getContext());

        String nick = JSONUtil.getString(_json, "nick");
        LogUtil.d("dataBinding, nick : " + nick + ", _isReadyZzim : " + _isReadyZzim + ", length : " + readyList.length());

        int nZzimReadySize = readyList != null ? readyList.length() : 0;
        super.setTabNewCount(nZzimReadySize);

        _baseAd.setVisibility(View.INVISIBLE);
        _baseNoData_Zzim.setVisibility(View.GONE);
        _btnNext.setVisibility(View.VISIBLE);

        // An empty nickname means there is no current candidate, because nextUser nulls _json when
        // the queue is empty.
        if (FormatUtil.isNullorEmpty(nick)) {
            _basePhoto.setVisibility(View.INVISIBLE);
            _baseUserDesc.setVisibility(View.GONE);
            _btnZzim.setVisibility(View.GONE);

            if (_isReadyZzim) {
                _baseAd.setVisibility(View.VISIBLE);

                _txtNickname.setVisibility(View.GONE);
                _txtUserDesc.setText("회원님과 어울릴 것 같은 이성분을 찾고 있습니다.");
                _baseUserDesc.setVisibility(View.VISIBLE);
            } else {
                _baseNoData_Zzim.setVisibility(View.VISIBLE);
                _btnNext.setVisibility(View.GONE);
            }

            // With Zzim hidden, Next has no neighbour, so its right margin is dropped;
            // dataBindingInfo restores it.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) _btnNext.getLayoutParams();
            p.rightMargin = 0;
            _btnNext.setLayoutParams(p);
        } else {
            dataBindingInfo();
            dataBindingImage();
        }
    }

    /**
     * Removes only the head entry and stores the queue again; an empty or null queue is written
     * back without change.
     */
    private void popZzim() {
        JSONArray jsonArray = SPUtil.getInstance().getZzimReadyList(getContext());
        if (jsonArray != null && jsonArray.length() > 0) {
            jsonArray.remove(0);
        }
        SPUtil.getInstance().setZzimReadyList(getContext(), jsonArray);
    }

    /**
     * Fills the profile text from _json and restores the 4 px gap between Next and Zzim that the
     * empty states remove.
     */
    private void dataBindingInfo() {
        int authState = JSONUtil.getInteger(_json, "auth_state");
        String nick = JSONUtil.getString(_json, "nick");
        String intro = JSONUtil.getString(_json, "intro");

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) _btnNext.getLayoutParams();
        p.rightMargin = 4;
        _btnNext.setLayoutParams(p);

        _baseUserDesc.setVisibility(View.VISIBLE);
        _btnZzim.setVisibility(View.VISIBLE);

        // auth_state 1 shows the auth badge; any other value hides it.
        _txtMyAuth.setVisibility(authState == 1 ? View.VISIBLE : View.GONE);
        _txtNickname.setText(nick);
        _txtNickname.setVisibility(View.VISIBLE);
        _txtUserDesc.setText(CodeUtil.getUserDesc(_json));

        // An intro of "-" counts as no intro, so the intro line is hidden rather than showing a
        // dash.
        if (intro.equals("-")) {
            intro = "";
        }

        _txtUserIntro.setText(intro);
        _txtUserIntro.setVisibility(FormatUtil.isNullorEmpty(intro) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the heart rule for opening pictures, then rebuilds the photo pager inside its
     * callback. The rule's heart cost and the user's photo count go to the first page with the
     * candidate's main picture. Click handling for each page is wired 100 ms later.
     */
    private void dataBindingImage() {
        BeanManger.getHeartRuleSetBean(getContext(), "HRU_PIC_OPEN_OVER", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object object) {
                HeartRuleSetBean bean = (HeartRuleSetBean)object;
                LogUtil.d("HeartRuleSetBean bean : " + bean);
                LogUtil.d("HeartRuleSetBean bean : " + (bean == null ? "null" : bean.toString()));

                _adapter.clear();
                int myPhotoCount = SPUtil.getInstance().getUserPhotoCount(getContext());
                // The user's photo count is clamped to at least 1, so 0 becomes 1 and 3 stays 3;
                // after a successful open-pic call it is forced to 4.
                myPhotoCount = myPhotoCount < 1 ? 1 : myPhotoCount;
                int partnerPhotoCount = 0;

                if (_check_open_pic.equals("YES")) {
                    myPhotoCount = 4;
                }

                int spendHeart = bean.getHeartCount(getContext());
                String pic1 = JSONUtil.getStringUrl(_json, "pic1");

                LogUtil.d("pic1 url : " + pic1);

                // Falls back to "member_pic1" when "pic1" is empty, so a candidate with only the
                // member picture still gets an image.
                if (FormatUtil.isNullorEmpty(pic1)) {
                    pic1 = JSONUtil.getStringUrl(_json, "member_pic1");
                }

                LogUtil.d("pic1 url : " + pic1);

                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());
                // Only the first page is added to the adapter, and it receives the photo count,
                // the picture URL and the heart cost.
                _frgImage01.setData(myPhotoCount, pic1, spendHeart);
                _frgImage01.showBtnFind(true);
                _adapter.addItem(_frgImage01);

                // Counts 1 when pic1 is non-empty, else stays 0; the value is only logged.
                partnerPhotoCount = (FormatUtil.isNullorEmpty(pic1)) ? partnerPhotoCount : ++partnerPhotoCount;
                LogUtil.d("add 1 [" + pic1 + "]");

                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());

                LogUtil.d("pic1 : " + pic1);
                LogUtil.d("myPhotoCount : " + myPhotoCount);
                LogUtil.d("partnerPhotoCount : " + partnerPhotoCount);
                LogUtil.d("_adapter.getCount() : " + _adapter.getCount());

                LogUtil.d("Frg, getAdapter : " + (_pager.getAdapter() != null ? "ok" : "null"));
                // The adapter is attached only the first time; later rebinds reuse the same
                // adapter object after clearing and refilling it.
                if (_pager.getAdapter() == null) {
                    LogUtil.d("Frg, setAdapter");
                    _pager.setAdapter(_adapter);
                }

                // After 100 ms, refreshes each page in the adapter and replaces its click
                // listener, then reveals the photo area.
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < _adapter.getCount(); i++) {
                            FrgImage frg = (FrgImage) _adapter.getItem(i);
                            if (frg != null) {
                                frg.refresh();
                                // Clearing first means each page keeps exactly one listener across
                                // rebinds.
                                frg.setOnClickViewListener(null);
                                frg.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                                    @Override
                                    public void onClick(View v, int pos) {
                                        LogUtil.d("setOnClickViewListener, pos : " + pos);
                                        // Page actions by position: 1 opens the current picture
                                        // through the API, 2 opens the more-photos screen, and 3
                                        // checks profile readiness and then asks to open the full
                                        // profile of _json.
                                        if (pos == 1) {
                                            callApi_profile_open_pic();
                                        } else if (pos == 2) {
                                            Intent atv = new Intent();
                                            atv.setClass(getContext(), AtvMorePhoto.class);
                                            startActivity(atv);
                                        } else if (pos == 3) {
                                            if (!CommonUtil.isReadyMatch(getContext())) {
                                                new Alert().showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
                                                return;
                                            }
                                            callApi_profile_check_open_profile(_json);
                                        }
                                    }
                                });
                            }
                        }

                        _basePhoto.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Callback
    ///////////////////////////////////////////////////////////////////////////////////
    private boolean _isReadyZzim = true;

    /**
     * Fetches a new queue for the encrypted user number behind a progress dialog. A failure only
     * dismisses the dialog, leaving the stored queue and _isReadyZzim as they were.
     */
    private void callApi_memberZzim_get_ready() {
        LogUtil.e("==========callApi_memberZzim_get_ready : start==========");

        String userNo = SPUtil.getInstance().getUserNoEnc(getContext());

        Call call = APIClient.getClient().create(APIInterface.class)
                .memberZzim_get_ready(userNo);
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        CustomJsonHttpResponseHandler handler = new CustomJsonHttpResponseHandler (getContext(), call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject data) {
                super.onResponse(resultCode, resultMessage, data);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(data);

                JSONArray dataList = JSONUtil.getJSONArray(data, "data");
                // A missing "data" array is treated as an empty list, so the code below never
                // stores null.
                JSONArray readyList = (dataList == null) ? new JSONArray() : dataList;

                // Any nonzero code, or an empty list, stops automatic fetching for the rest of this
                // fragment's life.
                _isReadyZzim = resultCode == 0 && readyList.length() > 0;
                // Stores the list and its size before nextUser reads them back from SPUtil.
                SPUtil.getInstance().setZzimReadyList(FrgZzim.this.getContext(), readyList);
                SPUtil.getInstance().setZzimReadySize(FrgZzim.this.getContext(), readyList.length());
                // Clearing _isReadyZzim before this call matters: with the flag still true, an
                // empty list would send nextUser straight back into this fetch. For example, code
                // 0 with 3 entries keeps the flag and binds the first entry, while code 0 with
                // none clears it and shows the no-data view.
                nextUser();
            }
        };
        call.enqueue(handler);
    }

    /**
     * Asks the server to open the current candidate's picture and reports the outcome in a dialog,
     * unless it succeeds.
     */
    private void callApi_profile_open_pic() {
        LogUtil.e("==========callApi_profile_open_pic : start==========");

        String other_member_no = JSONUtil.getString(_json, "member_no");
        String userNo = SPUtil.getInstance().getUserNoEnc(getContext());

        Call call = APIClient.getClient().create(APIInterface.class)
                .profile_open_pic(userNo, other_member_no);
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        CustomJsonHttpResponseHandler handler = new CustomJsonHttpResponseHandler (getContext(), call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }

            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject data) {
                super.onResponse(resultCode, resultMessage, data);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(data);

                Alert alert = new Alert();

                // Code 888 adds a prompt to the message. Choosing button 1 in the dialog opens the
                // store.
                if (resultCode == 888) {
                    resultMessage += "\n\n충전하시겠습니까?";
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose (DialogInterface dialog, int which) {
                            if (which == 1) {
                                Intent atv = new Intent();
                                atv.setClass(getContext(), AtvStore.class);
                                startActivity(atv);
                            }
                        }
                    });
                    alert.showAlert(getContext(), resultMessage, false, new String[] {"확인", "취소"});
                } else if (resultCode != 0 && resultCode != 1) {
                    alert.showAlert(getContext(), resultMessage);
                } else {
                    // Codes 0 and 1 both count as success: the flag is raised and passed to the
                    // visible page.
                    _check_open_pic = "YES";
                    refreshCurrentFrg();
                }
            }
        };
        call.enqueue(handler);
    }

    /**
     * Passes the flag to the page at the pager's current index; this needs the adapter to hold a
     * page at that index.
     */
    private void refreshCurrentFrg() {
        int check = _pager.getCurrentItem();
        FrgImage frg = (FrgImage)_adapter.getItem(check);
        frg.setCheckOpenPic(_check_open_pic);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 광고 영역
    //////////////////////////////////////////////////////////////////////////////////
    private String _ad_id = "";
    /**
     * Assigned in init and read by loadAd and the native ad callback.
     */
    private AdLoader _adLoader = null;

    /**
     * Drops the delayed steps, then frees the native ad and the banner. Each call is guarded
     * separately, so a failure in one still lets the other run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so no delayed Next, Zzim or pager step
        // touches views after destroy.
        _handler.removeCallbacksAndMessages(null);

        if (_adNativeView != null) {
            try {
                _adNativeView.destroyNativeAd();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (_adView != null) {
            try {
                _adView.destroy();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // GListView
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        // Rows are returned as given, with no data bound; this screen's content lives in the
        // header.
        return convertView;
    }
}
