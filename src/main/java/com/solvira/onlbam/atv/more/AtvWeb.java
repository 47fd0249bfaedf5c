package com.solvira.onlbam.atv.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AtvWeb extends AtvBase {

	/**
	 * Current request URL; every loadUrl call overwrites it, so after in-page navigation it no
	 * longer holds the start URL.
	 */
	private String _url;

	private MyWebChromeClient myWebChromeClient = null;
	private MyWebViewClient myWebViewClient = null;
	/**
	 * Request code that pairs the chooser started in openFileChooser with the check in
	 * onActivityResult.
	 */
	private int REQ_FILE_CHOOSER = 9999;
	/**
	 * Pending upload callback; only one is held, and onActivityResult clears it after answering so
	 * each request is answered once.
	 */
	private ValueCallback<Uri> mUploadMessage = null;

	private WebView _webView = null;

	/**
	 * Replaced in getBundle by the EXTRAS_TYPE extra; init and the start URL both depend on it.
	 */
	public String _authType = "init";

	@Override
	protected boolean getBundle()   {
		_authType = getIntent().getStringExtra("EXTRAS_TYPE");
		LogUtil.d("AtvWeb, _authType : " + _authType);

		_url = Constants.SERVER_URL;
		// For a type of find_id this yields SERVER_URL + "/auth/main.php?svc=find_id&member_no="
		// followed by the value from getUserNoEnc, concatenated without further encoding.
		_url += "/auth/main.php?svc="+_authType+"&member_no="+SPUtil.getInstance().getUserNoEnc(getContext());
		LogUtil.d("AtvWeb, _url : " + _url);

		// True only for the four service types that init has titles for; any other value returns
		// false.
		return (_authType.equals("init") || _authType.equals("find_id") || _authType.equals("find_pw") || _authType.equals("change_phone"));
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_web);
	}

	@Override
	protected void init() {
		_menuIndex = 4;

		// Set before the switch so a type not listed still gets a title.
		_txtTopTitle.setText("본인 인증");

		switch (_authType){
			default: break;
			case "init": _txtTopTitle.setText("본인 인증"); break;
			case "change_phone": _txtTopTitle.setText("휴대폰 번호 변경"); break;
			case "find_id": _txtTopTitle.setText("아이디 찾기"); break;
			case "find_pw": _txtTopTitle.setText("비밀번호 찾기"); break;
		}

		_baseTopBottom.setVisibility(View.GONE);

		myWebChromeClient = new MyWebChromeClient();
		myWebViewClient = new MyWebViewClient();

		WebSettings set = _webView.getSettings();
		set.setUseWideViewPort(true);
		set.setSupportZoom(false);
		set.setBuiltInZoomControls(false);
		set.setJavaScriptEnabled(true);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setLoadWithOverviewMode(true);

		// Runs before loadUrl so cookie acceptance is on for the first request.
		initCookie();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ initWeb_SDK11(); }

		_webView.setScrollbarFadingEnabled(true);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setVerticalScrollBarEnabled(true);
		_webView.setWebChromeClient(myWebChromeClient);
		_webView.setWebViewClient(myWebViewClient);

		// A text zoom of 100 keeps page text at the page's own size regardless of the system font
		// scale.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) { _webView.getSettings().setTextZoom(100); }

		loadUrl(_url);

	}

	@Override
	protected void findView() {
		_webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen file goes to the page; a cancelled choice answers null.
		if (requestCode == REQ_FILE_CHOOSER && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			mUploadMessage = null;
		}
	}

	private void initCookie(){

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}

		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				_webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				cookieManager.setAcceptThirdPartyCookies(_webView, true);
			}

		}catch(Exception e){}
	}

	@SuppressLint("NewApi")
	private void initWeb_SDK11(){
		WebSettings set = _webView.getSettings();

		_webView.setMotionEventSplittingEnabled(true);
		set.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			set.setAllowFileAccessFromFileURLs(true);
		}
	}

	public void loadUrl(String url) {
		LogUtil.d("url : " + url);

		try{
			// The decoded copy only goes to the log; the request below uses the URL exactly as
			// passed in.
			String urlTemp = URLDecoder.decode(url, "UTF-8");
			LogUtil.d("urlTemp : " + urlTemp);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		_url = url;

		Map<String, String> header = new HashMap<String, String>();
		String tempToken = SPUtil.getInstance().getAuthToken( getContext() );

		// The token header is attached only when a token exists and the target matches the server,
		// so pages on other hosts reached through shouldOverrideUrlLoading never receive it.
		if(!FormatUtil.isNullorEmpty(tempToken) && isServerUrl(_url)){
			header.put("Authorization", tempToken);
		}

		// 기존 웹캐시 삭제
		_webView.clearCache(true);

		// 서버로 Request
		_webView.loadUrl(_url, header);

		// 기존 웹히스토리 삭제
		_webView.clearHistory();
	}

	private boolean isServerUrl(String url) {
		// Scheme and host compare case-insensitively and the port exactly; Uri.getPort gives -1
		// when no port is written, so a target with an explicit 443 does not match a server URL
		// without one, and an http target never matches an https server.
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(Constants.SERVER_URL);
		return server.getScheme() != null && server.getScheme().equalsIgnoreCase(target.getScheme())
				&& server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
				&& server.getPort() == target.getPort();
	}

	@Override
	public void onBackPressed() {

		// Back never walks WebView history; it asks for confirmation, and only which == 1 finishes
		// the activity, any other button leaves the page in place.
		Alert alert = new Alert();
		alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				if(which == 1) finish();
			}
		});

		alert.showAlert(getContext(), "휴대폰 본인인증 중입니다.\n\n취소하시겠습니까?", false, new String[] {"확인", "취소"});
	}

	@Override
	protected void onBack() {
		// Routes the base class back action through the same confirmation.
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// CookieSyncManager.getInstance needs the instance created in initCookie; below
			// Lollipop sync runs only while the activity is resumed.
			CookieSyncManager.getInstance().startSync();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
	}

	@Override
	protected void configureListener() {

	}

	private class MyWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			LogUtil.e("onJsAlert : url : " + url);
			LogUtil.e("onJsAlert : message : " + message);
			CommonUtil.hideKeyPad(view, true);

			Alert alert = new Alert();
			// Returning true takes over the dialog, so the page's script waits until the close
			// listener confirms or cancels the result.
			alert.showAlert(getContext(), message, false);
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					if(which == 1) result.confirm();
					else result.cancel();
				}
			});

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			LogUtil.e("onJsConfirm : url : " + url);
			LogUtil.e("onJsConfirm : message : " + message);
			CommonUtil.hideKeyPad(view, true);

			Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					if(which == 1) result.confirm();
					else result.cancel();
				}
			});
			// Any button other than which == 1 counts as a cancel, so the page's confirm() returns
			// false.
			alert.showAlert(getContext(), message, false, new String[]{"확인", "취소"});

			return true;
		}

		/**
		 * These three methods are not overrides of WebChromeClient; all of them funnel into the
		 * single-argument form, and acceptType and capture are ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg)   {

			// Overwrites any earlier pending callback without answering it.
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			// Any MIME type is offered, whatever the page's input asked for.
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQ_FILE_CHOOSER);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture){
			openFileChooser(uploadMsg, "");
		}
	}

	private class MyWebViewClient extends WebViewClient {

		Dialog dialog = null;

		/**
		 * Every branch ends by returning true, so the WebView never navigates by itself; ordinary
		 * URLs are reissued through loadUrl so the header rule applies to them too.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// native: 로 시작하는 URL 은 앱에서 처리할 명령 (cmd, status, result 파라미터)
			if(url.startsWith("native:")){

				// For native:go?cmd=find_id&status=succ&result=abc the map becomes cmd=find_id,
				// status=succ, result=abc; values are not URL-decoded, a bare key maps to an empty
				// string, and a pair containing two '=' signs is dropped. Without a '?' the URL is
				// consumed and nothing happens.
				int idx = url.indexOf("?");

				if(idx > -1){
					String params = url.substring(idx+1, url.length());
					LogUtil.e("WEB", "params : " + params);

					String[] param_arr = params.split("&");
					Map<String, String> param = new HashMap<String, String>();

					for(String p : param_arr) {
						String[] d = p.split("=");

						if(d.length == 2) {
							param.put(d[0], d[1]);
						}else if(d.length == 1) {
							param.put(d[0], "");
						}
					}

					String cmd = param.get("cmd");
					String status = param.get("status");


					if(cmd.equals("auth_init")) {
						final Alert alert = new Alert();
						// Whatever button closes the result dialog, the activity finishes.
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								finish();
							}
						});

						// Only succ, fail_duplite and fail_adult have their own messages; every
						// other status shows the generic failure text.
						if(status.equals("succ")) alert.showAlert(getContext(), "본인 인증 완료 되었습니다. ");
						else if(status.equals("fail_duplite")) alert.showAlert(getContext(), "본인 인증은 완료되었으나,\n이미 가입 중인 계정이 있습니다.\n\n해당 계정으로 로그인 바랍니다.\n\n계정이 기억나지 않는다면\n아이디 찾기 메뉴를 이용 바랍니다.");
						else if(status.equals("fail_adult")) alert.showAlert(getContext(), "죄송합니다.\n미성년자는 이용할 수 없습니다.\n성인이 되신 후에 다시 찾아주세요.");
						else alert.showAlert(getContext(), "본인 인증 실패 하였습니다. 잠시 후 재시도 바랍니다.");

					}
					else if(cmd.equals("find_id")) {

						String result = param.get("result");

						final Alert alert = new Alert();
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								finish();
							}
						});

						// The account name is shown only when status is succ and result is
						// non-empty; both other paths show the same no-account message.
						if(status.equals("succ")) {
							if(!FormatUtil.isNullorEmpty(result)) {
								alert.showAlert(getContext(), "로그인 계정은 '"+result+"'입니다.");

							}
							else {
								alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
							}

						}
						else {
							alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
						}
					}
					else if(cmd.equals("find_pw")) {

						String result = param.get("result");

						final Alert alert = new Alert();
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which) {
								finish();
							}
						});

						if(status.equals("succ")) {
							if(!FormatUtil.isNullorEmpty(result)) {
								alert.showAlert(getContext(), String.format("임시 비밀번호는 %s 입니다.\n\n클립보드 복사 되었습니다.", result));
								// The temporary password is shown and also copied to the
								// clipboard.
								CommonUtil.copyClipboard(getContext(), result);
							}
							else {
								alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
							}

						}
						else {
							alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
						}
					}
				}
			}
			else if(url.startsWith("tel:")) {
				try{
					// If no app can take the tel: URI the exception is caught and a toast is shown
					// instead of a crash.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}catch(Exception e){
					Alert.toastLong(getContext(), "테블릿에서는 통화를 할 수 없습니다.");
				}
			}

			// 이메일 보내기
			else if(url.startsWith("mailto:")){
				// For mailto:X?subject=Hi%20there&body=y the parts are mailto:X,
				// subject=Hi%20there and body=y; X becomes the recipient, the subject is decoded
				// to Hi there, and body is ignored because EXTRA_TEXT is always set empty.
				String[] tmp = url.split("[?&]");

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");

				for(String t: tmp){
					if(t.startsWith("mailto:")){
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {t.replace("mailto:", "")});
					}else{
						String [] mailItem = t.split("=", 2);
						if(mailItem[0].equals("subject")){
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,URLDecoder.decode(mailItem[1]));
						}
					}
				}

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				return true;
			}
			else if(url.startsWith("intent://")) {

				Intent intent = null;

				try {
					// A malformed URI is silently consumed; when no activity handles the parsed
					// intent, its package, if any, is opened as a market details page.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

					if (intent != null) {
						// A page may open only what a browser may: no named component or selector.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					}
				}
				catch (URISyntaxException e) {

				} catch (ActivityNotFoundException e) {
					String packageName = intent.getPackage();
					if (packageName != null && !packageName.equals("")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					}
				}

				return true;
			}
			// 해당 pakageName 의 앱 진행
			else if(url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {

				Uri uri = Uri.parse(url);

				String packageName = uri.getQueryParameter("id");
				if ( packageName != null && !packageName.equals("") ){ startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); }

				return true;
			}
			else {
				// Anything not matched above reloads inside this WebView.
				loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Cookies are persisted after every page, with sync before Lollipop and flush from
			// Lollipop on, so a session set by the page survives the activity.
			ProgressDialogUtil.dismiss(dialog);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			}
			else {
				CookieManager.getInstance().flush();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.d("onReceivedError, errorCode : " + errorCode);

			ProgressDialogUtil.dismiss(dialog);

			final Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {

				}
			});

			// The close listener does nothing, so after this message the user stays on the current
			// page and can retry.
			alert.showAlert(getContext(), "다시 시도해 주세요.", false);
		}
	}
}
