/*
 * Star-rank row on the item_star_rank_02 layout, which adds a rank image so setRank() can show the
 * icons for ranks 2 to 5. Its constructors call init() and listeners() again after the base
 * constructor has already run them.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemStarRank02 extends ItemStarRank {

    public ItemStarRank02(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        listeners();
    }

    public ItemStarRank02(Context context) {
        super(context);

        init();
        listeners();
    }

    public ItemStarRank02(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        listeners();
    }


    @Override
    protected void init() {
        inflate(getContext(), R.layout.item_star_rank_02, this);

        _baseStarRankBody = findViewById(R.id.baseStarRankBody);
        // Assigning _imgRank here lets the base setRank() take effect; otherwise the null check
        // there skips every rank.
        _imgRank = (ImageView) findViewById(R.id.imgRank);
        _baseProfile = (RelativeLayout) findViewById(R.id.baseProfile);
        _imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        _txtNickname = (TextView) findViewById(R.id.txtNickname);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
    }
}
