// Stand-in for Firebase's FirebaseInstanceId: the token is made on this device (a UUID kept in SharedPreferences) and answered on the main thread.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * Never fails here, unlike Firebase, whose task fails when no token can be fetched.
	 */
	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>() {
			@Override
			public Task<InstanceIdResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super InstanceIdResult> listener) {
				final String token = token(activity);
				final InstanceIdResult result = () -> token;
				new Handler(Looper.getMainLooper()).post(() -> {
					// an activity-bound listener is dropped once its activity is gone
					if (activity.isFinishing() || activity.isDestroyed())
						return;
					listener.onSuccess(result);
				});
				return this;
			}
		};
	}

	private static synchronized String token(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			sp.edit().putString("token", token).apply();
		}
		return token;
	}
}
