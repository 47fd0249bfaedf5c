/*
 * Declares the app server's endpoints and two outside face-detection endpoints as a Retrofit
 * interface. Retrofit builds the implementation, and each method only describes one request. Form
 * methods send each argument as a url-encoded field, with int arguments as their decimal text.
 * Multipart methods send named RequestBody parts plus file parts that carry their own names. Every
 * method returns an unstarted Call<JsonObject>, which must be executed or enqueued exactly once;
 * CustomJsonHttpResponseHandler is the callback that reads the result.
 */
package com.solvira.onlbam.network;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * App server API: every method is POST api/<method name>. member_no is the encoded member number.
 */
public interface APIInterface {

	// ===================================================================================
	// common
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/common_check_app_version")
	Call<JsonObject> common_check_app_version(@Field("device_type") String device_type, @Field("app_version") String app_version);

	// ===================================================================================
	// member
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/member_login")
	Call<JsonObject> member_login(@Field("email") String email, @Field("pw") String pw, @Field("login_type") String login_type, @Field("sns_id") String sns_id,
								  @Field("device_type") String device_type, @Field("device_id") String device_id, @Field("app_version") String app_version, @Field("push_key") String push_key);

	/**
	 * Same eight fields in the same order as member_login; all are Strings, so swapping two
	 * arguments still compiles and sends the wrong values.
	 */
	@FormUrlEncoded
	@POST("api/member_add")
	Call<JsonObject> member_add(@Field("email") String email, @Field("pw") String pw, @Field("login_type") String login_type, @Field("sns_id") String sns_id,
								@Field("device_type") String device_type, @Field("device_id") String device_id, @Field("app_version") String app_version, @Field("push_key") String push_key);

	/**
	 * Takes only the email, with no member_no, unlike the lookups that follow.
	 */
	@FormUrlEncoded
	@POST("api/member_get_by_email")
	Call<JsonObject> member_get_by_email(@Field("email") String email);

	/**
	 * Counterpart of member_get_by_email, keyed by member_no instead.
	 */
	@FormUrlEncoded
	@POST("api/member_get_by_no")
	Call<JsonObject> member_get_by_no(@Field("member_no") String member_no);

	/**
	 * Sends member_login's device fields for an existing member_no, with no email, pw or
	 * login_type.
	 */
	@FormUrlEncoded
	@POST("api/member_login_after")
	Call<JsonObject> member_login_after(@Field("member_no") String member_no, @Field("device_type") String device_type, @Field("device_id") String device_id,
										@Field("app_version") String app_version, @Field("push_key") String push_key);

	@FormUrlEncoded
	@POST("api/member_get_rcmd_code")
	Call<JsonObject> member_get_rcmd_code(@Field("member_no") String member_no);

	/**
	 * Retrofit leaves a null String field out of the form rather than sending it empty, so a null
	 * put_rcmd_code sends member_no alone.
	 */
	@FormUrlEncoded
	@POST("api/member_put_rcmd_code")
	Call<JsonObject> member_put_rcmd_code(@Field("member_no") String member_no, @Field("put_rcmd_code") String put_rcmd_code);

	/**
	 * area_cd and body_code are ints and so are always sent; the String fields such as height and
	 * weight are left out when null.
	 */
	@FormUrlEncoded
	@POST("api/member_mod")
	Call<JsonObject> member_mod(@Field("member_no") String member_no, @Field("nick") String nick, @Field("intro") String intro, @Field("area_cd") int area_cd,
								@Field("job") String job, @Field("height") String height, @Field("weight") String weight, @Field("body_code") int body_code);

	@FormUrlEncoded
	@POST("api/member_out")
	Call<JsonObject> member_out(@Field("member_no") String member_no);

	/**
	 * The four picN_state parts pair by number with the four file parts; a null MultipartBody.Part
	 * is skipped, so a slot can carry a state with no file.
	 */
	@Multipart
	@POST("api/member_set_pic")
	Call<JsonObject> member_set_pic(@Part("fcode") RequestBody fcode, @Part("member_no") RequestBody member_no,
									@Part("pic1_state") RequestBody pic1_state, @Part("pic2_state") RequestBody pic2_state,
									@Part("pic3_state") RequestBody pic3_state, @Part("pic4_state") RequestBody pic4_state,
									@Part MultipartBody.Part pic1, @Part MultipartBody.Part pic2, @Part MultipartBody.Part pic3, @Part MultipartBody.Part pic4);

	/**
	 * Read counterpart of memberAlram_set, keyed by member_no.
	 */
	@FormUrlEncoded
	@POST("api/memberAlram_get")
	Call<JsonObject> memberAlram_get(@Field("member_no") String member_no);

	/**
	 * All four flags go together as String fields in the order match_yn, request_yn, msg_yn,
	 * profile_yn; same-typed neighbours make argument order easy to slip.
	 */
	@FormUrlEncoded
	@POST("api/memberAlram_set")
	Call<JsonObject> memberAlram_set(@Field("member_no") String member_no, @Field("match_yn") String match_yn, @Field("request_yn") String request_yn,
									 @Field("msg_yn") String msg_yn, @Field("profile_yn") String profile_yn);

	/**
	 * Takes a single phone, so several numbers need several calls.
	 */
	@FormUrlEncoded
	@POST("api/blockFriend_ins")
	Call<JsonObject> blockFriend_ins(@Field("member_no") String member_no, @Field("phone") String phone);

	@FormUrlEncoded
	@POST("api/blockFriend_get_cnt")
	Call<JsonObject> blockFriend_get_cnt(@Field("member_no") String member_no);

	/**
	 * Like member_set_pic, text values go as RequestBody parts and up to three images as
	 * self-named file parts; any of pic1 to pic3 may be null and is then skipped.
	 */
	@Multipart
	@POST("api/accuse_ins")
	Call<JsonObject> accuse_ins(@Part("rpctoken") RequestBody rpctoken, @Part("member_no") RequestBody member_no, @Part("target_member_no") RequestBody target_member_no,
								@Part("accuse_type") RequestBody accuse_type, @Part("accuse_code") RequestBody accuse_code, @Part("content") RequestBody content,
								@Part("frdlive_no") RequestBody frdlive_no,
								@Part MultipartBody.Part pic1, @Part MultipartBody.Part pic2, @Part MultipartBody.Part pic3);

	/**
	 * last_no and count are plain ints, so 0 is sent as "0" rather than left out.
	 */
	@FormUrlEncoded
	@POST("api/alram_listing")
	Call<JsonObject> alram_listing(@Field("member_no") String member_no, @Field("last_no") int last_no, @Field("count") int count);

	// ===================================================================================
	// board
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/board_list_mine")
	Call<JsonObject> board_list_mine(@Field("member_no") String member_no, @Field("last_no") int last_no, @Field("count") int count);

	/**
	 * Same paging fields as board_list_mine.
	 */
	@FormUrlEncoded
	@POST("api/board_list_like")
	Call<JsonObject> board_list_like(@Field("member_no") String member_no, @Field("last_no") int last_no, @Field("count") int count);

	/**
	 * board_no is an int field sent together with member_no.
	 */
	@FormUrlEncoded
	@POST("api/board_get")
	Call<JsonObject> board_get(@Field("member_no") String member_no, @Field("board_no") int board_no);

	/**
	 * Same two fields as board_get; only the endpoint differs.
	 */
	@FormUrlEncoded
	@POST("api/board_inc_like")
	Call<JsonObject> board_inc_like(@Field("member_no") String member_no, @Field("board_no") int board_no);

	/**
	 * work, category and content are RequestBody parts; pic1 is a single file part, skipped when
	 * null.
	 */
	@Multipart
	@POST("api/board_ins")
	Call<JsonObject> board_ins(@Part("work") RequestBody work, @Part("member_no") RequestBody member_no, @Part("category") RequestBody category,
							   @Part("content") RequestBody content, @Part MultipartBody.Part pic1);

	// ===================================================================================
	// matches / question
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/matches_get_all")
	Call<JsonObject> matches_get_all(@Field("member_no") String member_no, @Field("count") int count);

	/**
	 * matches_no is an int field sent together with member_no.
	 */
	@FormUrlEncoded
	@POST("api/matches_upd")
	Call<JsonObject> matches_upd(@Field("member_no") String member_no, @Field("matches_no") int matches_no);

	/**
	 * Takes ssid before member_no, the reverse of most calls here; both are Strings, so the order
	 * matters.
	 */
	@FormUrlEncoded
	@POST("api/matches_matches_add")
	Call<JsonObject> matches_matches_add(@Field("ssid") String ssid, @Field("member_no") String member_no);

	/**
	 * Sends only member_no; question_answer adds question_no as an int and answer as a String.
	 */
	@FormUrlEncoded
	@POST("api/question_get")
	Call<JsonObject> question_get(@Field("member_no") String member_no);

	@FormUrlEncoded
	@POST("api/question_answer")
	Call<JsonObject> question_answer(@Field("member_no") String member_no, @Field("question_no") int question_no, @Field("answer") String answer);

	@FormUrlEncoded
	@POST("api/question_skip")
	Call<JsonObject> question_skip(@Field("member_no") String member_no);

	// ===================================================================================
	// memberZzim
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/memberZzim_get_ready")
	Call<JsonObject> memberZzim_get_ready(@Field("member_no") String member_no);

	/**
	 * no is an int and target_member_no a String, both sent with member_no.
	 */
	@FormUrlEncoded
	@POST("api/memberZzim_zzim")
	Call<JsonObject> memberZzim_zzim(@Field("member_no") String member_no, @Field("no") int no, @Field("target_member_no") String target_member_no);

	@FormUrlEncoded
	@POST("api/memberZzim_get_zzim_list")
	Call<JsonObject> memberZzim_get_zzim_list(@Field("member_no") String member_no);

	/**
	 * The zzim and zzimed lists take the same single field and differ only by endpoint.
	 */
	@FormUrlEncoded
	@POST("api/memberZzim_get_zzimed_list")
	Call<JsonObject> memberZzim_get_zzimed_list(@Field("member_no") String member_no);

	/**
	 * zzim_no is an int field, named differently from no in memberZzim_zzim.
	 */
	@FormUrlEncoded
	@POST("api/memberZzim_zzimed_like")
	Call<JsonObject> memberZzim_zzimed_like(@Field("member_no") String member_no, @Field("zzim_no") int zzim_no);

	// ===================================================================================
	// profile
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/profile_check_open_profile")
	Call<JsonObject> profile_check_open_profile(@Field("member_no") String member_no, @Field("target_member_no") String target_member_no);

	/**
	 * Same pair of member numbers as profile_check_open_profile.
	 */
	@FormUrlEncoded
	@POST("api/profile_open_profile")
	Call<JsonObject> profile_open_profile(@Field("member_no") String member_no, @Field("target_member_no") String target_member_no);

	/**
	 * Adds the int paging pair last_no and count to the two member numbers.
	 */
	@FormUrlEncoded
	@POST("api/profile_get")
	Call<JsonObject> profile_get(@Field("member_no") String member_no, @Field("target_member_no") String target_member_no,
								 @Field("last_no") int last_no, @Field("count") int count);

	@FormUrlEncoded
	@POST("api/profile_open_pic")
	Call<JsonObject> profile_open_pic(@Field("member_no") String member_no, @Field("target_member_no") String target_member_no);

	// ===================================================================================
	// msg
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/msg_room_cnt")
	Call<JsonObject> msg_room_cnt(@Field("member_no") String member_no);

	/**
	 * status is an int field sent ahead of the paging pair last_no and count.
	 */
	@FormUrlEncoded
	@POST("api/msg_room_list")
	Call<JsonObject> msg_room_list(@Field("member_no") String member_no, @Field("status") int status, @Field("last_no") int last_no, @Field("count") int count);

	/**
	 * Pages within one room: msg_room_no picks the room, and last_no and count work as in the
	 * other list calls.
	 */
	@FormUrlEncoded
	@POST("api/msg_msg_list")
	Call<JsonObject> msg_msg_list(@Field("member_no") String member_no, @Field("msg_room_no") int msg_room_no, @Field("last_no") int last_no, @Field("count") int count);

	/**
	 * The text field is named message here, while msg_request and msg_reject use msg.
	 */
	@FormUrlEncoded
	@POST("api/msg_send")
	Call<JsonObject> msg_send(@Field("member_no") String member_no, @Field("msg_room_no") int msg_room_no, @Field("message") String message);

	@FormUrlEncoded
	@POST("api/msg_extend")
	Call<JsonObject> msg_extend(@Field("member_no") String member_no, @Field("msg_room_no") int msg_room_no);

	/**
	 * The receiver goes as to_member_no, a String, and the match as matches_no, an int.
	 */
	@FormUrlEncoded
	@POST("api/msg_request")
	Call<JsonObject> msg_request(@Field("member_no") String member_no, @Field("to_member_no") String to_member_no, @Field("matches_no") int matches_no, @Field("msg") String msg);

	/**
	 * msg_accept and msg_reject both take msg_room_no and matches_no; msg_reject also sends msg.
	 */
	@FormUrlEncoded
	@POST("api/msg_accept")
	Call<JsonObject> msg_accept(@Field("member_no") String member_no, @Field("msg_room_no") int msg_room_no, @Field("matches_no") int matches_no);

	@FormUrlEncoded
	@POST("api/msg_reject")
	Call<JsonObject> msg_reject(@Field("member_no") String member_no, @Field("msg_room_no") int msg_room_no, @Field("matches_no") int matches_no, @Field("msg") String msg);

	// ===================================================================================
	// stars / store
	// ===================================================================================
	@FormUrlEncoded
	@POST("api/stars_get_all")
	Call<JsonObject> stars_get_all(@Field("member_no") String member_no);

	@FormUrlEncoded
	@POST("api/product_get_all")
	Call<JsonObject> product_get_all(@Field("member_no") String member_no);

	/**
	 * gubun is sent as the String given; memberItem_history takes the same field.
	 */
	@FormUrlEncoded
	@POST("api/item_get_all_heart_ruleset")
	Call<JsonObject> item_get_all_heart_ruleset(@Field("member_no") String member_no, @Field("gubun") String gubun);

	/**
	 * product_no and price are both sent as ints.
	 */
	@FormUrlEncoded
	@POST("api/pay_order_add")
	Call<JsonObject> pay_order_add(@Field("member_no") String member_no, @Field("product_no") int product_no, @Field("price") int price);

	/**
	 * order_no and price are ints; the four Strings after them go in the order market, sku,
	 * order_id, token.
	 */
	@FormUrlEncoded
	@POST("api/pay_sales_add")
	Call<JsonObject> pay_sales_add(@Field("member_no") String member_no, @Field("order_no") int order_no, @Field("price") int price, @Field("market") String market,
								   @Field("sku") String sku, @Field("order_id") String order_id, @Field("token") String token);

	/**
	 * gubun as in item_get_all_heart_ruleset, followed by the usual paging pair.
	 */
	@FormUrlEncoded
	@POST("api/memberItem_history")
	Call<JsonObject> memberItem_history(@Field("member_no") String member_no, @Field("gubun") String gubun, @Field("last_no") int last_no, @Field("count") int count);

	// ===================================================================================
	// outside hosts (face check); the keys are placeholders
	// ===================================================================================
	@Multipart
	@Headers({"X-Naver-Client-Id: YOUR_NAVER_CLIENT_ID", "X-Naver-Client-Secret: YOUR_NAVER_CLIENT_SECRET"})
	@POST("v1/vision/face")
	Call<JsonObject> naverFaceDetect(@Part MultipartBody.Part image);

	/**
	 * These paths have no api/ prefix and resolve against the Retrofit base URL, so both face
	 * methods need an instance built for that host; Retrofit adds the fixed header to every
	 * request.
	 */
	@Multipart
	@Headers("Authorization: KakaoAK YOUR_KAKAO_REST_API_KEY")
	@POST("v1/vision/face/detect")
	Call<JsonObject> kakaoFaceDetect(@Part MultipartBody.Part file);
}
