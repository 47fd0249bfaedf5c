/*
 * Binds one board post, given as JSON, onto a row or detail view and wires its clicks: author name
 * and pictures, post image, text, like and read counts, report, detail navigation, likes and
 * profile opening. Likes go to the server, and the reply's "inc" or other value updates both the
 * JSON and the shown heart and count. Opening another member's profile checks suspension, then
 * self, then a server check. When the server does not answer "YES", a heart-cost notice appears,
 * and tapping again while it shows spends hearts to open the profile. setViewEvent stores the
 * context and several views in fields, and the click and network callbacks read those fields when
 * they run.
 */
package com.solvira.onlbam.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.etc.AtvReport;
import com.solvira.onlbam.atv.match.AtvProfile;
import com.solvira.onlbam.atv.star.AtvStarInfo;
import com.solvira.onlbam.atv.store.AtvStore;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.view.GListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Call;

public class BoardViewUtil {

	private Context _context                = null;
	/**
	 * Checked only while setViewEvent runs, so it must be set before binding to have any effect.
	 */
	private boolean _isInProfile            = false;     //프로필 화면 안에서 사용될 경우 프로필 클릭 무시
	/**
	 * This and the three fields below are replaced on every setViewEvent call and read later by
	 * the like response, the heart rule callback and the profile check.
	 */
	private ImageView _imgHeart             = null;
	private TextView _txtLike               = null;
	private TextView _txtHeartCount         = null;      //하트 차감, notice 메시지.
	private View     _baseNoticeHeart       = null;      //하트 차감, notice base 레이아웃.

	/**
	 * Call before setViewEvent: true leaves the author area without a click listener.
	 */
	public void setIsInProfile(boolean isInProfile) {
		_isInProfile    = isInProfile;
	}


	/**
	 * Returns the same view it was given. When isDetail is false, the report button and detail
	 * area are hidden and the whole view opens AtvStarInfo with the post JSON. The adapter is only
	 * used to refresh the list after a like and may be null.
	 */
	public View setViewEvent(Context context, final JSONObject json, View view, final GListView.GListAdapter adapter, boolean isDetail) {
		_context = context;
		// May be null; the author fields then come from flat "member_"-prefixed keys on the post
		// itself.
		final JSONObject member_info = JSONUtil.getJSONObject(json, "member_info");

		View baseProfile                        = view.findViewById(R.id.baseProfile);
		ImageButton btnReport                   = view.findViewById(R.id.btnReport);
		ImageView img01                         = view.findViewById(R.id.img01);
		ImageView imgProfile                    = view.findViewById(R.id.imgProfile);
		_imgHeart                               = view.findViewById(R.id.imgHeart);
		TextView txtNickname                    = view.findViewById(R.id.txtNickname);
		_txtLike                                = view.findViewById(R.id.txtLike);
		_txtHeartCount                          = view.findViewById(R.id.txtHeartCount);
		TextView txtRead                        = view.findViewById(R.id.txtRead);
		TextView txtContent                     = view.findViewById(R.id.txtContent);
		TextView txtUserDesc                    = view.findViewById(R.id.txtUserDesc);
		View baseDetail                         = view.findViewById(R.id.baseDetail);
		_baseNoticeHeart                        = view.findViewById(R.id.baseNoticeHeart);      //하트 차감, notice 메시지 base 레이아웃.

		final String img01_url                  = JSONUtil.getStringUrl(json, "img01");
		final String cont                       = JSONUtil.getString(json, "cont");
		// Any value above zero counts as liked, both here and for the heart image.
		int is_ilike                            = JSONUtil.getInteger(json, "is_ilike");
		final int board_no                      = JSONUtil.getInteger(json, "no");    LogUtil.d("board_no : " + board_no);

		String nickname, member_no, pic1, pic2, pic3, pic4;
		// Two payload shapes are handled: a nested member_info object, or the author data on the
		// post itself.
		if (member_info != null) {
			nickname        = JSONUtil.getString(member_info, "nick");
			member_no       = JSONUtil.getString(member_info, "member_no");

			pic1            = JSONUtil.getStringUrl(member_info, "pic1");
			pic2            = JSONUtil.getStringUrl(member_info, "pic2");
			pic3            = JSONUtil.getStringUrl(member_info, "pic3");
			pic4            = JSONUtil.getStringUrl(member_info, "pic4");

			txtUserDesc.setText(CodeUtil.getUserDesc(member_info));
		} else {
			nickname        = JSONUtil.getString(json, "member_nick");
			member_no       = JSONUtil.getString(json, "member_no");

			pic1            = JSONUtil.getStringUrl(json, "member_pic1");
			pic2            = JSONUtil.getStringUrl(json, "member_pic2");
			pic3            = JSONUtil.getStringUrl(json, "member_pic3");
			pic4            = JSONUtil.getStringUrl(json, "member_pic4");

			txtUserDesc.setText(CodeUtil.getUserDesc(json));
		}

		_imgHeart.setImageResource(is_ilike > 0 ? R.drawable.bt_heart_on : R.drawable.bt_heart_off);
		txtNickname.setText(nickname);

		// CornerRadius적용
		img01.setBackground(context.getDrawable(R.drawable._s_background_rounding));
		img01.setClipToOutline(true);

		// The post image is loaded only when a URL is present, with the placeholder shown until it
		// arrives.
		if (!FormatUtil.isNullorEmpty(img01_url))   Picasso.with(context).load(img01_url).fit().placeholder(R.drawable.img_pro_none).into(img01);

		// 프로필 CornerRadius적용
		imgProfile.setBackground(context.getDrawable(R.drawable._s_background_rounding));
		imgProfile.setClipToOutline(true);

		if (!FormatUtil.isNullorEmpty(pic1))        Picasso.with(context).load(pic1).fit().placeholder(R.drawable.img_pro_none).into(imgProfile);
		else {
			// A recycled row drops the previous author's picture.
			Picasso.with(context).cancelRequest(imgProfile);
			imgProfile.setImageResource(R.drawable.img_pro_none);
		}
		txtContent.setText(cont);
		// like_cnt is read as an integer here, while read_cnt below is read as a string and passed
		// through toPriceFormat.
		_txtLike.setText(String.format("%d명 좋아요", JSONUtil.getInteger(json, "like_cnt")));
		txtRead.setText(String.format("%s명 조회", FormatUtil.toPriceFormat(JSONUtil.getString(json, "read_cnt"))));

		// Shows the heart cost of opening a profile as a negative number, so if the rule reports
		// 10 the notice reads "-10". The text is filled in asynchronously and writes to whichever
		// view _txtHeartCount holds when the callback runs.
		BeanManger.getHeartRuleSetBean(context, "HRU_PROFILE_OPEN", new InterfaceSet.OnObjectListener() {
			@Override
			public void onClose(DialogInterface dialogInterface, int modeId, Object result) {
				HeartRuleSetBean heartRuleSetBean   = (HeartRuleSetBean) result;
				_txtHeartCount.setText("-" + heartRuleSetBean.getHeartCount(_context));
			}
		});

		if (!_isInProfile) {
			baseProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes member_info when it exists, otherwise the whole post, so member_no
					// and pause_yn are read from that object.
					callApi_profile_check_open_profile(member_info == null ? json : member_info);
				}
			});
		}

		if (!isDetail) {
			btnReport.setVisibility(View.GONE);
			baseDetail.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(_context, AtvStarInfo.class);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					_context.startActivity(intent);
				}
			});
		}

		// Wired even in list mode, where the button is hidden; the report is filed with type "B"
		// for the author's member_no and this board number.
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_context, AtvReport.class);
				intent.putExtra("EXTRAS_MEMBER_NO", member_no);
				intent.putExtra("EXTRAS_BOARD_NO", board_no);
				intent.putExtra("EXTRAS_ACCUSE_TYPE", "B");
				_context.startActivity(intent);
			}
		});

		// The count text and the heart image both start the same like toggle.
		_txtLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLike(json, adapter);
			}
		});

		_imgHeart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLike(json, adapter);
			}
		});

		return view;
	}


	/**
	 * Blocks liking one's own post; otherwise it sends the toggle request for this post number.
	 */
	private void onLike(JSONObject json, GListView.GListAdapter adapter) {
		int no              = JSONUtil.getInteger(json, "no");
		JSONObject member_info = JSONUtil.getJSONObject(json, "member_info");
		String member_no    = JSONUtil.getString(member_info == null ? json : member_info, "member_no");
		String member_no_enc= SPUtil.getInstance().getUserNoEnc(_context);

		LogUtil.d("member_no : " + member_no);
		LogUtil.d("member_no_enc : " + member_no_enc);

		// Own posts are rejected here before any request is sent. The comparison uses the
		// author's member_no (member_info's when present) against the stored encrypted user number.
		if (member_no.equals(member_no_enc)) {
			new Alert().showAlert(_context, "본인 작성한 글은 좋아요 할 수 없습니다.");
			return;
		}

		// The request never reaches the server for the user's own post, because of the return
		// above.
		callApi_board_inc_like(json, no, adapter);
	}


	/**
	 * <PRE>
	 *    좋아요 증가/감소 후 화면 갱신
	 * </PRE>
	 */
	private void callApi_board_inc_like(final JSONObject jsonBoard, int no, final GListView.GListAdapter adapter) {
		// The server decides whether this request adds or removes the like; the client only
		// applies the reply.
		LogUtil.e("==========callApi_board_list_mine : start==========");

		APIInterface apiInterface   = APIClient.getClient().create(APIInterface.class);
		Call<JsonObject> call       = apiInterface.board_inc_like(SPUtil.getInstance().getUserNoEnc(_context), no);
		// The progress dialog is dismissed in both onResponse and onFailure, so every completed
		// call closes it.
		final Dialog dialog         = ProgressDialogUtil.show(_context, null);
		call.enqueue(new CustomJsonHttpResponseHandler(_context, call.toString()) {

			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject json) {
				super.onResponse(resultCode, resultMessage, json);
				ProgressDialogUtil.dismiss(dialog);

				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(json);

				// On a nonzero result code the stored JSON and the views stay unchanged.
				if (resultCode != 0) {
					new Alert().showAlert(_context, resultMessage);
					return;
				}

				// Any reply other than "inc" is treated as a removal. For example, with like_cnt
				// 5, "inc" gives is_ilike 1 and count 6, and anything else gives is_ilike 0 and
				// count 4.
				String inc_dec      = JSONUtil.getString(json, "data");
				int is_ilike        = JSONUtil.getInteger(jsonBoard, "is_ilike");
				int like_cnt        = JSONUtil.getInteger(jsonBoard, "like_cnt");
				int _is_ilike       = inc_dec.equals("inc") ? 1 : 0;
				int _like_cnt   = inc_dec.equals("inc") ? like_cnt + 1 : like_cnt - 1;

				// Writing back into the post JSON keeps the new state when the adapter rebinds the
				// row, and it gives the next toggle a correct base count.
				JSONUtil.puts(jsonBoard, "is_ilike", _is_ilike);
				JSONUtil.puts(jsonBoard, "like_cnt", _like_cnt);

				LogUtil.d("inc_dec : " + inc_dec);
				LogUtil.d("is_ilike : " + _is_ilike);
				LogUtil.d("like_cnt : " + _like_cnt);

				// Updates the views stored in the fields, which belong to the most recently bound
				// view.
				_imgHeart.setImageResource(_is_ilike > 0 ? R.drawable.bt_heart_on : R.drawable.bt_heart_off);
				_txtLike.setText(String.format("%d명 좋아요", _like_cnt));
				// Null when the caller bound the view outside a list.
				if (adapter != null) adapter.notifyDataSetChanged();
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
	 * <PRE>
	 *    이용정지 회원은 열지 않음, 본인이면 바로 열고 아니면 열람 여부 확인
	 * </PRE>
	 */
	private void callApi_profile_check_open_profile(final JSONObject json) {
		// Suspended members are stopped before any request. The user's own profile opens directly.
		// Other profiles need the open-check call.
		LogUtil.e("==========callApi_profile_check_open_profile : start==========");

		APIInterface apiInterface   = APIClient.getClient().create(APIInterface.class);
		String target_member_no     = JSONUtil.getString(json, "member_no");

		// The alert's close listener does nothing, so dismissing it just returns to the screen.
		if ("Y".equals(JSONUtil.getString(json, "pause_yn"))) {
			Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int mode_id) {

				}
			});
			alert.showAlert(_context, "이용정지된 회원입니다.");
			return;
		}

		// Compares the stored encrypted user number with the target member_no; a match skips the
		// server check and the heart cost.
		if (SPUtil.getInstance().getUserNoEnc(_context).equals(target_member_no)) {
			Intent intent = new Intent();
			intent.setClass(_context, AtvProfile.class);
			intent.putExtra("EXTRAS_JSON_STRING", json.toString());
			_context.startActivity(intent);
			return;
		}

		Call<JsonObject> call       = apiInterface.profile_check_open_profile(SPUtil.getInstance().getUserNoEnc(_context), target_member_no);
		final Dialog dialog         = ProgressDialogUtil.show(_context, null);
		call.enqueue(new CustomJsonHttpResponseHandler(_context, call.toString()) {

			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonData) {
				super.onResponse(resultCode, resultMessage, jsonData);
				ProgressDialogUtil.dismiss(dialog);

				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(jsonData);

				if (resultCode != 0) {
					new Alert().showAlert(_context, resultMessage);
					return;
				}

				// "YES" opens the profile with no heart cost; any other value, including an empty
				// one, goes to the notice path.
				String result = JSONUtil.getString(jsonData, "data");
				LogUtil.d("result : " + result);

				// The first tap only shows the heart-cost notice. A tap while the notice is still
				// visible calls profile_open_profile, which spends hearts.
				if (!result.equals("YES")) {

					// 하트 차감 안내가 떠 있는 상태에서 다시 누르면 프로필 열람 진행
					if (_baseNoticeHeart.getVisibility() == View.VISIBLE) {
						callApi_profile_open_profile(json);
					}
					_baseNoticeHeart.setVisibility(View.VISIBLE);

					// Removing the pending hide makes the three seconds count from the latest tap
					// rather than the first.
					if (_handler != null) _handler.removeCallbacks(_runnable);
					if (_handler == null) _handler = new Handler();
					_handler.postDelayed(_runnable, 3000);

					return;
				}

				Intent intent = new Intent();
				intent.setClass(_context, AtvProfile.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				_context.startActivity(intent);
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
	 * Created lazily on first use, on the thread running the response callback, and reused after
	 * that.
	 */
	Handler _handler    = null;
	/**
	 * Hides the heart notice; once hidden, the next tap again only shows the notice.
	 */
	Runnable _runnable  = new Runnable() {
		@Override
		public void run() {
			_baseNoticeHeart.setVisibility(View.GONE);
		}
	};

	/**
	 * <PRE>
	 *    하트 차감 후 프로필 열람, 하트 부족 시 충전 안내
	 * </PRE>
	 */
	private void callApi_profile_open_profile(final JSONObject json) {
		// Asks the server to open the profile, spending hearts. Code 888 offers the store, any
		// other nonzero code shows its message, and 0 opens the profile.
		LogUtil.e("==========callApi_profile_open_profile : start==========");

		APIInterface apiInterface   = APIClient.getClient().create(APIInterface.class);
		String member_no            = JSONUtil.getString(json, "member_no");
		Call<JsonObject> call       = apiInterface.profile_open_profile(SPUtil.getInstance().getUserNoEnc(_context), member_no);
		final Dialog dialog         = ProgressDialogUtil.show(_context, null);
		call.enqueue(new CustomJsonHttpResponseHandler(_context, call.toString()) {

			@Override
			public void onResponse(int resultCode, String resultMessage, JSONObject jsonData) {
				super.onResponse(resultCode, resultMessage, jsonData);
				ProgressDialogUtil.dismiss(dialog);

				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(jsonData);

				final Alert alert = new Alert();
				// The server message gets a question added, and a two-button alert is shown that
				// cannot be cancelled outside the buttons, given the false argument.
				if (resultCode == 888) {
					String msg = resultMessage + "\n\n충전하시겠습니까?";
					alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int mode_id) {
							// Only a close with mode 1 opens AtvStore; any other mode just closes
							// the alert.
							if (mode_id == 1) {
								Intent intent = new Intent();
								intent.setClass(_context, AtvStore.class);
								_context.startActivity(intent);
							}
						}
					});
					alert.showAlert(_context, msg, false, new String[]{"확인", "취소"});
					return;
				}

				if (resultCode != 0) {
					alert.showAlert(_context, resultMessage);
					return;
				}

				// Sends the same JSON that the profile click passed, member_info or the whole
				// post.
				Intent intent = new Intent();
				intent.setClass(_context, AtvProfile.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				_context.startActivity(intent);
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// A failed call only closes the progress dialog here; the notice and the profile
				// stay as they were.
				super.onFailure(call, t);
				ProgressDialogUtil.dismiss(dialog);
				LogUtil.d("onFailure");
			}
		});
	}
}
