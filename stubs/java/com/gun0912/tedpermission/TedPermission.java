// Stand-in for TedPermission 2.x: checks the permissions with the platform and asks it, through PermissionActivity, for those not yet granted.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private PermissionListener listener;
		private String[] permissions = new String[0];

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setPermissionListener(PermissionListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setPermissions(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public void check() {
			List<String> denied = new ArrayList<>();
			for (String permission : permissions)
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
					denied.add(permission);
			// With no permissions set this reports granted at once; TedPermission itself throws
			// when none are set or no listener is given.
			if (denied.isEmpty()) {
				listener.onPermissionGranted();
				return;
			}
			PermissionActivity.pending = listener;
			context.startActivity(new Intent(context, PermissionActivity.class)
					.putExtra(PermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0])));
		}
	}
}
