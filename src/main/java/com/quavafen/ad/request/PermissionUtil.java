/*
 * Single static check that a permission is granted to this process or its caller.
 */
package com.quavafen.ad.request;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds a permission; the ad request only reads what it is allowed to.
 */
public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		try {
			return context != null && context.checkCallingOrSelfPermission(permission)
					== PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}
}
