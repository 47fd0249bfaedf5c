// Stand-in for TedPermission's request screen: asks the platform for the permissions it is given and hands the answer to the pending listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
	static final String EXTRA_PERMISSIONS = "permissions";
	static PermissionListener pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A cancelled request answers with empty arrays: everything asked counts as refused.
		String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < asked.length; i++)
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
				denied.add(asked[i]);
		PermissionListener listener = pending;
		pending = null;
		finish();
		if (denied.isEmpty())
			listener.onPermissionGranted();
		else
			listener.onPermissionDenied(denied);
	}
}
