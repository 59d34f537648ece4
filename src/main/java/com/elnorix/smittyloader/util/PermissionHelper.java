package com.elnorix.smittyloader.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

	public interface PermissionCallback {
		void onGranted();

		void onDenied();
	}

	static final int REQUEST_STORAGE = 1;
	private static PermissionCallback pendingCallback;

	/**
	 * Returns true when storage may be written already; the callback is then not called. Otherwise
	 * asks the user, and the answer reaches the callback through onRequestPermissionsResult.
	 */
	public static boolean requestStoragePermission(Activity activity, PermissionCallback callback) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		pendingCallback = callback;
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
		return false;
	}

	/** MainActivity hands every permission answer on to here. */
	public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		if (requestCode != REQUEST_STORAGE || pendingCallback == null) {
			return;
		}
		PermissionCallback callback = pendingCallback;
		pendingCallback = null;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callback.onGranted();
		} else {
			callback.onDenied();
		}
	}
}
