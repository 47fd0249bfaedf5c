/*
 * Runs the launch screen. Each resume asks the server for the app version status and stores the
 * returned config. It then either shows an update alert or plays a short logo change and vibration
 * before moving on. Moving on sends a device with a stored user number above zero through a
 * post-login API call into AtvMain, forwarding any push bundle; any other device goes to AtvLogin.
 * A missing push token is fetched from Firebase and saved in init. The delayed steps share one
 * Handler, which onPause clears, so the next resume's version check starts the route again.
 */
package com.solvira.onlbam.atv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.etc.AtvLogin;
import com.solvira.onlbam.atv.match.AtvMain;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvIntro extends AtvBase {
    // ==========================================================================//
    // Widget
    // ==========================================================================//
    private RelativeLayout _baseBody		= null;
    private ImageView _imgLogo 				= null;     // logo

    @Override
    protected void setView() {
        setView(R.layout.atv_intro);
    }
    @Override
    protected void findView() {
        _baseBody	= findViewById(R.id.baseBody);
        _imgLogo 	= findViewById(R.id.imgLogo);
    }
    @Override
    protected void init() {
        // The intro shows neither the title bar nor the bottom bar from the base layout.
        _baseTopTitle.setVisibility(View.GONE);
        _baseTopBottom.setVisibility(View.GONE);

        initStartAppSPUtil();

        // 저장된 푸시 토큰이 없으면 FCM 토큰을 받아온다
        if(FormatUtil.isNullorEmpty(SPUtil.getInstance().getRegistPushKey(getContext()))) {
            // Passing this activity ties the listener to it, so the listener is removed when the
            // activity stops. The token is saved asynchronously, and callApi_member_login_after
            // sends whatever key is stored at the moment it runs.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("fcm token : ", newToken);
                    SPUtil.getInstance().setRegistPushKey(getContext(), newToken);
                    // 앱에 저장한다
                }
            });
        }
    }
    //==========================================================================//
    // Listener (override)
    //==========================================================================//
    @Override
    protected void configureListener() {

    }
    //==========================================================================//
    // Listener (custom)
    //==========================================================================//
    private void initStartAppSPUtil() {
        // Sets the invite alert counter back to zero each time the intro initialises, so that
        // count starts fresh on every launch through this screen.
        SPUtil.getInstance().setInviteAlertShowCount(getContext(), 0);

    }

    @Override
    protected void initDarkOnMode() {
        super.initDarkOnMode();
        _baseBody.setBackground(getResources().getDrawable(R.drawable.bg_intro));
        _imgLogo.setImageResource(R.drawable.logo_intro);
    }
    @Override
    protected void initDarkOffMode() {
        super.initDarkOffMode();
        _baseBody.setBackground(getResources().getDrawable(R.drawable.day_bg_intro));
        _imgLogo.setImageResource(R.drawable.day_logo_intro);
    }


    /**
     * Holds the intro's delayed steps, so that leaving the screen drops them (onPause).
     */
    private final Handler _handler = new Handler();

    /**
     * Both steps are timed from this call, not chained: the logo swap and vibration fire at 1200
     * ms and goToNext at 2000 ms, 800 ms later. This is reached only when the version check shows
     * no update alert.
     */
    private void goToNextDelay() {
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sets the day logo here, whichever mode the dark-mode setup chose.
                _imgLogo.setImageResource(R.drawable.day_logo_intro);
                Vibrator vibrator;
                // In the Vibrator pattern form, the first value is a delay and the rest alternate
                // on and off: wait 100 ms, buzz 100 ms, pause 150 ms, buzz 250 ms. The -1 below
                // plays the pattern once without repeating.
                long[] pattern_long = {100, 100, 150, 250};
                vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern_long, -1); // 진동한다
            }
        }, 1200);	// 1.2 초후에 로고 변경 및 진동

        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                goToNext();
    
            }
        }, 2000);	// 2 초후에 다음 페이지
    }

    private void goToNext() {
        // A stored user number above zero takes the post-login API route. Zero or below opens
        // AtvLogin and finishes the intro, so back does not return here.
        if (SPUtil.getInstance().getUserNo(getContext()) > 0) {
            callApi_member_login_after();
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), AtvLogin.class);
            startActivity(intent);
            finish();
        }
    }

	 /*
	  *********************
	  * Calling API
	  ********************* 
	  */

    private void callApi_common_check_app_version() {
        LogUtil.e("==========callApi_common_check_app_version : start==========");

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.common_check_app_version("1", CommonUtil.getCurrentVersion(getContext()));

        // The progress dialog stays up until onResponse or onFailure dismisses it. On failure
        // nothing further runs, so the route waits for the next resume.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, final JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                JSONObject data = JSONUtil.getJSONObject(json, "data");
                String new_app_version = JSONUtil.getString(data, "new_app_version");
                String new_must_update = JSONUtil.getString(data, "new_must_update");
                JSONObject config_info = JSONUtil.getJSONObject(data, "config_info");

                // Config is stored before the update decision, so it is saved on both the alert
                // route and the delayed route.
                SPUtil.getInstance().setAppConfig(getContext(), config_info);

                // An update alert needs both fields non-empty; if either is empty, the delayed
                // logo route runs instead.
                if (!FormatUtil.isNullorEmpty(new_app_version) && !FormatUtil.isNullorEmpty(new_must_update)) {
                    Alert alert = new Alert();
                    // which == 1 is the positive button: it opens the Play Store listing and
                    // closes the whole task with finishAffinity. Any other value skips the delay
                    // and calls goToNext directly.
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // positive
                            if (which == 1) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=com.solvira.onlbam"));
                                startActivity(i);

                                finishAffinity();
                            }
                            // negative
                            else {
                                goToNext();
                            }
                        }
                    });
                    String description = "플레이스토어에서 앱을 업데이트 받아주세요.";
                    // Example: "N" appends the question and shows the 확인/취소 buttons. "Y" shows
                    // only the base text through the one-argument alert. Any other non-empty value
                    // also gets the two buttons, but without the question.
                    if (new_must_update.equals("N"))    description += "\n\n업데이트 받으시겠습니까?";
                    if (new_must_update.equals("Y")) {
                        alert.showAlert(getContext(), description);
                    } else {
                        alert.showAlert(getContext(), description, false, new String[]{"확인", "취소"});
                    }
                } else {
                    goToNextDelay();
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

    private void callApi_member_login_after() {
        LogUtil.e("==========callApi_member_login_after : start==========");

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the encoded user number, the current app version and the stored push key. The key
        // may still be empty if the Firebase fetch in init has not finished.
        Call<JsonObject> call = apiInterface.member_login_after(
                SPUtil.getInstance().getUserNoEnc(getContext()),
                "1",
                "",
                CommonUtil.getCurrentVersion(getContext()),
                SPUtil.getInstance().getRegistPushKey(getContext())
        );

        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, final JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                LogUtil.d("AtvIntro------------------------------------------------------");
                LogUtil.intent(getIntent());
                LogUtil.d("------------------------------------------------------");

                Intent i = new Intent(getContext(), AtvMain.class);
                // A push bundle in this activity's extras is copied into the AtvMain intent, whose
                // action is then set to start_from_push. Without a bundle, the action stays unset.
                if(getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras().getBundle("push");
                    if (bundle != null) {
                        i.putExtra("push", bundle);
                        i.setAction("start_from_push");
                    }
                }

                // AtvMain starts whatever the result code. Only a zero code with a non-empty
                // message adds that message as EXTRAS_MSG.
                if (resultCode == 0) {
                    if( !FormatUtil.isNullorEmpty(resultMessage) ){
                        i.putExtra("EXTRAS_MSG", resultMessage);
                    }

                }
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }
    //==========================================================================//
    // Lifecycle
    //==========================================================================//
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so returning after onPause starts the whole
        // version check and route again.
        callApi_common_check_app_version();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The route not yet taken is dropped; the next resume's version check starts it again.
        _handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
