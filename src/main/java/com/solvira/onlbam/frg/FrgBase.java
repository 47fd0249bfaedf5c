/*
 * Abstract base for the app's fragments. onCreate builds the root view once through the template
 * methods (setView, findView, init, a dark-mode hook, configureListener) and keeps it in mBase,
 * and onCreateView hands back that same view each time. It also holds helpers that subclasses
 * share. One refreshes the stored member info from the server. Another runs a profile-open flow:
 * check whether the card is open, ask to spend hearts, open it, then go to AtvProfile. A third
 * gates actions on auth state and match readiness. The tab index and SlideTabView fields let the
 * hosting screen show a new-item count on this fragment's tab.
 */
package com.solvira.onlbam.frg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.InflateUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.SlideTabView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

public abstract class FrgBase extends Fragment {

	protected abstract void setView();
	protected abstract void findView();
	protected abstract void init();
	protected abstract void configureListener();

	/**
	 * Built in onCreate rather than onCreateView, so widget state survives view destruction. A
	 * subclass's setView() must assign it before findView or findViewById run.
	 */
	protected View mBase = null;
	/**
	 * Holds {width, height} in pixels, filled by getDisplaySize before findView runs.
	 */
	protected int[] mDeviceSize = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("FrgBase, onCreate");
		super.onCreate(savedInstanceState);
		// The order matters. mBase must exist before findView looks up children, and children must
		// be found before init and the dark-mode hooks touch them.
		setView();
		getDisplaySize();
		findView();
		init();

		// 다크모드 설정.....
		if (SPUtil.getInstance().getDarkMode(getContext()))
			initDarkOnMode();
		else
			initDarkOffMode();

		configureListener();

		// _heartForProfile stays -1 until this listener is called. The confirmation prompt in
		// callApi_profile_check_open_profile shows whatever value it holds at that moment.
		BeanManger.getHeartRuleSetBean(getContext(), "HRU_PROFILE_OPEN", new InterfaceSet.OnObjectListener() {
			@Override
			public void onClose(DialogInterface dialog, int which, Object object) {
				HeartRuleSetBean bean = (HeartRuleSetBean) object;
				_heartForProfile = bean.getHeartCount(getContext());
			} // onClose();
		}); // getHeartRuleSetBean();
	} // onCreate()


	// 다크 모드에 맞게 화면을 설정한다.(블랙 모드일 경우...)
	protected void initDarkOnMode() {
	} // initDarkOnMode()

	// 일반적인 모드에 맞게 화면 설정.(블랙중에 화이트로 전환할 경우....)
	protected void initDarkOffMode() {
	} // initDarkOffMode()



	/**
	 * Empty default. Subclasses that react to back presses override it, and hosts must call it
	 * themselves because Fragment has no such callback.
	 */
	public void onBackPressed() {
	}


	/**
	 * The heart cost shown when asking to open a profile card.
	 */
	private int _heartForProfile = -1;
	private SlideTabView _slideTabView = null;
	/**
	 * -1 marks that setIndex has not been called.
	 */
	private int _index = -1;
	public void setIndex(int index) {
		_index = index;
	}
	/**
	 * Does nothing, apart from an error log, unless setIndex gave a non-negative index and
	 * setSlideTabView supplied the tab view. Otherwise it updates the badge on this fragment's own
	 * tab.
	 */
	public void setTabNewCount(int count) {
		if ( _index < 0 ) {
			// 초기화가 안되었어요.
			LogUtil.e("setTabNewCount, _index : " + _index + ", error");
			return;
		}

		if (_slideTabView == null) {
			LogUtil.e("setTabNewCount, _slideTabView is null error");
			return;
		}

		_slideTabView.setButtonNewCount(_index, count);
	}
	public void setSlideTabView(SlideTabView view) {
		_slideTabView = view;
	}

	/**
	 * Empty defaults for both refresh overloads. Subclasses such as FrgBoard override them to
	 * reload their data.
	 */
	public void refresh() {
	}

	public void refresh(String arg) {
	}

	protected void setView(int resId) {
		mBase = InflateUtil.inflate(getActivity(), resId, null);
	} // setView( ) ;

	protected void setView(View v) {
		mBase = v;
	} // setView( ) ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		/* 화면 그대로 유지를 위해 */
		ViewGroup oldParent = (ViewGroup) mBase.getParent();

		// mBase outlives view destruction, so when onCreateView runs again it may still sit in its
		// old container. A view can have only one parent, so it is taken out of that container
		// first, leaving the container's other children.
		if (oldParent != null)
			oldParent.removeView(mBase);

		// The inflater and parent are not used. The same prebuilt view is returned on every call.
		return mBase;
	}

	@Override
	public Context getContext() {
		// Returns the hosting activity, so it is null while the fragment is not attached.
		return getActivity();
	} // getContext( ) ;

	public <T extends View> T findViewById(int id) {
		// Searches mBase directly, so lookups work in findView during onCreate, before
		// onCreateView has run.
		return mBase.findViewById(id);
	} // findViewById( ) ;

	protected void getDisplaySize() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		mDeviceSize = new int[2];
		mDeviceSize[0] = dm.widthPixels;
		mDeviceSize[1] = dm.heightPixels;
	} // getDisplaySize()


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	} // onActivityResult( )


	/**
	 * 회원조회
	 */
	protected void callApi_member_get_by_no(InterfaceSet.OnCompleteListener listener) {
		LogUtil.e("==========callApi_member_get_by_no : start==========");

		String member_no_enc = SPUtil.getInstance().getUserNoEnc(getContext());

		APIInterface apii = APIClient.getClient().create(APIInterface.class);
		Call call = apii.member_get_by_no(member_no_enc);
		Dialog dialog = ProgressDialogUtil.show(getContext(), null);

		// Both callbacks dismiss the progress dialog. Only onResponse stores the "data" object
		// through setUserInfo and then calls the listener, and it does so whatever resultCode is.
		// On failure the listener is never called.
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
				super.onResponse(resultCode, resultMessage, jsonObject);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(jsonObject);

				JSONObject data = JSONUtil.getJSONObject(jsonObject, "data");
				SPUtil.getInstance().setUserInfo(getContext(), data);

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
	 * 프로필 열람 하려면 카드를 오픈 했는지 여부 확인
	 */
	protected void callApi_profile_check_open_profile(JSONObject userJsonObject) {
		LogUtil.e("==========callApi_profile_check_open_profile : start==========");

		APIInterface apii = APIClient.getClient().create(APIInterface.class);

		String target_member_no = JSONUtil.getString(userJsonObject, "member_no");

		Call call = apii.profile_check_open_profile(SPUtil.getInstance().getUserNoEnc(getContext()), target_member_no);
		Dialog dialog = ProgressDialogUtil.show(getContext(), null);

		call.enqueue( new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
				super.onResponse(resultCode, resultMessage, jsonObject);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(jsonObject);

				// A resultCode of 0 means success. Any other code shows the server's message and
				// stops the flow.
				if (resultCode != 0) {
					// 실패
					new Alert().showAlert(getContext(), resultMessage);
					return;
				} // if ( a )

				String result = JSONUtil.getString(jsonObject, "data");
				LogUtil.d("result : " + result);

				// Any data value other than "YES" counts as not opened. It brings up a prompt with
				// the member's nick, the heart cost and the current heart count from SPUtil. Only
				// a close with which == 1 goes on to callApi_profile_open_profile.
				if (!result.equals("YES")) {
					String nick = JSONUtil.getString(userJsonObject, "nick");
					int heart = SPUtil.getInstance().getUserHeart(getContext());
					String msg = nick + " 님의 찜 카드를 오픈할까요?\n\n하트 " + _heartForProfile + "개를 사용합니다.\n\n현재 보유 하트 : " + heart + "개";
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							if ( which == 1 ) {
								callApi_profile_open_profile(target_member_no);
							} // if ( a )
						} // onClose( )
					}); // setOnCloseListener( )
					alert.showAlert(getContext(), msg,false, new String[] { "확인", "취소"});
					return;
				} // if ( a )

				// The card is already open, so the profile opens with no charge and no prompt.
				goProfile(target_member_no);
			} // onResponse( )

			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				super.onFailure(call, throwable);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			}
		});
	} // callApi_profile_check_open_profile( )

	/**
	 * 카드 오픈
	 */
	private void callApi_profile_open_profile(String target_member_no) {
		LogUtil.e("==========callApi_profile_open_profile : start==========");
		APIInterface apii = APIClient.getClient().create(APIInterface.class);

		Call call = apii.profile_open_profile(SPUtil.getInstance().getUserNoEnc(getContext()), target_member_no);
		Dialog dialog = ProgressDialogUtil.show(getContext(), null);

		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject object) {
				super.onResponse(resultCode, resultMessage, object);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(object);

				Alert alert = new Alert();
				// Code 888 is handled before the generic failure check. It shows the server
				// message plus a question, and which == 1 opens AtvStore.
				if (resultCode == 888) {
					String msg = resultMessage + "\n\n충전하시겠습니까?";
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							if ( which == 1 ) {
								Intent intent = new Intent();
								intent.setClass(getContext(), AtvStore.class);
								getActivity().startActivity(intent);
							} // if ( a )
						} // onClose( )
					}); // setOnCloseListener( )
					alert.showAlert(getContext(), msg,false, new String[] { "확인", "취소"});
					return;
				} // if ( a )

				if (resultCode != 0) {
					// 실패
					alert.showAlert(getContext(), resultMessage);
					return;
				} // if ( a )

				// The card opened successfully, so the flow ends on the same profile screen as the
				// already-open case.
				goProfile(target_member_no);
			} // onResponse( )

			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				super.onFailure(call, throwable);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			}
		});
	} // callApi_profile_open_profile( )


	protected void goProfile(String target_member_no) {
		Intent intent = new Intent();
		intent.setClass(getContext(), AtvProfile.class);
		intent.putExtra("EXTRAS_MEMBER_NO", target_member_no);
		startActivity(intent);
	} // goProfile( )


	/**
	 * 인증이 안된 유저이면 동작하지 않도록.
	 */
	protected boolean checkAuthState() {
		JSONObject info = SPUtil.getInstance().getUserInfo(getContext());

		// A missing auth_state or missing info defaults to -1, so the check fails just as it does
		// for any value other than 1.
		int authState = JSONUtil.getInteger(info, "auth_state", -1);
		if ( authState != 1 ) {
			Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					if ( which == 1 ) {
						Intent intent = new Intent();
						intent.setClass(getContext(), AtvMain.class);
						intent.putExtra("EXTRAS_TYPE", "OpenAuth");
						startActivity(intent);
						// Confirming restarts AtvMain with EXTRAS_TYPE "OpenAuth". finishAffinity
						// then closes this task's activities, and the null check covers a fragment
						// already detached.
						if ( getActivity() != null )
							getActivity().finishAffinity();
					} // if ( a )
				} // onClose( )
			});
			alert.showAlert(getContext(), "본인인증 후에 이용가능합니다. \n\n본인인증 하시겠습니까?", false, new String[] { "확인", "취소"});
			return false;
		} // if ( a )


		// 매칭 준비가 안되어 있으면 리턴....
		if ( CommonUtil.isReadyMatch(getContext()) == false ) {
			new Alert().showAlert(getContext(), getString(R.string.alert_need_auth_pic_profile));
			return false;
		} // if ( a )


		// Only reached when both gates pass, so callers go ahead only on true.
		return true;	// 이게 정상적인 결과이다.
	} // checkAuthState( )

} // class
