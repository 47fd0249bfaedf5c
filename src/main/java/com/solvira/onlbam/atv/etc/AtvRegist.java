/*
 * Runs the sign-up screen. It inflates the registration layout and binds its views, then on the
 * register button checks the input in a fixed order before sending a member-add request through
 * Retrofit. Each check shows an alert and stops at the first failure, so later checks assume the
 * earlier ones passed. Consent is kept only in the agree button's selected flag. A progress dialog
 * covers the network call, and a positive member number in the response leads to an alert whose
 * closing starts login with the same credentials.
 */
package com.solvira.onlbam.atv.etc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvRegist extends AtvBase {

    /**
     * View references start null and are filled by findView; init and configureListener
     * dereference them, so they must run after findView.
     */
    private ScrollView _scrollView = null;
    private EditText _edtID = null;
    private EditText _edtPw = null, _edtPw2 = null;
    private Button _btnRegist = null;
    private TextView _txtAgreeUse = null, _txtAgreePolicy = null;
    private ImageButton _btnAgree = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_regist);
    }

    @Override
    protected void findView() {
        _scrollView = (ScrollView) findViewById(R.id.scrollView);
        _edtID = (EditText) findViewById(R.id.edtID);
        _edtPw = (EditText) findViewById(R.id.edtPw);
        _edtPw2 = (EditText) findViewById(R.id.edtPw2);
        _btnRegist = (Button) findViewById(R.id.btnRegist);
        _btnAgree = (ImageButton) findViewById(R.id.btnAgree);
        _txtAgreeUse = (TextView) findViewById(R.id.txtAgreeUse);
        _txtAgreePolicy = (TextView) findViewById(R.id.txtAgreePolicy);
    }

    @Override
    protected void init() {

        // Hides the shared title and bottom bars from the base screen, so this page shows only its
        // own layout.
        _baseTopTitle.setVisibility(View.GONE);
        _baseTopBottom.setVisibility(View.GONE);

        // Html.fromHtml renders the u tags as underlined text, marking both agreement labels as
        // tappable links.
        _txtAgreeUse.setText(Html.fromHtml("<u>서비스 이용약관</u>"));
        _txtAgreePolicy.setText(Html.fromHtml("<u>개인정보 처리방침</u>"));
    }

    @Override
    protected void configureListener() {

        _btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selected state on each tap; clickedRegist reads this flag as the
                // user's consent, so there is no separate boolean field.
                _btnAgree.setSelected(!_btnAgree.isSelected());
            }
        });

        _edtID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the email field into view inside the scroll view with an offset of zero.
                CommonUtil.scrollToView(_edtID, _scrollView, 0);
            }
        });

        _btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedRegist();
            }
        });

        // Both agreement labels open the same web screen and differ only in the EXTRAS_TYPE extra,
        // use or policy.
        findViewById(R.id.txtAgreeUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), AtvWebAgree.class);
                i.putExtra("EXTRAS_TYPE", "use");
                startActivity(i);
            }
        });

        findViewById(R.id.txtAgreePolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getContext(), AtvWebAgree.class);
                i.putExtra("EXTRAS_TYPE", "policy");
                startActivity(i);
            }
        });
    }

    /**
     * Reads the three fields and checks, in order: email present, email format, password present,
     * length of at least six, a letter and a digit, matching confirmation, and agreement selected.
     * The first failing check shows its alert and returns, so only input that passes every check
     * reaches callApi_regist.
     */
    private void clickedRegist() {

        String id = _edtID.getText().toString();
        String pw = _edtPw.getText().toString();
        String pw2 = _edtPw2.getText().toString();

        if (FormatUtil.isNullorEmpty(id)) {
            new Alert().showAlert(getContext(), "아이디(이메일)를 입력해 주세요.");
            return;
        }

        if (!CommonUtil.isValidEmail(id)) {
            new Alert().showAlert(getContext(), "이메일 형식을 다시 확인해 주세요.");
            return;
        }

        if (FormatUtil.isNullorEmpty(pw)) {
            new Alert().showAlert(getContext(), "비밀번호를 입력해 주세요.");
            return;
        }

        // Counts chars, so a1b2c with length 5 is rejected, while a1b2c3 goes on to the pattern
        // checks.
        if (pw.length() < 6) {
            new Alert().showAlert(getContext(), "비밀번호를 6자 이상으로 입력해 주세요.");
            return;
        }

        // 영문 또는 숫자가 포함되어 있는지 확인
        String pwPattern = "[a-zA-Z0-9]";
        // The outer find rejects passwords with no ASCII letter or digit at all. The inner finds
        // then need at least one digit and one letter, so abcdef fails for lacking a digit and
        // abc123 passes. Other characters may appear alongside them.
        if (Pattern.compile(pwPattern).matcher(pw).find()) {

            String numPattern = "[0-9]";
            String engPattern = "[a-zA-Z]";

            Pattern pattern1 = Pattern.compile(numPattern);
            Matcher matcher1 = pattern1.matcher(pw);

            Pattern pattern2 = Pattern.compile(engPattern);
            Matcher matcher2 = pattern2.matcher(pw);

            // 적합.
            if (matcher1.find() && matcher2.find()) {
                System.err.println("pw 은 패턴에 해당함!!!");
            }

            // 영문과 숫자 둘 다 포함되어 있지 않음.
            else {
                System.err.println("pw 은 패턴에 어긋남!!!");
                new Alert().showAlert(getContext(), "비밀번호를 영문/숫자 조합의 6자 이상으로 입력해 주세요.");
                return;
            }
        }

        // 영문과 숫자 둘 다 포함되어 있지 않음.
        else {
            System.err.println("pw 은 패턴에 어긋남!!!");
            new Alert().showAlert(getContext(), "비밀번호를 영문/숫자 조합의 6자 이상으로 입력해 주세요.");
            return;
        }

        // Uses equals, so the confirmation must match exactly, including case and spaces.
        if (!pw.equals(pw2)) {
            new Alert().showAlert(getContext(), "같은 비밀번호를 다시 입력해 주세요.");
            return;
        }

        if (!_btnAgree.isSelected()) {
            new Alert().showAlert(getContext(), "서비스 이용약관 및 개인정보 처리방침에 동의 바랍니다.");
            return;
        }

        callApi_regist(id, pw);
    }


    /**
     * 회원가입
     */
    private void callApi_regist(final String email, final String pw) {

        LogUtil.e("==========callApi_regist : start==========");

        // The version and push key are read when the request is built, so it carries what the
        // device holds at the moment of the tap.
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).member_add(
                email,
                pw,
                "E",
                "",
                "1",
                "",
                CommonUtil.getCurrentVersion(getContext()),
                SPUtil.getInstance().getRegistPushKey(getContext())
        );

        // The dialog is final so both callbacks can dismiss it, and each dismisses it before
        // showing an alert.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int result_cd, String result_msg, JSONObject dataResponse) {
                super.onResponse(result_cd, result_msg, dataResponse);

                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + result_cd);
                LogUtil.d("resultMessage : " + result_msg);
                LogUtil.json(dataResponse);

                if (result_cd != 0) {
                    new Alert().showAlert(AtvRegist.this.getContext(), result_msg);
                }

                // The member number decides success: only a value above zero starts the completion
                // flow, so a response without a positive data value ends here after any alert
                // above.
                final int member_no = JSONUtil.getInteger(dataResponse, "data");
                LogUtil.d("member_no : " + member_no);

                // 가입 완료 시 안내 후 로그인
                if (member_no > 0) {

                    String message = "휴대폰 본인인증을 완료하시면\n회원가입 감사의 의미로 하트 100개를 드립니다.\n회원님의 연애 시작을 응원합니다.";
                    // A non-empty server message replaces the default text shown to the user.
                    if (!FormatUtil.isNullorEmpty(result_msg)) {
                        message = result_msg;
                    }

                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // Login runs only when the alert closes, so the user sees the notice
                            // first; email and pw come from the enclosing final parameters.
                            callApi_login(email, pw, false);
                        }
                    });
                    alert.showAlert(AtvRegist.this.getContext(), message);

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
                // Nothing clears the form here, so the entered values stay and the user can tap
                // register again.
                new Alert().showAlert(AtvRegist.this.getContext(), "관리자에게 문의 바랍니다.");
            }
        });

    }
}
