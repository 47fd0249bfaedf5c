/*
 * Runs the login screen, which offers email and password sign-in plus Naver and Kakao sign-in, and
 * every path ends in callApi_login. Email sign-in is checked on the device in clickedLogin before
 * any request is sent. For social sign-in, the SDK first authenticates the user. The profile's id
 * and email then go to callApi_member_get_by_email, which does one of three things: it registers
 * an unknown email through callApi_regist and logs in after the welcome alert closes, it logs in
 * directly when the stored sns_id matches, or it warns that the email belongs to another login
 * type. The Naver SDK instance and the Kakao session callback are created in init through
 * setup_sns_environment, so the SNS buttons depend on that step having run; the Kakao callback is
 * removed again in onDestroy.
 */
package com.solvira.onlbam.atv.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.atv.more.AtvWeb;
import com.solvira.onlbam.common.Constants;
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
import com.solvira.onlbam.util.ResourceUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Overrides AtvBase's protected setup methods; every view field below stays null until findView
 * fills it, so init, the dark-mode methods and configureListener all rely on findView having run
 * first.
 */
public class AtvLogin extends AtvBase {
    private ScrollView _scrollView = null;
    private EditText _edtID = null;
    private EditText _edtPw = null;
    private Button _btnLogin = null;
    private TextView _txtRegist = null;
    private TextView _txtFindID = null;
    private TextView _txtFindPw = null;

    /**
     * Containers for the SNS buttons; Google's is always hidden in init and never gets a click
     * listener, while Naver and Kakao are shown only when their stored flag allows.
     */
    private View _baseGoogle = null;
    private View _baseNaver = null;
    private View _baseKakao = null;

    protected void setView() {
        setView(R.layout.atv_login);
    }

    protected void findView() {
        _scrollView = (ScrollView) findViewById(R.id.scrollView);
        _edtID = (EditText) findViewById(R.id.edtID);
        _edtPw = (EditText) findViewById(R.id.edtPw);
        _btnLogin = (Button) findViewById(R.id.btnLogin);
        _txtRegist = (TextView) findViewById(R.id.txtRegist);
        _txtFindID = (TextView) findViewById(R.id.txtFindID);
        _txtFindPw = (TextView) findViewById(R.id.txtFindPw);

        _baseGoogle = (View) findViewById(R.id.baseGoogle);
        _baseKakao = (View) findViewById(R.id.baseKakao);
        _baseNaver = (View) findViewById(R.id.baseNaver);
    }

    /**
     * Hides the top title and bottom bars, reveals only the SNS buttons whose flag is enabled, and
     * then prepares both SDKs.
     */
    protected void init() {
        _canFinish = true;

        _baseTopTitle.setVisibility(View.GONE);
        _baseTopBottom.setVisibility(View.GONE);

        // sns 는 일단 다 안보이게 처리했다가
        _baseGoogle.setVisibility(View.GONE);
        _baseNaver.setVisibility(View.GONE);
        _baseKakao.setVisibility(View.GONE);

        // 플래그 값이 있는것만 노출시킴
        if(SPUtil.getInstance().getLoginNaverYN(getContext()).equals("Y")) {
            _baseNaver.setVisibility(View.VISIBLE);
        }
        if(SPUtil.getInstance().getLoginKakaoYN(getContext()).equals("Y")) {
            _baseKakao.setVisibility(View.VISIBLE);
        }

        // This runs even when both buttons stay hidden, so the Kakao callback is always registered
        // and onDestroy always has a callback to remove.
        setup_sns_environment();
    }

    /**
     * Mirror of initDarkOffMode: it restyles the same views with the dark drawables, the dark
     * login-button text color and the ON edit-text style, so switching modes leaves nothing from
     * the other theme.
     */
    protected void initDarkOnMode() {
        super.initDarkOnMode();

        findViewById(R.id.baseBody).setBackgroundColor(ResourceUtil.getBackgourdColor(getContext()));
        findViewById(R.id.baseLogin).setBackground(getResources().getDrawable(R.drawable.bg_inputbox));
        findViewById(R.id.baseGoogle).setBackground(getResources().getDrawable(R.drawable._s_btn_login));
        findViewById(R.id.baseNaver).setBackground(getResources().getDrawable(R.drawable._s_btn_login));
        findViewById(R.id.baseKakao).setBackground(getResources().getDrawable(R.drawable._s_btn_login));
        _btnLogin.setBackground(getResources().getDrawable(R.drawable._s_btn_basic));

        _btnLogin.setTextColor(getResources().getColor(R.color.dark));
        ResourceUtil.setEditTextStyle(getContext(), Constants.EnumDarkMode.ON, _edtID);
        ResourceUtil.setEditTextStyle(getContext(), Constants.EnumDarkMode.ON, _edtPw);
    }

    /**
     * Light-mode counterpart of initDarkOnMode, using the day drawables, yellow login-button text
     * and the OFF edit-text style.
     */
    protected void initDarkOffMode() {
        super.initDarkOffMode();

        findViewById(R.id.baseBody).setBackgroundColor(ResourceUtil.getBackgourdColor(getContext()));
        findViewById(R.id.baseLogin).setBackground(getResources().getDrawable(R.drawable.day_bg_inputbox));
        findViewById(R.id.baseGoogle).setBackground(getResources().getDrawable(R.drawable._s_btn_login_day));
        findViewById(R.id.baseNaver).setBackground(getResources().getDrawable(R.drawable._s_btn_login_day));
        findViewById(R.id.baseKakao).setBackground(getResources().getDrawable(R.drawable._s_btn_login_day));
        _btnLogin.setBackground(getResources().getDrawable(R.drawable._s_btn_basic_day));

        _btnLogin.setTextColor(getResources().getColor(R.color.yellow));
        ResourceUtil.setEditTextStyle(getContext(), Constants.EnumDarkMode.OFF, _edtID);
        ResourceUtil.setEditTextStyle(getContext(), Constants.EnumDarkMode.OFF, _edtPw);
    }

    /**
     * Wires every clickable view; the SNS containers get listeners even when init hid them, but a
     * GONE view receives no clicks.
     */
    protected void configureListener() {
        _edtID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the ID field scrolls it into view inside the ScrollView with zero
                // offset, so the keyboard does not cover it.
                CommonUtil.scrollToView(_edtID, _scrollView, 0);
            }
        });

        _btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.d("_btnLogin");

                clickedLogin();
            }
        });

        _txtRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("_txtRegist");

                Intent intent = new Intent();
                intent.setClass(getContext(), AtvRegist.class);
                startActivity(intent);
            }
        });

        _txtFindID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Find-ID and find-password work the same way: an explanatory alert appears first,
                // and AtvWeb opens only once the user closes it. The two handlers differ only in
                // the message and the EXTRAS_TYPE extra.
                Alert alert = new Alert();
                alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), AtvWeb.class);
                        intent.putExtra("EXTRAS_TYPE", "find_id"); // 아이디 찾기
                        startActivity(intent);
                    }
                });
                alert.showAlert(getContext(), "휴대폰 본인 인증 서비스를 통해\n아이디를 찾을 수 있습니다.");
            }
        });
        _txtFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), AtvWeb.class);
                        intent.putExtra("EXTRAS_TYPE", "find_pw"); // 비밀번호 찾기
                        startActivity(intent);
                    }
                });
                alert.showAlert(getContext(), "휴대폰 본인 인증 서비스를 통해\n임시 비밀번호를 알려 드립니다.");
            }
        });

        _baseNaver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginNaver();
            }
        });
        _baseKakao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginKakao();
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure with one alert: empty ID, bad
     * email format, empty password, then password length.
     */
    private void clickedLogin() {
        LogUtil.d("clickedLogin");

        String strEmail = _edtID.getText().toString();
        String strPw = _edtPw.getText().toString();

        if (FormatUtil.isNullorEmpty(strEmail)) {
            new Alert().showAlert(getContext(), "아이디(이메일)를 입력해 주세요.");
            return;
        }

        if (!CommonUtil.isValidEmail(strEmail)) {
            new Alert().showAlert(getContext(), "이메일 형식을 다시 확인해 주세요.");
            return;
        }

        if (FormatUtil.isNullorEmpty(strPw)) {
            new Alert().showAlert(getContext(), "비밀번호를 입력해 주세요.");
            return;
        }
        // Length counts characters, so "abcde" (5) is rejected and "abcdef" (6) passes.
        if (strPw.length() < 6) {
            new Alert().showAlert(getContext(), "비밀번호를 6자 이상으로 입력해 주세요.");
            return;
        }

        // Only input that passes all four checks reaches this three-argument email and password
        // call, unlike the five-argument SNS form used after a member lookup.
        callApi_login(strEmail, strPw, true);
    }

    /**
     * Must run before loginNaver or loginKakao is used, because it creates the Naver instance and
     * registers the Kakao session callback those paths depend on.
     */
    public void setup_sns_environment() {
        // naver
        mOAuthLoginInstanceNaver = OAuthLogin.getInstance();
        mOAuthLoginInstanceNaver.showDevelopersLog(true);
        // The client id, secret and name come from string resources; startOauthLoginActivity in
        // loginNaver needs this init to have been done on the same singleton.
        mOAuthLoginInstanceNaver.init(this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), getString(R.string.naver_client_name));

        // kakao
        callback_kakao = new SessionCallbackKakao();
        // Every registration here is paired with the removeCallback in onDestroy.
        Session.getCurrentSession().addCallback(callback_kakao);
    }

    // 네이버
    private OAuthLogin mOAuthLoginInstanceNaver;
    /**
     * Receives the result of the Naver login screen. On success it logs the token metadata and
     * starts the profile fetch; on failure it only logs the SDK's error code and description, and
     * the user sees nothing.
     */
    public OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                long expiresAt = mOAuthLoginInstanceNaver.getExpiresAt(getContext());
                String tokenType = mOAuthLoginInstanceNaver.getTokenType(getContext());
                LogUtil.d("naver expiresAt " + expiresAt);
                LogUtil.d("naver tokenType " + tokenType);

                // The profile request does network I/O, which Android forbids on the main thread,
                // so it runs in an AsyncTask whose onPostExecute comes back to the UI thread.
                new RequestApiTaskNaver().execute();
            } else {
                LogUtil.d("naver errorCode:" + mOAuthLoginInstanceNaver.getLastErrorCode(getContext()).getCode() + ", errorDesc:" + mOAuthLoginInstanceNaver.getLastErrorDesc(getContext()));
            }
        }
    };

    /**
     * Fetches the Naver profile with the stored access token and turns a successful response into
     * a member lookup tagged "N".
     */
    private class RequestApiTaskNaver extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // The token is read from the SDK's stored state, which the successful login just
            // before this has filled.
            String accessToken = mOAuthLoginInstanceNaver.getAccessToken(getContext());
            String url = "https://openapi.naver.com/v1/nid/me";
            return mOAuthLoginInstanceNaver.requestApi(getContext(), accessToken, url);
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d("naver onPostExecute : " + result);

            String message = "";
            String resultCode = "";
            JSONObject json_data = null;
            try {
                // If parsing throws, resultCode stays "" and the flow falls through to the error
                // dialog, not the success branch.
                json_data = new JSONObject(result);
                message = json_data.optString("message");
                resultCode = json_data.optString("resultcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This code treats a resultcode of "00" as success; json_data is non-null here because
            // parsing must have succeeded for resultCode to be set.
            if (resultCode.equals("00")) {
                JSONObject json_response = json_data.optJSONObject("response");
                String mid = json_response.optString("id");
                String email = json_response.optString("email");
                String name = json_response.optString("name");
                // Gender maps "M" to 1 and "F" to 2; any other value, including a missing one,
                // leaves -1. The value is only logged.
                int sex = -1;
                if (json_response.optString("gender").equals("M")) {
                    sex = 1;
                } else if (json_response.optString("gender").equals("F")) {
                    sex = 2;
                }

                LogUtil.d("naver, id : " + mid);
                LogUtil.d("naver, email : " + email);
                LogUtil.d("naver, name : " + name);
                LogUtil.d("naver, sex : " + sex);

                // Both id and email must be present; if either is empty, nothing further happens
                // and no message is shown.
                if (!FormatUtil.isNullorEmpty(mid) && !FormatUtil.isNullorEmpty(email)) {
                    callApi_member_get_by_email(email, "N", mid);
                }
            } else {
                // Shows the raw resultCode and message; after a parse failure both are empty
                // strings.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setMessage(resultCode + " " + message);
                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Uses the instance created in setup_sns_environment; the result comes back through
     * mOAuthLoginHandler.
     */
    private void loginNaver() {
        mOAuthLoginInstanceNaver.startOauthLoginActivity(this, mOAuthLoginHandler);
    }

    // 카카오
    private SessionCallbackKakao callback_kakao;
    /**
     * Bridges Kakao session events: an opened session triggers requestMe, and a failed open is
     * only logged.
     */
    private class SessionCallbackKakao implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            LogUtil.d("kakao onSessionOpened");
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                LogUtil.d(exception.toString());
                LogUtil.d("kakao onSessionOpenFailed");
            }
        }
    }

    private void loginKakao() {
        // The login result returns through onActivityResult, which hands it to the session, and
        // the session then calls SessionCallbackKakao.
        Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, AtvLogin.this);
    }

    /**
     * Asks Kakao for the signed-in user's profile; only onSuccess continues the login, and every
     * failure or closed-session callback just logs.
     */
    private void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                super.onFailure(errorResult);
                String message = "failed to get user info. msg=" + errorResult;
                LogUtil.d("kakao onFailure " + message);
            }

            @Override
            public void onFailureForUiThread(ErrorResult result) {
                super.onFailureForUiThread(result);
                String message = "failed to get user info. msg=" + result;
                LogUtil.d("kakao onFailureForUiThread " + message);

                result.getErrorCode();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                LogUtil.d("kakao onSessionClosed");
            }

            @Override
            public void onSuccess(MeV2Response result) {
                LogUtil.d(result.toString());

                // The numeric Kakao id is turned into a string so it can be stored and compared as
                // sns_id, the same as the Naver id.
                String mid = String.valueOf(result.getId());
                String email = "";
                // The profile path defaults to "" when absent, but it is only logged.
                String profile = result.getProfileImagePath() != null ? result.getProfileImagePath() : "";

                UserAccount kakaoAccount = result.getKakaoAccount();
                // Email stays "" when there is no Kakao account; a null from getEmail is also
                // caught below by isNullorEmpty.
                if (kakaoAccount != null) {
                    email = result.getKakaoAccount().getEmail();
                }

                LogUtil.d("kakao result : " + result.toString());
                LogUtil.d("kakao id : " + mid);
                LogUtil.d("kakao email : " + email);
                LogUtil.d("kakao profileImgUrl : " + profile);

                // The member lookup is keyed by email, so without one the Kakao login cannot
                // continue and the user is sent to another SNS.
                if (FormatUtil.isNullorEmpty(email)) {
                    new Alert().showAlert(getContext(),"카카오톡에서 이메일을 수집하지 못했습니다.\n\n다른 SNS 로그인을 이용바랍니다.");
                    return;
                } else {
                    if (!FormatUtil.isNullorEmpty(mid) && !FormatUtil.isNullorEmpty(email)) {
                        // "K" tags the Kakao login type for the lookup, registration and login
                        // calls.
                        callApi_member_get_by_email(email, "K", mid);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback added in setup_sns_environment so the shared Kakao session no
        // longer calls into this destroyed activity.
        Session.getCurrentSession().removeCallback(callback_kakao);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 카카오톡|스토리 간편로그인 실행 결과를 받아서 SDK 로 전달
        Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides between registering and logging in from the server's record for this email;
     * loginType and snsID go unchanged into whichever call follows.
     */
    private void callApi_member_get_by_email(final String email, final String loginType, final String snsID) {
        LogUtil.e("==========callApi_member_get_by_email : start==========");

        Call<JsonObject> request = APIClient.getClient().create(APIInterface.class).member_get_by_email(email);

        // progress
        Dialog progressDialog = ProgressDialogUtil.show(getContext(), null);

        request.enqueue(new CustomJsonHttpResponseHandler(getContext(), request.toString()) {
            @Override
            public void onResponse(int _resultCode, String _resultMessage, JSONObject json) {
                super.onResponse(_resultCode, _resultMessage, json);
                ProgressDialogUtil.dismiss(progressDialog);

                LogUtil.d("resultCode : " + _resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(json);

                // The fields are read from the "data" object; an unknown email is detected by an
                // empty member_no.
                JSONObject jData = JSONUtil.getJSONObject(json, "data");

                String strMemberNo = JSONUtil.getString(jData, "member_no");
                String strDBSNSID = JSONUtil.getString(jData, "sns_id");
                String strDBLoginType = JSONUtil.getString(jData, "login_type");

                LogUtil.d("member_no : " + strMemberNo);
                LogUtil.d("db_sns_id : " + strDBSNSID);
                LogUtil.d("db_login_type : " + strDBLoginType);
                LogUtil.d("sns_id : " + snsID);

                // No member exists for this email, so a new account is created with the SNS id
                // instead.
                if(FormatUtil.isNullorEmpty(strMemberNo)) {
                    callApi_regist(email, loginType, snsID);
                    return;
                }

                // The stored SNS id matches the one just authenticated, so this logs in with an
                // empty password and the SNS type, passing true where the post-registration login
                // passes false.
                if(strDBSNSID.equals(snsID)) {
                    callApi_login(email, "", loginType, snsID, true);
                    return;
                }

                // The email is already registered under a different SNS id; the alert names the
                // stored login type through CodeUtil and stops without logging in.
                new Alert().showAlert(getContext(), "이미 가입된 " + CodeUtil.getSnsName(strDBLoginType) + " 계정이 있습니다.\n확인 바랍니다.");
                return;
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only dismisses the dialog and logs, so the user gets no
                // message from this method.
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(progressDialog);
                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Creates an SNS member and, once the welcome alert is closed, logs in with the same email,
     * type and id.
     */
    private void callApi_regist(final String strEmail, final String strLoginType, final String strSNSID) {
        LogUtil.e("==========callApi_regist : start==========");

        // Sends the email, an empty password, the login type and the SNS id, the other literals as
        // written, and then the app version and the stored push key.
        Call<JsonObject> request = APIClient.getClient().create(APIInterface.class).member_add(strEmail, "", strLoginType, strSNSID, "1", "", CommonUtil.getCurrentVersion(getContext()), SPUtil.getInstance().getRegistPushKey(getContext()));

        // progress
        Dialog progressDialog = ProgressDialogUtil.show(getContext(), null);

        request.enqueue(new CustomJsonHttpResponseHandler(getContext(), request.toString()) {
            @Override
            public void onResponse(int _resultCode, String _resultMessage, JSONObject json) {
                super.onResponse(_resultCode, _resultMessage, json);
                ProgressDialogUtil.dismiss(progressDialog);

                LogUtil.d("resultCode : " + _resultCode);
                LogUtil.d("resultMessage : " + _resultMessage);
                LogUtil.json(json);

                // A non-zero result shows the server message but does not return, so the
                // member-number check below still runs.
                if (_resultCode != 0) {
                    new Alert().showAlert(getContext(), _resultMessage);
                }

                // Here "data" is an integer member number, unlike the object returned by the
                // lookup.
                int nMemberNo = JSONUtil.getInteger(json, "data");
                LogUtil.d("member_no : " + nMemberNo);

                // Only a positive member number continues; 0 or a missing value ends the flow with
                // no login.
                if (nMemberNo > 0) {
                    // When the server message is empty, the default welcome text is shown instead,
                    // which promises 100 hearts after phone verification.
                    String message = FormatUtil.isNullorEmpty(_resultMessage) ? "휴대폰 본인인증을 완료하시면\n회원가입 감사의 의미로 하트 100개를 드립니다.\n회원님의 연애 시작을 응원합니다." : _resultMessage;
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // The login waits until the user closes the welcome alert, and it
                            // passes false where the existing-member login passes true.
                            callApi_login(strEmail, "", strLoginType, strSNSID, false);
                        }
                    });
                    alert.showAlert(getContext(), message);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(progressDialog);
                LogUtil.d("onFailure");

                // Unlike a failed lookup, a failed registration tells the user to contact the
                // administrator.
                new Alert().showAlert(getContext(), "관리자에게 문의 바랍니다.");
            }
        });
    }
}
