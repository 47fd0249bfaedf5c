/*
 * Builds the "more" screen for the signed-in member. It shows the stored profile, sends each menu
 * row to its own screen, and runs the invite, app-update, logout and account-withdrawal flows.
 * Profile data comes from the user JSON that SPUtil keeps; setMyInfo renders it during setup and
 * again after each resume-time member refresh. Two heart-rule lookups fill the reward counts, and
 * both the invite alert and the copied invite text format those counts, so the fields are shared
 * between init and the invite helpers. Every network call shows a progress dialog, and both its
 * success and failure callbacks dismiss it.
 */
package com.solvira.onlbam.atv.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.etc.AtvAlrim;
import com.solvira.onlbam.atv.etc.AtvLogin;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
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
import com.solvira.onlbam.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Screen activity that overrides the AtvBase hooks setView, findView, init and configureListener.
 * The view fields below stay null until findView binds them, so code that touches them must run
 * after that hook.
 */
public class AtvMore extends AtvBase {
    private LinearLayout _baseProfile = null;
    private SquareImageView _imgProfile = null;
    private TextView _txtNickname = null;
    private TextView _txtUserDesc = null;

    private TextView _txtPhoto = null;
    private TextView _txtProfile = null;
    private TextView _txtNoti = null;
    private TextView _txtBlock = null;

    private TextView _txtNotice = null;
    private TextView _txtFaq = null;

    private TextView _txtVersion = null;
    private TextView _txtInvite = null;
    private TextView _txtWithdraw = null;
    private Button _btnUpdate = null;
    private View _baseLogout = null;

    /**
     * Heart rewards for the two sides of a referral. The HRG_RECOMMEND and HRG_RECOMMEND_RCV
     * lookups in init fill them asynchronously. Until a lookup calls back, the field holds -1, and
     * -1 is what gets formatted if invite text is built first.
     */
    private int _heart_recommend = -1;
    private int _heart_recommend_rcv = -1;

    @Override
    protected void setView() {
        setView(R.layout.atv_more);
    }

    @Override
    protected void findView() {
        _baseProfile = findViewById(R.id.baseProfile);
        _imgProfile = findViewById(R.id.imgProfile);
        _txtNickname = findViewById(R.id.txtNickname);
        _txtUserDesc = findViewById(R.id.txtUserDesc);
        _txtPhoto = findViewById(R.id.txtPhoto);
        _txtProfile = findViewById(R.id.txtProfile);
        _txtNoti = findViewById(R.id.txtNoti);
        _txtBlock = findViewById(R.id.txtBlock);
        _txtNotice = findViewById(R.id.txtNotice);
        _txtFaq = findViewById(R.id.txtFaq);
        _txtVersion = findViewById(R.id.txtVersion);
        _btnUpdate = findViewById(R.id.btnUpdate);
        _txtInvite = findViewById(R.id.txtInvite);
        _baseLogout = findViewById(R.id.baseLogout);
        _txtWithdraw = findViewById(R.id.txtWithdraw);
    }

    @Override
    protected void init() {
        _canFinish = true;
        _menuIndex = 4;
        _txtTopTitle.setText("더보기");
        _btnTopRight.setVisibility(View.VISIBLE);
        // The update button starts hidden, and only the version-check response reveals it. A
        // failed check or empty version data therefore leaves it hidden.
        _btnUpdate.setVisibility(View.GONE);
        // Html.fromHtml wraps the withdraw label in an underline span, so it looks like a link
        // rather than a menu row.
        _txtWithdraw.setText(Html.fromHtml("<u>탈퇴하기</u>"));


        // Cached profile data is rendered right away and the version check runs in the background.
        // onResume renders again once fresh member data arrives.
        setMyInfo();
        callApi_common_check_app_version();

        JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());
        String check_pic = JSONUtil.getStringUrl(userJson, "pic1");
        int auth_state = JSONUtil.getInteger(userJson, "auth_state", -1);
        int area_cd = JSONUtil.getInteger(userJson, "area_cd");
        int rcmd_cnt = JSONUtil.getInteger(userJson, "rcmd_cnt");
        String rcmd_code = JSONUtil.getString(userJson, "rcmd_code");

        LogUtil.d("rcmd_code : " + rcmd_code);

        // When no referral code is stored yet, the server is asked for one. The response only
        // updates the invite label; this code does not write it into the stored user JSON.
        if (FormatUtil.isNullorEmpty(rcmd_code)) {   // 추천코드를 아직 부여받지 않았다면 처리
            callApi_member_get_rcmd_code();
        }

        // 추천인 보상, 추천코드 입력 보상받은 하트 개수 가져오기
        BeanManger.getHeartRuleSetBean(getContext(), "HRG_RECOMMEND", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object obj) {
                // The listener casts the delivered object to HeartRuleSetBean, so the lookup must
                // hand back that type or the cast throws.
                HeartRuleSetBean bean = (HeartRuleSetBean) obj;
                _heart_recommend = bean.getHeartCount(getContext());
            }
        });

        BeanManger.getHeartRuleSetBean(getContext(), "HRG_RECOMMEND_RCV", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object obj) {
                HeartRuleSetBean bean = (HeartRuleSetBean) obj;
                _heart_recommend_rcv = bean.getHeartCount(getContext());
            }
        });

        // Members with at most one referral count each visit to this screen in SPUtil. The counter
        // keeps rising, but the alert fires only when the count equals exactly 4. Example: visits
        // one to three store 1, 2 and 3 with no alert. The fourth stores 4 and shows it. The fifth
        // stores 5, and the alert does not return unless the stored count is reset.
        if (rcmd_cnt <= 1) {
            int inviteAlertShowCount = SPUtil.getInstance().getInviteAlertShowCount(getContext());
            inviteAlertShowCount++;
            SPUtil.getInstance().setInviteAlertShowCount(getContext(), inviteAlertShowCount);

            if (inviteAlertShowCount == 4) {
                // 4회차 초대안내 뜨도록 하기
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAlertInvite();
                    }
                }, 250);
            }
        }
    }

    @Override
    protected void configureListener() {
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(getContext(), AtvAlrim.class);
                startActivity(it);
            }
        });

        _imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 프로필 자세히 보기
                Intent it = new Intent();
                it.setClass(getContext(), AtvProfile.class);
                // Passes the member's own encoded number, so AtvProfile opens on the current user
                // rather than on another member.
                it.putExtra("EXTRAS_MEMBER_NO", SPUtil.getInstance().getUserNoEnc(getContext()));
                startActivity(it);
            }
        });

        _txtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());
                int auth_state = JSONUtil.getInteger(userJson, "auth_state");

                // Photo editing requires auth_state 1. Any other value shows a confirmation dialog
                // instead of opening AtvMorePhoto.
                if (auth_state != 1) {
                    Alert alt = new Alert();
                    alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // On which == 1 the code starts AtvMain with EXTRAS_TYPE "OpenAuth"
                            // and then calls finishAffinity. That finishes this activity and those
                            // beneath it in the task, so AtvMain is the only screen left.
                            if (which == 1) {
                                Intent it = new Intent();
                                it.setClass(getContext(), AtvMain.class);
                                it.putExtra("EXTRAS_TYPE", "OpenAuth");
                                startActivity(it);
                                finishAffinity();
                            }
                        }
                    });
                    alt.showAlert(getContext(), "본인인증 후에 이용가능합니다. \n\n본인인증 하시겠습니까?", false, new String[]{"확인", "취소"});
                } else {
                    Intent it = new Intent();
                    it.setClass(getContext(), AtvMorePhoto.class);
                    startActivity(it);
                }
            }
        });

        _txtProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());
                int auth_state = JSONUtil.getInteger(userJson, "auth_state");

                // Same auth gate and redirect as the photo row, here guarding AtvMoreProfile. The
                // two blocks are duplicates, so a change to one needs the same change in the
                // other.
                if (auth_state != 1) {
                    Alert alt = new Alert();
                    alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            if (which == 1) {
                                Intent it = new Intent();
                                it.setClass(getContext(), AtvMain.class);
                                it.putExtra("EXTRAS_TYPE", "OpenAuth");
                                startActivity(it);
                                finishAffinity();
                            }
                        }
                    });
                    alt.showAlert(getContext(), "본인인증 후에 이용가능합니다. \n\n본인인증 하시겠습니까?", false, new String[]{"확인", "취소"});
                } else {
                    Intent it = new Intent();
                    it.setClass(getContext(), AtvMoreProfile.class);
                    startActivity(it);
                }
            }
        });

        _txtNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notification-settings and block-list rows use the base-class checkAuthState
                // instead of the inline dialog. When it returns false, the click stops here.
                if (!checkAuthState())
                    return;

                Intent it = new Intent();
                it.setClass(getContext(), AtvMoreAlrim.class);
                startActivity(it);
            }
        });

        _txtBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkAuthState())
                    return;

                Intent it = new Intent();
                it.setClass(getContext(), AtvMoreBlock.class);
                startActivity(it);
            }
        });

        _txtNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(getContext(), AtvMoreNotice.class);
                // Notice and FAQ open the same AtvMoreNotice screen. They differ only in the
                // EXTRAS_TYPE value passed, "notice" or "faq".
                it.putExtra("EXTRAS_TYPE", "notice");
                startActivity(it);
            }
        });

        _txtFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(getContext(), AtvMoreNotice.class);
                it.putExtra("EXTRAS_TYPE", "faq");
                startActivity(it);
            }
        });

        _txtInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite row goes straight to onCopyInvite, the same path as the copy button
                // in the invite alert, so both produce identical text.
                onCopyInvite();
            }
        });

        _baseLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 로그아웃
                Alert alt = new Alert();
                alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        // Logout runs only on which == 1. Any other close leaves the stored
                        // session untouched.
                        if (which == 1) {
                            logout();
                        }
                    }
                });
                alt.showAlert(getContext(), "로그아웃 하시겠습니까?", false, new String[]{"확인", "취소"});
            }
        });

        _btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 업뎃하기
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store listing through a market: URI with ACTION_VIEW, letting an
                // installed store app handle it.
                intent.setData(Uri.parse("market://details?id=com.solvira.onlbam"));
                startActivity(intent);
            }
        });

        _txtWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 탈퇴하기
                Alert alt = new Alert();
                alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        // Withdrawal needs two confirmations. which == 1 on the first dialog opens
                        // a second one, and only which == 1 on that second dialog calls
                        // callApi_member_out.
                        if (which == 1) {
                            Alert alt = new Alert();
                            alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                @Override
                                public void onClose(DialogInterface dialog, int which) {
                                    if (which == 1) {
                                        callApi_member_out();
                                    }
                                }
                            });
                            alt.showAlert(getContext(), "정말 탈퇴하시겠습니까?", true, new String[]{"탈퇴하기", "취소"});
                        }
                    }
                });
                alt.showAlert(getContext(), "탈퇴하시겠습니까?", true, new String[]{"확인", "취소"});
            }
        });
    }

    private void showAlertInvite() {
        // The first %d receives _heart_recommend and the second receives _heart_recommend_rcv.
        // With counts of 10 and 20, the closing line lists 10 for the friend and then 20 for the
        // member.
        String msg = String.format("SMS, 카카오톡 등을 통해서 지인에게 전달해주세요.\n\n초대받은 친구가 '오늘밤'에 가입하면\n두분 모두에게 하트를 드립니다.\n\n(친구 : 하트 %d개, 본인 : 하트 %d개)", _heart_recommend, _heart_recommend_rcv);

        Alert alt = new Alert();
        alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int which) {
                // On which == 1 the invite text is copied and the share flow starts. The other
                // button just closes the dialog.
                if (which == 1) {
                    onCopyInvite();
                }
            }
        });
        alt.showAlert(getContext(), msg, false, new String[]{"추천인코드 복사", "다음에 하기"});
    }

    private void onCopyInvite() {
        JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());
        String rcmd_code = JSONUtil.getString(userJson, "rcmd_code");

        // Three template messages. Each has two %d slots, filled with the same pair of heart
        // counts in the same order.
        String[] arr = new String[]{
                "친구야! 이거 대박이다. \n\n이거 함 설치해봐라. 소개팅앱중에는 이게 꽤 괜찮은 것 같다.\n\n네가 가입하고 프로필 간단히 입력하면 넌 하트 %d개를 받고, 난 소개비 명목으로 하트 %d개를 준데!!\n\n얼른 설치하고 회원가입해라. ",
                "오늘밤!\n\n찾아썸 만나썸 잘해썸\n\n추천인코드와 함께 가입후 프로필 입력시 하트 %d개 지급!!\n\n다른 사람을 초대하면 추가 하트 %d개 지급!!",
                "정말 이런게 있다고? 다른 만남어플과 색다른 그맛?\n\n드디어 찾았다!! \n가입후 프로필 만 입력하면 달콤한 하트 %d개!\n소개하면 추가 하트 %d개!"};

        // nextInt(arr.length) returns 0, 1 or 2, so each call picks one of the three templates at
        // random.
        Random rand = new Random();
        // The suffix is concatenated before formatting, giving one format string with four slots.
        // They are filled in order with _heart_recommend, _heart_recommend_rcv, rcmd_code and the
        // store link. rcmd_code is whatever the stored user JSON holds at this moment, which may
        // be empty.
        String msg = String.format(arr[rand.nextInt(arr.length)] + "\n\n단 추천인코드를 반드시 입력바란다.\n\n추천인코드 : %s\n\n다운로드 : %s", _heart_recommend, _heart_recommend_rcv, rcmd_code, "https://play.google.com/store/apps/details?id=com.solvira.onlbam");


        String alrt_msg = String.format("추천인 코드와 간단한 소개 문구가\n클립보드에 복사되었습니다.\n\nSMS, 카카오톡 등을 통해서 지인에게 전달해주세요.\n\n초대받은 친구가 '오늘밤'에 가입하면\n두분 모두에게 하트를 드립니다.\n\n(친구 : 하트 %d개, 본인 : 하트 %d개)", _heart_recommend, _heart_recommend_rcv);
        // The message goes to the clipboard before the alert appears, so it stays available even
        // if the share chooser is later dismissed.
        CommonUtil.copyClipboard(getContext(), msg);


        Alert alt = new Alert();
        alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int which) {
                // Any close of this single-message alert opens a plain-text share chooser carrying
                // the same msg that was copied. msg is never reassigned, which lets the anonymous
                // listener capture it.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                Intent shareIntent = Intent.createChooser(sendIntent, "친구에게 공유하기");
                startActivity(shareIntent);
            }
        });
        alt.showAlert(getContext(), alrt_msg);
    }

    private void setMyInfo() {
        // Reads only the stored user JSON and makes no network call. It runs from init and again
        // after each resume refresh, and every call overwrites the same views, so repeating it is
        // harmless.
        JSONObject userJson = SPUtil.getInstance().getUserInfo(getContext());
        String rcmd_code = JSONUtil.getString(userJson, "rcmd_code");
        String nick = JSONUtil.getString(userJson, "nick");
        String email = JSONUtil.getString(userJson, "email");
        String sex = JSONUtil.getString(userJson, "sex");

        _txtNickname.setText(nick);
        _txtUserDesc.setText(CodeUtil.getUserDesc(userJson));


        String pic = JSONUtil.getStringUrl(userJson, "pic1");
        // Loading is skipped when pic1 is empty, leaving the image view as the layout defines it.
        // Otherwise the rounded background plus setClipToOutline clips the loaded picture to that
        // rounded outline.
        if (!FormatUtil.isNullorEmpty(pic)) {
            // 프로필 사진이 지정되었다면 처리
            _imgProfile.setBackground(getDrawable(R.drawable._s_background_rounding));
            _imgProfile.setClipToOutline(true);

            // fit() scales the image to the view's measured size, waiting for layout if needed.
            // img_pro_none shows while the picture loads.
            Picasso.with(getContext()).load(pic)
                    .fit()
                    .placeholder(R.drawable.img_pro_none)
                    .into(_imgProfile);
        }

        // Shows the installed version, the same string that the version check sends to the server.
        _txtVersion.setText(CommonUtil.getCurrentVersion(getContext()));

        // The label shows the referral code only when one is stored; otherwise it shows the plain
        // invite text.
        if (FormatUtil.isNullorEmpty(rcmd_code)) {
            _txtInvite.setText("초대하기");
        } else {
            _txtInvite.setText("초대하기 (추천인 코드 : " + rcmd_code + " )");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, setMyInfo runs again once the base-class member fetch reports
        // completion, so the header reflects whatever that fetch left in storage.
        callApi_member_get_by_no(new InterfaceSet.OnCompleteListener() {
            @Override
            public void onComplete() {
                setMyInfo();
            }
        });
    }

    // 최신버전 체크하기
    private void callApi_common_check_app_version() {
        LogUtil.e("==========callApi_common_check_app_version : start==========");

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        // The installed version string is the second argument, which the server compares against
        // its latest release.
        Call<JsonObject> call = apiService.common_check_app_version("1", CommonUtil.getCurrentVersion(getContext()));
        // The dialog is shown before enqueue, and both callbacks below dismiss it, so it closes
        // whichever way the request ends.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject responseBody) {
                super.onResponse(resultCode, resultMessage, responseBody);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(responseBody);

                JSONObject data = JSONUtil.getJSONObject(responseBody, "data");
                String new_app_version = JSONUtil.getString(data, "new_app_version");
                String new_must_update = JSONUtil.getString(data, "new_must_update");

                // Both new_app_version and new_must_update must be non-empty to reveal the button.
                // new_must_update is not compared with any value, so any non-empty string counts.
                if (!FormatUtil.isNullorEmpty(new_app_version) && !FormatUtil.isNullorEmpty(new_must_update)) {
                    _btnUpdate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    // 추천인코드 발행 받기
    private void callApi_member_get_rcmd_code() {
        LogUtil.e("==========callApi_member_get_rcmd_code : start==========");

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.member_get_rcmd_code(SPUtil.getInstance().getUserNoEnc(getContext()));
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject responseBody) {
                super.onResponse(resultCode, resultMessage, responseBody);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(responseBody);

                // The code arrives as the string value of "data" and is written into the invite
                // label in the same format that setMyInfo uses.
                String rcmd_code = JSONUtil.getString(responseBody, "data");
                _txtInvite.setText("초대하기 (추천인 코드 : " + rcmd_code + " )");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    private void callApi_member_out() {
        LogUtil.e("==========callApi_member_out : start==========");

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.member_out(SPUtil.getInstance().getUserNoEnc(getContext()));
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject responseBody) {
                super.onResponse(resultCode, resultMessage, responseBody);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(responseBody);

                // Whatever resultCode is, the server's resultMessage is shown, and closing the
                // alert logs out. onFailure only dismisses the progress dialog and logs, so the
                // user stays signed in.
                Alert alt = new Alert();
                alt.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                alt.showAlert(getContext(), resultMessage, false, new String[]{"확인"});
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                super.onFailure(call, throwable);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    private void logout() {
        // The stored session is cleared through SPUtil before navigating. finishAffinity then
        // finishes this activity and those beneath it in the task, leaving AtvLogin as the only
        // screen.
        SPUtil.getInstance().logout(getContext());

        // 로그인 화면으로 보내기
        Intent it = new Intent();
        it.setClass(getContext(), AtvLogin.class);
        startActivity(it);
        finishAffinity();
    }
}
