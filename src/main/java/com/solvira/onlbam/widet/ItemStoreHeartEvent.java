/*
 * Shows a fixed heart-store event row with an old price drawn struck through. init() inflates the
 * layout and sets that text. listeners() forwards a tap on the row to the listener from
 * setOnClickViewListener(); while that listener is null, taps do nothing.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.JSONUtil;

import org.json.JSONObject;

public class ItemStoreHeartEvent extends LinearLayout {

    private InterfaceSet.OnClickViewListener _listener = null;

    private TextView _txtPriceA = null;

    public ItemStoreHeartEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        listeners();
    }

    public ItemStoreHeartEvent(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        listeners();
    }

    public ItemStoreHeartEvent(Context context) {
        super(context);

        init();
        listeners();
    }

    protected void init() {
        inflate(getContext(), R.layout.item_store_heart_event, this);

        _txtPriceA = (TextView) findViewById(R.id.txtPriceA);

        // Html.fromHtml turns the strike tag into a strikethrough span, so the text shows with a
        // line through it. The amount is fixed here rather than read from data.
        _txtPriceA.setText(Html.fromHtml("<strike>34,000원(개당 113원)</strike>"));
    }

    protected void listeners() {
        findViewById(R.id.baseRow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // Passes the tapped row view and the constant 1, the same arguments
                    // ItemStoreHeart sends.
                    _listener.onClick(v, 1);
                }
            }
        });
    }

    public void setData(JSONObject jJson) {
        int price = JSONUtil.getInteger(jJson, "price");
        int cnt = JSONUtil.getInteger(jJson, "heart_cnt");
        int unitPrice = (cnt > 0) ? (price / cnt) : 0;
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener listener) {
        _listener = listener;
    }
}
