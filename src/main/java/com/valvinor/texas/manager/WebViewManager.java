/*
 * Shows web pages over the activity in two separate slots, a normal view and a banner view, each a
 * WebView inside a LinearLayout held in static fields, so at most one of each exists at a time. A
 * show call builds a slot when it is empty and otherwise loads the new URL into the existing view;
 * the remove methods tear a slot down and null its fields so the next show rebuilds it. The banner
 * view also gets a chrome client that opens system file pickers, whose results must be passed back
 * through onActivityResult. goBack navigates the banner on the UI thread and answers a Lua
 * callback on the GL thread.
 */
package com.valvinor.texas.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvinor.texas.R;
import com.valvinor.texas.component.webview.BannerWebClient;
import com.valvinor.texas.component.webview.TexasWebClient;
import com.valvinor.texas.component.webview.WebViewLayoutParamsFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.vo.WebViewHandlerObject;

/**
 * Both views enable JavaScript, which this annotation keeps lint from flagging.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewManager {
	private static LinearLayout layout = null;
	private static WebView view  = null;
	private static LinearLayout bannerLayout = null;
	private static WebView bannerView = null;
	private static int closeBannerFunc = 0;
	private static int showBannerFunc = 0;
	private static int closeNormalFunc = 0;
	private static int showNormalFunc = 0;
	public static int isGoBack = 0;

	/**
	 * Request code for the single-file image picker; onActivityResult matches it to find the
	 * pending mUploadMessage.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;        
	/**
	 * Pending single-Uri callback from the pre-Lollipop openFileChooser path; it is answered and
	 * cleared once, in onActivityResult.
	 */
	private static ValueCallback<Uri> mUploadMessage; 
	/**
	 * Pending multi-Uri callback from onShowFileChooser on Lollipop and later; it is matched by
	 * REQUEST_SELECT_FILE.
	 */
	static ValueCallback<Uri[]> uploadMessage = null;
	
	// 5.0及以上文件选择的请求码
	static int REQUEST_SELECT_FILE =11111;
	
	private static boolean flag = false;

	public WebViewManager() {
	}
	
	/**
	 * Layout, size and position come from msg through WebViewLayoutParamsFactory, scaled against
	 * AppActivity.screenWidth and screenHeight.
	 */
	public static void showNormalWebView(Activity context,WebViewHandlerObject msg){
		String file_path = msg.url;
		
		// A slot is rebuilt when none exists or when the URL is null; otherwise the existing view
		// is reused and only its URL changes.
		if (layout == null || file_path == null){
			// Detaches any previous normal view first, since the static fields are about to be
			// overwritten and the old layout would otherwise stay on screen with no reference.
			removeNormalWebView();
			Log.v("versor", "load file " +file_path );
			view = new WebView(context);
			view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			 // Colour 0 is fully transparent, so the game shows through until the page draws.
			 view.setBackgroundColor(0); 
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(true);
			
			 view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			 // Caps the application cache at 8 * 1024 * 1024 = 8388608 bytes (8 MB).
			 view.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
			 view.getSettings().setAllowFileAccess(true);
			 view.getSettings().setAppCacheEnabled(true);
			 // Page JavaScript can reach the activity object under the name Client.
			 view.addJavascriptInterface(context,"Client");
			 // Mixed-content mode exists only from API 21, so older devices keep their default
			 // behaviour.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			    }
			 
			TexasWebClient webClient = new TexasWebClient();
			// The client receives the Lua open and close handles; the same values are also kept in
			// the static fields below.
			webClient.luaCloseViewFunc = msg.handleCloseLuaFunc;
			webClient.luaShowViewFunc = msg.handleShowLuaFunc;  
			closeNormalFunc = msg.handleCloseLuaFunc;
			showNormalFunc = msg.handleShowLuaFunc;
			webClient.context = context;
			view.setWebViewClient(webClient);
			view.loadUrl(file_path);
			
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// 0xffffff has a zero alpha byte, so this white is fully transparent.
			layout.setBackgroundColor(0xffffff);
			Log.e("process", "msg type" + msg.webViewType);
			ViewGroup.LayoutParams pa = WebViewLayoutParamsFactory.getNewWebViewLayoutParams(layout, msg.paddX, msg.paddY, msg.Width, msg.Height, AppActivity.screenWidth, AppActivity.screenHeight);

	    	// The layout is added to the activity with wrap-content size; the real size and offset
	    	// come from pa when the WebView is placed inside it.
	    	context.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(view,pa);
			
			ProgressBar bar = new ProgressBar(context);
			bar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar));
			RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Padding pushes the spinner toward the middle of the view; for pa of 600 by 400 it
			// gives a left padding of 300 - 42 = 258 and a top padding of 200 - 85 = 115.
			view.setPadding(pa.width / 2 - 42, pa.height / 2 -85, view.getPaddingRight(), view.getPaddingBottom());
			view.addView(bar, lp);
			// The client keeps the spinner so it can act on it during page loading.
			webClient.progressBar = bar;
								
		}else{
			
			
			Log.v("verber", "load " + file_path);
			// Stops the current page before loading the new URL into the reused view.
			view.stopLoading();
			view.loadUrl(file_path);
			
		}

	}
	/**
	 * Works like showNormalWebView but uses BannerWebClient, adds file-chooser support, keeps no
	 * static copy of the Lua handles, and on reuse loads the new URL without stopping the current
	 * page first.
	 */
	public static void showBannerWebView(Activity context,WebViewHandlerObject msg) {
		Log.e("BannerWebView", "showBannerWebView");
		String file_path = msg.url;

		if (bannerLayout == null || file_path == null) {
			removeBannerWebView();
			Log.v("versor", "load file " + file_path);
			bannerView = new WebView(context);
			bannerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			bannerView.setBackgroundColor(0);
			bannerView.getSettings().setJavaScriptEnabled(true);
			bannerView.getSettings().setDomStorageEnabled(true);
			bannerView.getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
			bannerView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
			bannerView.getSettings().setAllowFileAccess(true);
			bannerView.getSettings().setAppCacheEnabled(true);
			bannerView.addJavascriptInterface(context, "Client");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bannerView.getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}

			BannerWebClient webClient = new BannerWebClient();
			webClient.luaCloseViewFunc = msg.handleCloseLuaFunc;
			webClient.luaShowViewFunc = msg.handleShowLuaFunc;
			webClient.context = context;
			bannerView.setWebViewClient(webClient);

			// Only the banner view gets the chrome client, so file upload from a page works only
			// here.
			setWebChromeClient(bannerView, context);

			bannerView.loadUrl(file_path);

			bannerLayout = new LinearLayout(context);
			bannerLayout.setOrientation(LinearLayout.VERTICAL);

			ViewGroup.LayoutParams pa = WebViewLayoutParamsFactory
					.getNewWebViewLayoutParams(bannerLayout, msg.paddX,
							msg.paddY, msg.Width, msg.Height,
							AppActivity.screenWidth, AppActivity.screenHeight);

			context.addContentView(bannerLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			bannerLayout.addView(bannerView, pa);

			ProgressBar bar = new ProgressBar(context);
			bar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The spinner gets 80-pixel margins on every side and sits 95 rather than 85 pixels
			// above the vertical midpoint; for a height of 400 the top padding is 200 - 95 = 105.
			lp.setMargins(80, 80, 80, 80);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			bar.setLayoutParams(lp);
			bannerView.addView(bar);
			bannerView
					.setPadding(pa.width / 2 - 42, pa.height / 2 - 95,
							bannerView.getPaddingRight(),
							bannerView.getPaddingBottom());
			webClient.progressBar = bar;
			

		} else {

			Log.v("verber", "load " + file_path);
			bannerView.loadUrl(file_path);

		}
	}

	/**
	 * With a null view the call only logs and installs nothing.
	 */
	public static void setWebChromeClient(final WebView mMainWebView ,final Activity activity) {
		if (mMainWebView == null) {
			Log.e("versor", "setWebChromeClient==null");
		}
		
		if (mMainWebView != null ) {
			Log.e("versor", "setWebChromeClient"); 
			mMainWebView.setWebChromeClient(new WebChromeClient() {
				@Override   
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public boolean onShowFileChooser(WebView webViewUp, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
				{
					

					Log.e("versor", "setWebChromeClient 5.0 ");
					boolean returnValue = false;    
	

					// Answers any still-pending Lollipop chooser with null before starting
					// another, so the page waiting on the earlier request is released.
					if (uploadMessage != null) {  
				 
						  uploadMessage.onReceiveValue(null);//取消上一次未完成的选择操作  
				 
						uploadMessage = null;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  
					 {
							uploadMessage = filePathCallback;
							// The system builds the picker intent from the page's accept types and
							// options.
							Intent intent = fileChooserParams.createIntent();										

							try
							{
								activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
								// Returns true only when the picker actually started; the callback
								// is then answered later in onActivityResult.
								returnValue = true;
							} catch (ActivityNotFoundException e)
							{
								// With no activity able to pick files, the callback is dropped, a
								// toast is shown and false is returned, so WebView treats the
								// request as unhandled.
								uploadMessage = null;
								Toast.makeText(Cocos2dxHelper.getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
							}
						 
					 
						
					}    
					
					return returnValue;

				}
					
				    // For Android 4.1  
				    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {  
				    	
				    	// Older WebViews call these overloads by signature; accept type and
				    	// capture are ignored and every request becomes an image picker.
				    	openFileChooser(uploadFile); 
				    	Log.e("versor", "setWebChromeClient 4.1");
				       
				    }
				    // For Android 3.0  
				    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {  
				    	 
				    	openFileChooser(uploadFile);
				    	Log.e("versor", "setWebChromeClient 3.0");
				        
				    } 
				    


				    // 打开图片选择器
				    
				    public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
				    	Log.e("versor","setWebChromeClient--------");
				      // Keeps the callback until onActivityResult delivers the picked image or
				      // null.
				      mUploadMessage = uploadMsg;  
				      Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				      i.addCategory(Intent.CATEGORY_OPENABLE);  
				      i.setType("image/*");  
				      
				      // The chooser result returns through the activity under
				      // FILECHOOSER_RESULTCODE.
				      activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				    	
				    }  
				  
				
				
				
			});
		}
	}

	/**
	 * The activity must forward its results here; each branch matches its own request code and
	 * clears its callback after answering, so a result is delivered only once.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.e("process", "onActivityResult---data==" + intent);

			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode==REQUEST_SELECT_FILE )
				{
					if (uploadMessage == null)
						return;
					// parseResult turns the result code and intent into a Uri array, or null when
					// the user cancelled.
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
					uploadMessage = null;
				} 
			 if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {                 
				 // Cancellation, or a result with no intent, answers null so the page is not left
				 // waiting.
				 if (intent == null || resultCode != Activity.RESULT_OK) {   
				        mUploadMessage.onReceiveValue(null); 
				        mUploadMessage = null; 
				    }      
				
			   else if (resultCode == Activity.RESULT_OK ) {                 
	                Uri result = intent.getData();                 
	                mUploadMessage.onReceiveValue(result); 
	                mUploadMessage = null; 
			   }
				
			 }   
	}

	public static void showFullScreenWebView(Context context,WebView view,LinearLayout layout,Message msg){}

	/**
	 * Accepts View.VISIBLE, INVISIBLE or GONE; layout and view are set and cleared together, so
	 * checking layout is enough to guard view.
	 */
	public static void setNormalWebViewVisible(int visiblity) {
		if (layout != null) {
			view.setVisibility(visiblity);
		}
	}
	
	/**
	 * Teardown order: stop loading, remove child views such as the spinner, clear the cache
	 * including disk files, detach the layout from its parent, then destroy the WebView once it is
	 * off screen; nulling both fields lets the next show rebuild.
	 */
	public static void removeNormalWebView() {
		if(layout!=null)
		{
			view.stopLoading();
			view.removeAllViews();
			view.clearCache(true);
			layout.removeAllViews();
			((ViewGroup) layout.getParent()).removeView(layout);
			view.destroy();
			view = null;
			layout = null;
		}
		
	}
	/**
	 * Works on the banner view only and reports to the Lua callback "1" when it stepped back in
	 * history, or "0" when there is no history or no banner.
	 */
	public static void goBack(final int callback){
		Log.e("process", "你好" + callback);
		if(bannerView != null){
			// canGoBack and goBack must run on the UI thread, while the Lua callback is posted to
			// the GL thread where Lua runs.
			AppActivity.context.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if (bannerView.canGoBack()) {
						bannerView.goBack();
						final AppActivity act = (AppActivity) AppActivity.context;
						act.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.e("process", "gaback --callback");
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "1");
							}
						});
					}
					else
					{
						final AppActivity act = (AppActivity) AppActivity.context;
						act.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.e("process", "gaback --222callback");
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "0");
							}
						});
					}
				}
			});
		}else{
			final AppActivity act = (AppActivity) AppActivity.context;
			act.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.e("process", "gaback9999 callback");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "0");
				}
			});
		}
	}
	/**
	 * Same teardown as removeNormalWebView, applied to the banner slot.
	 */
	public static void removeBannerWebView() {
		if (bannerLayout != null) {
			bannerView.stopLoading();
			bannerView.removeAllViews();
			bannerView.clearCache(true);
			bannerLayout.removeAllViews();
			((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
			bannerView.destroy();
			bannerView = null;
			bannerLayout = null;
		}

	}
}
