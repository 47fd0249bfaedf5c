/*
 * Shows one heart-purchase row in the store by inflating its layout, keeping its text views, and
 * filling them from a JSON object in setData. The heart count shown depends on the user's stored
 * sex, and the unit-price label is always hidden.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.SPUtil;

import org.json.JSONObject;

public class ItemStoreHeartSave extends LinearLayout
{
	private LinearLayout _baseLeft = null;
	private TextView _txtHeartCount = null;
	private TextView _txtUnitPrice = null;
	private TextView _txtDesc = null;
	
	public ItemStoreHeartSave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		listeners();
	}
	public ItemStoreHeartSave(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		listeners();
	}
	public ItemStoreHeartSave(Context context) {
		super(context);
		init();
		listeners();
	}
    
    protected void init()
    {
         inflate(getContext(), R.layout.item_store_heart_save, this);
         
         _baseLeft = (LinearLayout) findViewById(R.id.baseLeft);
         _txtHeartCount = (TextView) findViewById(R.id.txtHeartCount);
         _txtUnitPrice = (TextView) findViewById(R.id.txtUnitPrice);
         _txtDesc = (TextView) findViewById(R.id.txtDesc);
    }
    
    protected void listeners()
    {
    }
    
    public void setData(JSONObject data)
    {
    	String sex = SPUtil.getInstance().getUserSex(getContext());
    	String desc = JSONUtil.getString(data, "subject");
    	// Each "(" opens a grey, smaller font span and one closing tag is appended at the end, so
    	// "Heart 100 (bonus 10)" renders through Html.fromHtml as "Heart 100" followed by a grey
    	// "(bonus 10)".
    	desc = desc.replace("(", "<font size='2' color='#6a7285'>(");
    	desc += "</font>";
    	
    	// Any sex value other than "M" falls through to the "for_f" key.
    	_txtHeartCount.setText(JSONUtil.getString(data, sex.equals("M") ? "for_m" : "for_f"));
    	_txtUnitPrice.setVisibility(View.GONE);
    	_txtDesc.setText(Html.fromHtml(desc));
    }
}
