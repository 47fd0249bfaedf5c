/*
 * Shows one member row of a star ranking, built from a member JSON object: a profile picture, a
 * nickname and an "area | age" line. Each constructor inflates the layout and looks up the views
 * in init(), then wires the row tap in listeners(). Subclasses override init() to use their own
 * layout. setData() fills the views and keeps the JSON so a later tap can pass it to the
 * OnClickJsonListener. setRank() changes the view only after a subclass's init() has found a rank
 * image.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.CodeUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ItemStarRank extends LinearLayout {

    /**
     * listeners() attaches the click handler to this view, so init() must assign it first.
     */
    protected View _baseStarRankBody = null;
    /**
     * This class's init() leaves it null, and setRank() checks for that.
     */
    protected ImageView _imgRank = null;

    protected RelativeLayout _baseProfile = null;
    protected CircleImageView _imgProfile = null;
    protected TextView _txtNickname = null;

    protected TextView _txtDesc = null;

    private InterfaceSet.OnClickJsonListener _onClickJsonListener = null;

    /**
     * Null until setData() runs; it is passed as is to the click listener.
     */
    private JSONObject _memberJson = null;

    public ItemStarRank(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        listeners();
    }

    public ItemStarRank(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        listeners();
    }

    public ItemStarRank(Context context) {
        super(context);

        init();
        listeners();
    }

    public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener onClickJsonListener) {
        _onClickJsonListener = onClickJsonListener;
    }

    protected void init() {
        inflate(getContext(), R.layout.item_star_rank_01, this);

        _baseStarRankBody = findViewById(R.id.baseStarRankBody);
        _baseProfile = (RelativeLayout) findViewById(R.id.baseProfile);
        _imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        _txtNickname = (TextView) findViewById(R.id.txtNickname);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
    }

    protected void listeners() {
        // A view holds one click listener, so calling listeners() again replaces this one.
        _baseStarRankBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("_baseProfile");
                if (_onClickJsonListener != null) {
                    // Sends this view, -1 as the int argument, and the last stored member JSON.
                    _onClickJsonListener.onClick(ItemStarRank.this, -1, _memberJson);
                }
            }
        });
    }


    public void setData(JSONObject memberJson) {
        _memberJson = memberJson;

        String pic1 = JSONUtil.getStringUrl(memberJson, "pic1");
        String nick = JSONUtil.getString(memberJson, "nick");

        LogUtil.d("pic1 : " + pic1);
        LogUtil.d("nick : " + nick);

        String area = CodeUtil.getRegionName(JSONUtil.getInteger(memberJson, "area_cd"));
        // The birth year counts as 1: a birth_y 20 years before the current year gives 21.
        int age = FormatUtil.getCurrentYear() - JSONUtil.getInteger(memberJson, "birth_y") + 1;

        // A birth year after the current year would give zero or less, and that shows as 0.
        if (age <= 0) {
            age = 0;
        }

        // fit() scales the picture to the view's size, and the placeholder shows until loading
        // ends.
        Picasso.with(getContext()).load(pic1).fit().placeholder(R.drawable.img_pro_none).into(_imgProfile);

        _txtNickname.setText(nick);
        _txtDesc.setText(String.format("%s | %d세", area, age));
    }

    /**
     * @param rank 2 ~ 5
     */
    public void setRank(int rank) {
        // Ranks outside 2 to 5 match no case and leave the image unchanged.
        if(_imgRank != null) {
            switch (rank) {
                case 2:
                    _imgRank.setImageResource(R.drawable.ic_rank_2);
                    break;
                case 3:
                    _imgRank.setImageResource(R.drawable.ic_rank_3);
                    break;
                case 4:
                    _imgRank.setImageResource(R.drawable.ic_rank_4);
                    break;
                case 5:
                    _imgRank.setImageResource(R.drawable.ic_rank_5);
                    break;
            }
        }
    }
}
