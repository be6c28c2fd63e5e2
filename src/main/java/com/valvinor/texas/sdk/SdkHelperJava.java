/*
 * Forwards login, logout and payment events to the object returned by
 * SDKInterfaceManager.SDKLuaToJavaData(), but only while SDKInterfaceManager.getSetup() is true,
 * so calls made before setup are dropped without any report. A payment request fetches orderUrl on
 * a new thread through HttpGetOrder, and success or failure is reported from that thread. The
 * static PayDataType flag, set by SetPayTypeIsJson, chooses whether the raw body is passed on or
 * is first checked as a numeric order id.
 */
package com.valvinor.texas.sdk;

import com.valvinor.texas.manager.SDKInterfaceManager;

public class SdkHelperJava {
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static      SdkHelperJava instance          =   null;
	/**
	 * Static, and read when androidOrderHandler is called, so a change applies only to payment
	 * requests started after it.
	 */
	private static boolean         PayDataType = false;
	private     SdkHelperJava()
	{
		
	}
	
	/**
	 * Synchronized so that two first calls racing each other cannot create two instances.
	 */
	public static synchronized SdkHelperJava getInstance() {
	        if (instance == null) {
	            instance = new SdkHelperJava();
	        }
	        return instance;
	}
	//设置支付类型为JSON
	public  void SetPayTypeIsJson(boolean payDataType )
	{
		PayDataType = payDataType;
	}
	
	
	public  void texasThirdPartyLoginHandle(int loginCallBack)
	{
		// Each forwarder checks getSetup first, so a call made before the manager is set up does
		// nothing and sends no failure back.
		if(SDKInterfaceManager.getSetup())
		{
			SDKInterfaceManager.SDKLuaToJavaData().texasThirdPartyLoginHandle(loginCallBack);
		}
	}
	
	
	public  void texasThirdPartyLoginFail()
	{
		if(SDKInterfaceManager.getSetup())
		{
			SDKInterfaceManager.SDKLuaToJavaData().texasThirdPartyLoginFail();
		}
	}
	
	
	/**android 第三方登录成功****/
	public  void texasThirdPartyLoginSucces(String uid, int isregister)
	{
		if(SDKInterfaceManager.getSetup())
		{
			SDKInterfaceManager.SDKLuaToJavaData().texasThirdPartyLoginSucces(uid,isregister);
		}
	}
	
	public   void texasThirdPartyHall(String thirdPartyname,int thirdPartySex,String imageUrl,String echo)
	{
		if(SDKInterfaceManager.getSetup())
		{
			SDKInterfaceManager.SDKLuaToJavaData().texasThirdPartyHall(thirdPartyname, thirdPartySex, imageUrl, echo);
		}
	}
	

	/**android 发起支付的****/
	public  void androidOrderHandler(final String smsUrl,final String orderUrl,final String payUrl, final String productId , final int productPrice,final String decodeStr,final int channel_tag,final int user_tag)
	{
		// The flag is read once here, which fixes this request's thread body even if the flag
		// changes while it runs.
		if(PayDataType)
		{
			//创建子线程发起网络请求去付费确认交易商品使用
			new Thread() {
				public void run(){
					PHttpResponse pHttpResponse = null;
					try {
						pHttpResponse = HttpGetOrder.httpGetOrderid(orderUrl);
					} catch (Exception e) {
						
						return;
					}

					// Any status other than 200 reports failure as "code=" followed by the
					// response body.
					if (pHttpResponse.responseCode != 200)
					{

						//失败
						/*************************************发送反馈**************************************/
						if(SDKInterfaceManager.getSetup())
						{
							SDKInterfaceManager.SDKLuaToJavaData().texasandroidOrderHandlerFail("code="+pHttpResponse.responseData.toString());
						}
					}else
					{
						//成功
						if(SDKInterfaceManager.getSetup())
						{
							// In JSON mode the body is passed through untouched, with no order-id
							// check and none of the product arguments.
							SDKInterfaceManager.SDKLuaToJavaData().texasandroidOrderHandlerSuccesJsonData(pHttpResponse.responseData.toString());
						}
					}
				} 
			}.start();
		}else{

			//创建子线程发起网络请求去付费确认交易商品使用
			new Thread() {
				public void run(){
					PHttpResponse pHttpResponse = null;
					try {
						pHttpResponse = HttpGetOrder.httpGetOrderid(orderUrl);
					} catch (Exception e) {
						return;
					}

					// Numeric mode: 0 reports "code=0". A positive value is treated as the order id
					// and sent with the payment details. A non-200 status, a negative value or a
					// body that is no integer reports "code=" plus the body.
					int orderid = pHttpResponse.orderid();
					if (pHttpResponse.responseCode == 200 && orderid >= 0)
					{
						if (orderid == 0)
						{
							/*************************************失败**************************************/
							if(SDKInterfaceManager.getSetup())
							{
								SDKInterfaceManager.SDKLuaToJavaData().texasandroidOrderHandlerFail("code=0");
							}
						}else
						{
							/*************************************成功**************************************/
							if(SDKInterfaceManager.getSetup())
							{
								// The body string itself, not the parsed int, is forwarded as the
								// order id together with payUrl and the product and tag arguments
								// captured by the final parameters.
								SDKInterfaceManager.SDKLuaToJavaData().texasandroidOrderHandlerSucces(pHttpResponse.responseData.toString(),payUrl,productId,productPrice,decodeStr,channel_tag,user_tag);
							}
						}
					} else {
						if(SDKInterfaceManager.getSetup())
						{
							SDKInterfaceManager.SDKLuaToJavaData().texasandroidOrderHandlerFail("code="+pHttpResponse.responseData.toString());
						}
					}
				} 
			}.start();
		}
	}


	public  void texasThirdPartyLogout()
	{
		if(SDKInterfaceManager.getSetup())
		{
			SDKInterfaceManager.SDKLuaToJavaData().texasThirdPartyLogout();
		}

	}

	

}
