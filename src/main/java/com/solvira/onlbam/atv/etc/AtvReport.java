/*
 * Runs a screen for filing a report against either a member or a board post, collecting a reason
 * code, free text and up to three photos, and posting them as one multipart request. The launch
 * extras set the target and report type, and the type picks the title, the reason list and whether
 * the extra photo areas show. Photo picking goes through SelectPhotoManager: a gallery result
 * passes through onActivityResult for a format check, is handed to the manager, and comes back
 * through onSelectImageDone, which stores it in the slot named by _selectedPhotoIndex. Deleting a
 * photo compacts the three slots so filled slots stay at the front, which the slot index
 * computation relies on.
 */
package com.solvira.onlbam.atv.etc;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.bean.ImageBean;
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
import com.solvira.onlbam.view.SquareImageView;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvReport extends AtvBase implements SelectPhotoManager.PhotoSelectCallback {
    private ScrollView _scrollView = null;
    private RelativeLayout _baseReason = null;
    private TextView _txtReason = null;
    private EditText _edtContent = null;
    private RelativeLayout _basePhone = null;
    private Button _btnFile = null;
    private SquareImageView _img01 = null;
    private SquareImageView _img02 = null;
    private SquareImageView _img03 = null;
    private RelativeLayout _base_bottom = null;
    private Button _btnConfirm = null;

    private View _basePhoto01 = null;
    private View _basePhoto02 = null;
    /**
     * Three fixed photo slots; index 0..2 maps to img01..img03 and to the pic1..pic3 upload parts.
     */
    private ImageBean[] _imgBeanArr = new ImageBean[]{
            new ImageBean(),
            new ImageBean(),
            new ImageBean()
    };
    private SelectPhotoManager m_photoManger = null;

    private int _boardNo = 0;
    /**
     * Zero means no reason has been chosen yet; the confirm handler rejects any value below 1.
     */
    private int _reasonCode = 0;
    public final static String ACCUSE_TYPE_BOARD = "B";
    public final static String ACCUSE_TYPE_MAN = "M";
    private String _accuse_type = ACCUSE_TYPE_BOARD;
    private String _target_member_no = "";
    /**
     * Slot the next selected photo is written into; kept equal to the number of filled slots
     * (capped at 2) before each gallery pick.
     */
    private int _selectedPhotoIndex = 0;

    /**
     * Reads the target member, report type and board number from the launch intent and returns
     * false when the member number or the type is null or empty. A missing board number becomes -1
     * and is still sent as frdlive_no.
     */
    @Override
    protected boolean getBundle() {
        _target_member_no = getIntent().getStringExtra("EXTRAS_MEMBER_NO");
        _accuse_type = getIntent().getStringExtra("EXTRAS_ACCUSE_TYPE");
        _boardNo = getIntent().getIntExtra("EXTRAS_BOARD_NO", -1);

        if (FormatUtil.isNullorEmpty(_target_member_no)) {
            return false;
        }
        if (FormatUtil.isNullorEmpty(_accuse_type)) {
            return false;
        }

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_report);
    }

    @Override
    protected void findView() {
        _scrollView = findViewById(R.id.scrollView);
        _baseReason = findViewById(R.id.baseReason);
        _txtReason = findViewById(R.id.txtReason);
        _edtContent = findViewById(R.id.edtContent);
        _basePhone = findViewById(R.id.basePhone);
        _btnFile = findViewById(R.id.btnFile);
        _img01 = findViewById(R.id.img01);
        _img02 = findViewById(R.id.img02);
        _img03 = findViewById(R.id.img03);
        _base_bottom = findViewById(R.id.base_bottom);
        _btnConfirm = findViewById(R.id.btnConfirm);

        _basePhoto01 = findViewById(R.id.basePhoto01);
        _basePhoto02 = findViewById(R.id.basePhoto02);
    }

    /**
     * Sets the title by report type, creates the photo manager once, binds each slot to its image
     * view and rounds the three views by clipping them to their background outline. For board
     * reports the two extra photo areas are hidden.
     */
    @Override
    protected void init() {
        if (_accuse_type.equals(ACCUSE_TYPE_MAN)) {
            _txtTopTitle.setText("회원 신고");
        } else {
            _txtTopTitle.setText("밤스타그램 신고");
        }

        _baseTopBottom.setVisibility(View.GONE);

        if (m_photoManger == null) {
            m_photoManger = new SelectPhotoManager(this);
            m_photoManger.setPhotoSelectCallback(this);
        }

        _imgBeanArr[0].setImageView(_img01);
        _imgBeanArr[1].setImageView(_img02);
        _imgBeanArr[2].setImageView(_img03);

        _img01.setBackground(getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline(true);
        _img02.setBackground(getDrawable(R.drawable._s_background_rounding));
        _img02.setClipToOutline(true);
        _img03.setBackground(getDrawable(R.drawable._s_background_rounding));
        _img03.setClipToOutline(true);

        if (_accuse_type.equals(ACCUSE_TYPE_BOARD)) {
            _basePhoto01.setVisibility(View.GONE);
            _basePhoto02.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureListener() {
        // Tapping the text field scrolls the scroll view so the field is in sight.
        _edtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("onClick");
                CommonUtil.scrollToView(_edtContent, _scrollView, 0);
            }
        });

        // Recounts the filled slots before picking, so the new photo lands in the first free slot,
        // or in the last slot when all three are full.
        _btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPhotoIndex();
                m_photoManger.doPickFromGallery();
            }
        });

        _img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttach(0);
            }
        });

        _img02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttach(1);
            }
        });

        _img03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttach(2);
            }
        });

        // The reason list depends on the report type: member reports use the report codes and
        // everything else uses the board codes. The chosen row's code is stored for submission and
        // its name is shown in white.
        _baseReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_accuse_type.equals(ACCUSE_TYPE_MAN)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(CodeUtil.getReportCodeNameArr(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.d("which : " + which);
                            _reasonCode = CodeUtil.getReportCode(which);
                            _txtReason.setText(CodeUtil.getReportCodeName(which));
                            _txtReason.setTextColor(getResources().getColor(R.color.white));
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(CodeUtil.getReportBoardCodeNameArr(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.d("which : " + which);
                            _reasonCode = CodeUtil.getReportBoardCode(which);
                            _txtReason.setText(CodeUtil.getReportBoardCodeName(which));
                            _txtReason.setTextColor(getResources().getColor(R.color.white));
                        }
                    });
                    builder.show();
                }
            }
        });

        // Validates in order, reason first and content second, so only the first missing item is
        // reported; photos are optional.
        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_reasonCode < 1) {
                    new Alert().showAlert(getContext(), "신고 유형을 선택해 주세요.");
                    return;
                }

                if (FormatUtil.isNullorEmpty(_edtContent.getText().toString())) {
                    new Alert().showAlert(getContext(), "신고 내용을 입력해 주세요.");
                    return;
                }

                int intI = 0;
                File file01 = null;
                File file02 = null;
                File file03 = null;

                // intI runs 1, 2, 3 in slot order, so slot 0 becomes file01 and so on; a slot
                // whose getFile gives null makes callApi_accuse_ins leave out that part.
                for (ImageBean imageBean : _imgBeanArr) {
                    intI++;
                    if (intI == 1) {
                        file01 = imageBean.getFile();
                    } else if (intI == 2) {
                        file02 = imageBean.getFile();
                    } else if (intI == 3) {
                        file03 = imageBean.getFile();
                    }
                }

                callApi_accuse_ins(file01, file02, file03);
            }
        });
    }

    /**
     * An empty slot opens the gallery, while a filled slot asks for confirmation and, on the
     * confirm button, clears the slot and compacts the rest.
     */
    private void onAttach(final int index) {
        if (!_imgBeanArr[index].isExistsData()) {
            setSelectedPhotoIndex();
            m_photoManger.doPickFromGallery();
        } else {
            Alert alert = new Alert();
            alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    // 1: 확인 버튼
                    if (which == 1) {
                        _imgBeanArr[index].remove();

                        reordenar();
                    }
                }
            });
            alert.showAlert(getContext(), "삭제 하시겠습니까?", false, new String[]{"확인", "취소"});
        }
    }

    /**
     * Shifts later photos forward so the filled slots are contiguous from index 0. Example:
     * deleting slot 0 of [A,B,C] leaves [_,B,C]; the first block moves B and C down and clears
     * slot 2, giving [B,C,_]. Deleting slot 1 of [A,B,C] skips the first block and the second
     * moves C into slot 1, giving [A,C,_].
     */
    private void reordenar() {
        if (!_imgBeanArr[0].isExistsData()) {
            _imgBeanArr[0].setImageBitmap(_imgBeanArr[1].getBitmap());
            _imgBeanArr[0].setLocalUri(_imgBeanArr[1].getLocalUri());
            _imgBeanArr[0].setFile(_imgBeanArr[1].getFile());

            _imgBeanArr[1].setImageBitmap(_imgBeanArr[2].getBitmap());
            _imgBeanArr[1].setLocalUri(_imgBeanArr[2].getLocalUri());
            _imgBeanArr[1].setFile(_imgBeanArr[2].getFile());

            _imgBeanArr[2].remove();
        }

        if (!_imgBeanArr[1].isExistsData()) {
            _imgBeanArr[1].setImageBitmap(_imgBeanArr[2].getBitmap());
            _imgBeanArr[1].setLocalUri(_imgBeanArr[2].getLocalUri());
            _imgBeanArr[1].setFile(_imgBeanArr[2].getFile());

            _imgBeanArr[2].remove();
        }

        // After compacting, the next pick target is the first free slot.
        setSelectedPhotoIndex();
    }

    /**
     * Counts filled slots and uses the count as the next slot index; this only picks the first
     * free slot because reordenar keeps filled slots at the front. Example: two filled slots give
     * index 2; three give 3, which is capped to 2 so a new pick replaces the last photo.
     */
    private void setSelectedPhotoIndex() {
        int intIndex = 0;

        for (ImageBean imageBean : _imgBeanArr) {
            if (imageBean.isExistsData()) {
                intIndex++;
            }
        }

        _selectedPhotoIndex = intIndex;

        if (_selectedPhotoIndex > 2) {
            _selectedPhotoIndex = 2;
        }
    }

    /**
     * Builds text parts for the request token "accuse.ins", the stored user number, target, type,
     * reason code, content and board number, plus one image part per non-null file named pic1,
     * pic2 or pic3. A progress dialog is shown while the call runs and is dismissed in both the
     * response and the failure callbacks.
     */
    private void callApi_accuse_ins(File file01, File file02, File file03) {
        LogUtil.e("==========callApi_msg_accept : start==========");

        RequestBody rpctoken = RequestBody.create(MediaType.parse("text/plain"), "accuse.ins");
        RequestBody userNoEnc = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(getContext()));
        RequestBody target_member_no = RequestBody.create(MediaType.parse("text/plain"), _target_member_no);
        RequestBody accuse_type = RequestBody.create(MediaType.parse("text/plain"), _accuse_type);
        RequestBody accuse_code = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(_reasonCode));
        RequestBody content = RequestBody.create(MediaType.parse("text/plain"), _edtContent.getText().toString());
        RequestBody frdlive_no = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(_boardNo));

        MultipartBody.Part file01Body = null;
        MultipartBody.Part file02Body = null;
        MultipartBody.Part file03Body = null;

        if (file01 != null) {
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file01);
            file01Body = MultipartBody.Part.createFormData("pic1", file01.getName(), reqFile);
        }

        if (file02 != null) {
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file02);
            file02Body = MultipartBody.Part.createFormData("pic2", file02.getName(), reqFile);
        }

        if (file03 != null) {
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file03);
            file03Body = MultipartBody.Part.createFormData("pic3", file03.getName(), reqFile);
        }

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.accuse_ins(rpctoken,
                userNoEnc,
                target_member_no,
                accuse_type,
                accuse_code,
                content,
                frdlive_no,
                file01Body,
                file02Body,
                file03Body);

        // progress dialog
        Dialog progressDialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObjectALL) {
                super.onResponse(resultCode, resultMessage, jsonObjectALL);
                ProgressDialogUtil.dismiss(progressDialog);

                // 일단 로그 찍고.
                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObjectALL);

                // A result code of 0 is success: the server message, or a default thank-you text
                // when it is empty, is shown, and closing that alert finishes the screen. Any
                // other code shows the server message and keeps the screen open so the user can
                // retry.
                if (resultCode != 0) {
                    new Alert().showAlert(AtvReport.this.getContext(), resultMessage);
                } else {
                    String strMsg = FormatUtil.isNullorEmpty(resultMessage) ? "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다." : resultMessage;
                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            AtvReport.this.finish();
                        }
                    });
                    alert.showAlert(AtvReport.this.getContext(), strMsg);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);
                ProgressDialogUtil.dismiss(progressDialog);

                LogUtil.d("onFailure");
            }
        });
    }

    /**
     * Called by SelectPhotoManager once a picked image is ready. Both dimensions must exceed 320
     * pixels, so 640x300 is rejected because 300 is not above 320. On success the bitmap and file
     * go into the current slot and the index moves on; on rejection only the local URI set in
     * onActivityResult is cleared; a null bitmap or file clears the whole slot.
     */
    @Override
    public void onSelectImageDone(Bitmap bitmap, File imageFile) {
        LogUtil.d("onSelectImageDone");

        if (bitmap != null && imageFile != null) {
            BitmapFactory.Options options = CommonUtil.getBitmapFactoryFromUri(this, Uri.fromFile(imageFile));
            if (options.outWidth > 320 && options.outHeight > 320) {
                _imgBeanArr[_selectedPhotoIndex].setImageBitmap(bitmap);
                _imgBeanArr[_selectedPhotoIndex].setFile(imageFile);

                _selectedPhotoIndex++;
            } else {
                new Alert().showAlert(this, getString(R.string.please_photo_width_01));
                _imgBeanArr[_selectedPhotoIndex].setLocalUri(null);
            }
        } else {
            _imgBeanArr[_selectedPhotoIndex].remove();
        }
    }

    @Override
    public void onFailedSelectImage(int resultCode, String errorMessage) {
    }

    @Override
    public void onDeleteImage() {
    }

    @Override
    public void onPermissionUpdated(int permissionCode, boolean isAllPermit) {
    }

    /**
     * For a successful gallery pick, records the picked URI in the current slot and checks the
     * file format before the manager sees the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult, requestCode : " + requestCode);
        LogUtil.d("onActivityResult, resultCode : " + resultCode);
        LogUtil.d("onActivityResult, data : " + data);

        LogUtil.intent("onActivityResult", data);

        if (resultCode == RESULT_OK && requestCode == SelectPhotoManager.PICK_FROM_FILE) {
            if (data.getData() == null) {
                new Alert().showAlert(getContext(), "사진을 가져오는 동안 오류가 발생하였습니다.");
            } else {
                String str = data.getData().toString();
                _imgBeanArr[_selectedPhotoIndex].setLocalUri(str);
                LogUtil.d("str : " + str);

                String url = CommonUtil.getRealPathFromURI(this, data.getData());
                LogUtil.d("url : " + url);

                String mimeType = CommonUtil.getMimeType(url);
                LogUtil.d("mimeType : " + mimeType);

                // 형식을 알 수 있고 jpg, png 가 아니면 등록 불가
                if (!FormatUtil.isNullorEmpty(mimeType) && !mimeType.toLowerCase().endsWith("jpeg") && !mimeType.toLowerCase().endsWith("jpg") && !mimeType.toLowerCase().endsWith("png")) {
                    new Alert().showAlert(this, "사진은 jpg, png 형태의 파일만 등록하실 수 있습니다.");
                    _imgBeanArr[_selectedPhotoIndex].setLocalUri(null);
                    return;
                }
            }
        }

        // 사진 선택 관련 요청 결과는 SelectPhotoManager 에 전달
        if (requestCode == UCrop.REQUEST_CROP || requestCode == SelectPhotoManager.PICK_FROM_FILE) {
            // Created here as well when missing, and the callback is set again each time, so
            // results of the pick and the crop are delivered to this instance.
            if (m_photoManger == null) {
                m_photoManger = new SelectPhotoManager(this);
            }
            m_photoManger.setPhotoSelectCallback(this);
            m_photoManger.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the photo manager to delete its temporary image file before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (m_photoManger != null) {
            m_photoManger.removeTempFile();
        }
        super.onDestroy();
    }
}
