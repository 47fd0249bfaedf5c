/*
 * Profile-editing screen: it fills its fields from the user record that SPUtil stores, lets the
 * user pick region, height, weight and body type from list dialogs, and sends the edited profile
 * or a referral code to the server. The picked values live in _region_code, _body_code, _height
 * and _weight. setMyInfo seeds them from storage, the picker dialogs overwrite them, and the save
 * button sends them only after all its checks pass. Each resume reloads the member record through
 * callApi_member_get_by_no and runs setMyInfo again, which redraws every field from storage. A
 * successful edit stores the returned data object as the user info and closes the screen once its
 * alert is dismissed.
 */
package com.solvira.onlbam.atv.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Overrides the AtvBase hooks setView, findView, init and configureListener. The view fields below
 * are filled in findView, and the four value fields after them hold what the save request sends.
 */
public class AtvMoreProfile extends AtvBase {

	/**
	 * Hidden in init and shown again by setMyInfo for any login type other than "E". It gets its
	 * icon only for "N", "K" or "G".
	 */
	private ImageView _img_sns = null;


	private EditText _edtEmail = null;
	private EditText _edtNick = null;
	private EditText _edtIntro = null;
	private EditText _edtAge = null;

	private RelativeLayout _baseRegion = null;
	private TextView _txtRegion = null;

	private EditText _edtJob = null;

	private RelativeLayout _baseHeight = null;
	private TextView _txtHeight = null;
	private RelativeLayout _baseWeight = null;
	private TextView _txtWeight = null;

	private RelativeLayout _baseBody = null;
	private TextView _txtBody = null;

	private RelativeLayout _basePhone = null;
	private TextView _txtPhone = null;
	private Button _btnAuth = null;

	private EditText _edtPutRcmd = null;
	private Button _btnRcmd = null;

	/**
	 * -1 means no region is chosen, and the save check rejects any value below 1. setMyInfo
	 * replaces it with area_cd from the stored user info, and the region dialog sets it to 1 or
	 * more.
	 */
	private int _region_code = -1;
	/**
	 * Follows the same rule as _region_code: values below 1 block saving. It is seeded from
	 * body_code and set by the body-type dialog.
	 */
	private int _body_code = -1;
	/**
	 * Height and weight are kept as the picked number text without a unit, for example "175". An
	 * empty string counts as not chosen and blocks saving.
	 */
	private String _height = "";
	private String _weight = "";

	@Override
	protected void setView() {
		setView(R.layout.atv_more_profile);
	}

	@Override
	protected void findView() {
		_img_sns = (ImageView)findViewById(R.id.img_sns);

		_edtEmail = (EditText)findViewById(R.id.edtEmail);
		_edtNick = (EditText)findViewById(R.id.edtNick);
		_edtIntro = (EditText)findViewById(R.id.edtIntro);
		_edtAge = (EditText)findViewById(R.id.edtAge);

		_baseRegion = (RelativeLayout)findViewById(R.id.baseRegion);
		_txtRegion = (TextView)findViewById(R.id.txtRegion);

		_edtJob = (EditText)findViewById(R.id.edtJob);

		_baseHeight = (RelativeLayout)findViewById(R.id.baseHeight);
		_txtHeight = (TextView)findViewById(R.id.txtHeight);
		_baseWeight = (RelativeLayout)findViewById(R.id.baseWeight);
		_txtWeight = (TextView)findViewById(R.id.txtWeight);
		_baseBody = (RelativeLayout)findViewById(R.id.baseBody);
		_txtBody = (TextView)findViewById(R.id.txtBody);

		_basePhone = (RelativeLayout)findViewById(R.id.basePhone);
		_txtPhone = (TextView)findViewById(R.id.txtPhone);
		_btnAuth = (Button)findViewById(R.id.btnAuth);

		_edtPutRcmd = (EditText)findViewById(R.id.edtPutRcmd);
		_btnRcmd = (Button)findViewById(R.id.btnRcmd);
	}

	@Override
	protected void init() {
		_menuIndex = 4;
		_txtTopTitle.setText("프로필 수정");
		_baseTopBottom.setVisibility(View.GONE);


		// It stays hidden until setMyInfo, called just below, finds a social login type.
		_img_sns.setVisibility(View.GONE);

		//************* 현재 사용자 정보로 입력값 셋팅. *************
		setMyInfo();

	}

	//지역 선택
	private void showItemRegion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(CodeUtil.region_codes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d("which : " + which);

				// The dialog index is zero-based while region codes start at 1, so tapping the
				// first entry (which 0) gives code 1. A picked region therefore always passes the
				// save check, which needs at least 1.
				_region_code = which + 1;

				_txtRegion.setText(CodeUtil.getRegionName(_region_code));
				// Chosen values switch to white. setMyInfo does the same when a stored value is
				// present.
				_txtRegion.setTextColor(getResources().getColor(R.color.white));


			}
		});

		builder.show();
	}

	//키 선택
	private void showItemHeight() {
		// 81 entries cover 140 through 220 cm inclusive, since index i holds 140 + i. For example,
		// index 35 holds "175".
		final String [] heightArr = new String[81];//키 140 ~ 220
		for(int i=0; i<heightArr.length; i++) {
			heightArr[i] = String.valueOf(140 + i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(heightArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d("which : " + which);

				// Only the bare number is stored; "cm" is added just for display.
				_height = heightArr[which];

				_txtHeight.setText(_height + "cm");
				_txtHeight.setTextColor(getResources().getColor(R.color.white));


			}
		});

		builder.show();
	}

	//체중 선택
	private void showItemWeight() {
		// 111 entries cover 40 through 150 kg inclusive, since index i holds 40 + i. For example,
		// index 20 holds "60".
		final String [] weightArr = new String[111];//체중 40 ~ 150
		for(int i=0; i<weightArr.length; i++) {
			weightArr[i] = String.valueOf(40 + i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(weightArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d("which : " + which);

				_weight = weightArr[which];

				_txtWeight.setText(_weight + "kg");
				_txtWeight.setTextColor(getResources().getColor(R.color.white));

			}
		});

		builder.show();
	}

	//체형 선택
	private void showItemBody() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		//성별 체형 다름.
		String user_sex = SPUtil.getInstance().getUserSex(getContext());
		// Any value other than "M" gets the women's list. For each list, the dialog labels come
		// from getBodyType_Man() or getBodyType_Woman(), while the code is read from
		// body_codes_man or body_codes_woman at the same index. Both sources must therefore list
		// the types in the same order.
		if(user_sex.equals("M")) {
			builder.setItems(CodeUtil.getBodyType_Man(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.d("which : " + which);

					_body_code = CodeUtil.body_codes_man[which].code;

					_txtBody.setText(CodeUtil.getBodyName(_body_code));
					_txtBody.setTextColor(getResources().getColor(R.color.white));

				}
			});
		}else {
			builder.setItems(CodeUtil.getBodyType_Woman(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.d("which : " + which);

					_body_code = CodeUtil.body_codes_woman[which].code;

					_txtBody.setText(CodeUtil.getBodyName(_body_code));
					_txtBody.setTextColor(getResources().getColor(R.color.white));

				}
			});
		}
		builder.show();
	}

	@Override
	protected void configureListener() {

		_btnAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//본인인증

				Alert alert = new Alert();
				// The web screen opens only after this notice alert is closed, with EXTRAS_TYPE
				// set to change_phone. When the user comes back, onResume reloads the member data.
				alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						//change_phone
						Intent intent = new Intent();
						intent.setClass(getContext(), AtvWeb.class);
						intent.putExtra("EXTRAS_TYPE", "change_phone");
						startActivity(intent);
					}
				});

				alert.showAlert(getContext(), "휴대폰 본인 인증 서비스를 통해서\n휴대폰 번호를 변경할 수 있습니다.");


			}
		});

		_btnRcmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//추천인 코드 입력
				String put_rcmd_code = _edtPutRcmd.getText().toString();

				// An empty entry gets its own message. Otherwise only the length is checked, and
				// it must be exactly six characters before the request is sent.
				if(FormatUtil.isNullorEmpty(put_rcmd_code)) {
					Alert alert = new Alert();
					alert.showAlert(getContext(), "추천인 코드를 입력해주세요.");
					return;
				}

				if(put_rcmd_code.length() != 6) {
					Alert alert = new Alert();
					alert.showAlert(getContext(), "추천인 코드를 6자리 정확히 입력해주세요.");
					return;
				}


				//추천인 코드 등록
				callApi_member_put_rcmd_code();

			}
		});

		_baseRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//지역 선택
				showItemRegion();
			}
		});

		_baseHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//키 선택
				showItemHeight();
			}
		});

		_baseWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//체중 선택
				showItemWeight();
			}
		});

		_baseBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//체형 선택
				showItemBody();
			}
		});

		//변경
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//닉네임
				String nick = _edtNick.getText().toString().trim();
				//한줄소개
				String intro = _edtIntro.getText().toString().trim();
				//현재 직업
				String job = _edtJob.getText().toString().trim();

				// Checks run in this order and stop at the first failure: empty nick, nick shorter
				// than 3, nick containing a space, then region, height, weight and body type.
				// Because the nick is trimmed, only inner spaces reach the space check, for
				// example "ab cd".
				if(FormatUtil.isNullorEmpty(nick)) {
					new Alert().showAlert(getContext(), "닉네임을 입력해 주세요.");
					return;
				}

				if(nick.length() < 3) {
					new Alert().showAlert(getContext(), "닉네임을 3자 이상 입력해 주세요.");
					return;
				}

				if(nick.contains(" ")) {
					new Alert().showAlert(getContext(), "닉네임에 공백을 넣을 수 없습니다.");
					return;
				}

				// For each missing pick, closing the alert opens the matching picker dialog so the
				// user can choose the value right away.
				if(_region_code < 1) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {

							showItemRegion();
						}
					});

					alert.showAlert(getContext(), "지역을 선택해 주세요.");
					return;
				}

				if(FormatUtil.isNullorEmpty(_height)) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {

							showItemHeight();
						}
					});

					alert.showAlert(getContext(), "키를 선택해 주세요.");
					return;
				}

				if(FormatUtil.isNullorEmpty(_weight)) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {

							showItemWeight();
						}
					});

					alert.showAlert(getContext(), "체중을 선택해 주세요.");
					return;
				}

				if(_body_code < 1) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {

							showItemBody();
						}
					});

					alert.showAlert(getContext(), "체형을 선택해 주세요.");
					return;
				}

				//회원 수정
				callApi_member_mod();

			}
		});
	}


	/*
	*
	* ***************************************************************
	*
	*   * 회원 관련 API Start. *
	*
	* ***************************************************************
	* */

	//내 프로필 정보 셋팅
	private void setMyInfo() {
		// Values are copied from the stored user JSON into the picker fields, so a save sends the
		// stored region, body, height and weight unchanged unless the user picks again. Every call
		// resets the visible fields as well.
		final JSONObject jsonObject = SPUtil.getInstance().getUserInfo(getContext());

		String put_rcmd_code = JSONUtil.getString(jsonObject, "put_rcmd_code");
		_body_code = JSONUtil.getInteger(jsonObject, "body_code");
		_region_code = JSONUtil.getInteger(jsonObject, "area_cd");
		_height = JSONUtil.getString(jsonObject, "height");
		_weight = JSONUtil.getString(jsonObject, "weight");
		String phone = JSONUtil.getString(jsonObject, "phone");

		String userEmail = JSONUtil.getString(jsonObject, "email");
		String userNick = JSONUtil.getString(jsonObject, "nick");
		String login_type = JSONUtil.getString(jsonObject, "login_type");

		// An account whose nick equals its email shows an empty nick. The save check then requires
		// the user to type a new one.
		if(userEmail.equals(userNick))
			userNick = "";

		_edtEmail.setText(userEmail);
		_edtNick.setText(userNick);

		//로그인 타입, 소셜로그인 사용자에게 아이콘 표시
		if(!login_type.equals("E"))
			_img_sns.setVisibility(View.VISIBLE);



		// "N", "K" and "G" each set their own icon. Any other non-"E" type shows the view with
		// whatever image the layout gives it.
		if(login_type.equals("N")) //네이버
			_img_sns.setImageResource(R.drawable.ic_naver);
		if(login_type.equals("K")) //카카오톡
			_img_sns.setImageResource(R.drawable.ic_ktalk);
		if(login_type.equals("G")) //구글
			_img_sns.setImageResource(R.drawable.ic_g);


		String intro = JSONUtil.getString(jsonObject, "intro");
		// A stored "-" for intro or job is shown as blank. callApi_member_mod turns a blank value
		// back into "-" before sending.
		if(intro.equals("-"))
			intro = "";

		String job = JSONUtil.getString(jsonObject, "job");
		if(job.equals("-"))
			job = "";

		_edtIntro.setText(intro);
		_edtJob.setText(job);


		// Age is the year difference plus one, so someone born in the year before the current one
		// shows 2. A birth year after the current one gives zero or less, which leaves the field
		// empty.
		int age = FormatUtil.getCurrentYear() - JSONUtil.getInteger(jsonObject, "birth_y") + 1;
		if(age <= 0)
			age = 0;

		_edtAge.setText("");
		if(age > 0)
			_edtAge.setText(age + "세");

		if(_body_code > 0) { //체형.
			_txtBody.setText(CodeUtil.getBodyName(_body_code));
			_txtBody.setTextColor(getResources().getColor(R.color.white));
		}

		if(_region_code > 0) {
			_txtRegion.setText(CodeUtil.getRegionName(_region_code));
			_txtRegion.setTextColor(getResources().getColor(R.color.white));
		}
			

		// Stored height and weight are shown only when non-empty and above zero. Integer.parseInt
		// is applied to the stored text, so the text must be a plain integer.
		if(!FormatUtil.isNullorEmpty(_height) && Integer.parseInt(_height) > 0) {
			_txtHeight.setText(_height + "cm");
			_txtHeight.setTextColor(getResources().getColor(R.color.white));
		}

		if(!FormatUtil.isNullorEmpty(_weight) && Integer.parseInt(_weight) > 0) {
			_txtWeight.setText(_weight + "kg");
			_txtWeight.setTextColor(getResources().getColor(R.color.white));
		}

		//휴대폰 번호를 받아온다.
		if(!FormatUtil.isNullorEmpty(phone)) {
			_txtPhone.setText(FormatUtil.toPhoneNumber(phone));
		}

		// Once a referral code is stored, the field is locked and greyed and its button is hidden.
		// A code can be sent only while none is stored.
		_edtPutRcmd.setText(put_rcmd_code);
		//추천인 코드를 등록한 사용자라면 비활성화 한다.
		if(!FormatUtil.isNullorEmpty(put_rcmd_code)) {
			_edtPutRcmd.setEnabled(false);
			_edtPutRcmd.setTextColor(getResources().getColor(R.color.grey));

			//추천인 코드 버튼 영역을 [GONE] 처리.
			_btnRcmd.setVisibility(View.GONE);
		}
	}

	/*
	 *
	 * member_mod
	 * 회원 정보 수정
	 *
	 * */
	private void callApi_member_mod() {
		// Intro and job are read untrimmed here. A blank value is replaced by "-", the same
		// placeholder that setMyInfo hides.
		String intro = _edtIntro.getText().toString();
		String job = _edtJob.getText().toString();

		if(FormatUtil.isNullorEmpty(intro))
			intro = "-";
		if(FormatUtil.isNullorEmpty(job))
			job = "-";


		LogUtil.e("==========callApi_member_mod : start==========");

		APIInterface apiService = APIClient.getClient().create(APIInterface.class);
		// The nick is sent trimmed, as the checks above read it.
		Call call = apiService.member_mod(
				SPUtil.getInstance().getUserNoEnc(getContext()), //사용자 번호
				_edtNick.getText().toString().trim(), //닉네임
				intro, //한줄 소개
				_region_code, //도시 지역
				job, //현재 직업
				_height, //키
				_weight, //체중
				_body_code //체형
		);
		// The progress dialog is dismissed in both onResponse and onFailure, so it closes
		// whichever way the call ends.
		final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject response) {
				super.onResponse(resultCode, resultMessage, response);
				ProgressDialogUtil.dismiss(dialog);

				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(response);

				// A nonzero resultCode is treated as an error and the server's message is shown.
				// The screen stays open and nothing is stored.
				if(resultCode != 0) { //오류
					new Alert().showAlert(getContext(), resultMessage);
					return;
				}

				//정상 처리
				if(FormatUtil.isNullorEmpty(resultMessage))
					resultMessage = "수정 되었습니다.";

				// The response's data object becomes the stored user info, so the next setMyInfo
				// shows the edited values.
				JSONObject jsonObject = JSONUtil.getJSONObject(response, "data");

				//현재 사용자 정보 저장
				SPUtil.getInstance().setUserInfo(getContext(), jsonObject);


				Alert alert = new Alert();
				alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						//수정 되었습니다 했을때 뒤로가기
						finish();
					}
				});
				// finish is called only when this alert closes. An empty server message falls back
				// to the default success text.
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


	/*
	 *
	 * member_put_rcmd_code
	 * 추천인 코드 등록
	 *
	 */
	private void callApi_member_put_rcmd_code() {

		LogUtil.e("==========member_put_rcmd_code : start==========");

		APIInterface apiService = APIClient.getClient().create(APIInterface.class);
		Call call = apiService.member_put_rcmd_code(
				SPUtil.getInstance().getUserNoEnc(getContext()), _edtPutRcmd.getText().toString()
		);

		final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject response) {
				super.onResponse(resultCode, resultMessage, response);
				ProgressDialogUtil.dismiss(dialog);

				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(response);

				if(resultCode != 0) { //오류
					new Alert().showAlert(getContext(), resultMessage);
					return;
				}

				//정상 처리
				if(FormatUtil.isNullorEmpty(resultMessage))
					resultMessage = "등록 되었습니다.";

				// This alert's close listener does nothing. The reload below is started right
				// after showAlert, not from the close listener.
				Alert alert = new Alert();
				alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
					}
				});
				alert.showAlert(getContext(), resultMessage);

				/**************************************
				 * * 회원 정보 리로드
				 ***********************************/
				callApi_member_get_by_no(new InterfaceSet.OnCompleteListener() {
					@Override
					public void onComplete() {
						//리로드 됨.
						setMyInfo();
					}
				});

			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				super.onFailure(call, t);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			}
		});
	}

	@Override
	protected void onResume() {
		// This runs every time the screen comes back, including the return from the phone-change
		// web screen. Because setMyInfo resets the picker values and text fields from storage, any
		// unsaved picks are replaced by the stored ones.
		super.onResume();

		/**************************************
		 * * 회원 정보 리로드
		 ***********************************/
		callApi_member_get_by_no(new InterfaceSet.OnCompleteListener() {
			@Override
			public void onComplete() {
				//리로드 됨.
				setMyInfo();
			}
		});
	}
}
