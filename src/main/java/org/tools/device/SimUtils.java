/*
 * Reads SIM details (operator name, country ISO code and MCC+MNC) from TelephonyManager, fetching
 * the service afresh on each call through one private cast helper.
 */
package org.tools.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The SIM operator's name. */
	public static String CarrierType(Context context) {
		return telephony(context).getSimOperatorName();
	}

	public static String GetCountryIso(Context context) {
		return telephony(context).getSimCountryIso();
	}

	/** The SIM operator's MCC+MNC. */
	public static String GetSimOperator(Context context) {
		return telephony(context).getSimOperator();
	}
}
