/*
 * Static lookups of device identity through the Android platform: the secure-settings ID, the
 * telephony device ID, and the build's model name.
 */
package org.tools.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceHelper {

	public static String GetDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The phone's device id, "" where the system refuses it. */
	public static String GetImei(Context context) {
		// A missing read-phone-state permission raises SecurityException, which is logged and
		// turned into "", as is a null ID, so callers get a string either way.
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			Log.e("DeviceHelper", "GetImei " + e);
			return "";
		}
	}

	public static String GetDeviceName() {
		return Build.MODEL;
	}
}
