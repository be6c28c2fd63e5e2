/*
 * Lua reaches Java through the static methods. Most forward straight to payment or SDK singletons.
 * google_pay, web_google_pay and helper_nice instead wrap their arguments in a Message for the
 * main-looper handler, which dispatches on msg.what. callPoketcTexas goes the other way and runs a
 * Lua function on the GL thread. onCreate must run before any static call, because context and
 * handler are null until then.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.channel.sdk.ChannelSdk;
import com.valvinor.googleplay.GooglePayInfo;
import com.valvinor.googleplay.ValvinorGooglePay;
import com.valvinor.googleplay.ValvinorHelpImpl;
import com.valvinor.texas.R;
import com.valvinor.texas.interfaces.TranslatePocker;
import com.valvinor.texas.manager.SDKInterfaceManager;
import com.valvinor.texas.manager.WebViewManager;
import com.valvinor.texas.sdk.SdkHelperJava;
import com.valvinor.texas.sdk.ValvinorThirdSdk;
import com.valvinor.texas.sdk.share.ShareWechatNoSdk;
import com.valvinor.texas.utils.ImagePickerHelper;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The activity Android starts: sets the statics the helpers read, creates and joins the helpers,
 * and hands activity results on to them.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set to the newest AppActivity in onCreate and not cleared here. ChatEditTextHelper and
	 * callPoketcTexas read it.
	 */
	public static Activity context = null;
	/**
	 * Display size in pixels, read from DisplayMetrics and set only in onCreate.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/** Lua function that web pages' Do=CFunc commands reach. */
	public static int DoFuncCallBack = 0;

	/**
	 * msg.what codes dispatched by handler.
	 */
	private final static int HANDLER_GOOGLE_PAY = 1;
	private final static int HANDLER_WEB_GOOGLE_PAY = 2;
	private final static int HANDLE_NiCE = 3;

	/**
	 * Static, so the static entry points can reach the main looper from any thread. It is null
	 * until the first onCreate.
	 */
	private static Handler handler = null;
	/**
	 * True between onResume and onPause; get_app_state reports it.
	 */
	private boolean isResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Work sent from other threads runs here on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_GOOGLE_PAY:
						ValvinorGooglePay.getInstance().StoreHelperPay(msg);
						break;
					case HANDLER_WEB_GOOGLE_PAY:
						ValvinorGooglePay.getInstance().WebGooglePay(msg);
						break;
					case HANDLE_NiCE:
						ValvinorHelpImpl.getInstance().helper_nice(msg);
						break;
				}
			}
		};

		// The helpers start only after context, the screen size and handler have been set.
		AppActivityHandler.createHandler(this);
		ValvinorHelpImpl.getInstance().initValvinorHelpImpl(this);
		ShareWechatNoSdk.getInstance().initValvinorHelpImpl(this);
		ValvinorThirdSdk.ValvinorInit(this);
		TranslatePocker.getInstance().init_sdk(this);

		// One ChannelSdk instance is registered in both roles.
		ChannelSdk sdk = new ChannelSdk();
		SDKInterfaceManager.setInterfaceImpl(sdk);
		SDKInterfaceManager.SetLuaToJavaInterFace(sdk);

		// The Play key and the SKU list come from resources; the SKUs keep their resource order.
		ValvinorGooglePay.getInstance().InitGooglePay(this, getString(R.string.google_play_key),
				Arrays.asList(getResources().getStringArray(R.array.google_skus)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to all three receivers, whatever its requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		ImagePickerHelper.onActivityResult(requestCode, resultCode, data);
		WebViewManager.onActivityResult(requestCode, resultCode, data);
		ValvinorGooglePay.getInstance().activityResultHandler(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant for request code 101, ImagePickerHelper.capture is called with null.
		if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			ImagePickerHelper.capture(null);
		}
	}

	@Override
	protected void onDestroy() {
		AppActivityHandler.destoryHandler();
		SDKInterfaceManager.destory();
		super.onDestroy();
	}

	public static void setDoFuncCallBack(int func) {
		DoFuncCallBack = func;
	}

	public static void callPoketcTexas(final String param, final int func) {
		((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, param);
			}
		});
	}

	public static void send_message_buy_goods(String smsTo, String smsText) {
		// Sends with no sent or delivery intents, so the outcome is not reported back. It throws
		// SecurityException without the SEND_SMS permission.
		SmsManager.getDefault().sendTextMessage(smsTo, null, smsText, null, null);
	}

	public void setscreen(String screen) {
		// screen must parse as an int orientation constant; any other text throws
		// NumberFormatException.
		setRequestedOrientation(Integer.parseInt(screen));
	}

	public void get_app_state(int func) {
		// Answers "1" while resumed and "0" otherwise.
		callPoketcTexas(isResumed ? "1" : "0", func);
	}

	public void hideBottomUIMenu() {
		// Immersive sticky: a swipe shows the bars briefly, and they hide again by themselves.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void set_userId(String uid) {
		ValvinorGooglePay.getInstance().set_userId(uid);
	}

	public static int getIndex(int gid) {
		return ValvinorGooglePay.getInstance().getIndex(gid);
	}

	public static void google_pay(String orderid) {
		// orderid travels as msg.obj; StoreHelperPay then runs on the main thread.
		handler.sendMessage(handler.obtainMessage(HANDLER_GOOGLE_PAY, orderid));
	}

	public static void web_google_pay(String sku, String extraData) {
		// sku and extraData travel together as one GooglePayInfo in msg.obj.
		GooglePayInfo info = new GooglePayInfo();
		info.sku = sku;
		info.extraData = extraData;
		handler.sendMessage(handler.obtainMessage(HANDLER_WEB_GOOGLE_PAY, info));
	}

	public static void helper_nice(String url) {
		handler.sendMessage(handler.obtainMessage(HANDLE_NiCE, url));
	}

	public static void helper_openUrl() {
		ValvinorHelpImpl.getInstance().helper_openUrl();
	}

	public static int checkRepairOrder() {
		return ValvinorHelpImpl.getInstance().checkRepairOrder();
	}

	public static void AndroidOrderRepair() {
		ValvinorHelpImpl.getInstance().AndroidOrderRepair();
	}

	public static void ClearAndroidOrderRepair() {
		ValvinorHelpImpl.getInstance().ClearAndroidOrderRepair();
	}

	public static void SetPayTypeIsJson(boolean payDataType) {
		SdkHelperJava.getInstance().SetPayTypeIsJson(payDataType);
	}

	public static void texasThirdPartyLoginHandle(int loginCallBack) {
		SdkHelperJava.getInstance().texasThirdPartyLoginHandle(loginCallBack);
	}

	public static void texasThirdPartyLoginFail() {
		SdkHelperJava.getInstance().texasThirdPartyLoginFail();
	}

	public static void texasThirdPartyLoginSucces(String uid, int isregister) {
		SdkHelperJava.getInstance().texasThirdPartyLoginSucces(uid, isregister);
	}

	public static void texasThirdPartyHall(String thirdPartyname, int thirdPartySex, String imageUrl, String echo) {
		SdkHelperJava.getInstance().texasThirdPartyHall(thirdPartyname, thirdPartySex, imageUrl, echo);
	}

	public static void androidOrderHandler(String smsUrl, String orderUrl, String payUrl, String productId, int productPrice, String decodeStr, int channel_tag, int user_tag) {
		SdkHelperJava.getInstance().androidOrderHandler(smsUrl, orderUrl, payUrl, productId, productPrice, decodeStr, channel_tag, user_tag);
	}

	public static void texasThirdPartyLogout() {
		SdkHelperJava.getInstance().texasThirdPartyLogout();
	}
}
