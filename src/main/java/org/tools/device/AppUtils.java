/*
 * Reads this app's own manifest meta-data and its version name through PackageManager. A failed
 * lookup gives null for meta-data and an empty string for the version name.
 */
package org.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppUtils {

	/** The application's meta-data value as text (numbers as their text), null when absent. */
	public static String GetMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data at all.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", "GetMetaData " + e);
			return null;
		}
	}

	public static String GetAppVersionName(Context context) {
		try {
			// versionName can itself be null when the manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", "GetAppVersionName " + e);
			return "";
		}
	}
}
