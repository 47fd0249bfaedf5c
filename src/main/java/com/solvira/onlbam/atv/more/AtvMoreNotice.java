/*
 * getBundle picks the page from EXTRAS_TYPE and builds its URL. init then titles the bar, hides
 * the tab bar, and loads the page in a WebView with the stored auth token sent as the
 * Authorization header. Any type other than the two accepted ones closes the screen before any
 * view exists.
 */
package com.solvira.onlbam.atv.more;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Notices ("notice") or FAQ ("faq"), shown as a server page.
 */
public class AtvMoreNotice extends AtvBase {

	private String _type;
	private String _url;

	private WebView _webView = null;

	@Override
	protected boolean getBundle() {
		_type = getIntent().getStringExtra("EXTRAS_TYPE");
		LogUtil.d("AtvMoreNotice, _type : " + _type);

		// For example, type faq gives SERVER_URL + "/notice/faq.html". The URL is built before the
		// type is checked, so a bad type yields a URL that is never loaded.
		_url = Constants.SERVER_URL + "/notice/" + _type + ".html";
		LogUtil.d("AtvMoreNotice, _url : " + _url);

		return ("notice".equals(_type) || "faq".equals(_type));
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_more_notice);
	}

	@Override
	protected void findView() {
		_webView = findViewById(R.id.webView);
	}

	@Override
	protected void init() {
		_menuIndex = 4;

		// Only notice or faq can reach this point, because getBundle closed the screen otherwise.
		// That is why the switch has no default.
		switch (_type) {
		case "notice":	_txtTopTitle.setText("공지사항");		break;
		case "faq":		_txtTopTitle.setText("자주 묻는 질문");	break;
		}

		_baseTopBottom.setVisibility(View.GONE);

		WebSettings set = _webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setTextZoom(100);

		// 링크도 앱 안에서 연다
		_webView.setWebViewClient(new WebViewClient());

		Map<String, String> header = new HashMap<String, String>();
		String token = SPUtil.getInstance().getAuthToken(getContext());
		// With no token, the header map stays empty and the page is requested without it.
		if (!FormatUtil.isNullorEmpty(token)) header.put("Authorization", token);

		_webView.loadUrl(_url, header);
	}

	@Override
	protected void configureListener() {

	}
}
