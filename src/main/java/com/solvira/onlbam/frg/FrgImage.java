/*
 * Shows one photo slot of a profile, identified by its index, and forwards taps to a host listener
 * as action codes. The slot shows the picture only when its index is below the number of photos
 * the viewer may see; otherwise it shows a locked placeholder. Tapping the show button swaps it
 * for a heart-cost notice that reverts after 3 seconds unless cancelled. Data comes from the
 * constructor, setData and showBtnFind, init applies it once the views exist, and refresh or
 * setCheckOpenPic redraw it later.
 */
package com.solvira.onlbam.frg;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ResourceUtil;
import com.solvira.onlbam.view.SquareImageView;
import com.squareup.picasso.Picasso;

@SuppressLint("ValidFragment")
public class FrgImage extends FrgBase {
    //view & Event
    private SquareImageView _img = null;
    private RelativeLayout _baseEmpty = null;
    private SquareImageView _imgNone = null;
    private Button _btnShowImage = null;
    private Button _btnGoPhoto = null;
    private ImageButton _btnFind = null;
    private View _baseNoticeHeart = null;
    private TextView _useHeartCount = null;
    //variable
    private int _index = -1;
    /**
     * Any slot whose _index is below this count shows its picture; other slots show the
     * placeholder.
     */
    private int _myPhotoCount = 0;
    private String _url = "";
    /**
     * Displayed as a negative cost, so 5 shows "-5" on the notice.
     */
    private int _needHeartCount = -1;
    /**
     * Read only in init, so showBtnFind must be called before the view is set up to take effect.
     */
    private boolean _isShowBtnFind = false;

    private InterfaceSet.OnClickViewListener _listener = null;

    /**
     * Created lazily on the first show-button tap; the no-argument constructor binds it to the
     * looper of the tapping thread, the UI thread.
     */
    Handler _handler = null;
    /**
     * Restores the show button and hides the notice, undoing a tap once its 3 second delay
     * expires.
     */
    Runnable _runnable = new Runnable() {
        public void run() {
            _btnShowImage.setVisibility(View.VISIBLE);
            _baseNoticeHeart.setVisibility(View.GONE);
        }
    };


    /**
     * 생성자
     * @param index 0~3
     */
    @SuppressLint("ValidFragment")
    public FrgImage(int index){
        _index = index;

        LogUtil.d(String.format("FrgImage, index : %d", _index));
    }

    /**
     * 생성자
     * @param index 0~3
     */
    @SuppressLint("ValidFragment")
    public FrgImage(int index, int myPhotoCount, String url, int needHeartCount){
        _index = index;
        _myPhotoCount = myPhotoCount;
        _url = url;
        _needHeartCount = needHeartCount;

        LogUtil.d(String.format("FrgImage, index : %d, myPhotoCount : %d,  url : %s, needHeartCount : %d", _index, _myPhotoCount, _url, needHeartCount));
    }

    /**
     * Only stores the values; nothing is redrawn until refresh is called.
     */
    public void setData(int myPhotoCount, String url, int needHeartCount){
        _myPhotoCount = myPhotoCount;
        _url = url;
        _needHeartCount = needHeartCount;

        LogUtil.d(String.format("FrgImage, setData, index : %d, myPhotoCount : %d,  url : %s, needHeartCount : %d", _index, _myPhotoCount, _url, needHeartCount));
    }

    public void showBtnFind(boolean isShow){
        _isShowBtnFind = isShow;
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener listener){
        _listener = listener;
    }

    @Override
    protected void setView() {
        setView(R.layout.frg_image);
    }

    @Override
    protected void findView() {
        LogUtil.d("FrgImage, findView");

        _img = findViewById(R.id.img);

        _baseEmpty = findViewById(R.id.baseEmpty);
        _imgNone = findViewById(R.id.imgNone);
        _btnShowImage = findViewById(R.id.btnShowImage);
        _btnGoPhoto = findViewById(R.id.btnGoPhoto);

        _baseNoticeHeart = findViewById(R.id.baseNoticeHeart);
        _useHeartCount = findViewById(R.id.useHeartCount);
        _btnFind = findViewById(R.id.btnFind);
    }

    @Override
    protected void init() {
        LogUtil.d("FrgImage, init");
        _img.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
        _img.setClipToOutline(true);

        _btnFind.setVisibility(_isShowBtnFind ? View.VISIBLE : View.GONE);

        autoShowImage();
    }

    private void autoShowImage(){
        LogUtil.d("FrgImage, autoShowImage, _baseEmpty : " + ((_baseEmpty == null) ? "null" : "ok"));
        // Before findView runs, the views are null, so refresh or setCheckOpenPic called that
        // early simply returns.
        if(_baseEmpty == null){
            return;
        }

        _baseEmpty.setVisibility(View.GONE);

        // With _index 2 and _myPhotoCount 3 the picture loads; with _myPhotoCount 2 the locked
        // placeholder shows. An unlocked slot with an empty URL keeps its current visibility.
        if(_index < _myPhotoCount) {
            if (!FormatUtil.isNullorEmpty(_url)) {
                Picasso.with(getContext()).load(_url).fit().placeholder(R.drawable.img_pro_none).into(_img);
                _img.setVisibility(View.VISIBLE);
            }
        }else{
            _img.setVisibility(View.INVISIBLE);
            _imgNone.setImageDrawable(ResourceUtil.getImageProfileNotAccess(getContext()));
            _baseEmpty.setVisibility(View.VISIBLE);
        }

        // Every call resets the button and notice to their initial state, so a redraw also hides a
        // notice that is showing.
        _btnShowImage.setText("사진 바로 보기");
        _useHeartCount.setText(("-"+_needHeartCount));

        _btnShowImage.setVisibility(View.VISIBLE);
        _baseNoticeHeart.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        autoShowImage();
    }

    /**
     * "YES" sets the count to 4, which is above every index from 0 to 3, so the slot unlocks and
     * redraws; any other value changes nothing.
     */
    public void setCheckOpenPic(String check){
        if(check.equals("YES")){
            _myPhotoCount = 4;
            autoShowImage();
        }
    }

    @Override
    protected void initDarkOnMode() {
        _btnShowImage.setBackgroundResource(R.drawable._s_btn_basic);
        _btnShowImage.setTextColor(getContext().getResources().getColor(R.color.dark));
    }

    @Override
    protected void initDarkOffMode() {
        _btnShowImage.setBackgroundResource(R.drawable._s_btn_basic_day);
        _btnShowImage.setTextColor(getContext().getResources().getColor(R.color.yellow));
    }

    @Override
    protected void configureListener() {
        _img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // Both the picture and the find button report action code 3.
                    _listener.onClick(null, 3);
                }
            }
        });
        _btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onClick(null, 3);
                }
            }
        });
        _btnShowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = _baseNoticeHeart.getVisibility();

                _btnShowImage.setVisibility(View.GONE);
                _baseNoticeHeart.setVisibility(View.VISIBLE);

                // Removing the pending revert makes repeated taps restart the 3 second timer; taps
                // at 0 s and 2 s hide the notice at 5 s.
                if(_handler != null){
                    _handler.removeCallbacks(_runnable);
                }

                if(_handler == null){
                    _handler = new Handler();
                }

                _handler.postDelayed(_runnable, 3000);
            }
        });
        _baseNoticeHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the revert keeps the notice visible while the host handles action
                // code 1.
                if(_handler != null){
                    _handler.removeCallbacks(_runnable);
                }
                if (_listener != null) {
                    _listener.onClick(null, 1);
                }
            }
        });
        _btnGoPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The revert is cancelled before the host is told to go to the photo screen with
                // code 2.
                if(_handler != null){
                    _handler.removeCallbacks(_runnable);
                }
                if (_listener != null) {
                    _listener.onClick(null, 2);
                }
            }
        });
    }
}
