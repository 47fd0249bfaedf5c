/*
 * Shows one heart-store product row from a product JSON object: heart count, price, price per
 * heart and an optional tag. Constructors inflate the layout in init(), then wire the row tap in
 * listeners(), which forwards to the listener from setOnClickViewListener(). setData() hides the
 * tag first and rewrites the count and price fields each time, so it can be called again on a
 * reused view.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;

import org.json.JSONObject;

public class ItemStoreHeart extends LinearLayout {

    private TextView _txtHeartCount = null;
    private TextView _txtPrice      = null;
    private TextView _txtUnitPrice  = null;
    private TextView _txtTag        = null;

    /**
     * Null until setOnClickViewListener() is called; taps before then are ignored.
     */
    private InterfaceSet.OnClickViewListener _listener = null;

    public ItemStoreHeart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        listeners();
    }

    public ItemStoreHeart(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        listeners();
    }

    public ItemStoreHeart(Context context) {
        super(context);

        init();
        listeners();
    }

    protected void init() {
        inflate(getContext(), R.layout.item_store_heart, this);

        _txtHeartCount = (TextView) findViewById(R.id.txtHeartCount);
        _txtPrice      = (TextView) findViewById(R.id.txtPrice);
        _txtUnitPrice  = (TextView) findViewById(R.id.txtUnitPrice);
        _txtTag        = (TextView) findViewById(R.id.txtTag);
    }


    protected void listeners() {
        findViewById(R.id.baseRow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // Passes the tapped row view and the constant 1.
                    _listener.onClick(v, 1);
                }
            }
        });
    }

    public void setData(JSONObject jJson) {
        String productType = JSONUtil.getString(jJson, "product_type");
        String tag = JSONUtil.getString(jJson, "tag");
        int price = JSONUtil.getInteger(jJson, "price");
        int cnt = JSONUtil.getInteger(jJson, "heart_cnt");
        // Whole-number division with a zero guard: a price of 3000 and a heart_cnt of 30 give 100,
        // and a heart_cnt of 0 gives 0.
        int unitPrice = (cnt > 0) ? (price / cnt) : 0;

        // Hidden first so a tag from an earlier row does not remain; only the H branch below shows
        // it again.
        _txtTag.setVisibility(View.GONE);
        _txtHeartCount.setText(String.valueOf(cnt) + "개");
        _txtPrice.setText(FormatUtil.toPriceFormat(price) + "원");
        _txtUnitPrice.setText(String.format("개당 %d원", unitPrice));
        // A unit price of 0 hides this line, which covers zero hearts and a price lower than the
        // heart count.
        _txtUnitPrice.setVisibility(unitPrice > 0 ? View.VISIBLE : View.GONE);

        // Type P rows show the product name in place of the heart count.
        if (productType.equals("P")) {
            _txtHeartCount.setText(JSONUtil.getString(jJson, "name"));
        }

        // The tag appears only for type H rows that have a non-empty tag.
        if (productType.equals("H") && !FormatUtil.isNullorEmpty(tag)) {
            _txtTag.setText(tag);
            _txtTag.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener listener) {
        _listener = listener;
    }
}
