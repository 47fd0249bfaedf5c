/*
 * Renders one survey list row that shows either a question with its answer or a banner ad in the
 * same slot. setData fills the question text and resets the row to question mode, while setAd
 * switches between the two modes and starts an ad load when enabling the ad, so setAd(true) must
 * be called after setData to take effect.
 */
package com.solvira.onlbam.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.util.JSONUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class ItemSurvey extends LinearLayout
{
	private View _baseAd = null;
	private AdView _adView = null;
	
	private View _baseQuestion = null;
	private TextView _txtQuestion = null;
	private TextView _txtAnswer = null;

	private View _baseLine = null;
	
	private boolean _isShowAD = false;
	
	public ItemSurvey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		listeners();
	}
	public ItemSurvey(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		listeners();
	}
	public ItemSurvey(Context context) {
		super(context);
		init();
		listeners();
	}
    
    protected void init()
    {
         inflate(getContext(), R.layout.item_survey, this);
         
         _baseAd = (View) findViewById(R.id.baseAd);
         _adView = (AdView)findViewById(R.id.adView);

         _baseQuestion = (View) findViewById(R.id.baseQuestion);
         _txtQuestion = (TextView) findViewById(R.id.txtQuestion);
         _txtAnswer = (TextView) findViewById(R.id.txtAnswer);
         
         _baseLine = (View) findViewById(R.id.baseLine);
    }
    
    public void setAd(boolean isShow)
    {
    	_isShowAD = isShow;
    	
		// The ad container and the question block are toggled as opposites, so exactly one of them
		// occupies the row.
		_baseAd.setVisibility(isShow ? View.VISIBLE : View.GONE);
		_adView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		
		_baseQuestion.setVisibility(isShow ? View.GONE : View.VISIBLE);
    	
		// ad
		if(isShow)
		{
			// A new default request is built and loaded each time the ad is shown, so repeated
			// calls request a fresh ad.
			AdRequest adRequest = new AdRequest.Builder().build();
			_adView.loadAd(adRequest);
		}
    }
    
    protected void listeners()
    {
    }
    
    public void setData(JSONObject data)
    {
    	String is_view_line = JSONUtil.getString(data, "IS_VIEW_LINE");

		_txtQuestion.setText("Q. " + JSONUtil.getString(data, "question"));
		_txtAnswer.setText(JSONUtil.getString(data, "answer"));

		// Only the exact value "Y" shows the divider, and any other value hides it.
		_baseLine.setVisibility(is_view_line.equals("Y") ? View.VISIBLE : View.GONE);
		
		// These lines undo any earlier setAd(true), which matters when a reused row is bound again
		// with question data.
		_baseAd.setVisibility(View.GONE);
		_adView.setVisibility(View.GONE);
		_baseQuestion.setVisibility(View.VISIBLE);
    }
}
