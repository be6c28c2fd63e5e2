/*
 * Handles a smaller set of URL markers for a WebView. It posts GL-thread Lua calls and UI-thread
 * progress updates through the static AppActivity.context rather than the context field. Matched
 * markers either act and return a fixed result or, for SMS, payments and CFunc, act inside the
 * final branch. URLs that reach the end of that branch are always loaded explicitly and return
 * true, and progress indicators are toggled on page start and finish.
 */
package com.valvinor.texas.component.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvinor.texas.interfaces.ValvinorJSGetTokenInterface;
import com.valvinor.texas.manager.SDKInterfaceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.DeviceInfo;
import org.json.JSONObject;

public class TexasWebClient extends WebViewClient {
	/**
	 * Used only for the WebViewActivity progress checks and as the SSL dialog's owner; thread
	 * posting goes through AppActivity.context.
	 */
	public Activity context;
	public ProgressBar progressBar = null;
	
	// for cocos call bridge invoke
	public int luaShowViewFunc = 0;
	/**
	 * Lua function handles for the show and close callbacks; 0 means not registered.
	 */
	public int luaCloseViewFunc = 0;	// 关闭
	
   @Override
   public boolean shouldOverrideUrlLoading(final WebView view, String url) {
       boolean result = false;
       Log.v("WeiboWebViewClient", "url:" + url);
       // A null view returns false at once, so every later branch can assume a view exists.
       if (view == null) {
           result = false;
       } else if (url.contains("Do=BackToClient")) {
    	  Log.v("WeiboWebViewClient", "close page");
    	  if (luaCloseViewFunc != 0) {
    		  // The close handle goes straight to callPoketcTexas with an empty string; result
    		  // stays false, so the WebView still loads the URL.
    		  AppActivity.callPoketcTexas("", luaCloseViewFunc);
    	  }
       } else if (url.contains("Do=ReturnToFirstPage")) {
           // 从web发出返回主页的事件
    	   AppActivity act = (AppActivity)AppActivity.context;
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("go_to_first_page", "");
	            }     
	        });
           result = false;
       }else if (url.contains("Do=OpenActivityPage")) {
		   // lua show on view
		   Log.e("DEBUG", "open activity page");
		   // Builds the same {"title","url"} JSON as the banner client, but with no Lua show
		   // handler nothing else happens; true suppresses the load either way.
		   String title = WebViewUtils.getParamValueFromUrl("Title", url, "&");
		   JSONObject json = new JSONObject();
		   try {
			   json.put("title", title);
			   json.put("url", url);
		   }catch(Exception e) {
			   Log.e("PokerJson", e.getMessage());
		   }
		   if (luaShowViewFunc != 0) {
			   final String jsonStr = json.toString();
			   	AppActivity act = (AppActivity)AppActivity.context;
				act.runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(TexasWebClient.this.luaShowViewFunc, jsonStr);
		            }     
		        });
		   }
		   result = true;
	   }else if (url.contains("Do=OpenActivityCharge")) {
		   // lua show on charge
		   Log.e("DEBUG", "open activity charge");
		   AppActivity act = (AppActivity)AppActivity.context;
		   act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("open_charge_dialog", "");
	            }     
	        });
		   // false lets the WebView navigate after the charge dialog request is posted.
		   result = false;
	   }else if (url.contains("Do=showExpressCharge")) {
		   // These markers are swallowed: true with no action stops navigation.
		   result = true;
	   }else if (url.contains("Do:shareWechat") || url.contains("Do:shareFriends")) {
			result = true;
	   }else {
		   // Remaining URLs may trigger a side effect first, then fall through to the explicit
		   // load below; CFunc is the only branch that returns early.
		   if (url.contains("Do=SendSMS")) {
			    String smsTo = UrlHelper.getValueWith("SMSTo", url);
			    final String smsText = URLDecoder.decode(UrlHelper.getValueWith("SMSText", url));
			    URLDecoder.decode(UrlHelper.getValueWith("Confirm", url));
				Log.v("SMS", "SMSTO " + smsTo + "SMSText = " + smsText);
				Log.e("process", "SMSTO " + smsTo + "SMSText = " + smsText);
				AppActivity.context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
		   }else if (url.contains("Do=StartXsollaSDK")) {
			    Log.e("WeiboWebViewClient", "Do=StartXsollaSDK="+url);
			   Log.e("process", "SouhuPay--url" + url);
			   // Payment URLs go to the SDK and are still loaded into the view afterwards.
			   get_url_token(url);
		   }else if (url.contains("Do=DoMocopay")) {
			   Log.e("WeiboWebViewClient", "Do=DoMocopay"+url);
			   Log.e("process", "SouhuPay--url" + url);
			   get_url_token(url);
		   }
		   else if (url.contains("Do=CFunc")) {
				Log.e("WeiboWebViewClient", "Do=CFunc==== " + url);
				String Str_url = "";
				try {
					 Str_url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				AppActivity.callPoketcTexas(Str_url, AppActivity.DoFuncCallBack);
				// The view was checked non-null above, so CFunc always returns false here and
				// skips the explicit load.
				if (view != null) {
					return false;
				}
			}
	       if (context instanceof WebViewActivity) {
	           ((WebViewActivity) context).showProgress();
	       }
	       	// Loading here and returning true keeps the navigation inside this view.
	       	view.loadUrl(url);
	       result = true;
	   }
       return result;
   }
   
   @Override  
   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	   // Same policy as the banner client: a warning dialog outside cn, and cancellation in cn.
	   if(!DeviceInfo.get_release_area().equals("cn")) {
			String message = "The website page you're trying to visit may be dangerous.";
		   AlertDialog.Builder builder=new AlertDialog.Builder(context);
		   builder.setTitle("Safety Warning").setMessage(message).setPositiveButton("OK", null);
		   builder.show();			
	   }else {
		   handler.cancel();
	   }
   }  
	
   @SuppressWarnings("deprecation")
   @Override  
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
       Log.v("WeiboWebViewClient", "onPageStarted url = " + url + "\nthreadid = " + Thread.currentThread().getId());
   		if (url.contains("Do=ReturnToFirstPage")) {
			
		}
		else if (url.contains("Do=OpenActivityPage")) {
			Log.e("DEBUG", "open activity page");
		}else if (url.contains("Do=OpenActivityCharge")) {
			Log.e("DEBUG", "open activity charge");
		}
       if (context instanceof WebViewActivity) {
           ((WebViewActivity) context).showProgress();
       }
       if(progressBar != null) {
    	   // Visibility changes are posted to the UI thread through the static activity.
    	   AppActivity.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			          progressBar.setVisibility(View.VISIBLE);
				}
			});
       }
       super.onPageStarted(view, url, favicon);
   }
	
	@SuppressWarnings("deprecation")
	@Override  
    public void onPageFinished(WebView view, String url) {  
		Log.v("WeiboWebViewClient", "onPageFinished url = " + url);
		if (context instanceof WebViewActivity) {
			((WebViewActivity)context).hideProgress();
		}
        if(progressBar != null) {
			AppActivity.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
        }
        super.onPageFinished(view, url);
	}
    /**
     * Forwards the raw URL to the registered SDK implementation, which must implement
     * ValvinorJSGetTokenInterface for the cast to succeed.
     */
    public void get_url_token(String url) {
    	ValvinorJSGetTokenInterface call = (ValvinorJSGetTokenInterface) SDKInterfaceManager.getInterfaceImpl();
    	call.get_jsp_dataUrl(url);
    }
}
