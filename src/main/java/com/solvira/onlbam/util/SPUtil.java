/*
 * Stores app settings and signed-in user data through the inherited read and write helpers, split
 * across two named stores: NAME_SYS for session, device and preference keys, and NAME_USER for the
 * profile JSON, address, location, login time and the zzim ready list. Callers reach the one
 * shared instance through getInstance() and pass a Context on every call, and each getter supplies
 * the default returned when nothing is stored. Some methods build on others: the sex, heart and
 * photo readers parse the stored user-info JSON, the search-history helpers read, change and
 * rewrite one JSON array, setAppConfig spreads a config object into five Y/N keys, and logout
 * clears a fixed set of session keys.
 */
package com.solvira.onlbam.util;

import android.annotation.SuppressLint;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SPUtilBase 상속받아 구현한다.
 * 앱 설정과 사용자 정보를 저장하는데 사용한다.
 * getter / setter
 */

public class SPUtil extends SPUtilBase {

	/**
	 * Store name passed as the second argument to every read and write helper; keys written here
	 * must be read from the same store, since the same key name in the two stores refers to
	 * separate entries.
	 */
	public static final String NAME_SYS = "spu.pn.sys";
	public static final String NAME_USER = "spu.pn.user";
	
	
	// ========================================================================
	// SPUtil 싱글턴 인스턴스
	// ========================================================================
	private static SPUtil helper = new SPUtil();
	/**
	 * helper is created when the class loads and is never set to null in this class, so callers
	 * normally get that same object and the null branch only guards a cleared field.
	 */
	public static SPUtil getInstance(){
		
		if(helper == null)
			helper = new SPUtil();
		
		return helper;
	}
	// ========================================================================
	
	
	
	// ========================================================================
	// Type of : System Information
	// ========================================================================
	private static final String SPU_K_REGISTKEY = "SPU_K_REGISTKEY";
	private static final String SPU_K_AUTH_TOKEN = "SPU_K_AUTH_TOKEN";
	/**
	 * Backs setAdView and getAdView below, whatever its name suggests.
	 */
	private static final String SPU_K_Guide_VIEW = "SPU_K_Guide_VIEW";
	
	
	/**
	 * 푸시 등록 키
	 */
	public String getRegistPushKey(Context context) {
		// Returns "" rather than null when no key was ever registered.
		return readString(context, NAME_SYS, SPU_K_REGISTKEY, "");
	}
	public void setRegistPushKey(Context context, String deviceID) {
		writeString(context, NAME_SYS, SPU_K_REGISTKEY, deviceID);
	}

	public void setAuthToken(Context context, String authToken) {
		writeString(context, NAME_SYS, SPU_K_AUTH_TOKEN, authToken);
	}
	public String getAuthToken(Context context) {
		return readString(context, NAME_SYS, SPU_K_AUTH_TOKEN, "");
	}
	
	/**
	 * Written under SPU_K_Guide_VIEW; getAdView reads the same key and falls back to false.
	 */
	public void setAdView(Context context, boolean adView) {
		writeBoolean(context, NAME_SYS, SPU_K_Guide_VIEW, adView);
	}
	public boolean getAdView(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_Guide_VIEW, false);
	}

	public void setIsLogin(Context context, boolean isLogin) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_LOGIN, isLogin);
	}
	public boolean getIsLogin(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_LOGIN, false);
	}

	public void setIsAutoLogin(Context context, boolean isAutoLogin) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_LOGIN_AUTO, isAutoLogin);
	}
	/**
	 * Auto-login defaults to true when never set, while the plain login flag above defaults to
	 * false; logout deletes the login flag but leaves this one.
	 */
	public boolean getIsAutoLogin(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_LOGIN_AUTO, true);
	}

	/**
	 * Login time goes to NAME_USER, unlike the login flags in NAME_SYS; readLong takes no default,
	 * so the value for a missing key comes from the base class.
	 */
	public void setUserLoginTime(Context context, long loginTime) { writeLong(context, NAME_USER, SPU_K_USER_LoginTime, loginTime); }
	public long getUserLoginTime(Context context) { return readLong(context, NAME_USER, SPU_K_USER_LoginTime); }

	/**
	 * Kept in NAME_USER; logout does not delete it.
	 */
	public String getUserLimitID(Context context) {
		return readString(context, NAME_USER, SPU_K_USER_LimitID, "");
	}
	public void setUserLimitID(Context context, String value) {
		writeString(context, NAME_USER, SPU_K_USER_LimitID, value);
	}

	public void setIsOnPush(Context context, boolean isOnPush) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_PUSH, isOnPush);
	}
	/**
	 * Push, sound and vibration switches default to true when unset; only the pop switch below
	 * defaults to false.
	 */
	public boolean getIsOnPush(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_PUSH, true);
	}

	public void setIsOnSound(Context context, boolean isOnSound) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_SOUND, isOnSound);
	}
	public boolean getIsOnSound(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_SOUND, true);
	}

	public void setIsOnVib(Context context, boolean isOnVib) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_VIBRATOR, isOnVib);
	}
	public boolean getIsOnVib(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_VIBRATOR, true);
	}

	public void setIsOnPop(Context context, boolean isOnPop) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_POP, isOnPop);
	}
	/**
	 * Defaults to false, unlike the other notification switches.
	 */
	public boolean getIsOnPop(Context context) {
		return readBoolean(context, NAME_SYS, SPU_K_IS_POP, false);
	}

	/**
	 * Parses the JSON text stored by setUserInfo; what comes back for a missing or unparsable
	 * entry is decided by readJSONObject in the base class.
	 */
	public JSONObject getUserInfo(Context context) {
		return readJSONObject(context, NAME_USER, SPU_K_USER_INFO);
	}
	
	public String getUserSex(Context context) {
		// Reads through the shared instance, which is this same object, and re-reads the store on
		// every call.
		JSONObject jsonMemberInfo = SPUtil.getInstance().getUserInfo(context);
		return JSONUtil.getString(jsonMemberInfo, "sex");
	}

	public int getUserHeart(Context context) {
		JSONObject jsonMemberInfo = SPUtil.getInstance().getUserInfo(context);
		// A missing heart_cnt yields 0.
		int re = JSONUtil.getInteger(jsonMemberInfo, "heart_cnt", 0);

		return re;
	}

	/**
	 * Counts filled photo slots, 0 to 4; each slot takes picN first and falls back to member_picN
	 * only when picN is null or empty. Example: pic1 set, pic2 empty but member_pic2 set, slots 3
	 * and 4 empty in both names, gives 2.
	 */
	public int getUserPhotoCount(Context context) {
		JSONObject jsonMemberInfo = SPUtil.getInstance().getUserInfo(context);
		String profile1 = JSONUtil.getStringUrl(jsonMemberInfo, "pic1");
		String profile2 = JSONUtil.getStringUrl(jsonMemberInfo, "pic2");
		String profile3 = JSONUtil.getStringUrl(jsonMemberInfo, "pic3");
		String profile4 = JSONUtil.getStringUrl(jsonMemberInfo, "pic4");

		// These fallbacks must run before the counting below so a slot filled under either key
		// name is counted once.
		if ( FormatUtil.isNullorEmpty(profile1) ) {
			profile1 = JSONUtil.getStringUrl( jsonMemberInfo, "member_pic1" );
		}
		if ( FormatUtil.isNullorEmpty(profile2) ) {
			profile2 = JSONUtil.getStringUrl( jsonMemberInfo, "member_pic2" );
		}
		if ( FormatUtil.isNullorEmpty(profile3) ) {
			profile3 = JSONUtil.getStringUrl( jsonMemberInfo, "member_pic3" );
		}
		if ( FormatUtil.isNullorEmpty(profile4) ) {
			profile4 = JSONUtil.getStringUrl( jsonMemberInfo, "member_pic4" );
		}

		int iPhotoCount = 0;
		if (!FormatUtil.isNullorEmpty(profile1)) {
			iPhotoCount++;
		}
		if (!FormatUtil.isNullorEmpty(profile2)) {
			iPhotoCount++;
		}
		if (!FormatUtil.isNullorEmpty(profile3)) {
			iPhotoCount++;
		}
		if (!FormatUtil.isNullorEmpty(profile4)) {
			iPhotoCount++;
		}

		return iPhotoCount;
	}


	/**
	 * A null object is ignored and the earlier value stays; removeUserInfo is the way to clear it.
	 */
	public void setUserInfo(Context context, JSONObject userInfo) {

		if ( userInfo != null ) {
			writeString(context, NAME_USER, SPU_K_USER_INFO, userInfo.toString());
		}
	}
	public void removeUserInfo(Context context) {
		deleteData(context, NAME_USER, SPU_K_USER_INFO);
	}


	public JSONObject getUserAddressInfo(Context context) {
		return readJSONObject(context, NAME_USER, SPU_K_USER_Address);
	}
	/**
	 * As with setUserInfo, null leaves the stored address unchanged.
	 */
	public void setUserAddressInfo(Context context, JSONObject jsonAddressInfo) {

		if ( jsonAddressInfo != null ) {
			writeString(context, NAME_USER, SPU_K_USER_Address, jsonAddressInfo.toString());
		}
	}

	public int getLocationType(Context context) {
		// Defaults to 0 when never set; kept across logout.
		return readInt(context, NAME_USER, SPU_K_USER_Location, 0);
	}
	public void setLocationType(Context context, int locationType) {
		writeInt(context, NAME_USER, SPU_K_USER_Location, locationType);
	}


	/**
	 * Kept in NAME_SYS, so removeUserInfo leaves it; logout deletes it separately.
	 */
	public String getUserID(Context context) {
		return readString(context, NAME_SYS, SPU_K_USER_ID, "");
	}
	public void setUserID(Context context, String userID) {
		writeString(context, NAME_SYS, SPU_K_USER_ID, userID);
	}

	/**
	 * logout does not delete this key, the session ID or the FB ID, so they remain after logout.
	 */
	public String getUserPW(Context context) {
		return readString(context, NAME_SYS, SPU_K_USER_PW, "");
	}
	public void setUserPW(Context context, String userPW) {
		writeString(context, NAME_SYS, SPU_K_USER_PW, userPW);
	}

	public String getUserSessionID(Context context) {
		return readString(context, NAME_SYS, SPU_K_USER_SESSION_ID, "");
	}
	public void setUserSessionID(Context context, String userSessionID) {
		writeString(context, NAME_SYS, SPU_K_USER_SESSION_ID, userSessionID);
	}

	public String getUserFBID(Context context) {
		return readString(context, NAME_SYS, SPU_K_USER_FBID, "");
	}
	public void setUserFBID(Context context, String userFBID) {
		writeString(context, NAME_SYS, SPU_K_USER_FBID, userFBID);
	}

	public String getUserNoEnc(Context context) {
		return readString(context, NAME_SYS, SPU_K_USER_NO_ENC, "");
	}
	public void setUserNoEnc(Context context, String userNoEnc) {
		writeString(context, NAME_SYS, SPU_K_USER_NO_ENC, userNoEnc);
	}

	/**
	 * Defaults to 0 when unset or after logout removes it.
	 */
	public int getUserNo(Context context) {
		return readInt(context, NAME_SYS, SPU_K_USER_NUMBER, 0);
	}
	public void setUserNo(Context context, int userNo) {
		writeInt(context, NAME_SYS, SPU_K_USER_NUMBER, userNo);
	}


	/**
	 * Removes the NAME_USER profile JSON, then deletes the listed NAME_SYS keys, so their getters
	 * fall back to defaults (false, 0 or ""). Preferences such as push, sound, dark mode, search
	 * history, app config, the invite count and the ready-list size are left in place.
	 */
	public void logout(Context context) {
		removeUserInfo(context);

		deleteData(context, NAME_SYS, SPU_K_USER_NUMBER);
		deleteData(context, NAME_SYS, SPU_K_USER_NO_ENC);
		deleteData(context, NAME_SYS, SPU_K_USER_ID);
		deleteData(context, NAME_SYS, SPU_K_IS_LOGIN);
		deleteData(context, NAME_SYS, SPU_K_NEW_COUNT);
		deleteData(context, NAME_SYS, SPU_K_NEW_COUNT_ALRIM);
		deleteData(context, NAME_SYS, SPU_K_AUTH_TOKEN);
		deleteData(context, NAME_SYS, SPU_K_DATE_EVENT_REGIST_7);
		deleteData(context, NAME_SYS, SPU_K_MSG_ROOM_NO);
		deleteData(context, NAME_SYS, SPU_K_BAM_STAR_TOAST_DATE);

		//찜하기 레디 정보 초기화
		setZzimReadyList(context, new JSONArray());
	}

	public void setMarketUrlIOS(Context context, String urlIOS) {
		writeString(context, NAME_SYS, SPU_K_MARKET_URL_IOS, urlIOS);
	}
	public void setServerVersion(Context context, String version) {
		writeString(context, NAME_SYS, SPU_K_SERVER_VERSION, version);
	}
	/**
	 * Returns "" when no version has been stored.
	 */
	public String getServerVersion(Context context) {
		return readString(context, NAME_SYS, SPU_K_SERVER_VERSION, "");
	}

	public boolean getDarkMode(Context context) {
		// Dark mode defaults to true when unset.
		return readBoolean(context, NAME_SYS, SPU_K_DARK_MODE, true);
	}
	public void setDarkMode(Context context, boolean isDarkMode) {
		writeBoolean(context, NAME_SYS, SPU_K_DARK_MODE, isDarkMode);
	}

	/**
	 * Type of push.
	 */
	public int getPushType(Context context) {
		// Defaults to 1 when never set.
		return readInt(context, NAME_SYS, SPU_K_PUSH_TYPE, 1);
	}
	public void setPushType(Context context, int pushType) {
		writeInt(context, NAME_SYS, SPU_K_PUSH_TYPE, pushType);
	}

	public boolean getAgreeLocation(Context context) {
		// Location agreement defaults to false until set.
		return readBoolean(context, NAME_SYS, SPU_K_IS_LOCATION, false);
	}
	public void setAgreeLocation(Context context, boolean isAgree) {
		writeBoolean(context, NAME_SYS, SPU_K_IS_LOCATION, isAgree);
	}

	/**
	 * Both new-count keys are deleted on logout, after which the getters return 0.
	 */
	public void setNewCount(Context context, int newCount) {
		writeInt(context, NAME_SYS, SPU_K_NEW_COUNT, newCount);
	}
	public int getNewCount(Context context) {
		return readInt(context, NAME_SYS, SPU_K_NEW_COUNT, 0);
	}

	public void setNewCountAlrim(Context context, int newCount) {
		writeInt(context, NAME_SYS, SPU_K_NEW_COUNT_ALRIM, newCount);
	}
	public int getNewCountAlrim(Context context) {
		return readInt(context, NAME_SYS, SPU_K_NEW_COUNT_ALRIM, 0);
	}

	/**
	 * Stored in NAME_SYS, so the history survives logout; entries are objects with a single
	 * "keyword" field.
	 */
	public void setLocalSearchHistory(Context context, JSONArray alSearchHistory) {
		writeJSONArray(context, NAME_SYS, SPU_K_LOCAL_SEARCH_HISTORY, alSearchHistory);
	}
	public JSONArray getLocalSearchHistory(Context context) {
		return readJSONArray(context, NAME_SYS, SPU_K_LOCAL_SEARCH_HISTORY);
	}
	public void saveLocalSearchKeyword(Context context, String keyword) {
		JSONArray aryLocalSearchHistory = SPUtil.getInstance().getLocalSearchHistory(context);
		// A missing history is treated as empty so the first keyword starts a new array.
		if (aryLocalSearchHistory == null ) {
			aryLocalSearchHistory = new JSONArray();
		}

		boolean bExist = false;
		// Linear scan with case-sensitive equals; an existing keyword is not added again and keeps
		// its place, and a new one is appended at the end. Example: ["a","b"] plus "b" stays
		// ["a","b"], plus "c" becomes ["a","b","c"]. No length limit is applied.
		for ( int i=0; i<aryLocalSearchHistory.length(); i++ ) {
			String selectName = JSONUtil.getString(JSONUtil.getJSONObject(aryLocalSearchHistory, i), "keyword");
			if ( selectName.equals( keyword ) ) {
				bExist = true;
				break;
			}
		}
		if ( !bExist ) {
			JSONObject jsonObject = new JSONObject();
			JSONUtil.puts(jsonObject, "keyword", keyword);

			aryLocalSearchHistory.put(jsonObject);
		}

		// The array is written back even when nothing changed.
		SPUtil.getInstance().setLocalSearchHistory(context, aryLocalSearchHistory);
	}
	/**
	 * Suppresses the lint check for JSONArray.remove(int), which the Android platform added in API
	 * level 19.
	 */
	@SuppressLint("NewApi")
	public void removeLocalSearchKeyword(Context context, String keyword) {
		JSONArray aryLocalSearchHistory = SPUtil.getInstance().getLocalSearchHistory(context);
		if (aryLocalSearchHistory == null ) {
			aryLocalSearchHistory = new JSONArray();
		}

		// Only the first match is removed; the break matters because remove shifts later entries
		// down one index.
		for ( int i=0; i<aryLocalSearchHistory.length(); i++ ) {
			String selectName = JSONUtil.getString(JSONUtil.getJSONObject(aryLocalSearchHistory, i), "keyword");
			if ( selectName.equals( keyword ) ) {
				aryLocalSearchHistory.remove(i);
				break;
			}
		}

		// Saved even when the keyword was not found, which also stores an empty array if none
		// existed.
		SPUtil.getInstance().setLocalSearchHistory(context, aryLocalSearchHistory);
	}

	public int getMsgRoomNo(Context context) {
		// Defaults to 0 and is deleted on logout.
		return readInt(context, NAME_SYS, SPU_K_MSG_ROOM_NO, 0);
	}
	public void setMsgRoomNo(Context context, int roomNo) {
		writeInt(context, NAME_SYS, SPU_K_MSG_ROOM_NO, roomNo);
	}

	//7일 이벤트 등록 날짜
	public String getDateEventRegist7(Context context) {
		// The date text is stored as given, with no format check here; logout deletes it.
		return readString(context, NAME_SYS, SPU_K_DATE_EVENT_REGIST_7, "");
	}
	public void setDateEventRegist7(Context context, String date) {
		writeString(context, NAME_SYS, SPU_K_DATE_EVENT_REGIST_7, date);
	}

	public int getInviteAlertShowCount(Context context) {
		// Defaults to 0 and, unlike most counters here, survives logout.
		return readInt(context, NAME_SYS, SPU_K_INVITE_ALERT_SHOW_COUNT, 0);
	}
	public void setInviteAlertShowCount(Context context, int value) {
		writeInt(context, NAME_SYS, SPU_K_INVITE_ALERT_SHOW_COUNT, value);
	}



	//앱 설정(login_naver_yn, login_kakao_yn, match_yn, match_add_yn, ad_profile_yn) 저장
	public void setAppConfig(Context context, JSONObject jsonAppConfig) {
		LogUtil.d("setAppConfig, start");
		// Only the presence of login_naver_yn is checked; if the other keys are missing, whatever
		// JSONUtil.getString returns for them is still written.
		if ( jsonAppConfig == null || !jsonAppConfig.has("login_naver_yn") ) {
			return;
		}
		String login_naver_yn = JSONUtil.getString(jsonAppConfig, "login_naver_yn");	//네이버 소셜 로그인(Y/N)
		String login_kakao_yn = JSONUtil.getString(jsonAppConfig, "login_kakao_yn");	//카카오 소셜 로그인(Y/N)
		String match_yn = JSONUtil.getString(jsonAppConfig, "match_yn");				//매칭 서비스(Y/N)
		String match_add_yn = JSONUtil.getString(jsonAppConfig, "match_add_yn");		//매칭 추가(Y/N)
		String ad_profile_yn = JSONUtil.getString(jsonAppConfig, "ad_profile_yn");		//프로필 광고(Y/N)

		// The five writes are separate calls, so each key is stored on its own even if a later
		// call fails.
		SPUtil.getInstance().setLoginNaverYN(context, login_naver_yn);
		SPUtil.getInstance().setLoginKakaoYN(context, login_kakao_yn);
		SPUtil.getInstance().setMatchYN(context, match_yn);
		SPUtil.getInstance().setMatchAddYN(context, match_add_yn);
		SPUtil.getInstance().setAdProfileYN(context, ad_profile_yn);

		LogUtil.d("setAppConfig, ok");
	}

	//네이버 소셜 로그인(Y/N)
	public String getLoginNaverYN(Context context) {
		// All five Y/N flags default to "N" when never stored, and logout leaves them.
		return readString(context, NAME_SYS, SPU_K_LOGIN_NAVER_YN, "N");
	}
	public void setLoginNaverYN(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_LOGIN_NAVER_YN, data);
	}

	//카카오 소셜 로그인(Y/N)
	public String getLoginKakaoYN(Context context) {
		return readString(context, NAME_SYS, SPU_K_LOGIN_KAKAO_YN, "N");
	}
	public void setLoginKakaoYN(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_LOGIN_KAKAO_YN, data);
	}

	public String getMatchYN(Context context) {
		return readString(context, NAME_SYS, SPU_K_MATCH_YN, "N");
	}
	public void setMatchYN(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_MATCH_YN, data);
	}

	public String getMatchAddYN(Context context) {
		return readString(context, NAME_SYS, SPU_K_MATCH_ADD_YN, "N");
	}
	public void setMatchAddYN(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_MATCH_ADD_YN, data);
	}

	public String getAdProfileYN(Context context) {
		return readString(context, NAME_SYS, SPU_K_AD_PROFILE_YN, "N");
	}
	public void setAdProfileYN(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_AD_PROFILE_YN, data);
	}

	//밤별 토스트 표시 날짜
	public String getBamStarToastDate(Context context) {
		// Returns "" when unset; logout deletes this key.
		return readString(context, NAME_SYS, SPU_K_BAM_STAR_TOAST_DATE, "");
	}
	public void setBamStarToastDate(Context context, String data) {
		writeString(context, NAME_SYS, SPU_K_BAM_STAR_TOAST_DATE, data);
	}

	//찜 대기 목록 Json Data Array
	public JSONArray getZzimReadyList(Context context) {
		// Read from NAME_USER, the same store setZzimReadyList writes.
		return readJSONArray(context, NAME_USER, SPU_K_ZZIM_READY_LIST);
	}

	/**
	 * A null list is replaced with an empty array, so the stored text is always JSON array text;
	 * any exception is printed and swallowed, leaving the earlier value.
	 */
	public void setZzimReadyList(Context context, JSONArray jaryZzimReadyList) {
		try {
			JSONArray readyList = jaryZzimReadyList;
			if(readyList == null) { readyList = new JSONArray(); }

			String jsonStr = readyList.toString();
			writeString(context, NAME_USER, SPU_K_ZZIM_READY_LIST, jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The size limit is kept in NAME_SYS while the list lives in NAME_USER, so it survives logout.
	 */
	public void setZzimReadySize(Context context, int value) {
		writeInt(context, NAME_SYS, SPU_K_ZZIM_READY_MAX_SIZE, value);
	}

	public int getZzimReadySize(Context context) {
		// Defaults to 7 when never set.
		return readInt(context, NAME_SYS, SPU_K_ZZIM_READY_MAX_SIZE, 7);
	}

	// ========================================================================
	// Type of : System Information
	// ========================================================================


	// ========================================================================
	// Private
	// ========================================================================
	
	private static final String SPU_K_AD_URL = "SPU_K_AD_URL";
	private static final String SPU_K_COOKIE = "SPU_K_COOKIE";
	private static final String SPU_K_IS_LOGIN = "SPU_K_IS_LOGIN";
	private static final String SPU_K_IS_LOGIN_AUTO = "SPU_K_IS_LOGIN_AUTO";
	private static final String SPU_K_IS_PUSH = "SPU_K_IS_PUSH";
	private static final String SPU_K_IS_SOUND = "SPU_K_IS_SOUND";
	private static final String SPU_K_IS_VIBRATOR = "SPU_K_IS_VIBRATOR";
	private static final String SPU_K_IS_POP = "SPU_K_IS_POP";
	private static final String SPU_K_LOGIN_TYPE = "SPU_K_LOGIN_TYPE";
	/**
	 * This key and the LoginTime, LimitID, Address and Location keys below are used with
	 * NAME_USER; every other key in this list is used with NAME_SYS.
	 */
	private static final String SPU_K_USER_INFO = "SPU_K_USER_INFO";
	private static final String SPU_K_USER_LoginTime = "SPU_K_USER_LoginTime";
	private static final String SPU_K_USER_LimitID = "SPU_K_USER_LimitID";
	private static final String SPU_K_USER_Address = "SPU_K_USER_Address";
	private static final String SPU_K_USER_Location = "SPU_K_USER_Location";
	private static final String SPU_K_USER_ID = "SPU_K_USER_ID";
	private static final String SPU_K_USER_PW = "SPU_K_USER_PW";
	private static final String SPU_K_USER_SESSION_ID = "SPU_K_USER_SESSION_ID";
	private static final String SPU_K_USER_FBID = "SPU_K_USER_FBID";
	private static final String SPU_K_USER_NUMBER = "SPU_K_USER_NUMBER";
	private static final String SPU_K_USER_NO_ENC = "SPU_K_USER_NO_ENC";
	private static final String SPU_K_MARKET_URL = "SPU_K_MARKET_URL";
	private static final String SPU_K_MARKET_URL_IOS = "SPU_K_MARKET_URL_IOS";
	private static final String SPU_K_SERVER_VERSION = "SPU_K_SERVER_VERSION";

	private static final String SPU_K_DARK_MODE = "SPU_K_DARK_MODE";
	private static final String SPU_K_PUSH_TYPE = "SPU_K_PUSH_TYPE";
	private static final String SPU_K_IS_LOCATION = "SPU_K_IS_LOCATION";
	private static final String SPU_K_NEW_COUNT = "SPU_K_NEW_COUNT";
	private static final String SPU_K_NEW_COUNT_ALRIM = "SPU_K_NEW_COUNT_ALRIM";
	private static final String SPU_K_LOCAL_SEARCH_HISTORY = "SPU_K_LOCAL_SEARCH_HISTORY";
	private static final String SPU_K_MSG_ROOM_NO = "SPU_K_MSG_ROOM_NO";
	private static final String SPU_K_DATE_EVENT_REGIST_7 = "SPU_K_DATE_EVENT_REGIST_7";

	private static final String SPU_K_INVITE_ALERT_SHOW_COUNT = "SPU_K_INVITE_ALERT_SHOW_COUNT";

	//앱 설정(login_naver_yn, login_kakao_yn, match_yn, match_add_yn, ad_profile_yn)
	private static final String SPU_K_LOGIN_NAVER_YN = "SPU_K_LOGIN_NAVER_YN";
	private static final String SPU_K_LOGIN_KAKAO_YN = "SPU_K_LOGIN_KAKAO_YN";
	private static final String SPU_K_MATCH_YN = "SPU_K_MATCH_YN";
	private static final String SPU_K_MATCH_ADD_YN = "SPU_K_MATCH_ADD_YN";
	private static final String SPU_K_AD_PROFILE_YN = "SPU_K_AD_PROFILE_YN";

	//밤별 토스트 표시 날짜
	private static final String SPU_K_BAM_STAR_TOAST_DATE = "SPU_K_BAM_STAR_TOAST_DATE";

	//찜 대기 목록 Json Data Array
	private static final String SPU_K_ZZIM_READY_LIST = "SPU_K_ZZIM_READY_LIST";
	/**
	 * Read and written through NAME_SYS, not NAME_USER like the list itself.
	 */
	private static final String SPU_K_ZZIM_READY_MAX_SIZE = "SPU_K_ZZIM_READY_MAX_SIZE";

	// ========================================================================
	// Private
	// ========================================================================
}
