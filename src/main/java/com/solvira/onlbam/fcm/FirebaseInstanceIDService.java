/*
 * Receives Firebase Cloud Messaging data messages and turns each one into either a direct hand-off
 * to an open chat room or a system notification. onNewToken only logs the new token.
 * sendNotification copies every data entry into a Bundle, and that Bundle travels as the "push"
 * extra on whichever activity is started. A type "80" message goes straight to AtvChatRoom when
 * the CommonUtil checks report the app and the chat room running and msg_room_no equals the room
 * number stored in SPUtil. Every other message becomes a notification whose tap target depends on
 * whether the app is running.
 */
package com.solvira.onlbam.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.chat.AtvChatRoom;
import com.solvira.onlbam.atv.match.AtvMain;
import com.solvira.onlbam.atv.push.AtvPush;
import com.solvira.onlbam.common.Constants;
import com.solvira.onlbam.util.CommonUtil;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.PicassoCircleTransformation;
import com.solvira.onlbam.util.SPUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String refreshedToken) {
		super.onNewToken(refreshedToken);
		LogUtil.e("FirebaseInstanceIDService : " + refreshedToken);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		if (message == null)
			return;
		// Messages with an empty data map are ignored, so a notification-only payload produces
		// nothing here.
		if (message.getData().size() > 0)
			sendNotification(message);
	} // onMessageReceived( )

	private void sendNotification(RemoteMessage message) {

		Bundle bundle = new Bundle();
		// Each value is copied as a String, so receiving activities see the same keys and values
		// as the data map.
		for (String key : message.getData().keySet()) {
			String value = message.getData().get(key);
			LogUtil.d(String.format("sendNotification, %s : %s", key, value));
			bundle.putString(key, value);
		} // for ( )

		// 채팅 관련입니다.
		if (bundle.containsKey("type")) {
			String type = bundle.getString("type");
			// The empty check comes before equals, so a missing or blank type skips the chat
			// branch instead of throwing.
			if (!FormatUtil.isNullorEmpty(type) && type.equals("80")) {
				String otherMemberNo = bundle.getString("other_member_no");
				// Integer.parseInt throws NumberFormatException when msg_room_no is absent or not
				// numeric, and nothing after it in this method runs.
				int msgRoomNo = Integer.parseInt(bundle.getString("msg_room_no"));

				// 앱이 실행중이고, 알림을 받으면, 현재 대화창에서 대화중이라면.....
				if (CommonUtil.isAppRunning(getBaseContext()) && CommonUtil.getRunActivity(getBaseContext(), "com.solvira.onlbam.atv.chat.AtvChatRoom")
						&& msgRoomNo == SPUtil.getInstance().getMsgRoomNo(getBaseContext())) {
					// SINGLE_TOP lets a chat room already on top receive this intent instead of
					// getting a second copy. NEW_TASK is required to start an activity from a
					// Service context. The return means no notification is posted for a room the
					// user is already viewing.
					Intent intent = new Intent(this, AtvChatRoom.class);
					intent.putExtra("push", bundle);
					intent.putExtra("EXTRAS_MSG_ROOM_NO", msgRoomNo);
					intent.putExtra("EXTRAS_MEMBER_NO", otherMemberNo);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return;
				} // if ( a )
			} // if ( type )
		} // if ( bundle )

		Intent intent = null;
		// If the app is not running, the tap opens AtvPush. If it is, the tap opens AtvMain with
		// the "start_from_push" action so it can tell the launch came from a push.
		if (!CommonUtil.isAppRunning(getBaseContext())) {
			intent = new Intent(this, AtvPush.class);
		} else {
			intent = new Intent(this, AtvMain.class);
			intent.setAction("start_from_push");
		} // if ( a )
		intent.putExtra("push", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time in milliseconds cast to int, so successive
		// notifications get distinct PendingIntents and do not reuse an earlier one's extras.
		// FLAG_ONE_SHOT lets each one fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

		String type = message.getData().get("type");
		String content = message.getData().get("content");
		String imgUrl = message.getData().get("other_member_pic1");
		// A relative picture path gets Constants.IMAGE_URL prepended. For example, "p/1.jpg"
		// becomes IMAGE_URL + "p/1.jpg", while a value already starting with "http" is left
		// unchanged.
		if (!FormatUtil.isNullorEmpty(imgUrl) && !imgUrl.startsWith("http"))
			imgUrl = Constants.IMAGE_URL + imgUrl;
		LogUtil.d("other_member_pic1 : " + imgUrl);

		// Android 8.0 and later require a channel. createNotificationChannel with an existing id
		// does not recreate the channel, so calling it on every message is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("채널", "채널명", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("채널에 대한 설명.");
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setShowBadge(false);
			channel.setVibrationPattern(new long[]{100, 200, 100, 200});
			notificationManager.createNotificationChannel(channel);

			NotificationCompat.Builder adb = new NotificationCompat.Builder(this, "채널")
					.setSmallIcon(R.drawable.ic_launcher)
					.setVibrate(new long[]{300, 100, 300})
					.setContentTitle("오늘밤")
					.setContentText(content)
					.setChannelId("채널")
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.setColor(ContextCompat.getColor(this, R.color.white2))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
					.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);

			try {
				if (!FormatUtil.isNullorEmpty(imgUrl) && imgUrl.startsWith("http")) {
					// Picasso's get() loads synchronously, which is allowed here because
					// onMessageReceived runs off the main thread. Any load failure lands in the
					// catch, and the notification is still posted without a large icon.
					Bitmap bm = Picasso.with(this).load(imgUrl).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).transform(new PicassoCircleTransformation()).get();
					adb.setLargeIcon(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The fixed id 9999 makes each new notification replace the previous one, so only the
			// latest message stays in the shade.
			notificationManager.notify(9999, adb.build());

		} else {
			// Below Android 8.0 the channel id passed to the builder is ignored, so an empty
			// string works.
			NotificationCompat.Builder adb = new NotificationCompat.Builder(this, "")
					.setSmallIcon(R.drawable.ic_launcher)
					.setVibrate(new long[]{300, 100, 300})
					.setContentTitle("오늘밤")
					.setContentText(content)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.setColor(ContextCompat.getColor(this, R.color.white2))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
					.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);

			try {
				if (!FormatUtil.isNullorEmpty(imgUrl) && imgUrl.startsWith("http")) {
					Bitmap bm = Picasso.with(this).load(imgUrl).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).transform(new PicassoCircleTransformation()).get();
					adb.setLargeIcon(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(9999, adb.build());
		} // if ( a )
	} // sendNotification( )

} // class
