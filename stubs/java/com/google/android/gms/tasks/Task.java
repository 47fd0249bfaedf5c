// Stand-in for Play Services' Task: only the activity-bound success listener the app uses.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
	public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
