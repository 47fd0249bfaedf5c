/*
 * Star-rank row on the item_star_rank_01 layout, which has no rank image, so setRank() has no
 * effect on it. Its constructors call init() and listeners() again after the base constructor has
 * already called them.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemStarRank01 extends ItemStarRank {

    public ItemStarRank01(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        listeners();
    }

    public ItemStarRank01(Context context) {
        super(context);

        init();
        listeners();
    }

    public ItemStarRank01(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        listeners();
    }

    @Override
    protected void init() {
        // The base constructor has run init() already; its views give way to this one's.
        removeAllViews();
        // Because removeAllViews() runs first, repeated init() calls do not stack copies of the
        // layout. The fields then point at the freshly inflated views.
        inflate(getContext(), R.layout.item_star_rank_01, this);

        _baseStarRankBody = findViewById(R.id.baseStarRankBody);
        _baseProfile = (RelativeLayout) findViewById(R.id.baseProfile);
        _imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        _txtNickname = (TextView) findViewById(R.id.txtNickname);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
    }
}
