/*
 * Shared frame for the app's screens. onCreate checks the intent and runs the subclass hooks in a
 * fixed order with the dark-mode pass in between. It then wires the five bottom tabs and the back
 * button from the state that init left behind. The class also holds helpers that screens reuse: an
 * exit prompt on back, the heart count in the top bar, a member reload that refreshes the stored
 * user info, an auth gate, and the login call that stores the session in SPUtil and restarts the
 * task at AtvMain. Each server call shows a progress dialog that both the answer and the failure
 * callback dismiss.
 */
package com.solvira.onlbam.atv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.chat.AtvChat;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.more.AtvMore;
import com.solvira.onlbam.atv.star.AtvStarMy;
import com.solvira.onlbam.atv.store.AtvStore;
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

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Base activity. The screen layout goes into the body of R.layout.atv_base, between the top bar
 * and the bottom tab bar. Subclasses supply the layout, view lookup, setup and listeners through
 * the four abstract hooks.
 */
public abstract class AtvBase extends FragmentActivity {

	/**
	 * onCreate calls these four in the order declared here. setView must call setView(int),
	 * because findView and init use the bar fields that it binds.
	 */
	protected abstract void setView();
	protected abstract void findView();
	/**
	 * A screen sets its title, the visibility of its bars, _menuIndex and _canFinish here.
	 */
	protected abstract void init();
	protected abstract void configureListener();

	// ==========================================================================//
	// Widget
	// ==========================================================================//
	protected View _baseTopTitle			= null;		// top bar
	protected ImageButton _btnTopBack		= null;
	protected TextView _txtTopTitle			= null;
	protected ImageButton _btnTopRight		= null;		// gone by default
	protected TextView _txtTopHeartCount	= null;		// gone by default
	protected View _baseTopBottom			= null;		// bottom tab bar

	// Highlighted bottom tab: 0 매칭, 1 밤스타그램, 2 대화함, 3 스토어, 4 더보기.
	protected int _menuIndex = 0;
	// True on root screens: back asks before closing the app.
	protected boolean _canFinish = false;

	/**
	 * MENU_IDS and MENU_ROOTS are parallel arrays, and _menuIndex indexes both. Entry i of each is
	 * the same tab, so a new tab must be added to both at the same position.
	 */
	private static final int[] MENU_IDS = { R.id.btnMenu0, R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4 };
	private static final Class<?>[] MENU_ROOTS = { AtvMain.class, AtvStarMy.class, AtvChat.class, AtvStore.class, AtvMore.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("AtvBase, onCreate");
		super.onCreate(savedInstanceState);

		// getBundle reads the intent before any view exists. false means the screen cannot open.
		if (!getBundle()) {
			finish();
			// Without this return, the hooks would run on a finishing activity, and a subclass
			// init could read fields that getBundle left unset.
			return;
		}

		// Order matters. _menuIndex and _canFinish are set in init, so the tab bar and the back
		// button are applied after it.
		setView();
		findView();
		init();

		// 다크모드 설정.....
		if (SPUtil.getInstance().getDarkMode(getContext()))
			initDarkOnMode();
		else
			initDarkOffMode();

		// Listeners are attached after setView's default back handler and after the dark-mode
		// pass, so a screen's own click handlers replace the earlier ones.
		configureListener();

		// If init never sets _menuIndex it stays 0, and the first tab is marked.
		initMenu();
		// Root screens have no back button.
		_btnTopBack.setVisibility(_canFinish ? View.GONE : View.VISIBLE);
	} // onCreate()

	/**
	 * The default accepts every intent. A subclass overrides this to read extras into its fields
	 * and returns false to close the screen.
	 */
	protected boolean getBundle() {
		return true;
	} // getBundle( )

	/**
	 * Sets the base frame, inflates the screen layout into its body and binds the bar views.
	 */
	protected void setView(int resId) {
		// The base frame goes in first. The screen layout is then inflated with attachToRoot true,
		// so it becomes a child of baseContent.
		setContentView(R.layout.atv_base);
		ViewGroup content = findViewById(R.id.baseContent);
		getLayoutInflater().inflate(resId, content, true);

		// These lookups run against the base frame, so every screen gets the same bar views
		// whatever its own layout holds.
		_baseTopTitle		= findViewById(R.id.baseTopTitle);
		_btnTopBack			= findViewById(R.id.btnTopBack);
		_txtTopTitle		= findViewById(R.id.txtTopTitle);
		_btnTopRight		= findViewById(R.id.btnTopRight);
		_txtTopHeartCount	= findViewById(R.id.txtTopHeartCount);
		_baseTopBottom		= findViewById(R.id.baseTopBottom);

		// Attached before configureListener, so a screen may replace it there.
		_btnTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	} // setView( )

	/**
	 * Marks the tab of _menuIndex. Another tab opens its root screen and closes this task.
	 */
	private void initMenu() {
		for (int i = 0; i < MENU_IDS.length; i++) {
			// Copied into a final local so that each listener keeps its own tab index.
			final int index = i;
			View btn = _baseTopBottom.findViewById(MENU_IDS[i]);
			// Only the tab equal to _menuIndex is selected. A value outside 0..4 selects none.
			btn.setSelected(i == _menuIndex);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab already shown does nothing, so the current screen is not
					// restarted.
					if (index == _menuIndex)
						return;

					Intent intent = new Intent();
					intent.setClass(getContext(), MENU_ROOTS[index]);
					startActivity(intent);
					// The new screen is started first. finishAffinity then closes this activity
					// and the ones below it in the task that share its affinity, which leaves the
					// tab's root screen on its own.
					finishAffinity();
				}
			});
		}
	} // initMenu( )


	// 다크 모드에 맞게 화면을 설정한다.(블랙 모드일 경우...)
	protected void initDarkOnMode() {
	} // initDarkOnMode()

	// 일반적인 모드에 맞게 화면 설정.(블랙중에 화이트로 전환할 경우....)
	protected void initDarkOffMode() {
	} // initDarkOffMode()


	/**
	 * Returns the activity itself. Inner listener classes call this because `this` inside them
	 * refers to the listener.
	 */
	public Context getContext() {
		return this;
	} // getContext( )

	// 상단 뒤로가기 버튼
	protected void onBack() {
		finish();
	} // onBack( )

	@Override
	public void onBackPressed() {
		// A root screen alone in its task asks before closing. A root opened on top of another
		// screen (e.g. the store) just goes back.
		if (_canFinish && isTaskRoot()) {
			Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					// 1 is the first button, 확인. 취소 or a dismissal leaves the app open.
					if (which == 1)
						finish();
				}
			});
			alert.showAlert(getContext(), "종료하시겠습니까?", false, new String[] { "확인", "취소" });
			return;
		}

		super.onBackPressed();
	} // onBackPressed( )


	/**
	 * 보유 하트 갯수 표시
	 */
	protected void setBinding_HeartCount() {
		// Reads the stored heart count, not the server, so it should be called after setUserInfo
		// to show the latest value. The view is gone by default, so a screen must make it visible.
		_txtTopHeartCount.setText(FormatUtil.toPriceFormat(SPUtil.getInstance().getUserHeart(getContext())));
	} // setBinding_HeartCount( )


	/**
	 * 회원조회
	 */
	protected void callApi_member_get_by_no(InterfaceSet.OnCompleteListener listener) {
		LogUtil.e("==========callApi_member_get_by_no : start==========");

		// This is the member_no string that callApi_login saved through setUserNoEnc, so a login
		// must have happened before this call.
		String member_no_enc = SPUtil.getInstance().getUserNoEnc(getContext());

		APIInterface apii = APIClient.getClient().create(APIInterface.class);
		Call<JsonObject> call = apii.member_get_by_no(member_no_enc);
		// Dismissed in both onResponse and onFailure, so every outcome closes it.
		Dialog dialog = ProgressDialogUtil.show(getContext(), null);

		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
				super.onResponse(resultCode, resultMessage, jsonObject);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(jsonObject);

				// Saved whatever resultCode is, then the top heart count is refreshed.
				JSONObject data = JSONUtil.getJSONObject(jsonObject, "data");
				SPUtil.getInstance().setUserInfo(getContext(), data);
				setBinding_HeartCount();

				// The listener is optional. onFailure never calls it, so a caller waiting on it
				// gets nothing when the request fails.
				if ( listener != null )
					listener.onComplete();
			} // onResponse( )

			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				super.onFailure(call, throwable);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			} // onFailure( )
		}); // enqueue( a )
	} // callApi_member_get_by_no( )


	/**
	 * 인증이 안된 유저이면 동작하지 않도록.
	 */
	protected boolean checkAuthState() {
		JSONObject info = SPUtil.getInstance().getUserInfo(getContext());

		// A missing auth_state defaults to -1, so only an explicit 1 passes.
		int authState = JSONUtil.getInteger(info, "auth_state", -1);
		// Two gates in a fixed order: auth first, then match readiness. Whenever this returns
		// false an alert is already on screen, and the caller should just stop.
		if ( authState != 1 ) {
			Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					if ( which == 1 ) {
						// The confirm button restarts the task at AtvMain and passes EXTRAS_TYPE
						// "OpenAuth" along with the intent.
						Intent intent = new Intent();
						intent.setClass(getContext(), AtvMain.class);
						intent.putExtra("EXTRAS_TYPE", "OpenAuth");
						startActivity(intent);
						finishAffinity();
					} // if ( a )
				} // onClose( )
			});
			alert.showAlert(getContext(), "본인인증 후에 이용가능합니다. \n\n본인인증 하시겠습니까?", false, new String[] { "확인", "취소"});
			return false;
		} // if ( a )

		// 매칭 준비가 안되어 있으면 리턴....
		if ( CommonUtil.isReadyMatch(getContext()) == false ) {
			// Auth has passed but CommonUtil.isReadyMatch is false. This shows a plain alert with
			// no follow-up action.
			new Alert().showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
			return false;
		} // if ( a )

		return true;
	} // checkAuthState( )


	/**
	 * 이메일 로그인
	 */
	protected void callApi_login(String email, String pw, boolean flag) {
		// Email login sends type "E" with an empty SNS id.
		callApi_login(email, pw, "E", "", flag);
	} // callApi_login( )

	/**
	 * 로그인: stores the session and opens AtvMain as the only screen of the task. The flag
	 * (true from the login screen, false right after sign-up) changes nothing here.
	 */
	protected void callApi_login(String email, String pw, String loginType, String snsId, boolean flag) {
		LogUtil.e("==========callApi_login : start==========");
		LogUtil.d("loginType : " + loginType + ", flag : " + flag);

		APIInterface apii = APIClient.getClient().create(APIInterface.class);
		// Arguments follow member_login's order: email, pw, loginType and snsId, then a fixed "1",
		// an empty string, the app version and the saved push key.
		Call<JsonObject> call = apii.member_login(
				email,
				pw,
				loginType,
				snsId,
				"1",
				"",
				CommonUtil.getCurrentVersion(getContext()),
				SPUtil.getInstance().getRegistPushKey(getContext())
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

				// Any nonzero resultCode shows the server text and stores nothing, so the user
				// stays on this screen.
				if (resultCode != 0) {
					new Alert().showAlert(getContext(), resultMessage);
					return;
				}

				JSONObject data = JSONUtil.getJSONObject(json, "data");
				// Both numbers are kept. member_no_plain is stored as an int, and member_no as the
				// string that later calls such as callApi_member_get_by_no send.
				SPUtil.getInstance().setUserNo(getContext(), JSONUtil.getInteger(data, "member_no_plain"));
				SPUtil.getInstance().setUserNoEnc(getContext(), JSONUtil.getString(data, "member_no"));
				SPUtil.getInstance().setUserInfo(getContext(), data);
				SPUtil.getInstance().setUserID(getContext(), email);
				SPUtil.getInstance().setIsLogin(getContext(), true);
				SPUtil.getInstance().setAuthToken(getContext(), JSONUtil.getString(data, "auth_token"));
				// The login time is stored as epoch milliseconds.
				SPUtil.getInstance().setUserLoginTime(getContext(), System.currentTimeMillis());

				// As AtvIntro: a non-empty server message goes along as EXTRAS_MSG.
				Intent intent = new Intent();
				intent.setClass(getContext(), AtvMain.class);
				if ( !FormatUtil.isNullorEmpty(resultMessage) )
					intent.putExtra("EXTRAS_MSG", resultMessage);
				startActivity(intent);
				// Closes this screen and those below it that share its affinity, so back from
				// AtvMain cannot return to them.
				finishAffinity();
			} // onResponse( )

			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				super.onFailure(call, throwable);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			} // onFailure( )
		}); // enqueue( )
	} // callApi_login( )

} // class
