/*
 * Builds the app's custom full-screen pop-ups: the chat-request choice, the chat message form, a
 * survey, a rejection-reason picker, a seven-day event offer and a star-info sheet. Each show
 * method stores the context in mContext, puts a layout into a new translucent Dialog, and wires
 * its buttons to report through the inherited _closeListener or _stringListener before dismissing.
 * Callers must set the listener before calling show, because the click handlers read it when they
 * fire. Confirm paths report 1, close or cancel paths report -1, and the chat-request pop-up also
 * reports 2. The survey and rejection pop-ups share one layout and one chip-cloud setup.
 */
package com.solvira.onlbam.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.adroitandroid.chipcloud.ChipListener;
import com.solvira.onlbam.R;
import com.solvira.onlbam.bean.HeartRuleSetBean;
import com.solvira.onlbam.bean.ItemBean;
import com.solvira.onlbam.common.BeanManger;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.widet.C_ChipCloud2;

import org.json.JSONObject;

/**
 * Extends Alert so it can use the listener fields and showAlert helpers inherited from it; no
 * listener field is declared here.
 */
public class AlertPop extends Alert {

    /**
     * Every show method overwrites this, and the click handlers read it only when tapped. If a
     * second pop-up is shown from the same instance while an earlier one is open, the earlier
     * one's nested alerts and SPUtil writes use the newer context.
     */
    private Context mContext;

    /***
     * 요청화면 - 채팅신청
     * 메시지와 함께 연결하기
     * @param context
     */
    public void showReqChat(final Context context) {

        mContext = context;

        // The translucent, title-less theme lets the layout draw its own backdrop and frame over
        // the screen instead of a standard dialog window.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_req_chat);

        final TextView txtHeartMsg = (TextView) dialog.findViewById(R.id.txtHeartMsg);
        final TextView txtHeartMsgNo = (TextView) dialog.findViewById(R.id.txtHeartMsgNo);
        final TextView txtDesc02 = (TextView) dialog.findViewById(R.id.txtDesc02);
        final TextView txtDesc03 = (TextView) dialog.findViewById(R.id.txtDesc03);

        // Html.fromHtml renders the br, font colour, bold and underline tags as styled text;
        // passing the raw string to setText would show the tags literally.
        txtDesc02.setText(Html.fromHtml(
                "어필할 수 있는 메시지와 함께 이성에게 대화 신청을 해보세요.<br>" +
                        "<font color='#ff2366'>정성을 담은 메시지를 보내면 연결 확률이 높아집니다.</font>"
        ));

        txtDesc03.setText( Html.fromHtml(
                "<font color='#ff2366'><b><u>메시지를 정성껏 담아</u></b></font> 신청하는 경우가<br>" +
                        "<u>메시지 없이</u> 바로 신청하는 경우 보다<br>" +
                        "연결 확률이 <font color='#ff2366'><b>2.6배</b></font> 정도 높습니다."
        ));

        final View baseHeartMsg = dialog.findViewById(R.id.baseHeartMsg);
        final View baseHeartMsgNo = dialog.findViewById(R.id.baseHeartMsgNo);
        final View baseHeart = dialog.findViewById(R.id.baseHeart);
        final View baseHeart2 = dialog.findViewById(R.id.baseHeart2);

        //하트 사용갯수 보여주기
        BeanManger.getHeartRuleSetBean(context, "HRU_PROPOSE_MSG", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object result) {
                // The rule bean's count is shown as a negative cost; a count of 3 appears as "-3"
                // on the send-with-message option.
                HeartRuleSetBean bean = (HeartRuleSetBean) result;
                txtHeartMsg.setText("-" + bean.getHeartCount(context) );
            }
        });


        // Same lookup for the plain proposal rule, shown on the send-without-message option.
        BeanManger.getHeartRuleSetBean(context, "HRU_PROPOSE", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object result) {
                HeartRuleSetBean bean = (HeartRuleSetBean) result;

                txtHeartMsgNo.setText("-" + bean.getHeartCount(context));
            }
        });


        // If an item bean comes back, both cost labels are blanked. They end up empty only if this
        // callback runs after the two rule callbacks above, since a later rule callback writes its
        // count back.
        BeanManger.getItemBean(context, "item.propose_7", new InterfaceSet.OnObjectListener() {
            @Override
            public void onClose(DialogInterface dialog, int which, Object result) {
                ItemBean bean = (ItemBean) result;

                // A null result leaves whatever cost labels the rule callbacks set.
                if(bean != null){
                    txtHeartMsg.setText( "" );
                    txtHeartMsgNo.setText("" );
                }

            }
        });


        // 메시지 보내기
        baseHeartMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 means the user chose to send with a message; the caller decides what
                // follows, such as opening showReqChatMsg.
                if(_closeListener != null) {
                    _closeListener.onClose(dialog, 1);
                }

                dialog.dismiss();
            }
        });

        // 메시지 없이 보내기
        baseHeartMsgNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_closeListener != null) {
                    // Code 2 means send without a message, so the caller can skip the message
                    // form.
                    _closeListener.onClose(dialog, 2);
                }

                dialog.dismiss();
            }
        });

        // 창닫기
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                if(_closeListener != null) {
                    // -1 reports that the pop-up was closed without choosing either option.
                    _closeListener.onClose(dialog, -1);
                }

                dialog.dismiss();
            }
        });

        // The dialog is not cancelable, so back presses and outside touches do nothing; only the
        // three click handlers close it, and each reports to the listener first.
        dialog.setCancelable(false);

        dialog.show();
    }


    /***
     * 대화신청시에 메시지 쓰는 팝업입니다.
     * @param context
     */
    public void showReqChatMsg(final Context context) {

        mContext = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_req_chat_msg);

        final EditText edtContent = (EditText) dialog.findViewById(R.id.edtContent);
        final Button btnWrite = (Button) dialog.findViewById(R.id.btnWrite);
        final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_stringListener != null) {
                    // The close path passes an empty string, so receivers must tell cancel from
                    // send by the which code, not by the text.
                    _stringListener.onClose(dialog, -1, "");
                }

                dialog.dismiss();
            }
        });


        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty message shows a separate warning alert and returns early, leaving this
                // dialog open for another try.
                String str = edtContent.getText().toString();
                if (FormatUtil.isNullorEmpty(str)) {
                    Alert alert = new Alert();
                    alert.showAlert(mContext, "메시지를 입력해 주세요.");
                    return;
                }

                if(_stringListener != null) {
                    // Only non-empty text reaches the listener with code 1.
                    _stringListener.onClose(dialog, 1, str);
                }

                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        dialog.show();
    }



    /***
     * 설문조사 팝업
     * 답변은 "||" 로 구분된 보기 중에 선택하거나 직접 입력한다.
     *
     * @param context
     */
    public void showSurvey(final Context context, JSONObject object){

        mContext = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_survey);

        final EditText edtAnswer = (EditText) dialog.findViewById(R.id.edtAnswer);

        final Button btnCanel = (Button) dialog.findViewById(R.id.btnCanel);
        final Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        final TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);

        // The question and the option string come from the JSON object's "question" and "answer"
        // keys.
        String question = JSONUtil.getString(object, "question");
        String answer = JSONUtil.getString(object, "answer");

        txtQuestion.setText("Q. " + question);

        // The separator is escaped because | is regex alternation; "A||B||C" gives three labels,
        // and an answer with no separator gives a single label holding the whole string.
        final String[] stringArray = answer.split("\\|\\|" );

        LogUtil.d("answer : " + answer );
        LogUtil.d("stringArray : " + stringArray.length);

        final C_ChipCloud2 cloud = (C_ChipCloud2) dialog.findViewById(R.id.chip_cloud);

        // Chip labels are the split array in order, so a chip index passed to the listener indexes
        // stringArray directly. MULTI mode lets several chips be selected at once.
        new C_ChipCloud2.Configure()
                .chipCloud(cloud)
                .selectedColor(ContextCompat.getColor(mContext, R.color.yellow))
                .selectedFontColor(ContextCompat.getColor(mContext, R.color.dark))
                .deselectedColor(ContextCompat.getColor(mContext, R.color.grey))
                .deselectedFontColor(ContextCompat.getColor(mContext, R.color.white))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .labels(stringArray)
                .mode(C_ChipCloud2.Mode2.MULTI)
                .allCaps(true)
                .textSize(CommonUtil.convertDpToPixel(mContext, 12f))
                .verticalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .typeface(Typeface.createFromAsset(mContext.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        LogUtil.d("chipSelected, index : " + index);
                        // Selecting a chip replaces the whole answer field with that label. With
                        // several chips selected, the field holds only the most recently selected
                        // one.
                        edtAnswer.setText(stringArray[index]);
                    }

                    @Override
                    public void chipDeselected(int i) {
                        // Deselecting removes every occurrence of that label from the field,
                        // including inside typed text. If the field holds "B" and chip B is
                        // deselected, it becomes "".
                        String str = edtAnswer.getText().toString();
                        str = str.replace(stringArray[i], "");
                        edtAnswer.setText(str);
                    }
                })
                .build();

        // The close icon is hidden, so Cancel and Confirm are the only ways out of the
        // non-cancelable survey.
        btnClose.setVisibility(View.GONE);

        btnCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                if(_stringListener != null) {
                    _stringListener.onClose(dialog, -1, "");
                }

                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){

                String str = edtAnswer.getText().toString();

                // An answer is required; a blank field warns and keeps the survey open.
                if(FormatUtil.isNullorEmpty(str) ) {

                    Alert alert = new Alert();
                    alert.showAlert(mContext, "답변을 보기 중에 선택하거나 입력해 주세요.");

                    return;
                }

                if(_stringListener != null) {
                    // The reported answer is the field text, whether it came from a chip or was
                    // typed or edited by hand.
                    _stringListener.onClose(dialog, 1, str );
                }

                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        dialog.show();
    }


    /***
     * 거절 사유 보기
     *
     * 보기 중에 선택하거나 직접 입력한 사유로 거절할 수 있도록 한다.
     *
     * @param context
     */
    public void showRejectMsg( Context context) {

        mContext = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Reuses the survey layout and retitles it: the title, question and button texts are
        // overwritten and the description line is hidden.
        dialog.setContentView(R.layout.alert_survey);

        final EditText edtAnswer = (EditText) dialog.findViewById(R.id.edtAnswer);
        final Button btnCanel = (Button) dialog.findViewById(R.id.btnCanel);
        final Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
        final TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);

        txtTitle.setText("거절 사유");
        txtQuestion.setText("거절 사유를 입력해주세요.");
        txtDesc.setVisibility(View.GONE);

        btnCanel.setText("취소");
        btnConfirm.setText("확인");

        // Fixed rejection reasons shown as chips; chip indexes map to this array in order.
        final String[] stringArray = new String[]{
                "죄송합니다",
                "사진 수가 적어서",
                "제 스타일이 아니라서",
                "표정이 어둡고 무서워서",
                "장난스럽게 보여서",
                "메시지가 단체 메시지 같아서",
                "메시지가 성의 없어서",
                "나이 차가 부담 되어서",
                "다른 좋은 분 만나시길 바랍니다",
                "다른 이상형을 발견했어요"};

        final C_ChipCloud2 cloud = (C_ChipCloud2) dialog.findViewById(R.id.chip_cloud);

        new C_ChipCloud2.Configure()
                .chipCloud(cloud)
                .selectedColor(ContextCompat.getColor(mContext, R.color.yellow))
                .selectedFontColor(ContextCompat.getColor(mContext, R.color.dark))
                .deselectedColor(ContextCompat.getColor(mContext, R.color.grey))
                .deselectedFontColor(ContextCompat.getColor(mContext, R.color.white))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .labels(stringArray)
                .mode(C_ChipCloud2.Mode2.MULTI)
                .allCaps(true)
                .textSize(CommonUtil.convertDpToPixel(mContext, 12f))
                .verticalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .typeface(Typeface.createFromAsset(mContext.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        LogUtil.d("chipSelected, index : " + index);
                        // As in the survey, selecting a reason replaces the field text and
                        // deselecting strips that reason's text from it.
                        edtAnswer.setText(stringArray[index]);
                    }

                    @Override
                    public void chipDeselected(int i) {
                        String str = edtAnswer.getText().toString();
                        str = str.replace(stringArray[i], "");
                        edtAnswer.setText(str);
                    }
                })
                .build();

        btnClose.setVisibility(View.GONE);

        btnCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                if(_stringListener != null) {
                    // Cancel reports -1 with an empty string, the same shape as the survey's
                    // cancel.
                    _stringListener.onClose(dialog, -1, "");
                }
                dialog.dismiss();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String str = edtAnswer.getText().toString();

                // An empty reason does not block rejection. It asks for confirmation through a
                // nested alert whose handler can still finish the reject.
                if(FormatUtil.isNullorEmpty(str) ) {

                    final Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface alertDialog, int which) {
                            // Only which == 1 from the nested alert completes the reject. It sends
                            // code 1 with an empty reason, then closes both dialogs. Any other
                            // code leaves the rejection dialog open.
                            if(which == 1) {
                                if(_stringListener != null) {
                                    _stringListener.onClose(dialog, 1, "" );
                                }

                                alertDialog.dismiss();
                                dialog.dismiss();
                            }
                        }
                    });

                    // The nested alert is shown with two custom button labels and with cancel
                    // turned off by the false argument passed here.
                    alert.showAlert(mContext, "거절 메시지 없이 거절하시겠습니까?", false, new String[]{"확인", "취소"});
                    return;
                }

                if(_stringListener != null) {
                    // A non-empty reason is sent as typed or picked, with code 1.
                    _stringListener.onClose(dialog, 1, str );
                }

                dialog.dismiss();
            }
        });


        dialog.setCancelable(false);

        dialog.show();
    }


    /***
     * 7일 등록 이벤트 팝업
     *
     * @param context
     */
    public void showEventRegist7Day( Context context) {

        mContext = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_event_regist_7);

        final ImageView img = (ImageView) dialog.findViewById(R.id.img);
        final ImageButton btnBuy = (ImageButton) dialog.findViewById(R.id.btnBuy);
        final Button btnCheck = (Button) dialog.findViewById(R.id.btnCheck);
        final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);


        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // The check button works as a toggle through its selected state; the layout's
                // selector presumably draws it, and the close handlers read it.
                btnCheck.setSelected(!btnCheck.isSelected() );
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                if(_closeListener != null) {
                    // The listener is told -1 before the opt-out date is saved and before the
                    // dialog is dismissed.
                    _closeListener.onClose(dialog, -1);
                }

                // When the box is ticked, today's date from FormatUtil is stored through SPUtil,
                // so other code can read when the user opted out.
                if(btnCheck.isSelected()) {
                    SPUtil.getInstance().setDateEventRegist7(mContext, FormatUtil.getCurrentDate() );
                }

                dialog.dismiss();
            }
        });


        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(_closeListener != null) {
                    // Buying reports 1, and it also saves the date if the box is ticked, so the
                    // opt-out applies on every exit path.
                    _closeListener.onClose(dialog, 1);
                }

                if(btnCheck.isSelected()) {
                    SPUtil.getInstance().setDateEventRegist7(mContext, FormatUtil.getCurrentDate() );
                }

                dialog.dismiss();
            }
        });


        // Tapping the event image behaves exactly like the buy button: code 1, an optional date
        // save, then dismiss.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(_closeListener != null) {
                    _closeListener.onClose(dialog, 1);
                }

                if(btnCheck.isSelected()) {
                    SPUtil.getInstance().setDateEventRegist7(mContext, FormatUtil.getCurrentDate() );
                }

                dialog.dismiss();
            }
        });


        dialog.setCancelable(false);
        dialog.show();

    }



    /***
     * 스타 정보
     *
     * @param context
     */
    public void showStarInfo( Context context) {

        mContext = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_star_info);

        final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);


        // The close button reports -1 and dismisses.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_closeListener != null) {
                    _closeListener.onClose(dialog, -1);
                }

                dialog.dismiss();
            }
        });


        // Unlike the other pop-ups, this one is cancelable. A back press or an outside touch
        // dismisses it without calling _closeListener, so only the close button reports -1.
        dialog.setCancelable(true);
        dialog.show();

    }


}
