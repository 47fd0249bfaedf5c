/*
 * Lets the user write a board post made of one picked image, a category and a text body, and
 * upload it as a multipart request. The base class lifecycle hooks set up the layout, views and
 * listeners, and the photo manager is created once in init. A gallery pick comes back through
 * onActivityResult, which checks the file type and then forwards the result to the photo manager.
 * The manager reports through onSelectImageDone, which stores _file only if the image is large
 * enough. The write button runs a chain of content checks before callApi_boardins sends the post;
 * a successful post leads to AtvStarMy.
 */
package com.solvira.onlbam.atv.star;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.util.SelectPhotoManager;
import com.solvira.onlbam.util.StringUtil;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarWrite extends AtvBase implements SelectPhotoManager.PhotoSelectCallback {

    private ScrollView _scrollView = null;
    private ImageView _imgAttach = null;
    private EditText _edtContent = null;
    private View _baseCatetory = null;
    private TextView _txtCategory = null;
    private Button _btnWrite = null;

    private SelectPhotoManager m_photoManger = null;

    /**
     * Set only by onSelectImageDone after the size check passes, so null means no accepted image
     * yet and blocks the write button; a rejected later pick keeps the earlier file and preview.
     */
    private File _file = null;
    /**
     * Sent as-is if the user never opens the category dialog; otherwise replaced by the code
     * CodeUtil maps from the chosen list position.
     */
    private int _category = 1;

    @Override
    protected void init() {
        _menuIndex = 1;

        _txtTopTitle.setText("밤스타그램 작성");
        _baseTopBottom.setVisibility(View.GONE);

        //  이미지 모서리를 둥글게 처리
        _imgAttach.setBackground(getDrawable(R.drawable._s_background_rounding));
        // Clipping to the outline makes the bitmap follow the rounded background set above;
        // without it the picture would draw square corners over it.
        _imgAttach.setClipToOutline(true);

        // The guard keeps a single manager, and with it its temp file, for the life of the
        // activity; onDestroy cleans that file up.
        if(m_photoManger == null) {
            m_photoManger = new SelectPhotoManager(this);
            m_photoManger.setPhotoSelectCallback(this);
        }
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_star_write);
    }

    @Override
    protected void findView() {
        _scrollView = (ScrollView)findViewById(R.id.scrollView);
        _imgAttach = (ImageView)findViewById(R.id.imgAttach);
        _edtContent = (EditText)findViewById(R.id.edtContent);
        _baseCatetory = (View)findViewById(R.id.baseCategory);
        _txtCategory = (TextView)findViewById(R.id.txtCategory);
        _btnWrite = (Button)findViewById(R.id.btnWrite);
    }

    @Override
    protected void configureListener() {
        _baseCatetory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                // The dialog lists names by position; the clicked index is turned into both the
                // category code sent to the server and the label shown, and the label turns white
                // to show a choice has been made.
                dialog.setItems(CodeUtil.getBamStarCodeNameArr(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogUtil.d("which : " + which);
                        _category = CodeUtil.getBamStarCategoryCode(which);
                        _txtCategory.setText(CodeUtil.getBamStarCategoryName(which));
                        _txtCategory.setTextColor(getResources().getColor(R.color.white));
                    }
                });
                dialog.show();
            }
        });

        _edtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("onClick");
                // Scrolls the content field into view inside the scroll view.
                CommonUtil.scrollToView(_edtContent, _scrollView,0);
            }
        });

        _imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image returns through onActivityResult and then onSelectImageDone,
                // not through this listener.
                m_photoManger.doPickFromGallery();
            }
        });

        _btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order and the first one that fails shows its own alert
                // and returns, so the user sees one message at a time. For example, an 8-character
                // body with an image attached stops at the minimum-length message.
                String content = _edtContent.getText().toString();

                // The image is checked before any text, so an empty form reports the missing image
                // first.
                if(_file == null) {
                    new Alert().showAlert(getContext(), "이미지를 선택해 주세요.");
                    return;
                }

                if(FormatUtil.isNullorEmpty(content)) {
                    new Alert().showAlert(getContext(), "내용을 입력해 주세요.");
                    return;
                }

                if(content.length() < 10) {
                    new Alert().showAlert(getContext(), "내용을 최소 10자 이상 입력해 주세요.");
                    return;
                }

                //  특수 문자 체크
                if(StringUtil.isMatchSymbol(content)) {
                    new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                    return;
                }

                //  숫자 체크
                if(StringUtil.isMatchNumber(content)) {
                    new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                    return;
                }

                //  한글 체크
                if(StringUtil.isMatchHangul_v1(content)) {
                    new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                    return;
                }

                if(StringUtil.isMatchHangul_v2(content)) {
                    new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                    return;
                }

                if(StringUtil.isMatchHangul_v3(content)) {
                    new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                    return;
                }

                //  영어 체크
                if(StringUtil.isMatchEnglish(content)) {
                    if(content.length() < 10) {
                        new Alert().showAlert(getContext(), "내용을 성의있게 작성해 주세요.");
                        return;
                    }
                }

                // The request reads the field's text again instead of taking the value checked
                // here.
                callApi_boardins();
            }
        });

    }

    /**
     * Builds a multipart request from the work name, the encoded user number, the category and the
     * content, plus the image as part "pic1" when _file is set. It then sends it asynchronously
     * behind a progress dialog.
     */
    private void callApi_boardins()
    {
        LogUtil.e("==========callApi_login : start==========");

        String content = _edtContent.getText().toString();

        // Each text value goes as its own text/plain part; the work name "board.ins" is passed as
        // a fixed value.
        RequestBody reqWork = RequestBody.create(MediaType.parse("text/plain"), "board.ins");
        RequestBody reqNo = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(getContext()));
        RequestBody reqContent = RequestBody.create(MediaType.parse("text/plain"), content);
        RequestBody reqCategory = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(_category));

        MultipartBody.Part fileToUpload = null;
        if(_file != null) {
            RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), _file);
            fileToUpload = MultipartBody.Part.createFormData("pic1", _file.getName(), filePart);
        }

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).board_ins(reqWork, reqNo, reqCategory, reqContent, fileToUpload);
        // The dialog is dismissed in both onResponse and onFailure, so it closes whichever way the
        // call ends.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject json) {
                super.onResponse(resultCode, resultMessage, json);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(json);

                // A nonzero result code shows the server's message and leaves the form filled in,
                // so the user can change it and press write again.
                if(resultCode != 0)
                {
                    new Alert().showAlert(getContext(), resultMessage);
                    return;
                }

                // When the server returns no message, a default success text is used instead.
                String msg = FormatUtil.isNullorEmpty(resultMessage) ? "등록 되었습니다." : resultMessage;
                Alert alert = new Alert();
                // The move to AtvStarMy waits until the alert is closed; finish removes this
                // screen so Back does not return to the posted form.
                alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setClass(getContext(), AtvStarMy.class);
                        startActivity(i);

                        finish();
                    }
                });

                alert.showAlert(getContext(), msg);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                super.onFailure(call, e);
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");

            }
        });
    }

   //  interface : SelectPhotoManager.PhotoSelectCallback
    @Override
    public void onSelectImageDone(Bitmap bitmap, File imgFile)
    {
        LogUtil.d("onSelectImageDone");
        // Both the bitmap and the file are needed; if either is null the pick is silently ignored.
        if(bitmap != null && imgFile != null) {
            BitmapFactory.Options opts = CommonUtil.getBitmapFactoryFromUri(getContext(), Uri.fromFile(imgFile));

            LogUtil.d("options.outWidth : " + opts.outWidth);
            LogUtil.d("options.outHeight : " + opts.outHeight);

            // Both sides must be over 320 pixels: 321x321 is accepted, while 320x1000 or 1000x300
            // shows the size alert.
            if (opts.outWidth > 320 && opts.outHeight > 320) {
                _imgAttach.setScaleType(ImageView.ScaleType.CENTER_CROP);
                _imgAttach.setImageBitmap(bitmap);

                _file = imgFile;
            } else {
                new Alert().showAlert(getContext(), getString(R.string.please_photo_width_01));
            }
        }
    }

    @Override
    public void onFailedSelectImage(int errorCode,String strErrMsg)
    {
        LogUtil.d("onFailedSelectImage");
    }

    //  이미지 삭제
    @Override
    public void onDeleteImage()
    {
        LogUtil.d("onDeleteImage");
    }

    @Override
    public void onPermissionUpdated(int requestCode,boolean isSuccess)
    {
        LogUtil.d("onPermissionUpdated");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("onActivityResult, requestCode : " + requestCode);
        LogUtil.d("onActivityResult, resultCode : " + resultCode);
        LogUtil.d("onActivityResult, data : " + data);

        LogUtil.intent("onActivityResult", data);

        // A completed gallery pick is checked for type before the photo manager sees it.
        if (resultCode == RESULT_OK && requestCode == SelectPhotoManager.PICK_FROM_FILE)
        {
            if(data.getData() == null) {
                // This alert does not return, so the result is still forwarded to the photo
                // manager below.
                new Alert().showAlert(getContext(), "사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.");

            } else {

                String str = data.getData().toString();

                LogUtil.d("onActivityResult, str : " + str);

                String url = CommonUtil.getRealPathFromURI(getContext(), data.getData());

                LogUtil.d("onActivityResult, url : " + url);

                String mimeType = CommonUtil.getMimeType(url);

                LogUtil.d("onActivityResult, mimeType : " + mimeType);

                // An empty or null MIME type skips the check. "image/png" or "image/jpeg" pass,
                // while "image/gif" shows the alert and returns, so the manager never gets that
                // result.
                if (!FormatUtil.isNullorEmpty(mimeType)) {
                    if (!mimeType.toLowerCase().endsWith("jpeg") && !mimeType.toLowerCase().endsWith("jpg") && !mimeType.toLowerCase().endsWith("png")) {
                        new Alert().showAlert(getContext(), "사진은 jpg, png 형태의 파일만 등록하실 수 있습니다.");
                        return;
                    }
                }
            }
        }

        // Both gallery and crop results go to the manager; the type check above is the only path
        // that stops one.
        if(requestCode == UCrop.REQUEST_CROP || requestCode == SelectPhotoManager.PICK_FROM_FILE)
        {
            m_photoManger.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {

        // The photo manager's temp file is removed before the base teardown runs.
        if(m_photoManger != null) {
            m_photoManger.removeTempFile();
        }
        super.onDestroy();
    }
}
