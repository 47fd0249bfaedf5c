/*
 * Edits the member's four notification switches (matching, request, message, profile) and a master
 * switch that mirrors them. At start the saved flags are fetched and applied to the buttons'
 * selected state. Taps then toggle selection locally, and checkAll keeps the master in step with
 * the four. Confirm posts all four as Y/N flags. The selected state of the ImageButtons is the
 * only record of the settings between the fetch and the save, and a successful save closes the
 * screen once its alert is dismissed.
 */
package com.solvira.onlbam.atv.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 더보기 - 알림 설정
 */
public class AtvMoreAlrim extends AtvBase {
	
	
	/**
	 * Master switch: it is selected exactly when all four switches below are selected, and it is
	 * never sent to the server.
	 */
	private ImageButton _btnAll = null;
	private ImageButton _btnMatching = null;
	private ImageButton _btnRequest = null;
	private ImageButton _btnMsg = null;
	private ImageButton _btnProfile = null;
	/**
	 * Enabled only by the fetch response, and only when its result code is 0; a transport failure
	 * leaves it disabled.
	 */
	private Button _btnConfirm = null;
	
	
	@Override
	protected void setView() {
		setView(R.layout.atv_more_alrim);
	}
	
	@Override
	protected void findView() {
		
		_btnAll = (ImageButton) findViewById(R.id.btnAll);
		_btnMatching = (ImageButton) findViewById(R.id.btnMatching);
		_btnRequest = (ImageButton) findViewById(R.id.btnRequest);
		_btnMsg = (ImageButton) findViewById(R.id.btnMsg);
		_btnProfile = (ImageButton) findViewById(R.id.btnProfile);
		_btnConfirm = (Button) findViewById(R.id.btnConfirm);
		
	}
	
	@Override
	protected void init() {
		
		_txtTopTitle.setText("알림 설정");
		_baseTopBottom.setVisibility(View.GONE);
		
		
		// The buttons start unselected. They reflect the saved settings only once this response
		// arrives, and only then can they be saved.
		_btnConfirm.setEnabled(false);
		callApi_memberAlram_get();
		
		

	}

	@Override
	protected void configureListener() {
		
		_btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				callApi_memberAlram_set();
				
			}
		});
		
		_btnAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// The new state is the opposite of the master's current state, and it is pushed to
				// all five buttons. For example, with three of the four selected the master is
				// off, so a tap turns all five on.
				boolean p_bChk = !_btnAll.isSelected();
				
				_btnAll.setSelected(p_bChk);
				_btnMatching.setSelected(p_bChk);
				_btnRequest.setSelected(p_bChk);
				_btnMsg.setSelected(p_bChk);
				_btnProfile.setSelected(p_bChk);
				
				
			}
		});
		
		// Each single switch flips itself and then lets checkAll recompute the master; the other
		// three listeners follow the same pattern.
		_btnMatching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				_btnMatching.setSelected(!_btnMatching.isSelected());
				
				checkAll();

			}
		});
		
		_btnRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				_btnRequest.setSelected(!_btnRequest.isSelected());
				
				checkAll();

			}
		});
		
		_btnMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				_btnMsg.setSelected(!_btnMsg.isSelected());
				
				checkAll();

			}
		});
		
		_btnProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				_btnProfile.setSelected(!_btnProfile.isSelected());
				
				checkAll();

			}
		});

	}
	
	/**
	 * Selects the master only when all four switches are selected. For example, matching, request
	 * and message on with profile off leaves the master off. Called after every single-switch tap
	 * and after the fetched settings are applied.
	 */
	private void checkAll(){
		
		if (_btnMatching.isSelected()
				&& _btnRequest.isSelected()
				&& _btnMsg.isSelected()
				&& _btnProfile.isSelected()) {
			_btnAll.setSelected(true);
		}else{
			_btnAll.setSelected(false);
		}
		
	}
	
	/**
	 * 알림 조회
	 */
	private void callApi_memberAlram_get(){
		
		LogUtil.e("==========callApi_memberAlram_get : start==========");
		
		// API
		APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
		
		// PARAMETER
		String p_sMemberNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());

		Call call = apiInterface.memberAlram_get(p_sMemberNoEnc);
		final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()){
			
			@Override
			public void onResponse(final int resultCode, final String resultMessage, final JSONObject response) {
				super.onResponse(resultCode, resultMessage, response);
				
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(response);
				
				
				JSONObject data = JSONUtil.getJSONObject(response, "data");

				String match_yn = JSONUtil.getString(data, "match_yn");
				String request_yn = JSONUtil.getString(data, "request_yn");
				String msg_yn = JSONUtil.getString(data, "msg_yn");
				String profile_yn = JSONUtil.getString(data, "profile_yn");
				
				// Only an exact "Y" selects a button; any other value leaves that button unchanged
				// rather than clearing it.
				if(match_yn.equals("Y")) _btnMatching.setSelected(true);
				if(request_yn.equals("Y")) _btnRequest.setSelected(true);
				if(msg_yn.equals("Y")) _btnMsg.setSelected(true);
				if(profile_yn.equals("Y")) _btnProfile.setSelected(true);
				
				checkAll();
				// The flags are applied whatever the result code, but saving is unlocked only when
				// the server reports 0.
				_btnConfirm.setEnabled(resultCode == 0);
			}
			
			@Override
			public void onFailure(final Call<JsonObject> call, final Throwable t) {
				super.onFailure(call, t);
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("onFailure");
			}
			
		});
		
	}

	/**
	 * 알림 설정
	 */
	private void callApi_memberAlram_set(){
			
			LogUtil.e("==========callApi_memberAlram_get : start==========");
			
			// API
			APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
			
			// PARAMETER
			String p_sMemberNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());
			// Each switch is sent as "Y" when selected and "N" otherwise. The master is not sent,
			// because it is derived from these four.
			String match_yn = _btnMatching.isSelected() ? "Y" : "N";
			String request_yn = _btnRequest.isSelected() ? "Y" : "N";
			String msg_yn = _btnMsg.isSelected() ? "Y" : "N";
			String profile_yn = _btnProfile.isSelected() ? "Y" : "N";
	

			Call call = apiInterface.memberAlram_set(p_sMemberNoEnc, match_yn, request_yn, msg_yn, profile_yn);
			final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
			call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()){
				
				@Override
				public void onResponse(final int resultCode, final String resultMessage, final JSONObject response) {
					super.onResponse(resultCode, resultMessage, response);
					
					ProgressDialogUtil.dismiss(dialog);
					
					LogUtil.d("resultCode : " + resultCode);
					LogUtil.d("resultMessage : " + resultMessage);
					LogUtil.json(response);

					// A non-zero result shows the server message and keeps the screen open with
					// the user's choices intact, so confirm can be tapped again.
					if (resultCode != 0) {
						new Alert().showAlert(AtvMoreAlrim.this.getContext(), resultMessage);
						return;
					}
					
					// On success the server message is shown, or a fixed text when it is null or
					// empty, and closing that alert finishes the activity.
					String msg = FormatUtil.isNullorEmpty(resultMessage) ? "저장 되었습니다." : resultMessage;
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							finish();
						}
					});
					alert.showAlert(AtvMoreAlrim.this.getContext(), msg);
					
				}
				
				@Override
				public void onFailure(final Call<JsonObject> call, final Throwable t) {
					super.onFailure(call, t);
					ProgressDialogUtil.dismiss(dialog);
					
					LogUtil.d("onFailure");
				}
				
			});
			
	}
	
	

}
