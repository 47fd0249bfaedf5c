/*
 * Static helpers with no fields or shared state, so each call depends only on its arguments, the
 * context's system services and the cached user record. The readiness checks read the user JSON
 * from SPUtil and test fields such as auth_state, sex, pic1, area_cd and height. The remaining
 * helpers clean or validate text, query the device and installed packages, launch share intents,
 * convert between dp and pixels, reverse-geocode coordinates, read image bounds and media paths,
 * scroll a ScrollView to a child, copy to the clipboard and hash the signing certificate.
 */
package com.solvira.onlbam.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ScrollView;

import com.kakao.util.helper.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtil {

	/*############################### Check Auth Function ###############################*/
	public static boolean isReadyAuthState(Context context) {
		// Ready only when the cached auth_state equals exactly 1; every other value counts as not
		// ready.
		JSONObject userinfo = SPUtil.getInstance().getUserInfo(context);
		int state = JSONUtil.getInteger(userinfo, "auth_state");

		if (state == 1) {
			return true;
		} else {
			return false;
		}
	}

	/*############################### 체크 프로필필드 ###############################*/
	public static boolean isReadySex(Context context) {
		JSONObject userinfo = SPUtil.getInstance().getUserInfo(context);
		String sex = JSONUtil.getString(userinfo, "sex");

		// Only an uppercase "M" or "F" passes; lowercase values or any other code are treated as
		// not set.
		if (FormatUtil.isNullorEmpty(sex) == false && (sex.equals("M") || sex.equals("F"))) {
			return true;
		} else {
			return false;
		}
	}
	/*############################### Checkin 가능여부 확인 ###############################*/
	public static boolean isReadyMatch(Context context) {
		JSONObject userinfo = SPUtil.getInstance().getUserInfo(context);

		// All four conditions must hold together: auth_state of 1, a non-empty main picture URL,
		// and a positive area code and height. A zero in an unfilled numeric field therefore
		// blocks matching.
		int authState = JSONUtil.getInteger(userinfo, "auth_state");
		String mainPic = JSONUtil.getStringUrl(userinfo, "pic1");
		int area_cd = JSONUtil.getInteger(userinfo, "area_cd");
		int height = JSONUtil.getInteger(userinfo, "height");

		if (authState == 1 && FormatUtil.isNullorEmpty(mainPic) == false && area_cd > 0 && height > 0) {
			return true;
		} else {
			return false;
		}
	}
	/*############################### E-mail 형식 확인 ###############################*/
	public static boolean isValidEmail(String email_value) {
		Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email_value);
		return m.matches();
	}

	//============================================================//
	// 이모티콘 정규화 실시
	public static String removeEmoticon(String msg) {
		String ret = "";
		
		// The class covers UTF-16 surrogate code units, so each run of such units, as used by
		// characters outside the Basic Multilingual Plane, collapses into a single space.
		// Characters inside that plane are untouched by this step.
		Pattern emoticons = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
		Matcher match = emoticons.matcher(msg);
		
		ret = match.replaceAll(" ");
		ret = ret.replace("\ud83d\ude0a", "");
		// This is a single Basic Multilingual Plane character, so the surrogate pattern above does
		// not catch it and it is removed here by exact replacement.
		ret = ret.replace("☺", "");
		
		return ret;
	}
	// 특수문자 제거
	public static String removeSymbol(String msg) {
		String ret = "";
		
		// Each listed ASCII punctuation mark is deleted, so "a-b.c!" becomes "abc". Underscore,
		// slash, backslash, question mark, equals sign and spaces are not in the class and are
		// kept.
		ret = msg.replaceAll("[!\"#$%&(){}@`*:+;\\-.<>,^~|'\\[\\]]","");
		
		return ret;
	}

	/*############################### Locale_Check Function ###############################*/
	public static String getLanguage(Context context) {
		// Reads the locale from the current resource configuration, so the result follows the
		// app's resource locale, for example "ko" for Korean.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/*############################### Get_Version_Code Function ###############################*/
	public static String getCurrentVersion(Context context) {
		PackageInfo pi;
		try {
			// Flag 0 requests no extra package details. versionName is the human-readable version
			// string, and an empty string is returned if the app's own package cannot be resolved.
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/*############################### NetworkOnCheck Function ###############################*/
	public static boolean isNetworkOn(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only the mobile and Wi-Fi network types are consulted. Either may be null on a device
		// without that radio, so the branches below test whichever exists and report online when
		// at least one is connected.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobileInfo == null && wifiInfo == null) {
			return false;
		}

		if (mobileInfo == null) {
			return wifiInfo.isConnected();
		}

		if (wifiInfo == null) {
			return mobileInfo.isConnected();
		}

		return mobileInfo.isConnected() || wifiInfo.isConnected();
	}

	/*############################### GetTelecomName Function ###############################*/
	public static String getTelecomCode(Context context) {
		return getTelecomCode(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	public static String getTelecomCode(Context context, TelephonyManager tpm) {

		// Uses the SIM operator name, not the current network operator, and strips every space, so
		// a name like "My Net" becomes "MyNet". A null or empty name gives an empty string.
		String opr = tpm.getSimOperatorName();
		String ret = "";

		if (FormatUtil.isNullorEmpty(opr) == false) {
			ret = opr.replaceAll(" ", "");
		}

		return ret;
	}

	/*############################### GetContacts ###############################*/
	public static ArrayList<String> getContactList(Context context) {
		ArrayList<String> contactList = new ArrayList<String>();

		String[] pCur_projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String[] pCur_projection1 = { Phone.NUMBER };

		// Only contacts flagged as having a phone number are scanned. For each one, a second query
		// on the phone table reads one number and drops its hyphens, so "12-34-56" becomes
		// "123456".
		Cursor pCur = context.getContentResolver().query(Contacts.CONTENT_URI,
				pCur_projection, Contacts.HAS_PHONE_NUMBER + "=1", null, null);

		while (pCur.moveToNext()) {
			String contact_Id = pCur.getString(0);

			Cursor pCur1 = context.getContentResolver().query(
					Phone.CONTENT_URI, pCur_projection1,
					Phone.CONTACT_ID + " = " + contact_Id, null, null);

			// A contact with several numbers contributes only the first row returned. The inner
			// cursor is closed on each iteration, so cursors do not pile up over a long contact
			// list.
			if (pCur1.moveToNext()) {

				contactList.add(pCur1.getString(0).replace("-", ""));

			}
			pCur1.close();
		}

		pCur.close();

		return contactList;

	}
	
	public static ArrayList<String[]> getContactNameList(Context context) {
		ArrayList<String[]> contactList = new ArrayList<String[]>();

		String[] pCur_projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String[] pCur_projection1 = { Phone.NUMBER };

		// Runs the same two-level query as getContactList, but each entry pairs the display name
		// (index 0) with the hyphen-free number (index 1).
		Cursor pCur = context.getContentResolver().query(Contacts.CONTENT_URI,
				pCur_projection, Contacts.HAS_PHONE_NUMBER + "=1", null, null);

		while (pCur.moveToNext()) {
			String[] row = new String[2];
			
			String contact_Id = pCur.getString(0);
			
			row[0] = pCur.getString(1);
			
			LogUtil.d("row[0] : " + row[0]);

			Cursor pCur1 = context.getContentResolver().query(
					Phone.CONTENT_URI, pCur_projection1,
					Phone.CONTACT_ID + " = " + contact_Id, null, null);

			// A row is added only when the phone query yields a row, so contacts without a
			// readable number are left out.
			if (pCur1.moveToNext()) {

				row[1] = pCur1.getString(0).replace("-", "");
				LogUtil.d("row[1] : " + row[1]);
				
				contactList.add(row);
				
			}
			pCur1.close();
		}

		pCur.close();

		return contactList;

	}


	/*############################### Hidekeypad Function ###############################*/
	public static void hideKeyPad(View v, boolean bHide) {
		// true hides the keyboard for the window that holds v; false asks the input method to show
		// it for v itself.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (bHide == true) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else {
			imm.showSoftInput(v, 0);
		}
	}

	// 자기앱이 실행중인지 체크
	public static boolean isAppRunning(Context context) {
		ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reports running when any task's top activity class name starts with the app's package
		// prefix. Activities whose class names lie outside that prefix never match.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = actvityManager.getRunningTasks(9999);
		for (int i = 0; i < runningTaskInfo.size(); i++) {
			LogUtil.d("isAppRunning, [" + i + "] activity:" + runningTaskInfo.get(i).topActivity.getPackageName()
					+ " >> " + runningTaskInfo.get(i).topActivity.getClassName());
			if (runningTaskInfo.get(i).topActivity.getClassName().startsWith("com.solvira.onlbam")) {
				// 앱이 실행중
				return true;
			}
		}
		// 앱이 실행중이 아님
		return false;
	}

	public static boolean getRunActivity(Context context, String classname) {
		ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = actvityManager.getRunningTasks(9999);
		for (int i = 0; i < runningTaskInfo.size(); i++) {
			LogUtil.d("getRunActivity, [" + i + "] activity:" + runningTaskInfo.get(i).topActivity.getPackageName()
					+ " >> " + runningTaskInfo.get(i).topActivity.getClassName());
			// Requires an exact, fully qualified class name match against each task's top
			// activity, not a prefix match.
			if (runningTaskInfo.get(i).topActivity.getClassName().equals(classname)) {
				return true;
			}
		}
		return false;
	}

	public static ActivityManager.RunningTaskInfo getAtv(Context context, ComponentName comName) {
		// Delegates to the three-argument overload with a fixed tag.
		return getAtv("ACMESOFT_LOG", context, comName);
	}

	public static ActivityManager.RunningTaskInfo getAtv(String tag, Context context, ComponentName comName) {
		LogUtil.e("pkageName----->" + comName.getPackageName());
		// Checks up to 100 tasks and returns the first whose base (root) activity class name
		// contains the component's package name as a substring. It returns null when no task
		// matches.
		List<ActivityManager.RunningTaskInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		ActivityManager.RunningTaskInfo foundTask = null;
		Iterator<ActivityManager.RunningTaskInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningTaskInfo taskInfo = iterator.next();
			String baseActivity = taskInfo.baseActivity.getClassName();
			LogUtil.e("topActivity----->" + taskInfo.topActivity.getClassName());
			LogUtil.e("baseActivity----->" + baseActivity);
			if (baseActivity.contains(comName.getPackageName())) {
				foundTask = taskInfo;
				break;
			}
		}
		// Clearing the list does not drop the returned element, which is still held by
		// foundTask.
		if (list != null) list.clear();
		return foundTask;
	}

	public static boolean isPackageInstalled(Context ctx, String package_nm) {
		try {
			// Looks up the exact package name and treats a NameNotFoundException as not installed.
			// GET_ACTIVITIES only adds activity info to the result, which is discarded.
			ctx.getPackageManager().getPackageInfo(package_nm,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/*############################### 카카오톡 공유 ###############################*/
	public static void sendKakao(Context context, String hash) {
		try {
			// Every '#' in hash is removed before the text goes into the message. Any exception,
			// including the absence of an activity for the URI, shows a toast instead of
			// propagating.
			String str = String.format("[%s]에서 귀하를 초대합니다.", hash.replace("#", ""));

			Uri kakaoURI = Uri.parse("kakaolink://sendurl?msg=" + str + "&url=http://link.example/app&appid=YOUR_APP_ID&appver=1.0");
			Intent intent = new Intent(Intent.ACTION_SEND, kakaoURI);
			context.startActivity(intent);
		} catch (Exception e) {
			Alert.toastLong(context, "카카오톡 App이 설치되어 있지 않습니다.");

		}
	}

	/*############################### 마이피플 공유 ###############################*/

	public static void sendMyPeople(Context context, String hash) {
		try {
			// Follows the same flow as sendKakao with a different URI scheme: any failure to start
			// an activity shows the not-installed toast.
			String str = String.format("[%s]에서 귀하를 초대합니다.", hash.replace("#", ""));

			Uri myPeopleUri = Uri.parse("myp://sendMessage?message=" + str + "&url=http://link.example/app&appid=YOUR_APP_ID=&appName=appname");
			Intent intent = new Intent(Intent.ACTION_SEND, myPeopleUri);
			context.startActivity(intent);
		} catch (Exception e) {
			Alert.toastLong(context, "마이피플 App이 설치되어 있지 않습니다.");
		}
	}

	public static void shareMessage(Context context, String title, String contents) {
		
		// The title and body are joined with a blank line and sent as EXTRA_TEXT with a text/plain
		// type, so the chooser can offer text-sharing apps.
		String str = title+"\n\n"+contents;

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
		sharingIntent.setData(Uri.parse(str));

		//for message or just text
		sharingIntent.setType("text/plain");
		context.startActivity(sharingIntent);
	}


	public static int ConvertDpToPx(Context context, int dp) {
		// Scales by the horizontal physical dpi over the 160 dpi baseline and rounds: with an xdpi
		// of 320, 10 dp gives 20 px. The result can differ from convertDpToPixel, which uses the
		// bucketed densityDpi and truncates.
		int pixel = Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return pixel;
	}

	public static int ConvertPixelToDp(Context context, int pixels) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpi = metrics.density;

		// Divides by the density factor and truncates toward zero: 25 px at density 2.0 gives 12
		// dp.
		return (int) (pixels / dpi);
	}

	/*############################### Convert_Address Code For String ###############################*/
	public static String findAddress(Context context, double latitude,double longitude) {
		StringBuffer buf = new StringBuffer();
		// Requests at most one result, in the Korean locale, and returns its first address line. A
		// failed lookup (IOException) or an empty result yields an empty string.
		Geocoder geoloc = new Geocoder(context, Locale.KOREA);

		List<Address> addr = null;

		try {
			addr = geoloc.getFromLocation(latitude, longitude, 1);
			if (addr != null) {
				if (addr.size() > 0) {
					String korAddr = addr.get(0).getAddressLine(0).toString();
					buf.append(korAddr);
				}
			}
		} catch (IOException e) {
		}
		if (buf != null)
			return buf.toString();
		else
			return "";
	}

	public static String findAddressEng(Context context, double latitude,double longitude) {
		StringBuffer buf = new StringBuffer();
		// Same as findAddress, except the Geocoder locale is English, so the address line is
		// requested in English.
		Geocoder geoloc = new Geocoder(context, Locale.ENGLISH);

		List<Address> addr = null;

		try {
			addr = geoloc.getFromLocation(latitude, longitude, 1);
			if (addr != null) {
				if (addr.size() > 0) {
					String korAddr = addr.get(0).getAddressLine(0).toString();
					buf.append(korAddr);
				}
			}
		} catch (IOException e) {
		}
		if (buf != null)
			return buf.toString();
		else
			return "";
	}



	/*############################### Get Photo From Gallery ###############################*/

	public static BitmapFactory.Options getBitmapFactoryFromUri(Context context, Uri uri) {
		InputStream in = null;
		BitmapFactory.Options option = new BitmapFactory.Options();

		try {
			in = context.getContentResolver().openInputStream(uri);

			// With inJustDecodeBounds set, the decoder reads only the header: decodeStream returns
			// null and fills outWidth, outHeight and outMimeType. The returned options keep this
			// flag on, so a caller must clear it before using them for a full decode.
			option.inJustDecodeBounds = true;
			option.inDither = true;
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap tmp = BitmapFactory.decodeStream(in, null, option);
			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the stream cannot be opened, the options come back without their bounds filled in.
		return option;
	}

	/*############################### URI Real Path ###############################*/

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			LogUtil.d("context : " + (context == null ? "null" : "ok"));
			LogUtil.d("contentUri : " + (contentUri != null ? contentUri : "null"));

			// Reads the DATA column, which holds a file-system path, from the first row. Any
			// exception, such as a null or empty cursor or a missing column, is logged and becomes
			// an empty string. The finally block closes the cursor on every path.
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ""; // 빈값임.
	}

	/*############################### Check File Type ###############################*/
	/**
	 * return MimeType
	 * 
	 * @param url
	 * @return
	 */
	public static String getMimeType(String url) {
		// Null or empty input gives an empty string, while an extension with no registered type
		// gives null, so callers must handle both results.
		if (FormatUtil.isNullorEmpty(url))
			return "";

		String type = null;
		// The extension is taken from the URL text, so "a/b/pic.png" yields "png" and then
		// "image/png".
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return type;
	}

	/*############################### ScrollView_Function_Setting ###############################*/

	/**
	 * 1)View 객체를 탐색하여 scrollView에서 rootView까지의 top값을 더함.
	 * 
	 * 2)smoothScrollTo로 이동.
	 * 
	 * @param view
	 * @param scrollView
	 * @param finalCount
	 */
	public static void scrollToView(View view, final ScrollView scrollView, int finalCount) {
		// Walks up the parent chain, adding each view's top offset until the scroll view is
		// reached. A child at top 40 inside a container at top 200 yields 240, the scroll position
		// that brings the child to the top. Pass 0 as finalCount on the first call.
		if (view != null && view != scrollView) {
			finalCount += view.getTop();
			scrollToView((View) view.getParent(), scrollView, finalCount);
		} else {
			if (scrollView != null) {
				final int count = finalCount;
				// The scroll is posted 350 ms later on a Handler bound to the calling thread's
				// Looper, so this must run on a thread that has a Looper, normally the main
				// thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, count);
					}
				}, 350);
			}
		}
	}

	/*############################### DpToPixel Function ###############################*/

	public static int convertDpToPixel(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses the bucketed densityDpi over the 160 baseline and truncates: 10.5 dp at 480 dpi
		// gives 31.5, which is returned as 31.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/*############################### 클립보드 카피 ###############################*/

	/**
	 * 클립보드에 문자를 복사합니다.
	 * 
	 * @param context
	 * @param msg
	 */
	public static void copyClipboard(Context context, String msg) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is empty, and the text replaces whatever the primary clip held before.
		ClipData clip = ClipData.newPlainText("", msg);
		clipboard.setPrimaryClip(clip);
	}

	/*############################### 내 KeyHash 확인 ###############################*/
	public static String getKeyHash(Context context) {
		// Reads the package's signing certificates through the Kakao SDK helper and returns null
		// when that lookup yields nothing.
		PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
		if (packageInfo == null)
			return null;

		// Only the first signature that digests successfully is hashed, because the loop returns
		// on that first digest. The result is the Base64 SHA-1 of the certificate on one line
		// without wrapping. If the algorithm is unavailable for every signature, null is returned.
		for (Signature signature : packageInfo.signatures) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				LogUtil.d("Unable to get MessageDigest. signature=" + signature + ", e : " + e.toString());
			}
		}
		return null;
	}

}
