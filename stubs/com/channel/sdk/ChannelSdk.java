/*
 * Stand-in for the channel's third-party login, payment and share SDK: it is not here, so sign-in
 * is refused (Lua's login function hears a failed login) and every other call is logged and kept in
 * order in calls, as "method:arg1,arg2,...".
 */
package com.channel.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.valvinor.texas.interfaces.PockerGameLuaInterFace;
import com.valvinor.texas.interfaces.SDKInterface;
import com.valvinor.texas.interfaces.ValvinorJSGetTokenInterface;
import com.valvinor.texas.sdk.ValvinorThirdSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.DeviceInfo;

public class ChannelSdk implements SDKInterface, ValvinorJSGetTokenInterface, PockerGameLuaInterFace {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void keep(String method, Object... args) {
		String call = method + ":" + TextUtils.join(",", args);
		Log.i("ChannelSdk", call);
		calls.add(call);
	}

	@Override
	public void texasThirdPartyLoginHandle(int fun) {
		Log.i("ChannelSdk", "login refused, func " + fun);
		ValvinorThirdSdk.Valvinor_login_fail(fun, DeviceInfo.get_login_pf());
	}

	@Override
	public void handleSDKCase(String sdkCase, String url, WebView view) {
		keep("handleSDKCase", sdkCase, url);
	}

	@Override
	public void get_jsp_dataUrl(String url) {
		keep("get_jsp_dataUrl", url);
	}

	@Override
	public void androidOrderHandler(String smsUrl, String orderUrl, String payUrl, String productId, int productPrice, String decodeStr, int channel_tag, int user_tag) {
		keep("androidOrderHandler", smsUrl, orderUrl, payUrl, productId, productPrice, decodeStr, channel_tag, user_tag);
	}

	@Override
	public void texasandroidOrderHandlerSucces(String orderId, String productId, String purchaseToken, int purchaseState, String developerPayload, int aa, int payloadState) {
		keep("texasandroidOrderHandlerSucces", orderId, productId, purchaseToken, purchaseState, developerPayload, aa, payloadState);
	}

	@Override
	public void texasandroidOrderHandlerFail(String str) {
		keep("texasandroidOrderHandlerFail", str);
	}

	@Override
	public void texasandroidOrderHandlerSuccesJsonData(String strJson) {
		keep("texasandroidOrderHandlerSuccesJsonData", strJson);
	}

	@Override
	public void texasThirdPartyLoginSucces(String openid, int type) {
		keep("texasThirdPartyLoginSucces", openid, type);
	}

	@Override
	public void texasThirdPartyLoginFail() {
		keep("texasThirdPartyLoginFail");
	}

	@Override
	public void texasThirdPartyLogout() {
		keep("texasThirdPartyLogout");
	}

	@Override
	public void texasThirdPartyHall(String mec, int typeid, String appName, String url) {
		keep("texasThirdPartyHall", mec, typeid, appName, url);
	}
}
