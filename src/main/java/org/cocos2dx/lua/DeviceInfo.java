/*
 * Static getters hand device, network, locale and manifest meta-data values to the caller as
 * strings. Every call reads through AppActivity.context, so that context must be set before any
 * getter runs. The meta-data getters swap in a fixed default when the key is missing, and a few
 * also do so when the value is empty. get_system_language and get_app_version_name branch on
 * get_app_id and get_release_area. set_copy_text stores the clipboard text in copy_data and
 * get_copy_text only reads it back, so set_copy_text must run first to pick up current clipboard
 * contents.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.tools.device.AppUtils;
import org.tools.device.DeviceHelper;
import org.tools.device.SimUtils;

public class DeviceInfo {
	
	/**
	 * Cached clipboard text written by set_copy_text; it starts empty and is reset to empty
	 * whenever reading the clipboard throws.
	 */
	public static String copy_data = "";
	
	public static String get_device_identity(){
		return DeviceHelper.GetDeviceId(AppActivity.context);
	}
	
	public static String get_app_id(){
		String result = org.tools.device.AppUtils.GetMetaData(AppActivity.context, "CHANNEL_ID");
		// Only a missing key falls back to "9"; an empty CHANNEL_ID value is returned as is,
		// unlike the getters that also test for "".
		if (result==null) result="9";
		return result;
	}
	public static String is_google_play_app(){
		String google_play = org.tools.device.AppUtils.GetMetaData(AppActivity.context, "GOOGLE_PLAY_APP");
		if (google_play==null) google_play="0";
		return google_play;
	}
	

	
	
	public static String get_device_imei(){
		return DeviceHelper.GetImei(AppActivity.context);
	}
	public static String get_app_channel_name(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "CHANEL_NAME");
 		if (result==null) result="channel";
 		return result;
	}
	public static String get_takingdta_is_open(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "TAKING_IS_OPEN");
 		if (result==null) result="1";
 		return result;
	}
	public static String get_cm_pay_type(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "CM_PAY_TYPE");
 		// Both a missing and an empty value fall back to "0".
 		if (result==null||result.equals("")) result="0";
 		return result;
	}
	
	public static String get_backjack_type(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "BACKJACK_TYPE");
 		if (result==null||result.equals("")) result="0";
 		return result;
	}
	
	public static String get_app_version(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "VERSION_POKET");
 		if (result==null||result.equals("")) result="490";
 		Log.e("VERSION_POKET","VERSION_POKET =="+result);
 		return result;
	}
	
	public static String get_app_version_name(){
		// When get_app_id returns "335", a fixed version name is reported instead of the installed
		// package's version name.
		if(get_app_id().equals("335")){
			Log.e("process_ppl","get_app_version_name");
			return "4.8.0";
		}else{
			return AppUtils.GetAppVersionName(AppActivity.context);
		}
		
	}
	public static String get_device_name(){
		return DeviceHelper.GetDeviceName();
		
	}
	
	public static String get_system_version(){
		return android.os.Build.VERSION.RELEASE;
		
	}
	public static String get_ip_adress(){
		 
		String IpAdress_tempt = "";
		WifiManager wifiManager = (WifiManager)AppActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()){
			
			WifiInfo wifi_info = wifiManager.getConnectionInfo();
			int IpAdress_int = wifi_info.getIpAddress();
			IpAdress_tempt += (IpAdress_int & 0xFF) + ".";
			IpAdress_tempt += ((IpAdress_int >> 8 ) & 0xFF) + ".";
			IpAdress_tempt += ((IpAdress_int >> 16 ) & 0xFF) + ".";
			// Shift binds tighter than &, so this is the same (>> 24) & 0xFF as the other bytes.
			IpAdress_tempt += ( IpAdress_int >> 24 & 0xFF);
			return  IpAdress_tempt;
			}else{
		 // Without Wi-Fi, interfaces are scanned in enumeration order and the first non-loopback
		 // address of any family, IPv6 included, is returned; the result is "" if none is found or
		 // a SocketException is thrown.
		 try {
		 Enumeration<NetworkInterface> en=
		 NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()){
			NetworkInterface intf=en.nextElement();
			 Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
			while (enumIpAddr.hasMoreElements()){
			 InetAddress inetAddress=enumIpAddr.nextElement();
			 if (!inetAddress.isLoopbackAddress()){
			 String IPADRESS=inetAddress.getHostAddress();
			 Log.e("IPADRESS", IPADRESS);
			 return IPADRESS; 
			 }
			 }
			}
			 } catch (SocketException ex) {
			 Log.e("WifiPreference IpAddress", ex.toString());
			 }
			return "";
			}

		
		
		
	}
	
	public static String get_IMSI(){
		TelephonyManager telephonyManager =((TelephonyManager) AppActivity.context.getSystemService(Context.TELEPHONY_SERVICE));
		String imsi;
		// getSubscriberId throws SecurityException when the phone-state permission is missing, and
		// that case is folded into the null case below.
		try {
			imsi= telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			imsi = null;
		}
		Log.e("process", "imsi=="+imsi);
		
		// A null or refused subscriber id is returned as an empty string.
		if(imsi==null) imsi ="";
		return imsi;
		
	}
	
	
	
	
	public static String get_charge_type(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "CHARGE_TYPE");
 		if (result==null) result="1";
 		return result;
	}
	
	public static String get_open_mall_type(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "OPEN_MALL_TYPE");
 		if (result==null) result="1";
 		return result;
	}
	
	public static String get_call_back_url(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "CALL_BACK_URL");
 		if (result==null) result="";
 		return result;
	}
	public static String get_release_area(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "RELEASE_AREA");
 		if (result==null) result="cn";
 		return result;
	}
	public static String get_login_type(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "LOGIN_TYPE");
 		if (result==null) result="1";
 		return result;
	}
	
	public static String get_login_pf(){
 		String result = AppUtils.GetMetaData(AppActivity.context, "LOGIN_PF");
 		if (result==null) result="7";
 		return result;
	}
	
	public static String get_extra_info(){
		
		// Build.VERSION.SDK is the API level as a string.
		String sdk = android.os.Build.VERSION.SDK; 
		String ex_brand = android.os.Build.BRAND;
		String ex_model = android.os.Build.MODEL;
		String ex_version = android.os.Build.VERSION.RELEASE;
		String ex_screen = AppActivity.screenWidth+"*"+AppActivity.screenHeight;
		
		// Result has the form "brand model|release sdk|appversion|width*height", e.g. "Brand
		// Model|9 28|490|1080*1920"; get_app_version also logs as a side effect.
		String exinfo = ex_brand+" "+ex_model+"|"+ex_version+" "+sdk+"|"+get_app_version()+"|"+ex_screen;
		return exinfo;
	}
	
	public static String get_carrier_type(){
		return SimUtils.CarrierType(AppActivity.context);
	}
	public static String get_country_iso(){
		return SimUtils.GetCountryIso(AppActivity.context);
	}
	public static String get_msin(){
		return SimUtils.GetSimOperator(AppActivity.context);
	}
	
	public static String get_mac_address(){
		
		WifiManager wifi = (WifiManager)AppActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		// The result is "no mac" when Wi-Fi is disabled and "MacAddress is null" when it is
		// enabled but the MAC is null or empty.
		String mac = "no mac";
		 if (wifi.isWifiEnabled())
		{
			 Log.e("process", "get_mac_address");
			 WifiInfo info = wifi.getConnectionInfo();
			 mac = info.getMacAddress();
			 
			 if( info.getMacAddress() == null||info.getMacAddress().equals(""))
				{
				 mac = "MacAddress is null";
					
				}
		}
		 return mac;
		
	}
	
	public static String get_packname(){
		String packname = AppActivity.context.getPackageName();
		Log.e("process", "packname="+packname);
		// An empty package name is replaced by a fixed package name.
		if(packname == null ||packname.equals("")){
			packname = "com.valvinor.texas";
		}
		return packname;
	}
	
	
	public static String get_system_language(){
		String ret = "en";
		String language = java.util.Locale.getDefault().getLanguage();
		Log.e("DEBUG","language = "+language);
		String country = java.util.Locale.getDefault().getCountry();
		
		// For app id "10" the release area is ignored: Chinese yields "tw" in every country, and
		// every other language yields "en".
		if(get_app_id().equals("10")){
			if(language.equals("zh")){
				country = java.util.Locale.getDefault().getCountry();
				Log.e("DEBUG","country = "+country);
				if(country.equals("CN")||country.equals("cn")){
					ret = "tw";
				}else{
					ret = "tw";
				}
				
			}else{
				ret = "en";
			}
			return ret;
		}
		
		
		
		
		Log.e("DEBUG","country = "+country);
		
		// A release area of "th" overrides the device locale for all other app ids.
		if(get_release_area().equals("th")){
			return "th";
		}
		
		// Chinese maps to "cn" only for country CN or cn and to "tw" otherwise; both "in" and "id"
		// map to "id" because Java reports Indonesian under the legacy code "in"; Vietnamese maps
		// to "vu"; any unlisted language maps to "en".
		if(language.equals("zh")){
			country = java.util.Locale.getDefault().getCountry();
			Log.e("DEBUG","country = "+country);
			if(country.equals("CN")||country.equals("cn")){
				ret = "cn";
			}else{
				ret = "tw";
			}
			
		}else if(language.equals("th")){
			ret = "th";
		}else if(language.equals("ja")){
			ret = "jp";
		}else if(language.equals("in")||language.equals("id")){
			ret = "id";
		}else if(language.equals("ar")){
			ret = "ar";
		}else if(language.equals("tr")){
			ret = "tr";
		}else if(language.equals("vi")){
			ret = "vu";
		}else if(language.equals("ru")){
			Log.e("DEBUG","return RU ");
			ret = "ru";
		}else{   
			ret = "en";
		}
		
		return ret;
		
	}
	
	
	/**
	 * Above Honeycomb the first item of the primary clip is read; otherwise the legacy text
	 * ClipboardManager is used. If the primary clip is null, copy_data keeps its previous value.
	 * Any exception, such as null text reaching toString, sets it to "".
	 */
	public static void set_copy_text(){
		
		Log.e("shujuhuiq", "000000mClipboardManager.getText() get_device_name==");
		try{
			int sdkVersion = Build.VERSION.SDK_INT;
			ClipboardManager mClipboardManager;
			if (sdkVersion > Build.VERSION_CODES.HONEYCOMB)  
			{
				mClipboardManager = (ClipboardManager)AppActivity.context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = mClipboardManager.getPrimaryClip();
				
				if(clipData != null && clipData.getItemCount()>=0){
					
					CharSequence da = clipData.getItemAt(0).getText();
					 Log.e("shujuhuiq", "000000mClipboardManager.getText() 0000=="+da.toString());
					 copy_data = da.toString();
				}
				
				
			}else{
				@SuppressWarnings({ "deprecation"})
				android.text.ClipboardManager mClipboardManager1 = (android.text.ClipboardManager)AppActivity.context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				String temp = mClipboardManager1.getText().toString();
				Log.e("shujuhuiq", "000000mClipboardManager.getText() =="+mClipboardManager1.getText());
				if(temp == null){
					copy_data = "";
				}else{
					copy_data = temp;
				}
			}
			
		}catch(Exception e){
			System.out.println("shujuhuiq:"+ e.getMessage());
			copy_data = "";
		}
	
	}
	
	/**
	 * Returns only the cached value and does not read the clipboard itself.
	 */
	public static String get_copy_text(){
		
		return copy_data;
		
	}
	
}
