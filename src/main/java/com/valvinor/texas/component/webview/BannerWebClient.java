/*
 * Intercepts WebView navigations and turns URLs that carry markers such as "Do=..." or "Do:..."
 * into native actions. These actions include dialing, handing the URL to the registered SDK
 * implementation, running Lua callbacks or Lua global functions on the Cocos2d-x GL thread, and
 * sending SMS. Branches are tested in order and the first match wins, and many of them close the
 * Lua banner through close_lua_banner. URLs that no branch returns for reach a common tail that
 * shows progress and loads the URL unless WebViewManager.isGoBack is 1. The page callbacks show
 * and hide the progress indicators; context must be set before any callback, and most branches
 * cast it to AppActivity.
 */
package com.valvinor.texas.component.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvinor.texas.interfaces.ValvinorJSGetTokenInterface;
import com.valvinor.texas.manager.SDKInterfaceManager;
import com.valvinor.texas.manager.WebViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.DeviceInfo;
import org.json.JSONObject;

public class BannerWebClient extends WebViewClient {
	/**
	 * Host activity, set by the creator; most branches cast it to AppActivity, and the dialer,
	 * toast and SSL dialog use it directly.
	 */
	public Activity context;
	/**
	 * Optional bar shown on page start and hidden on page finish; null means only the
	 * WebViewActivity indicator is toggled.
	 */
	public ProgressBar progressBar = null;
	
	// for cocos call bridge invoke
	public int luaShowViewFunc = 0;
	/**
	 * Lua function handles for Cocos2dxLuaJavaBridge, this close handle and the show handle above;
	 * 0 means no handler is registered, and each call site checks for 0 first.
	 */
	public int luaCloseViewFunc = 0;	// 关闭
	
	public BannerWebClient(){
		super();
	}
	   
	/**
	 * Returns true when the URL was consumed natively or loaded here explicitly, and false to let
	 * the WebView navigate itself; for example "...?Do=ReturnToFirstPage" runs go_to_first_page on
	 * the GL thread and returns false, so the page also loads.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		Log.v("WeiboWebViewClient", "url:" + url);
		if (url.startsWith("tel:")) {
			      Log.e("process", "call phone");
				// An empty IMSI is treated as no SIM: a toast replaces dialing, and in both cases
				// the banner closes and true keeps the WebView from loading the tel: URL.
				if (DeviceInfo.get_IMSI().equals("")) {
					Toast.makeText(context, " 检测不到 Sim 卡", Toast.LENGTH_LONG).show();
						if (view != null) {
							close_lua_banner();
						}
					}else {
						// ACTION_VIEW on a tel: URI opens the dialer with the number filled in.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
						if (view != null) {
							close_lua_banner();
						}
					}
				return true;
		}
		// Runs the Lua close handler but returns false, so the WebView still loads the URL.
		if (url.contains("Do=BackToClient")) {
			//关闭侧边欄
			if (luaCloseViewFunc != 0) {
				AppActivity act = (AppActivity)context;
				// Lua state lives on the GL thread, so the call is posted there instead of running
				// on the thread that delivered the navigation.
				act.runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(BannerWebClient.this.luaCloseViewFunc, "");
		            }     
		        });
			}
			return false;
		}
		else if(url.contains("Do:LINESHARE")){
			// This marker uses a colon rather than "=", so "Do=LINESHARE" would not match; the URL
			// goes to the SDK implementation and true suppresses the load.
			Log.e("LineBluePay", "Do=LIneSHARE===" + url);
			Log.e("LineBluePay", "Do=LIneSHARE luaCloseViewFunc ===" + luaCloseViewFunc);
			this.get_url_token(url);
			return true;
		}		
		else if (url.contains("Do=LineBluePayPoker")) {
			// The URL goes to the SDK, then the Lua global close_web_pay_BluePay runs and the
			// banner closes, but false still lets the WebView navigate.
			this.get_url_token(url);
			Log.e("lineshare_pocket", "Do=LIneSHARE luaCloseViewFunc ===" + luaCloseViewFunc);
			AppActivity act = (AppActivity)context;
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("close_web_pay_BluePay", "");
	            }     
	        });
			if (view != null) {
				close_lua_banner();
			}
			return false;
		}else if (url.contains("Do=CFunc")) {
			Log.e("WeiboWebViewClient", "Do=CFunc==== " + url);
			String Str_url = "";
			try {
				 // UTF-8 is a required charset, so the catch is effectively unreachable and
				 // Str_url holds the decoded URL.
				 Str_url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			AppActivity.callPoketcTexas(Str_url, AppActivity.DoFuncCallBack);
			// With a view present the native call replaces the load; with a null view control
			// falls through to the common tail.
			if (view != null) {
				return true;
			}
		}else if (url.contains("Do=ReturnToFirstPage")) {
			// 从web发出返回主页的事件
			AppActivity act = (AppActivity)context;
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("go_to_first_page", "");
	            }     
	        });
			return false;
		}else if (url.contains("Do=OpenActivityPage")) {
			// lua show on view
			Log.e("DEBUG", "open activity page");
			Log.e("DEBUG", "open activity page");
			// The Title value is taken from the "&"-separated query; for "...&Title=News&..." the
			// JSON passed to Lua is {"title":"News","url":<full url>}.
			String title = WebViewUtils.getParamValueFromUrl("Title", url, "&");
			JSONObject json = new JSONObject();
			try {
				json.put("title", title);
				json.put("url", url);
			}catch(Exception e) {
				Log.e("PokerJson", e.getMessage());
			}
			Log.e("DEBUG", "open activity page luaShowViewFunc == " + luaShowViewFunc);
			if (luaShowViewFunc != 0) {
				final String jsonStr = json.toString();
				AppActivity act = (AppActivity)context;
				act.runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(BannerWebClient.this.luaShowViewFunc, jsonStr);
		            }     
		        });
			}
			else {
				// With no Lua show handler, the decoded URL plus
				// "&luaShowViewFunc=otherOpenWebActivyty" goes to callPoketcTexas instead.
				String Str_url = "";
				try {
					 Str_url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				AppActivity.callPoketcTexas(Str_url + "&luaShowViewFunc=otherOpenWebActivyty", AppActivity.DoFuncCallBack);
			}
			return true;
		}else if (url.contains("Do=OpenActivityCharge")) {
			// lua show on charge
			AppActivity act = (AppActivity)context;
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("open_charge_dialog", "");
	            }     
	        });
			return true;
		}else if (url.contains("Do:shareWechat") || url.contains("Do:shareFriends")) {
			if(url.contains("Do:shareWechat")) {
				// Each share marker reaches the SDK only once SDKInterfaceManager reports setup;
				// true is returned either way, so the page never navigates.
				if(SDKInterfaceManager.getSetup()) {
					SDKInterfaceManager.getInterfaceImpl().handleSDKCase("Do:shareWechat", url,view);
				}
			}
			else if(url.contains("Do:shareFriends")) {
				if(SDKInterfaceManager.getSetup()) {
					SDKInterfaceManager.getInterfaceImpl().handleSDKCase("Do:shareFriends", url,view);
				}
			}
			return true;
		}else if (url.contains("Do=StartXsollaSDK")) {
			//启动Xsolla 充值
			Log.e("WeiboWebViewClient", "Do=StartXsollaSDK="+url);
			Log.e("process", "StartXsollaSDK--url" + url);
			// Every payment branch follows this pattern: hand the URL to the SDK, close the
			// banner, and return false; a null view skips both the close and the return and drops
			// to the common tail.
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}else if (url.contains("Do=DoMocopay")) {
			// 进行支付
			Log.e("WeiboWebViewClient", "Do=DoMocopay"+url);
			Log.e("process", "SouhuPay--url" + url);
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=DoMimopay")) {
			Log.e("WeiboWebViewClient", "Do=DoMimopay"+url);
			// 进行支付
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=DoMOL")) {
			Log.e("WeiboWebViewClient", "Do=DoMOL:"+url);
			// 进行支付
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=DoFortumo")) {
			// 进行支付
			Log.e("WeiboWebViewClient", "Do=DoFortumo"+url);
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=SouhuPay")) {

			Log.e("WeiboWebViewClient", "Do=SouhuPay"+url);
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=SendSMS")) {
			AppActivity act = (AppActivity)context;
		    // The single-argument URLDecoder.decode uses the platform default charset, unlike the
		    // UTF-8 decoding elsewhere.
		    String smsTo = UrlHelper.getValueWith("SMSTo", url);
		    final String smsText = URLDecoder.decode(UrlHelper.getValueWith("SMSText", url));
		    final String Confirm = URLDecoder.decode(UrlHelper.getValueWith("Confirm", url));
			Log.v("SMS", "SMSTO " + smsTo + "SMSText = " + smsText);
			// In the th release area the dialog is built on the UI thread and appears only when
			// Confirm is "1", with sending deferred to the positive button; elsewhere the SMS is
			// sent at once. Both paths then continue to the common tail.
			if (DeviceInfo.get_release_area().equals("th")) {
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Any Confirm value other than "1" shows no dialog and sends nothing.
						if (Confirm.equals("1")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.context);
							builder.setTitle("ข้อระวัง");
							builder.setMessage("อนุญาติให้ส่งข้อความไหม");
							builder.setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					               	 AppActivity.send_message_buy_goods(smsTo, smsText);
					                }
					            });
							builder.setNegativeButton("ไม่" , null);
							builder.show();						
						}
					}
				});
			}
			else {
				AppActivity.send_message_buy_goods(smsTo, smsText);
			}
		}
		else if (url.contains("Do=DoMycard")) {
			// 进行錢卡充值
			Log.e("WeiboWebViewClient", "Do=DoMycard"+url);
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=evaluate")) {
			// 打开评价对话框
			AppActivity act = (AppActivity)context;
			// The rating dialog opens in Lua, and the banner closes only when a view is present.
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("open_evaluate_dialog", "");
	            }     
	        });
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		else if (url.contains("Do=HwmlPay")) {
			Log.e("WeiboWebViewClient", "Do=HwmlPay"+url);
			get_url_token(url);
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}else if (url.contains("Do:FBSHARE")) {
			// Like the share markers this uses a colon, and true suppresses the load after the SDK
			// hand-off.
			Log.e("WeiboWebViewClient", "Do=FBSHARE"+url);
			get_url_token(url);
			return true;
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
			if (view != null) {
				close_lua_banner();
				return false;
			}
		}
		// Common tail, reached by unmatched URLs, by the SMS branch and by any branch whose return
		// depended on a non-null view.
		if (context instanceof WebViewActivity) {
			((WebViewActivity)context).showProgress();
		}
		// When isGoBack is 1 nothing is loaded here and false lets the WebView take the
		// navigation; otherwise the URL is loaded explicitly and true is returned.
		if (WebViewManager.isGoBack == 1) {
			Log.e("WeiboWebViewClient", "WeiboWebViewClient isGoBack");
		}
		else {
			// load the url in WebView
			view.loadUrl(url);
			result = true;
		}
		
		return result;
	}
	
	@Override  
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Outside the cn release area only a warning dialog is shown, while in cn the load is
		// cancelled through the handler.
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
		// The back and home markers intentionally do nothing here; the charge marker asks Lua to
		// open the charge dialog through the static AppActivity.context.
		if (url.contains("Do=BackToClient") || url.contains("Do=ReturnToFirstPage")) {
			
		}
		else if (url.contains("Do=OpenActivityPage")) {
			Log.e("DEBUG", "open activity page");
		}else if (url.contains("Do=OpenActivityCharge")) {
			// lua show on charge
			Log.e("DEBUG", "open activity charge");
			Cocos2dxActivity act = (Cocos2dxActivity) AppActivity.context;
			act.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	            	Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("open_charge_dialog", "");
	            }     
	        });
		}
		if (context instanceof WebViewActivity) {
			((WebViewActivity)context).showProgress();
		}
        // The optional bar becomes visible at each page start and is hidden again in
        // onPageFinished.
        if(progressBar != null) {
		   progressBar.setVisibility(View.VISIBLE); //开始时，进度条可见
        }
		super.onPageStarted(view, url, favicon);
	}
	
	@SuppressWarnings("deprecation")
	@Override  
    public void onPageFinished(WebView view, String url) {  
		Log.v("WeiboWebViewClient", "onPageFinished url = " + url);
		
		// Mirrors onPageStarted, so each started page that finishes hides both indicators.
		if (context instanceof WebViewActivity) {
			((WebViewActivity)context).hideProgress();
		}
        if (progressBar != null) {
		progressBar.setVisibility(View.INVISIBLE);
        }
        super.onPageFinished(view, url);
	}
	
	/**
	 * Does nothing when no close handler is registered; otherwise it posts the Lua call to the GL
	 * thread with an empty argument.
	 */
	public void close_lua_banner(){
    	if (luaCloseViewFunc != 0) {
				AppActivity act = (AppActivity)context;
				act.runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	Log.e("WeiboWebViewClient", "luaCloseViewFunc==" + BannerWebClient.this.luaCloseViewFunc);
		            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(BannerWebClient.this.luaCloseViewFunc, "");
		            }     
		        });
		}
	}
    /**
     * The registered SDK implementation is cast to ValvinorJSGetTokenInterface, and the raw URL is
     * forwarded only when the implementation is not null.
     */
    public void get_url_token(String url) {
    	ValvinorJSGetTokenInterface call = (ValvinorJSGetTokenInterface) SDKInterfaceManager.getInterfaceImpl();;
		if(call != null) {
    		call.get_jsp_dataUrl(url);
    		
    	}

    }
}
