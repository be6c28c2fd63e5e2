/*
 * Keeps the data and sign of the last purchase in the private preferences file "order" so they can
 * be resent for verification, tells Lua whether such an order exists, and opens web pages. A
 * missing key reads as "error", so that string marks no stored order. initValvinorHelpImpl must
 * run before any other method.
 */
package com.valvinor.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class ValvinorHelpImpl {
	private static ValvinorHelpImpl instance = null; 
	/**
	 * Set by initValvinorHelpImpl and used by every method here, so that call must come first. It
	 * is separate from ValvinorGooglePay's context.
	 */
	private static Activity ValvinorContext = null;
	 /**
	  * Same lazy double-checked creation as ValvinorGooglePay.getInstance.
	  */
	 public static ValvinorHelpImpl getInstance() {   
	        if (instance == null) {   
	        	synchronized(ValvinorHelpImpl.class){
		            if (instance == null) {   
		                instance = new ValvinorHelpImpl();   
		            }   
	        	}
	        }   
	        return instance;   
	    } 
	 
	 public void initValvinorHelpImpl(Activity context){
		 ValvinorContext = context;
	 }

	 
	 /*
	  * 支付记录：保存支付订单
	  * */
		public void saveAndroidOrder(String sign,String data) {
			// Only one order is kept: each save overwrites the last, and commit writes it to disk
			// before returning. The values are read back only to be logged.
			SharedPreferences repairOrder = ValvinorContext.getSharedPreferences("order", Activity.MODE_PRIVATE);			
			SharedPreferences.Editor editor = repairOrder.edit();
			editor.putString("payToken", sign);
			editor.putString("payData", data);
			editor.commit();
			
			String payToken =repairOrder.getString("payToken", "error");
			String payData =repairOrder.getString("payData", "error");
			
			Log.e("ValvinorHelpImpl","payToken111111==" + payToken);		
			Log.e("ValvinorHelpImpl","payData==" + payData);
	}
		/*
		 * 清除保存的支付订单
		 * */
		
		public void ClearAndroidOrderRepair() {
			// Clears the whole "order" file, so later reads get "error" and checkRepairOrder
			// returns 0.
			SharedPreferences order = ValvinorContext.getSharedPreferences("order", Activity.MODE_PRIVATE);			
			order.edit().clear().commit();;		
			
			Log.e("ValvinorHelpImpl","ClearAndroidOrderRepair");
			
			String payToken =order.getString("payToken", "error");
			String payData =order.getString("payData", "error");
			
			Log.e("ValvinorHelpImpl","payToken111111==" + payToken);		
			Log.e("ValvinorHelpImpl","payData==" + payData);	
}
	/**
	 * 重新提交已保存的订单以完成校验
	 * */
		
		public void AndroidOrderRepair() {
			 // Sends the stored order in the same data and sign JSON the purchase callback uses,
			 // so Lua handles both alike; nothing happens when no token is stored.
			 SharedPreferences order = ValvinorContext.getSharedPreferences("order", Activity.MODE_PRIVATE);	
			
			 String payToken =order.getString("payToken", "error");
			 String payData =order.getString("payData", "error");
			 
			Log.e("ValvinorHelpImpl","payToken222222==" + payToken);	
		    Log.e("ValvinorHelpImpl","payData==" + payData);
			 
			 if(!payToken.equals("error")){
				 JSONObject json = new  JSONObject();
					try {
						json.put("data", payData);
						json.put("sign", payToken);
					} catch (Exception e) {
						Log.e("ValvinorHelpImpl",""+e.getMessage());
					}
				 	final String jsondata = json.toString();
				 	((Cocos2dxActivity) ValvinorContext).runOnGLThread (new Runnable(){
			        	  @Override
			        	    public void run() 
				        	  {
			        		  Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("google_play_order_request", jsondata);
			        		  }
				        	  });				 	
			 }		 
		 }
	public int  checkRepairOrder() {
		// Returns 1 and posts a null string to OrderRepairCheckAndroid when a token is stored,
		// otherwise 0 with no Lua call.
		Log.e("ValvinorHelpImpl","checkRepairOrder");	
		
		SharedPreferences order = ValvinorContext.getSharedPreferences("order", Activity.MODE_PRIVATE);	
		String payToken =order.getString("payToken", "error");	
		
		Log.e("ValvinorHelpImpl","checkRepairOrder payToken== " + payToken);	
		
		if(!payToken.equals("error")){
	    	
	    	((Cocos2dxActivity) ValvinorContext).runOnGLThread(new Runnable() {

	            @Override
	            public void run() {
	            	Log.e("valvinor_google_pay","googlePaySuccessCallback--checkRepairOrder=");
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OrderRepairCheckAndroid", null);
	            }
	   	     });
			
	    	return 1;
		}
		return 0;		
	}
	   //打开传入的链接
	   public void helper_nice(Message msg){
		   // msg.obj's text is parsed as a URI and opened with ACTION_VIEW; startActivity throws
		   // ActivityNotFoundException if no app can show it.
		   Intent intent = new Intent();
		   intent.setAction("android.intent.action.VIEW");
		  
		   Uri contentUrl = Uri.parse(msg.obj.toString());
		   Log.e("HANDLE_NiCE","HANDLE_NiCE url=" + contentUrl);
		   intent.setData(contentUrl);
		   ValvinorContext.startActivity(intent);
	}
	   //FB 详情
	   public void helper_openUrl(){
		   // Opens a fixed web page the same way as helper_nice.
		   Intent intent = new Intent();
		   intent.setAction("android.intent.action.VIEW");
		   Uri content_url = Uri.parse("https://www.facebook.com/ExampleCardGamePage/");
		   Log.e("FBLike","FBLike url=" + content_url);
		   intent.setData(content_url);
		   ValvinorContext.startActivity(intent);
	   }
	 }
