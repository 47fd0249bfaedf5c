/*
 * Lets the user fill four profile photo slots from the gallery, screens each new picture with
 * remote face detection, and uploads the set to the server. Slots are ImageBean objects tied to
 * the four square views: setMyInfo seeds them from stored user info, and a tap records
 * _selectedPhotoIndex, which the later callbacks (gallery result, crop result, selection done,
 * face-check alert) use to find the slot. A chosen image goes into its slot at once and is then
 * checked by the Kakao endpoint, and by the Naver endpoint only if Kakao raised no message. Any
 * message from either check clears the selected slot when its alert closes, and failedCount grows
 * across checks until extra text and a contact button appear. onWrite gathers each slot's file and
 * status, requires the first slot and unique local URIs, and posts one multipart Member.set_pic
 * request.
 */
package com.solvira.onlbam.atv.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.bean.ImageBean;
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
import com.solvira.onlbam.util.SelectPhotoManager;
import com.solvira.onlbam.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvMorePhoto extends AtvBase implements SelectPhotoManager.PhotoSelectCallback {

    /**
     * Four photo slots. Index 0 to 3 matches _imgProfile01 to _imgProfile04, the pic1 to pic4 keys
     * read in setMyInfo, and the pic1 to pic4 form parts built in callApi_member_set_pic.
     */
    private ImageBean[] _imgBeanArr = {new ImageBean(), new ImageBean(), new ImageBean(), new ImageBean()};

    private SquareImageView _imgProfile01 = null;
    private SquareImageView _imgProfile02 = null;
    private SquareImageView _imgProfile03 = null;
    private SquareImageView _imgProfile04 = null;

    private Button _btnWrite = null;

    /**
     * Created lazily on the first slot tap. It is created again in onActivityResult if the screen
     * was rebuilt while the gallery or crop screen was open.
     */
    private SelectPhotoManager m_photoManger = null;
    /**
     * -1 means no slot has been tapped. This is also the value after the activity is recreated,
     * which onActivityResult checks before it writes into the array.
     */
    private int _selectedPhotoIndex = -1;

    // 검증 설정변수
    //==========================================================================
    // 네이버
    private double config_confidence = 0.95; // 그외 정면사진 대한 신뢰성
    /**
     * Used only by the Naver multi-face count, where face width is turned into a percentage (width
     * / originWidth * 100). So 0.1 here means one tenth of one percent of the image width, not ten
     * percent.
     */
    private double value_1 = 0.1; // width 가 0.1% 이상
    private double value_2_1 = 0.50; // 다중사진 가로 크기 %
    private double value_2_2 = 0.50; // 다중사진 세로 크기 %
    /**
     * Compared with plain fractions (roi width / image width), so 0.2 is a fifth of the image. A
     * face fails only when both width and height are at or below their limits.
     */
    private double value_3_1 = 0.2; // 아주 작은 사진 가로크기 %  20%
    private double value_3_2 = 0.2; // 아주 작은 사진 세로크기 %  20%
    //===========================================================================

    //카카오
    private double kakao_score = 0.95;
    /**
     * Kakao multi-face threshold. A face counts as a person only when its w is above this and its
     * score is at least kakao_score.
     */
    private double kakao_value_1 = 0.1;

    private double kakao_value_2_1 = 0.55;
    private double kakao_value_2_2 = 0.55;
    /**
     * Kakao small-face limits. They are compared directly with the face's w and h as returned,
     * with no division by image size.
     */
    private double kakao_value_3_1 = 0.2;
    private double kakao_value_3_2 = 0.2;

    /**
     * Allowed yaw range for the first Kakao face. The test is exclusive at both ends: -0.48 or
     * 0.55 and beyond count as a side view, while -0.47 or 0.54 pass.
     */
    private double kakao_value_4_1 = -0.48;
    private double kakao_value_4_2 = 0.55;
    //===========================================================================

    // 설정값 2
    //==========================================================================
    // 얼굴사진 잘 못됐다는 카운트 기준설정. , 몇번 실패하면 피드백 추가하고 고객센터 문의 버튼 보여질 것인가
    private int failCountToShowAlert = 4;
    // 현재 실패 카운트
    private int failedCount = 0;

    // 사진등록 중 실패했을때 추가 메시지가 있는 지 여부
    private Boolean extraMsgAvailable = false;
    // 추가 메시지 컨텐츠.
    private String extraMessageForInvalidPhoto = "";

    // 고객센터 버튼이 보여질건지 여부.
    private Boolean showCustomerCenterButton = true;
    private String messageToPreFilled = "";
    //=============================================================================

    private TextView _txtDesc01 = null;
    private TextView _txtDesc02 = null;
    private TextView _txtDesc03 = null;
    private TextView _txtDesc04 = null;
    private TextView _txtDesc05 = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_more_photo);
    }

    /**
     * Runs after the views exist. It binds each slot bean to its view, then seeds the slots from
     * the saved profile in setMyInfo.
     */
    @Override
    protected void init() {
        _txtTopTitle.setText("사진 수정");
        _baseTopBottom.setVisibility(View.GONE);

        // The beans must hold their views before setMyInfo and the later remove or setImageBitmap
        // calls run, because those calls act on the bound view.
        _imgBeanArr[0].setImageView(_imgProfile01);
        _imgBeanArr[1].setImageView(_imgProfile02);
        _imgBeanArr[2].setImageView(_imgProfile03);
        _imgBeanArr[3].setImageView(_imgProfile04);

        // Html.fromHtml renders the font tags, so the quoted counts appear in the highlight
        // colour.
        _txtDesc01.setText(Html.fromHtml("1. 필수 사진 <font color='#fff176'>1장 이상</font> 올려주세요."));
        _txtDesc05.setText(Html.fromHtml("5. 본인 사진을 <font color='#fff176'>2장 이상</font> 등록해주시면,<br><font color='#fff176'>하트 30개(3,900원 상당)</font>를 드립니다. (최초 1회)"));

        setMyInfo();
    }

    @Override
    protected void findView() {
        _imgProfile01 = findViewById(R.id.imgProfile01);
        _imgProfile02 = findViewById(R.id.imgProfile02);
        _imgProfile03 = findViewById(R.id.imgProfile03);
        _imgProfile04 = findViewById(R.id.imgProfile04);

        _txtDesc01 = findViewById(R.id.txtDesc01);
        _txtDesc02 = findViewById(R.id.txtDesc02);
        _txtDesc03 = findViewById(R.id.txtDesc03);
        _txtDesc04 = findViewById(R.id.txtDesc04);
        _txtDesc05 = findViewById(R.id.txtDesc05);

        _btnWrite = findViewById(R.id.btnWrite);
    }

    @Override
    protected void configureListener() {
        // Each view passes its own fixed index, so the tapped slot is known to every later async
        // step through _selectedPhotoIndex.
        _imgProfile01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoSelected(0);
            }
        });

        _imgProfile02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoSelected(1);
            }
        });

        _imgProfile03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoSelected(2);
            }
        });

        _imgProfile04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoSelected(3);
            }
        });

        _btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWrite();
            }
        });
    }


    /**
     * Records the slot and shows a choice list. The list has a delete entry only when the slot
     * already has data.
     */
    private void onPhotoSelected(int index) {

        this._selectedPhotoIndex = index;

        System.out.println("onPhotoSelected");
        // Creates the manager once and registers this activity as its callback, so results arrive
        // in onSelectImageDone.
        if (m_photoManger == null) {
            m_photoManger = new SelectPhotoManager(this);
            m_photoManger.setPhotoSelectCallback(this);
        }

        final String[] itemsNoDelete = new String[]{"앨범에서 선택", "취소"};
        final String[] items = new String[]{"앨범에서 선택", "삭제", "취소"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Entry 0 is the gallery pick in both lists. Entry 1 is delete only in the three-item list
        // shown for a filled slot.
        builder.setItems((_imgBeanArr[index].isExistsData() ? items : itemsNoDelete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    m_photoManger.doPickFromGallery();
                else if (which == 1) {
                    // Reads the field, which still holds the index set above, because the dialog
                    // listener runs later on the UI thread.
                    _imgBeanArr[_selectedPhotoIndex].remove();
                }
            }
        });

        builder.show();
    }

    /**
     * Validates the four slots and starts the upload. It stops with an alert if the first slot is
     * empty or if two slots share a local URI.
     */
    private void onWrite() {

        String state1 = "STAY";
        String state2 = "STAY";
        String state3 = "STAY";
        String state4 = "STAY";

        File img01 = null;
        File img02 = null;
        File img03 = null;
        File img04 = null;

        // _i runs 1 to 4 in array order, so slot 0 feeds img01/state1 and slot 3 feeds
        // img04/state4. The "STAY" defaults are always replaced, since the array has exactly four
        // beans.
        int _i = 0;
        for (ImageBean imgBean : _imgBeanArr) {
            _i++;

            if (_i == 1) {
                img01 = imgBean.getFile();
                state1 = imgBean.getStatus();
            } else if (_i == 2) {
                img02 = imgBean.getFile();
                state2 = imgBean.getStatus();
            } else if (_i == 3) {
                img03 = imgBean.getFile();
                state3 = imgBean.getStatus();
            } else if (_i == 4) {
                img04 = imgBean.getFile();
                state4 = imgBean.getStatus();
            }
        }

        // The first slot is mandatory. The other three may be empty and are sent with a null file
        // part.
        if (_imgBeanArr[0].isExistsData() == false) {
            new Alert().showAlert(getContext(), "첫번째 사진을 등록해 주세요.");
            return;
        }

        // Only slots that hold a file and a non-empty local URI are compared. For example, if the
        // same gallery URI sits in slots 1 and 3, the second match shows the duplicate alert and
        // nothing is sent.
        ArrayList<String> localUriList = new ArrayList<>();
        for (ImageBean beanImg : _imgBeanArr) {
            if (beanImg.getFile() != null && FormatUtil.isNullorEmpty(beanImg.getLocalUri()) == false) {
                if (localUriList.contains(beanImg.getLocalUri())) {
                    new Alert().showAlert(getContext(), "중복되는 사진이 있습니다.\n동일한 사진은 1장만 등록해 주세요.");

                    return;
                } else {
                    localUriList.add(beanImg.getLocalUri());
                }
            }
        }

        // The collected files and statuses are passed by slot order. The server request is built
        // and sent from there.
        callApi_member_set_pic(img01, img02, img03, img04, state1, state2, state3, state4);
    }

    /**
     * Shows the photos already stored in the saved user info. Each slot that has a URL also gets
     * that URL as its local URI.
     */
    private void setMyInfo() {

        JSONObject jomeInfo = SPUtil.getInstance().getUserInfo(getContext());
        String pic1Url = JSONUtil.getStringUrl(jomeInfo, "pic1");
        String pic2Url = JSONUtil.getStringUrl(jomeInfo, "pic2");
        String pic3Url = JSONUtil.getStringUrl(jomeInfo, "pic3");
        String pic4Url = JSONUtil.getStringUrl(jomeInfo, "pic4");

        // Rounded background plus outline clipping gives each square view rounded corners, and the
        // images loaded into it are clipped to that shape.
        _imgProfile01.setBackground(getDrawable(R.drawable._s_background_rounding));
        _imgProfile01.setClipToOutline(true);

        _imgProfile02.setBackground(getDrawable(R.drawable._s_background_rounding));
        _imgProfile02.setClipToOutline(true);

        _imgProfile03.setBackground(getDrawable(R.drawable._s_background_rounding));
        _imgProfile03.setClipToOutline(true);

        _imgProfile04.setBackground(getDrawable(R.drawable._s_background_rounding));
        _imgProfile04.setClipToOutline(true);

        // Picasso loads the remote image fitted to the view, with the camera icon as placeholder.
        // The URL is recorded as the slot's local URI so the slot carries a value from the server
        // copy.
        if (FormatUtil.isNullorEmpty(pic1Url) == false) {
            Picasso.with(getContext())
                    .load(pic1Url).fit()
                    .placeholder(R.drawable.bt_camera_big)
                    .into(_imgProfile01);
            _imgBeanArr[0].setLocalUri(pic1Url);
        }

        if (FormatUtil.isNullorEmpty(pic2Url) == false) {
            Picasso.with(getContext())
                    .load(pic2Url).fit()
                    .placeholder(R.drawable.bt_camera_big)
                    .into(_imgProfile02);
            _imgBeanArr[1].setLocalUri(pic2Url);
        }

        if (FormatUtil.isNullorEmpty(pic3Url) == false) {
            Picasso.with(getContext())
                    .load(pic3Url).fit()
                    .placeholder(R.drawable.bt_camera_big)
                    .into(_imgProfile03);
            _imgBeanArr[2].setLocalUri(pic3Url);
        }

        if (FormatUtil.isNullorEmpty(pic4Url) == false) {
            Picasso.with(getContext())
                    .load(pic4Url).fit()
                    .placeholder(R.drawable.bt_camera_big)
                    .into(_imgProfile04);
            _imgBeanArr[3].setLocalUri(pic4Url);
        }
    }

    /**
     * Builds one multipart request for Member.set_pic. It holds text parts for the function code,
     * the encoded user number and four slot statuses, plus up to four file parts.
     */
    private void callApi_member_set_pic(File img01, File img02, File img03, File img04, String state1, String state2, String state3, String state4) {

        LogUtil.d("state1 : " + state1);
        LogUtil.d("state2 : " + state2);
        LogUtil.d("state3 : " + state3);
        LogUtil.d("state4 : " + state4);

        Call<JsonObject> call = null;

        // The function name travels as a plain-text form part, and the same string is given to the
        // response handler below.
        RequestBody fcode = RequestBody.create(MediaType.parse("text/plain"), "Member.set_pic");
        RequestBody userNoEnc = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(getContext()));

        RequestBody pic1State = RequestBody.create(MediaType.parse("text/plain"),state1);
        RequestBody pic2State = RequestBody.create(MediaType.parse("text/plain"),state2);
        RequestBody pic3State = RequestBody.create(MediaType.parse("text/plain"),state3);
        RequestBody pic4State = RequestBody.create(MediaType.parse("text/plain"),state4);

        MultipartBody.Part pic1File = null;
        MultipartBody.Part pic2File = null;
        MultipartBody.Part pic3File = null;
        MultipartBody.Part pic4File = null;

        RequestBody requestFile = null;

        // A slot without a file keeps a null part. Each slot's part is built from its own file;
        // requestFile is only reused as a temporary.
        if(img01 != null){
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),img01);
            pic1File = MultipartBody.Part.createFormData("pic1",img01.getName(), requestFile);
        }

        if(img02 != null){
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),img02);
            pic2File = MultipartBody.Part.createFormData("pic2",img02.getName(), requestFile);
        }

        if(img03 != null){
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),img03);
            pic3File = MultipartBody.Part.createFormData("pic3",img03.getName(), requestFile);
        }

        if(img04 != null){
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),img04);
            pic4File = MultipartBody.Part.createFormData("pic4",img04.getName(), requestFile);
        }

        // 60000 is passed to the client factory for this upload only. The face-check calls use the
        // URL-based factory instead.
        APIInterface apiService = APIClient.getClient(60000).create(APIInterface.class);
        call = apiService.member_set_pic(fcode, userNoEnc, pic1State, pic2State, pic3State, pic4State, pic1File, pic2File, pic3File, pic4File);

        // The progress dialog is dismissed in both onResponse and onFailure, so it closes whether
        // the call succeeds or fails.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(AtvMorePhoto.this, "Member.set_pic") {

            @Override
            public void onResponse(int state, String message, JSONObject json) {
                super.onResponse(state, message, json);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.json(json);

                // State 0 is success. If the server sends no message, a default text is shown, and
                // closing that alert finishes the screen. Any other state shows the server message
                // and keeps the screen open.
                if (state == 0) {

                    String alertMsg = message;
                    if(FormatUtil.isNullorEmpty(message)){
                        alertMsg = "처리 되었습니다.";
                    }
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alert.showAlert(getContext(), alertMsg);

                } else {
                    new Alert().showAlert(getContext(), message);
                }
            }

            // On transport failure it only logs after the base handler runs. The slots stay as
            // they were, so the user can tap save again.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Entry point for checking a newly picked file. A null file does nothing. Otherwise only Kakao
     * is called here, and Naver runs from the Kakao callback.
     */
    private void faceAnalysis(final File file) {
        if (file == null) {
            return;
        }
        callApi_checkKakaoApi_face(file, null, false);
    }

    /**
     * Naver face check, the second stage. It builds a list of messages from the detected faces and
     * the image size, and shows them in one alert that clears the selected slot when it closes.
     */
    public void callApi_checkNaverApi_face(final File imgFile, final InterfaceSet.OnObjectListener callBefore, final boolean pass) {
        APIInterface naverService = APIClient.getClient("https://openapi.naver.com").create(APIInterface.class);

        // The file is sent as the "image" form part with a wildcard image media type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imgFile);

        Call<JsonObject> call;
        call = naverService.naverFaceDetect(MultipartBody.Part.createFormData("image", imgFile.getName(), requestFile));

        final Dialog pd = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), "api_naver_photo") {
                         @Override
                         public void onResponse(int state, String message, JSONObject json) {

                             super.onResponse(state, message, json);
                             ProgressDialogUtil.dismiss(pd);

                             // A null body ends the check with the progress dialog already
                             // dismissed. No message is shown and the slot keeps the image.
                             if (json == null) {
                                 return;
                             }

                             // The image's own width and height are read so face boxes can be
                             // scaled relative to the picture.
                             JSONObject jo_info = JSONUtil.getJSONObject(json, "info");
                             JSONObject jo_size = JSONUtil.getJSONObject(jo_info, "size");

                             double originWidth = JSONUtil.getDouble(jo_size, "width");
                             double originHeight = JSONUtil.getDouble(jo_size, "height");

                             JSONArray faces = JSONUtil.getJSONArray(json, "faces");
                             String validationAlertMsg = "";
                             int invalidCnt = 0;
                             // 네이버는 얼굴을 다 찾아준다. 없다면 얼굴을 찾지 못한것이다.
                             if (faces == null || faces.length() < 1) {
                                 validationAlertMsg += "\n* 얼굴 정면이 분명히 나온 사진으로 선택해주세요.";
                                 invalidCnt++;
                             }
                             // 2개 이상일 경우.
                             if (faces != null && faces.length() > 1) {
                                 // Counts faces wider than value_1 percent. For example, a 120 px
                                 // face in a 1000 px image gives w = 12, which counts. A second
                                 // such face adds the group-photo text but does not raise
                                 // invalidCnt.
                                 int validCnt = 0;
                                 for (int i = 0; i < faces.length(); i++) {
                                     JSONObject multi = JSONUtil.getJSONObject(faces, i);
                                     JSONObject roi = JSONUtil.getJSONObject(multi, "roi");
                                     double width = JSONUtil.getDouble(roi, "width");
                                     double w = width / originWidth * 100;
                                     LogUtil.d("width : " + width + ", w : " + w);
                                     if (w > value_1) {
                                         validCnt++;
                                     }
                                 }
                                 // 여러명이다.
                                 if (validCnt > 1) {
                                     validationAlertMsg += "\n- 단체 사진이 아닌 혼자서 찍은 사진으로 선택해주세요.";
                                 }
                             }

                             // 정면이 아니거나, 가리면 안되기 때문에 여기서 계산한다.
                             JSONObject face_obj = JSONUtil.getJSONObject(faces, 0);
                             // Only the first face decides size and pose.
                             JSONObject jo_roi = JSONUtil.getJSONObject(face_obj, "roi");
                             double width = JSONUtil.getDouble(jo_roi, "width");
                             double height = JSONUtil.getDouble(jo_roi, "height");
                             // Relative size as a fraction. For example, a 150x180 box in a
                             // 1000x1200 image gives w = 0.15 and h = 0.15; both are at or below
                             // 0.2, so the small-face message is added.
                             double w = width / originWidth;
                             double h = height / originHeight;

                             JSONObject jo_pose = JSONUtil.getJSONObject(face_obj, "pose");
                             String pose_value = JSONUtil.getString(jo_pose, "value");

                             // Stays 0 when there is no first face. A frontal pose then always
                             // falls below config_confidence.
                             double pose_confidence = 0;
                             if (face_obj != null) {
                                 pose_confidence = jo_pose.optDouble("confidence");
                             }

                             LogUtil.d("callApi_checkNaverApi_face, width : " + width + ", w : " + w);
                             LogUtil.d("callApi_checkNaverApi_face, height : " + height + ", h : " + h);
                             LogUtil.d("callApi_checkNaverApi_face pose_value : " + pose_value);

                             if (face_obj != null && (w <= value_3_1 && h <= value_3_2)) {
                                 validationAlertMsg += "\n* 얼굴 정면 제대로 나온 상반신 사진을 선택해주세요";
                                 invalidCnt++;
                             }
                             // A frontal pose fails only when its confidence is below 0.95. Other
                             // poses are judged only at 0.95 or above. For example, left_face at
                             // 0.97 adds the side-view text, while left_face at 0.80 adds nothing.
                             if (FormatUtil.isNullorEmpty(pose_value) == false) {
                                 if ("frontal_face".equals(pose_value)) {
                                     if (pose_confidence < config_confidence) {
                                         validationAlertMsg += "\n* 얼굴 정면이 제대로 나온 사진을 선택해 주세요.";
                                         invalidCnt++;
                                     }
                                 } else {
                                     if (pose_confidence < config_confidence) {
                                         // 신뢰도가 낮으면 포즈 판정을 하지 않는다.
                                     } else if ("false_face".equals(pose_value)) {
                                         validationAlertMsg += "\n* 얼굴 정면이 제대로 나온 사진을 선택해 주세요.";
                                         invalidCnt++;
                                     } else if ("part_face".equals(pose_value)) {
                                         // part_face and sunglasses add text but do not raise
                                         // invalidCnt. The alert still appears and clears the
                                         // slot, but failedCount does not grow.
                                         validationAlertMsg += "\n* 얼굴 가리면 안됩니다.";
                                     } else if ("sunglasses".equals(pose_value)) {
                                         validationAlertMsg += "\n* 선글라스 착용하시면 안됩니다.";
                                     } else if ("left_face".equals(pose_value) || "right_face".equals(pose_value) || "rotate_face".equals(pose_value)) {
                                         validationAlertMsg += "\n* 측면이 아닌 정면 사진을 선택해주세요.";
                                         invalidCnt++;
                                     }
                                 }
                             }

                             // 실패 카운트 증가
                             if (invalidCnt != 0) {
                                 // At most one increment per analysis, however many problems were
                                 // found. The count persists for the life of this screen.
                                 failedCount++;
                             }

                             // Any message at all, counted or not, triggers the alert. An empty
                             // message means the photo passed and stays in its slot.
                             if (!FormatUtil.isNullorEmpty(validationAlertMsg)) {
                                 String alertMsg = "오늘밤 앱에서\n소개팅에 성공하시려면\n프로필 사진이 아주아주아주 중요합니다. \n" + validationAlertMsg;
                                 // 실패 횟수가 기준 이상이고 추가 메시지가 켜져 있으면 덧붙인다.
                                 if(failedCount >= failCountToShowAlert && extraMsgAvailable){
                                     alertMsg += extraMessageForInvalidPhoto;
                                 }

                                 // From the failCountToShowAlert-th counted failure onward, for
                                 // example the fourth, a second button is offered. When
                                 // showCustomerCenterButton is false, the plain alert is used at
                                 // every count.
                                 if(showCustomerCenterButton && failedCount >= failCountToShowAlert){
                                     Alert alert = new Alert();
                                     alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                         @Override
                                         public void onClose(DialogInterface dialog, int which) {
                                             // The slot is cleared whichever button closes the
                                             // alert. The index is read when the alert closes.
                                             _imgBeanArr[_selectedPhotoIndex].remove();
                                             // Button 1 only closes. Button 2 opens a mail chooser
                                             // with the app name in the subject and the current
                                             // app version in the body.
                                             if(which == 1){

                                             }else if(which == 2){
                                                 Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                                                 email.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
                                                 email.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] 사진이 등록 안되요.");
                                                 String buildVersion = "앱 버전 :" + CommonUtil.getCurrentVersion(getContext());
                                                 email.putExtra(Intent.EXTRA_TEXT, buildVersion + "\n기기명 : " + "\n" + "내용 : " + "\n\n\n문제가 있는 사진을 첨부바랍니다.");
                                                 startActivity(Intent.createChooser(email, "메일 보내기"));
                                             }
                                         }
                                     });
                                     alert.showAlert(getContext(), alertMsg, false, new String[]{"확인", "문의하기"});
                                 }else{
                                     Alert alert = new Alert();
                                     alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                         @Override
                                         public void onClose(DialogInterface dialog, int which) {
                                             // Plain alert path. Closing it removes the image from
                                             // the selected slot.
                                             _imgBeanArr[_selectedPhotoIndex].remove();
                                         }
                                     });
                                     alert.showAlert(getContext(), alertMsg);
                                 }
                             }

                         }
                     }
        );
    }

    /**
     * Kakao face check, the first stage. It uses the face list's score, size and yaw, and hands
     * the file to the Naver check only when it produced no message at all.
     */
    public void callApi_checkKakaoApi_face(final File imgFile, final InterfaceSet.OnObjectListener callBefore, final boolean pass) {
        APIInterface kakaoService = APIClient.getClient("https://kapi.kakao.com/").create(APIInterface.class);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imgFile);

        Call<JsonObject> call;
        // Kakao expects the image in a form part named "file".
        call = kakaoService.kakaoFaceDetect(MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile));

        final Dialog pd = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), "api_kakao_photo") {
                         @Override
                         public void onResponse(int state, String message, JSONObject json) {

                             super.onResponse(state, message, json);
                             ProgressDialogUtil.dismiss(pd);

                             // As in the Naver check, a null body stops here. Naver is not called
                             // either, so the slot keeps the image unchecked.
                             if (json == null) {
                                 return;
                             }

                             JSONObject jo_result = JSONUtil.getJSONObject(json, "result");
                             JSONArray jo_faces = JSONUtil.getJSONArray(jo_result, "faces");

                             String validationAlertMsg = "";
                             int invalidCnt = 0;
                             // 카카오는 얼굴을 다 찾아준다. 없다면 얼굴을 찾지 못한것이다.
                             if (jo_faces == null || jo_faces.length() < 1) {
                                 validationAlertMsg += "\n* 얼굴 정면이 분명히 나온 사진으로 선택해주세요.";
                                 invalidCnt++;
                             }
                             // 2개 이상일 경우.
                             if (jo_faces != null && jo_faces.length() > 1) {
                                 // A face counts only if it is wide enough and its score is at
                                 // least 0.95. For example, two faces with w 0.3/score 0.97 and w
                                 // 0.25/score 0.96 give validCnt 2, which adds the group-photo
                                 // text without raising invalidCnt.
                                 int validCnt = 0;
                                 for (int i = 0; i < jo_faces.length(); i++) {
                                     JSONObject jo_face = JSONUtil.getJSONObject(jo_faces, i);

                                     double w = JSONUtil.getDouble(jo_face, "w");
                                     double score = JSONUtil.getDouble(jo_face, "score");

                                     if (w > kakao_value_1 && score >= kakao_score) {
                                         validCnt++;
                                     }
                                 }
                                 // 여러명이다.
                                 if (validCnt > 1) {
                                     validationAlertMsg += "\n* 단체 사진이 아닌 혼자서 찍은 사진으로 선택해주세요.";
                                 }
                             }

                             // 정면이 아니거나, 가리면 안되기 때문에 여기서 계산한다.
                             if (jo_faces != null) {
                                 // Only the first face is judged for size and yaw. A missing face
                                 // or score is treated as score 0.
                                 JSONObject jo_face = JSONUtil.getJSONObject(jo_faces, 0);
                                 double score = jo_face != null ? jo_face.optDouble("score", 0) : 0;
                                 double w = JSONUtil.getDouble(jo_face, "w");
                                 double h = JSONUtil.getDouble(jo_face, "h");
                                 double yaw = JSONUtil.getDouble(jo_face, "yaw");

                                 // A first face scored below 0.95 gets one generic message and
                                 // skips the size and yaw tests.
                                 if (score >= kakao_score) {

                                     // w and h are used as returned. For example, w 0.15 and h
                                     // 0.18 are both at or below 0.2 and fail, while w 0.15 with h
                                     // 0.25 passes.
                                     if (jo_face != null && (w <= kakao_value_3_1 && h <= kakao_value_3_2)) {
                                         validationAlertMsg += "\n* 얼굴 정면 제대로 나온 상반신 사진을 선택해주세요";
                                         invalidCnt++;
                                     }

                                     // Yaw outside the open range (-0.48, 0.55) counts as a side
                                     // face. For example, yaw -0.50 fails and yaw 0.30 passes.
                                     if (jo_face != null && (yaw <= kakao_value_4_1 || yaw >= kakao_value_4_2)) {
                                         validationAlertMsg += "\n* 측면이 아닌 얼굴 정면 사진을 선택해주세요.";
                                         invalidCnt++;
                                     }

                                 } else {
                                     validationAlertMsg += "\n* 얼굴 정면이 제대로 나온 사진을 선택해주세요.";
                                     invalidCnt++;
                                 }
                             }

                             // 실패 카운트 증가
                             if (invalidCnt != 0) {
                                 // Shares failedCount with the Naver check, so failures from
                                 // either service move toward the same threshold.
                                 failedCount++;
                             }

                             // Any text stops the chain here. Only an empty message list lets the
                             // file go on to Naver.
                             if (!FormatUtil.isNullorEmpty(validationAlertMsg)) {
                                 String alertMsg = "오늘밤 앱에서\n소개팅에 성공하시려면\n프로필 사진이 아주아주아주 중요합니다. \n" + validationAlertMsg;
                                 // 실패 횟수가 기준 이상이고 추가 메시지가 켜져 있으면 덧붙인다.
                                 if(failedCount >= failCountToShowAlert && extraMsgAvailable){
                                     alertMsg += extraMessageForInvalidPhoto;
                                 }
                                 // Same two-button rule as in the Naver check. Button 2 opens the
                                 // mail chooser, and any button clears the selected slot first.
                                 if(showCustomerCenterButton && failedCount >= failCountToShowAlert){
                                     Alert alert = new Alert();
                                     alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                         @Override
                                         public void onClose(DialogInterface dialog, int which) {
                                             _imgBeanArr[_selectedPhotoIndex].remove();
                                             if(which == 1){

                                             }else if(which == 2){
                                                 Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                                                 email.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
                                                 email.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] 사진이 등록 안되요.");
                                                 String buildVersion = "앱 버전 :" + CommonUtil.getCurrentVersion(getContext());
                                                 email.putExtra(Intent.EXTRA_TEXT, buildVersion + "\n기기명 : " + "\n" + "내용 : " + "\n\n\n문제가 있는 사진을 첨부바랍니다.");
                                                 startActivity(Intent.createChooser(email, "메일 보내기"));
                                             }
                                         }
                                     });
                                     alert.showAlert(getContext(), alertMsg,
                                             false, new String[]{"확인", "문의하기"});
                                 }else{
                                     Alert alert = new Alert();
                                     alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                                         @Override
                                         public void onClose(DialogInterface dialog, int which) {
                                             // Clears whichever slot is selected when the alert
                                             // closes.
                                             _imgBeanArr[_selectedPhotoIndex].remove();
                                         }
                                     });
                                     alert.showAlert(getContext(), alertMsg);
                                 }
                             } else {
                                 // 카카오 까지 패스했으면 네이버로 넘어간다.
                                 callApi_checkNaverApi_face(imgFile, null, false);
                             }
                         }
                     }
        );
    }

    /**
     * Callback from SelectPhotoManager with the final bitmap and file. The slot is filled right
     * away while the face checks run in the background.
     */
    @Override
    public void onSelectImageDone(Bitmap newBitmap, File newBitmapFile) {
        LogUtil.d("onSelectImageDone");
        // A missing bitmap or file empties the selected slot instead of keeping a partial result.
        if (newBitmap == null || newBitmapFile == null) {
            _imgBeanArr[_selectedPhotoIndex].remove();
            return;
        }

        Uri tempAvaterUri = Uri.fromFile(newBitmapFile);
        // Reads the image dimensions through CommonUtil from the file URI.
        BitmapFactory.Options tempAvatar_opts = CommonUtil.getBitmapFactoryFromUri(this, tempAvaterUri);

        int min_side = 320; // 사진해상도 너비, 높이 320 이하는 등록되지 않지하도록
        // Both sides must exceed 320. For example, 320x480 is rejected and 321x321 is accepted. A
        // rejected image leaves the slot unchanged and is never analysed.
        if (tempAvatar_opts.outWidth <= min_side || tempAvatar_opts.outHeight <= min_side) {
            new Alert().showAlert(this, getString(R.string.please_photo_width_01));
            return;
        }

        // Asynchronous. The lines below run before any result arrives, so a failed check later
        // removes an image already shown in the slot.
        faceAnalysis(newBitmapFile);

        _imgBeanArr[_selectedPhotoIndex].setImageBitmap(newBitmap);
        _imgBeanArr[_selectedPhotoIndex].setFile(newBitmapFile);
    }

    /**
     * Only logs. A failed selection leaves the slot unchanged.
     */
    @Override
    public void onFailedSelectImage(int errorCode, String errorMessage) {
        LogUtil.d("onFailedSelectImage");

    }

    /**
     * Only logs. Slot deletion is handled through the choice dialog in onPhotoSelected.
     */
    @Override
    public void onDeleteImage() {
        LogUtil.d("onDeleteImage");
    }

    @Override
    public void onPermissionUpdated(int requestCode, boolean isGrant) {
        LogUtil.d("onPermissionUpdated");

    }

    /**
     * Handles the gallery and crop results. Gallery picks are checked for a URI, a selected slot
     * and the file type, then both request codes are forwarded to SelectPhotoManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("onActivityResult, requestCode : " + requestCode);
        LogUtil.d("onActivityResult, resultCode : " + resultCode);
        LogUtil.d("onActivityResult, data : " + data);
        LogUtil.intent("onActivityResult", data);

        if (resultCode == RESULT_OK && requestCode == SelectPhotoManager.PICK_FROM_FILE) {
            // A successful result without a URI shows an error, but the call still falls through
            // to the manager below.
            if (data.getData() == null) {
                new Alert().showAlert(getContext(), "사진을 가져오는 동안 오류가 발생하였습니다.");
            } else {
                // A rebuilt screen has lost the tapped slot, so the user is asked to pick again
                // and nothing is forwarded.
                if(_selectedPhotoIndex < 0){
                    new Alert().showAlert(this, "사진을 다시 선택해주세요.");
                    return;
                }
                // The local uri is set before the type check; a file rejected below takes it off
                // the slot again.
                String str = data.getData().toString();
                _imgBeanArr[_selectedPhotoIndex].setLocalUri(str);
                LogUtil.d("str : " + str);

                String url = CommonUtil.getRealPathFromURI(AtvMorePhoto.this, data.getData());
                LogUtil.d("url : " + url);

                String mimeType = CommonUtil.getMimeType(url);
                LogUtil.d("mimeType : " + mimeType);

                // An unknown type (empty mimeType) is accepted. Otherwise the type must end in
                // jpeg, jpg or png, ignoring case: "image/JPEG" passes and "image/gif" is rejected
                // without reaching the manager.
                if(FormatUtil.isNullorEmpty(mimeType) || mimeType.toLowerCase().endsWith("jpeg") || mimeType.toLowerCase().endsWith("jpg") || mimeType.toLowerCase().endsWith("png")){
                    // 허용되는 형식
                }else{
                    new Alert().showAlert(this, "사진은 jpg, png 형태의 파일만 등록하실 수 있습니다.");
                    _imgBeanArr[_selectedPhotoIndex].setLocalUri(null);
                    return;
                }
            }
        }

        // A crop that returns to a recreated screen has no slot to go to either.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && _selectedPhotoIndex < 0) {
            new Alert().showAlert(this, "사진을 다시 선택해주세요.");
            return;
        }

        // Every result with these request codes reaches the manager, including cancelled ones, so
        // it can handle each case itself.
        if (requestCode == UCrop.REQUEST_CROP || requestCode == SelectPhotoManager.PICK_FROM_FILE) {
            if (m_photoManger == null) {
                m_photoManger = new SelectPhotoManager(this);
            }
            // The callback is set again on each call, because a manager rebuilt here has no
            // callback registered yet.
            m_photoManger.setPhotoSelectCallback(this);
            m_photoManger.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The manager's temporary file is removed before the base class tears down. Nothing happens if
     * no slot was ever tapped.
     */
    @Override
    protected void onDestroy() {
        if (m_photoManger != null) m_photoManger.removeTempFile();

        super.onDestroy();
    }
}
