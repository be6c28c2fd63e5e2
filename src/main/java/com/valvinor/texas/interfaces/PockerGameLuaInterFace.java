package com.valvinor.texas.interfaces;

public interface PockerGameLuaInterFace {
	public void androidOrderHandler(String str1,String str2,String str3,String str4,int str5,String str6,int str7,int str8);
	public void texasandroidOrderHandlerSucces(String orderId ,String productId,String purcseToken,int purchaseState,String developerPayload, int aa,int payloadState);
	public void texasandroidOrderHandlerFail (String str);
	public void texasandroidOrderHandlerSuccesJsonData (String strJson);
	
	public void texasThirdPartyLoginSucces(String openid ,int type);
	public void texasThirdPartyLoginFail ();
	public void texasThirdPartyLogout ();
	public void texasThirdPartyLoginHandle (int fun);
	
	public void texasThirdPartyHall (String mec,int typeid,String appName,String url);
}
