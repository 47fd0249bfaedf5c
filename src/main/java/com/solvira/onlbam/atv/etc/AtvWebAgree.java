package com.solvira.onlbam.atv.etc;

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
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AtvWebAgree extends AtvBase {

	private String _url;
	private MyWebChromeClient myWebChromeClient = null;
	private MyWebViewClient myWebViewClient = null;
	
    /**
     * Request code that onActivityResult matches to tell a file-chooser result apart from other
     * results.
     */
    private int REQ_FILE_CHOOSER = 9999;
    /**
     * Page callback waiting for a chosen file; only one is held, so a new chooser replaces an
     * earlier unanswered one.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    
    private WebView _webView = null;
	
	public String _authType = "init";
	
	@Override
	protected boolean getBundle() {
		// The type also picks the title in init, so it must be read here before init runs.
		_authType = getIntent().getStringExtra( "EXTRAS_TYPE" );

		LogUtil.d("AtvWeb, _authType : " + _authType);
		
		_url = Constants.SERVER_URL;
		// For example, type "use" gives SERVER_URL + "/agree/agree_use.html".
		_url += "/agree/agree_" + _authType + ".html" ;
		
		LogUtil.d("AtvWeb, _url : " + _url);
		
		// Only "use" and "policy" return true; every other type returns false.
		if(_authType.equals("use") || _authType.equals("policy") ) {
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	protected void setView() {
		setView( R.layout.atv_web );
	}

	@Override
	protected void init() {
		
		_menuIndex = 4;
		
		switch (_authType) {
		case "use":		_txtTopTitle.setText( "이용약관" );			break;
		case "policy":	_txtTopTitle.setText( "개인정보 처리방침" );	break;
		}
		
		_baseTopBottom.setVisibility( View.GONE);
		
		myWebChromeClient = new MyWebChromeClient();
		myWebViewClient = new MyWebViewClient();
		
		// _webView is assigned in findView, so findView has to run before this method.
		WebSettings webSettings = _webView.getSettings();
		
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		
		// Runs before any page loads, so the cookie setup applies to the first request as well.
		initCookie();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			initWeb_SDK11();
		}

		_webView.setScrollbarFadingEnabled(true);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setVerticalScrollBarEnabled(true);

		_webView.setWebChromeClient(myWebChromeClient);
		_webView.setWebViewClient(myWebViewClient);
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			_webView.getSettings().setTextZoom(100);
		}
		
		// Goes through loadUrl rather than the WebView directly, so the first page gets the same
		// header and cache handling as later links.
		loadUrl( _url );

		findViewById( R.id.txtDesc).setVisibility(View.GONE);
	}


	@Override
	protected void configureListener() {
		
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
			// Cleared so that a later result is not delivered to a callback that has already been
			// answered.
			mUploadMessage = null;
		}
	}
	
	private void initCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // CookieSyncManager.getInstance throws unless createInstance has run first, so the
            // sync calls in onResume, onPause and onPageFinished depend on this step.
            CookieSyncManager.createInstance(this);
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                cookieManager.setAcceptThirdPartyCookies(_webView, true);
            }

        } catch (Exception e) {
        }
    }

	@SuppressLint("NewApi") 
	private void initWeb_SDK11() {
		WebSettings webSettings = _webView.getSettings();
		_webView.setMotionEventSplittingEnabled(true);
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
	}
	
	public void loadUrl(String url) {
		LogUtil.d( "url : " + url );
		
		try {
			// The decoded value is only logged; the URL is loaded exactly as it was passed in.
			String urlTemp = URLDecoder.decode(url, "UTF-8");
			LogUtil.d( "urlTemp : " + urlTemp );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		_url = url;
			
		Map<String, String> extraHeaders = new HashMap<String, String>();
		
			
		String auth_token = SPUtil.getInstance().getAuthToken( getContext() );
		// The token is sent only when one is stored and the target is the app's own server, so
		// other hosts never receive it.
		if (!FormatUtil.isNullorEmpty(auth_token) && isServerUrl(_url)) { 
			extraHeaders.put("Authorization", auth_token);
		}
		
		// Clearing the cache before each load makes the page fetch fresh content. Clearing history
		// afterwards keeps back navigation from returning to earlier pages.
		_webView.clearCache(true);
		_webView.loadUrl( _url, extraHeaders );
		_webView.clearHistory();
	}

	private boolean isServerUrl(String url) {
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(Constants.SERVER_URL);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(server.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(server.getScheme())
				&& target.getPort() == server.getPort();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, cookies sync to storage only while the activity is in the
            // foreground; onPause stops the sync again.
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
	
	private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert( WebView view, String url, String message, final JsResult result) {
			LogUtil.e("onJsAlert : url : " + url);
			LogUtil.e("onJsAlert : message : " + message);
			CommonUtil.hideKeyPad(view, true);
			
			Alert alert = new Alert();
			alert.showAlert( getContext(), message, false);
			alert.setOnCloseListener( new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int button_index) {
					// Button index 1 confirms; any other index, including a dismiss, cancels.
					if( button_index == 1 ) {
						result.confirm();
					} else {
						result.cancel();
					}
				}
			});
			
			return true;
		}

		@Override
		public boolean onJsConfirm( WebView view, String url, String message, final JsResult result) {
			LogUtil.e("onJsConfirm : url : " + url);
			LogUtil.e("onJsConfirm : message : " + message);
			CommonUtil.hideKeyPad(view, true);

			Alert alert = new Alert();
			alert.setOnCloseListener( new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int button_index) {
					if( button_index == 1 ) {
						result.confirm();
					} else {
						result.cancel();
					}
				}
			});
			// The listener is set before the alert is shown, so a close at any moment reaches it.
			// confirm() returns true to the page and cancel() returns false.
			alert.showAlert( getContext(), message, false, new String[]{"확인", "취소"} );

			return true;
		}
		
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), REQ_FILE_CHOOSER);
		}
		
		 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			 this.openFileChooser(uploadMsg);
		 }
		 
		 /**
		  * The accept type and capture arguments are ignored: this overload passes to the
		  * two-argument one, which passes to the one-argument one.
		  */
		 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			 this.openFileChooser(uploadMsg, "");
		 }
	}
	
	private class MyWebViewClient extends WebViewClient {

		Dialog dialog = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "native:?cmd=...&status=...&result=..." carries results from the web page back to the app
			if( url.startsWith("native:")) {
				int params_index = url.indexOf("?");
				if( params_index > -1 ) {
					// For example, "native:?cmd=find_id&status=succ&result=abc" becomes params
					// "cmd=find_id&status=succ&result=abc". The loop turns this into the map
					// {cmd=find_id, status=succ, result=abc}, with values left URL-encoded.
					String params = url.substring( params_index + 1, url.length() );
					LogUtil.e("WEB", "params : " + params);
					
					String[] step = params.split("&");
					HashMap<String, String> params_map = new HashMap<>();
					for (int i = 0; i < step.length; i++) {
						String bundle[] = step[i].split("=");
						params_map.put(bundle[0], bundle[1]);
					}

					String cmd = params_map.get("cmd");
					String status = params_map.get("status");
					
					// In every cmd branch, closing the alert finishes this activity. status "succ"
					// picks the success message and any other value picks the failure message.
					if (cmd.equals("auth_init")) {
						Alert alert = new Alert();
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int button_index) {
								finish();
							}
						});

						if( status.equals("succ")) {
							alert.showAlert(getContext(), "본인 인증 완료 되었습니다. ");
						} else {
							alert.showAlert(getContext(), "본인 인증 실패 하였습니다. 잠시 후 재시도 바랍니다.");
						}
						
					} else if (cmd.equals("find_id")) {
						final String result = params_map.get("result");
						
						Alert alert = new Alert();
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int button_index) {
								finish();
							}
						});

						if( status.equals("succ")) {
							alert.showAlert(getContext(), "로그인 계정은 '" + result +"'입니다.");
						} else {
							alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
						}
						
					}  else if (cmd.equals("find_pw")) {
						final String result = params_map.get("result");
						
						Alert alert = new Alert();
						alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int button_index) {
								finish();
							}
						});

						if( status.equals("succ")) {
							alert.showAlert(getContext(), 
									String.format("임시 비밀번호는 %s 입니다.\n\n로그인 후 비밀번호를 반드시 변경해 주세요.", result));
						} else {
							alert.showAlert(getContext(), "등록된 계정이 없습니다. 회원가입을 진행해주세요.");
						}
					}
				}
				
			} else if( url.startsWith("tel:")) {

				try {
					// If no app can handle the tel: URI, the catch shows a toast and the page
					// stays as it is.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Alert.toastLong( getContext(), "테블릿에서는 통화를 할 수 없습니다.");
				}

			} else if ( url.startsWith("mailto:") ) {

				String[] recipients = url.split("[?&]");

				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");

				for( String recipient : recipients ){
					if( recipient.startsWith("mailto:") ){
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{ recipient.replace("mailto:", "") });
					} else {
						// The limit of 2 keeps any "=" inside the subject value as part of the
						// value.
						String[] subjectStep = recipient.split("=", 2);
						if( subjectStep[0].equals("subject") ) {
							email.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(subjectStep[1]) );
						}
					}
				}

				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, "Send mail..."));

			} else if (url.startsWith("intent://sktauth")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					try {
						Alert.toastLong(getContext(), getResources().getString(R.string.msg_auth_not_found));

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.sktelecom.tauth"));
						startActivity(intent);

					} catch (Exception e1) {
					}
				}
			} else if (url.startsWith("intent://requestktauth")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					try {
						Alert.toastLong(getContext(), getResources().getString(R.string.msg_auth_not_found));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.kt.ktauth"));
						startActivity(intent);
					} catch (Exception e1) {
					}
				}
			} else if (url.startsWith("intent://") && url.contains("com.lguplus.smartotp")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					try {
						Alert.toastLong(getContext(), getResources().getString(R.string.msg_auth_not_found));

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.lguplus.smartotp"));
						startActivity(intent);
					} catch (Exception e1) {
					}
				}
			} else {
				loadUrl( url );
			}

			return true;
		}
		
		@Override
        public void onPageStarted( WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
        }

		@Override
		public void onPageFinished(WebView view, String url) {

			// Page loads close the progress dialog, and cookies are written to storage after every
			// page so that the session survives a restart.
			ProgressDialogUtil.dismiss( dialog );
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			} else {
				CookieManager.getInstance().flush();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
    		LogUtil.d("onReceivedError, errorCode : " + errorCode);

			// On an error the progress dialog is closed and a retry message is shown. Its close
			// listener does nothing, so the WebView stays on the failed page.
			ProgressDialogUtil.dismiss(dialog);
    		
        	Alert alert = new Alert();
			alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
        			@Override
        			public void onClose(DialogInterface dialog, int button_index) {
        			}
        		});
        	alert.showAlert( getContext(), "다시 시도해 주세요.", false);
		}
	}
}
