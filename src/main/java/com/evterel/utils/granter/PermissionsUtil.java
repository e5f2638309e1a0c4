/*
 * Checks runtime permissions and, when any is missing, asks for them through a headless fragment
 * added to the activity. requestPermission answers at once when every permission is already held
 * or when the context is not an Activity. Otherwise RequestFragment gets the listener and the
 * array as fields, sends the request in onCreate, and turns the system's result into a granted or
 * denied callback. It then drops the listener and removes itself.
 */
package com.evterel.utils.granter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已有时直接回调 permissionGranted，否则向用户申请，结果回调给 PermissionListener
 */
public class PermissionsUtil {

	private static final String TAG = "PermissionsUtil";

	/**
	 * Returns true only if every permission is granted; an empty array returns true.
	 */
	public static boolean hasPermission(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * context 须为 Activity：申请由一个不显示的 Fragment 发出并接收结果
	 */
	public static void requestPermission(Context context, PermissionListener listener, String[] permissions) {
		if (hasPermission(context, permissions)) {
			listener.permissionGranted(permissions);
			return;
		}
		// Without an Activity no fragment can be added, so the request is reported as denied
		// straight away.
		if (!(context instanceof Activity)) {
			listener.permissionDenied(permissions);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.listener = listener;
		fragment.permissions = permissions;
		((Activity) context).getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
	}

	public static class RequestFragment extends Fragment {
		/**
		 * Results that carry any other code are ignored.
		 */
		private static final int REQUEST_CODE = 64;
		PermissionListener listener;
		String[] permissions;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (listener == null) {
				// 页面重建后没有回调对象，放弃这次申请
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || listener == null) {
				return;
			}
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				// A missing result entry counts as denied, so a grantResults array shorter than
				// permissions cannot cause an index error.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
			// An empty result array leaves nothing in denied, yet it still goes to
			// permissionDenied, which then receives the originally requested array.
			if (permissions.length > 0 && denied.isEmpty()) {
				listener.permissionGranted(permissions);
			} else {
				listener.permissionDenied(denied.isEmpty() ? this.permissions : denied.toArray(new String[denied.size()]));
			}
			// Clearing the listener makes any later delivery return early, so the caller gets at
			// most one callback.
			listener = null;
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
