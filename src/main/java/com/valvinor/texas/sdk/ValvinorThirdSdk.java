/*
 * Turns SDK login results into JSON strings that are handed to Lua callbacks on the Cocos2d-x GL
 * thread. It also runs GET requests on background threads and passes each outcome to a
 * ValvinorSdkOrderInterface callback as a string. All state is static: ContextActivity comes from
 * ValvinorInit, and sdkOrderidCallback keeps the callback of the most recent request. The three
 * request methods share HttpGetOrder and differ only in how they map the status and body to the
 * string they report.
 */
package com.valvinor.texas.sdk;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Const;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between SDK callbacks and Lua handlers. ValvinorInit must run first with an
 * AppActivity, because every login callback casts ContextActivity to AppActivity.
 */
public class ValvinorThirdSdk {

	public static   Activity     ContextActivity        =   null;
	public static   ValvinorSdkOrderInterface  sdkOrderidCallback   =   null;
	
	public static void ValvinorInit(final Activity context)
	{
		ContextActivity = context;
	}
	

	/**
	 * The JSON is built on the calling thread, and only the finished string crosses to the GL
	 * thread. "success" is the string "1", not a number. If a put throws, the fields added before
	 * it are still sent.
	 */
	public static void valvinor_sdk_login_success (final int luaLoginHandler,String openid,String username,String loginpf,String extra_data)
	{
		JSONObject login_json = new JSONObject();
		try {
			login_json.put("success", "1");
			login_json.put("openid", openid);
			login_json.put("nickname", username);
			Log.e("ValvinorThirdSdk", "userid=" + openid);
			Log.e("ValvinorThirdSdk", "nickname=" + username);
			login_json.put("extraData",extra_data);
			login_json.put("loginpf",loginpf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String jsonStr = login_json.toString();
		 ((AppActivity) ContextActivity).runOnGLThread(new Runnable() {
		 	@Override
			public void run() {
		 		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginHandler, jsonStr);
		 	}
		 });
	}
	
	/**
	 * Differs from the plain variant by sending uid and the string isregister instead of
	 * extraData. avatar is added only when it is non-null, so Lua gets no avatar key when none was
	 * given.
	 */
	public static void valvinor_sdk_login_success_Ali (final int luaLoginHandler,String openid,String username,String loginpf,String uid,String avatar,String isregister)
	{
		JSONObject login_json = new JSONObject();
		try {
			login_json.put("success", "1");
			login_json.put("openid", openid);
			login_json.put("nickname", username);
			Log.e("ValvinorThirdSdk", "userid=" + openid);
			Log.e("ValvinorThirdSdk", "nickname=" + username);
			login_json.put("uid", uid);
			login_json.put("loginpf",loginpf);
			login_json.put("isregister",isregister);
			if(avatar != null)
            {
                login_json.put("avatar",avatar);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String jsonStr = login_json.toString();
		((AppActivity) ContextActivity).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginHandler, jsonStr);
			}
		});
	}

	/**
	 * "success" is the string "0" here. A failed put is logged under Const.LOGTAG, and whatever
	 * fields were added are still sent.
	 */
	public static void  Valvinor_login_fail(final int luaLoginHandler,final String loginpf)
	{
		JSONObject json = new JSONObject();
        try {
            json.put("success", "0");
			json.put("loginpf",loginpf);
        } catch(Exception e) {
			Log.e(Const.LOGTAG, ""+e.getMessage());
		}
        final String jsonStr = json.toString();
        ((AppActivity) ContextActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
        		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginHandler, jsonStr);
            }
        });
	}

	
	/**
	 * Reports through the callback: the body when it parses as a positive number, "0" when the
	 * server returns 0, "-1" for a non-200 status, a negative number or a body that is no number,
	 * and "-6" if the request throws.
	 */
	public static void ValvinorHttpRequsetOrderid(final String url, final ValvinorSdkOrderInterface sdkOrderidInterface)
	{
		// The static slot keeps the latest callback; each thread reports to its own request's.
		sdkOrderidCallback    =   sdkOrderidInterface;
		
		Log.e("ValvinorThirdSdk", "ValvinorHttpRequsetOrderidUrl===" + url);
		// The callback runs on this new thread, not on the caller's thread or the GL thread, so an
		// implementation that touches UI or Lua has to switch threads itself.
		new Thread(){
			public void run() {
				PHttpResponse pHttpResponse;
				try {
					pHttpResponse = HttpGetOrder.httpGetOrderid(url);
				} catch (Exception e) {
					sdkOrderidInterface.HttpGetDataFinish("-6");
					return;
				}
				int orderid = pHttpResponse.orderid();
				if (pHttpResponse.responseCode == 200 && orderid >= 0)
				{
					if (orderid == 0)
					{
						Log.e("ValvinorThirdSdk", "orderid=0");
						sdkOrderidInterface.HttpGetDataFinish("0");

						}
					else
					{
						// The body string itself is reported rather than the parsed value. For
						// example, a 200 reply whose body parses to 12345 reports that body, while
						// a 404 reports "-1" whatever its body.
						sdkOrderidInterface.HttpGetDataFinish(pHttpResponse.responseData.toString());
					}
				}
				else
				{
					sdkOrderidInterface.HttpGetDataFinish("-1");
				}
			};
		}.start();
	}

	/**
	 * Like the order-id request but with no numeric check: any 200 body is passed through, and any
	 * other status, including HttpGetOrder's -1, reports "-1".
	 */
	public static void ValvinorHttpRequsetString(final String url, final ValvinorSdkOrderInterface sdkOrderidInterface)
	{
		sdkOrderidCallback    =   sdkOrderidInterface;
		Log.e("ValvinorThirdSdk", "ValvinorHttpRequsetOrderidUrl===" + url);
		new Thread(){
			public void run() {
				PHttpResponse pHttpResponse;
				try {
					pHttpResponse = HttpGetOrder.httpGetOrderid(url);
				} catch (Exception e) {
					sdkOrderidInterface.HttpGetDataFinish("-6");
					return;
				}
				if (pHttpResponse.responseCode == 200)
				{
					sdkOrderidInterface.HttpGetDataFinish(pHttpResponse.responseData.toString());
				}
				else
				{
					sdkOrderidInterface.HttpGetDataFinish("-1");
				}
			};
		}.start();
	}


	/**
	 * Uses the same mapping as ValvinorHttpRequsetString, except that a request that throws
	 * reports "1" rather than "-6".
	 */
	public static  void  ValvinorHttpRequestJson(final String url, final ValvinorSdkOrderInterface sdkOrderidInterface)
	{
		sdkOrderidCallback    =   sdkOrderidInterface;

		Log.e("ValvinorThirdSdk", "ValvinorHttpRequestJsonUrl===" + url);
		new Thread(){
			public void run() {
				PHttpResponse pHttpResponse;
				try {
					pHttpResponse = HttpGetOrder.httpGetOrderid(url);
				} catch (Exception e) {
					sdkOrderidInterface.HttpGetDataFinish("1");
					return;
				}

				if (pHttpResponse.responseCode == 200)
				{
					sdkOrderidInterface.HttpGetDataFinish(pHttpResponse.responseData.toString());
				}
				else
				{
					sdkOrderidInterface.HttpGetDataFinish("-1");
				}
			};
		}.start();
	}
	
}
