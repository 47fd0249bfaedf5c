/*
 * Builds one tab of a tab bar: a clickable button overlaid with a title and an unread-count badge,
 * plus an underline shown when the tab is selected. Clicks are passed to an outside listener along
 * with the tab's index, so setIndex should be called before the tab is used. setTitle and setCount
 * manage the badge, and setSelected switches the title colour, text size and underline.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;

public class ItemTabButton extends LinearLayout
{
	/**
	 * Stays -1 until setIndex is called, and this is the value the click listener receives.
	 */
	private int _index = -1;
	
	private Button _btnTab = null;
	
	private TextView _txtMenu = null;
	private TextView _txtCountMsg = null;
	private View _baseLine = null;
	
	private InterfaceSet.OnClickViewListener mOnClickViewListener = null;
	
	private int mColor_over = 0xFFFFF176;
	private ColorStateList mTabColorList = null;
	
	public void setOnClickViewListener(InterfaceSet.OnClickViewListener l)
	{
		mOnClickViewListener = l;
	}

	public ItemTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		listeners();
	}
	public ItemTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		listeners();
	}
	public ItemTabButton(Context context) {
		super(context);
		init();
		listeners();
	}
    
    protected void init()
    {
         inflate(getContext(), R.layout.item_tab_button, this);
         
         _btnTab = (Button) findViewById(R.id.btnTab);
         
         _txtMenu = (TextView) findViewById(R.id.txtMenu);
         _txtCountMsg = (TextView) findViewById(R.id.txtCountMsg);
         _baseLine = (View) findViewById(R.id.baseLine);
    }
    
    protected void listeners()
    {
    	_btnTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The click is ignored when no listener has been registered.
				if(mOnClickViewListener != null)
					mOnClickViewListener.onClick(v, _index);
			}
		});
    }
    
    public void setIndex(int index)
    {
    	_index = index;
    }
    
    public void setTitle(String title)
    {
    	setTitle(title, 0);
    }
    
    public void setTitle(String title, int countMsg)
    {
    	// The button's own text is cleared so that only the title and badge views show the label.
    	_btnTab.setText("");
    	
    	_txtMenu.setText(title);
    	_txtCountMsg.setText(String.valueOf(countMsg));
    	// The badge shows only for a count above zero, so 0 or a negative count hides it. The
    	// one-argument overload passes 0, so its badge is always hidden.
    	_txtCountMsg.setVisibility(countMsg > 0 ? View.VISIBLE : View.GONE);
    }
    
    public void setCount(int countMsg)
    {
    	_txtCountMsg.setText(String.valueOf(countMsg));
    	_txtCountMsg.setVisibility(countMsg > 0 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void setSelected(boolean isSelect)
    {
    	// Pressed or selected text is white and the fallback state uses grey 0xFF6A7285; the list
    	// is rebuilt on every call.
    	int[][] textColorStates = { 
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected },
			    new int[] { 0 },//기본상태	
			};
		int[] textColors = new int[] {
				Color.WHITE, 
				Color.WHITE, 
				0xFF6A7285, 
		};
		
		mTabColorList = new ColorStateList(textColorStates, textColors);
		
    	// Selected tabs use the fixed mColor_over colour at 16sp with the underline shown, while
    	// unselected tabs fall back to the state list at 15sp with no underline.
    	if(isSelect)
    	{
    		_txtMenu.setTextColor(mColor_over);
    		_txtMenu.setTextSize(16);
    		_baseLine.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		_txtMenu.setTextColor(mTabColorList);
    		_txtMenu.setTextSize(15);
    		_baseLine.setVisibility(View.GONE);
    	}
    }
}
