/*
 * Shows one post by handing its JSON to BoardViewUtil in detail mode. getBundle takes the number
 * from EXTRAS_JSON_STRING when that JSON has a positive no, falls back to EXTRAS_BOARD_NO
 * otherwise, and closes the screen if neither is positive. init draws a passed JSON at once, or
 * hides the block until the answer arrives, and in both cases asks board_get. A good answer
 * replaces _json and redraws; a bad one shows an alert that closes the screen.
 */
package com.solvira.onlbam.atv.star;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.BoardViewUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * One 밤스타그램 post in detail: from the post JSON (list rows) or from its number alone (alarms,
 * pushes), in which case the post is loaded first.
 */
public class AtvStarInfo extends AtvBase {
    /**
     * The post block. It is INVISIBLE rather than GONE while nothing is loaded, so the layout
     * keeps its space.
     */
    private View _baseBoard = null;

    private BoardViewUtil _boardViewUtil = null;
    /**
     * The post currently shown. It stays null until the list JSON or the server answer supplies
     * it.
     */
    private JSONObject _json = null;
    /**
     * Always greater than 0 once getBundle has returned true. board_get sends it.
     */
    private int _boardNo = -1;

    @Override
    protected boolean getBundle() {
        _json = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        // Whatever getInteger returns for a missing extra or key, any value under 1 switches to
        // EXTRAS_BOARD_NO below.
        _boardNo = JSONUtil.getInteger(_json, "no");

        //알림, 푸시에서 호출 할때는 게시글 번호만 넘어옴
        if (_boardNo < 1) {
            // Dropped so that init takes the load-first branch instead of drawing a JSON that has
            // no valid no.
            _json = null;
            _boardNo = getIntent().getIntExtra("EXTRAS_BOARD_NO", -1);
        }
        LogUtil.d("_boardNo : " + _boardNo);

        // For example, a JSON with no 12 gives 12 and true. No JSON and no EXTRAS_BOARD_NO gives
        // -1, and the screen closes.
        return _boardNo > 0;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_star_info);
    }

    @Override
    protected void findView() {
        _baseBoard = findViewById(R.id.baseBoard);
    }

    @Override
    protected void init() {
        _menuIndex = 1;

        _txtTopTitle.setText("밤스타그램");
        _baseTopBottom.setVisibility(View.GONE);

        // Created before either branch, because bindBoard uses it both right away and again from
        // the answer.
        _boardViewUtil = new BoardViewUtil();

        // The post is loaded in both cases: the server counts the read and answers the fresh counts.
        if (_json != null) {
            bindBoard();
        } else {
            _baseBoard.setVisibility(View.INVISIBLE);
        }
        callApi_board_get();
    }

    @Override
    protected void configureListener() {
    }

    /**
     * The detail mode shows the report button and the detail block; like, profile and report are
     * wired by BoardViewUtil.
     */
    private void bindBoard() {
        _baseBoard.setVisibility(View.VISIBLE);
        // Runs again after the answer with new JSON on the same view, so the block is rebound in
        // place. null goes in the fourth argument, and true asks for the detail mode.
        _boardViewUtil.setViewEvent(getContext(), _json, _baseBoard, null, true);
    }

	 /*
	  *********************
	  * Calling API
	  *********************
	  */

    private void callApi_board_get() {
        LogUtil.e("==========callApi_board_get : start==========");

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the viewer's member_no and the post number.
        Call<JsonObject> call = apiInterface.board_get(SPUtil.getInstance().getUserNoEnc(getContext()), _boardNo);

        // Covers the screen while the block may still be hidden. Both callbacks dismiss it.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                JSONObject data = JSONUtil.getJSONObject(json, "data");

                // 삭제된 글 등으로 가져오지 못하면 메시지를 보여주고 닫는다.
                if (resultCode != 0 || data == null) {
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // which is not checked, so any button or dismissal closes the screen.
                            finish();
                        }
                    });
                    // A server error shows the server's text. A success without data shows the
                    // fixed not-found text.
                    alert.showAlert(getContext(), resultCode != 0 ? resultMessage : "게시글을 찾을 수 없습니다.");
                    return;
                }

                // The server copy replaces the list JSON, so the counts on screen come from this
                // answer.
                _json = data;
                bindBoard();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                // On failure the block keeps its current state: the list JSON if one was passed,
                // otherwise hidden, with the screen left open.
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }
}
