/*
 * Declares the callbacks an implementation supplies for ordering and payment results (success
 * fields, failure text, JSON data), third-party login, logout and login handling, and opening a
 * third-party hall page; an implementation is registered through
 * SDKInterfaceManager.SetLuaToJavaInterFace.
 */
package com.valvinor.texas.interfaces;

public interface PockerGameLuaInterFace {
	public void androidOrderHandler(String smsUrl,String orderUrl,String payUrl,String productId,int productPrice,String decodeStr,int channel_tag,int user_tag);
	public void texasandroidOrderHandlerSucces(String orderId ,String productId,String purchaseToken,int purchaseState,String developerPayload, int aa,int payloadState);
	public void texasandroidOrderHandlerFail (String str);
	public void texasandroidOrderHandlerSuccesJsonData (String strJson);
	
	public void texasThirdPartyLoginSucces(String openid ,int type);
	public void texasThirdPartyLoginFail ();
	public void texasThirdPartyLogout ();
	public void texasThirdPartyLoginHandle (int fun);
	
	public void texasThirdPartyHall (String mec,int typeid,String appName,String url);
}
