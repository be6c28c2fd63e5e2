/*
 * Lua first calls InitGooglePay, which stores the activity, passes the RSA key and SKU list to
 * ValvinorIabHelper and registers the purchase callback. For a store purchase, getIndex records a
 * 1-based product index, StoreHelperPay receives the server order id, and pay_google_goods builds
 * the extra data that StoreGooglePay sends with the matching SKU into the purchase flow.
 * activityResultHandler forwards that flow's result to the helper, whose callback saves the order,
 * records an event and passes data and sign to Lua. set_userId must be called beforehand, since
 * userId goes into the extra data and is parsed as an int in the callback.
 */
package com.valvinor.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.poketec.event.FacebookPkEvent;
import com.valvinor.texas.R;
import com.valvinor.texas.iab.IGooglePlayPaymentCallback;
import com.valvinor.texas.iab.impl.ValvinorIabHelper;

import java.security.SecureRandom;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.Const;
import org.cocos2dx.lua.DeviceInfo;
import org.json.JSONObject;

/**
 * Singleton linking the Lua layer and ValvinorIabHelper for in-app purchases; results go back to
 * Lua on the GL thread.
 */
public class ValvinorGooglePay  {
	private static ValvinorGooglePay instance = null; 
	/**
	 * Set by InitGooglePay and cast to Cocos2dxActivity whenever Lua must be called, so it must be
	 * that activity type.
	 */
	private static Activity ValvinorContext = null;
	/**
	 * Default list, replaced by setSkus; position i holds the product whose 1-based index is i+1.
	 */
	private String[] skus = {
		"com.facebook.black.glod.chips06",
		"com.facebook.black.glod.chips05",
		"com.facebook.black.glod.chips04",
		"com.facebook.black.glod.chips03",
		"com.facebook.black.glod.chips02",
		"com.facebook.black.glod.chips01",
		"com.facebook.black.glod.coins06",
		"com.facebook.black.glod.coins05",
		"com.facebook.black.glod.coins04",
		"com.facebook.black.glod.coins03",
		"com.facebook.black.glod.coins02",
		"com.facebook.black.glod.coins01"
        
    };

	private String[] prices = {"99.99","49.99","19.99","9.99","2.99","0.99","99.99","49.99","19.99","9.99","2.99","0.99"};
	/**
	 * Written by getIndex and read by StoreHelperPay, so getIndex must run before an order id
	 * arrives.
	 */
	private int PocketproductId;
	/**
	 * Set as a side effect of get_price and reported in the purchase callback, so it holds the
	 * price of the last SKU looked up.
	 */
	public String ap_price;
	public String userId;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static ValvinorGooglePay getInstance() {   
        if (instance == null) {
        	synchronized(ValvinorGooglePay.class){
	            if (instance == null) {
	                instance = new ValvinorGooglePay();   
	            }   
        	}
        }   
        return instance;   
    } 

    /**
     * 初始化RSA公钥
     * @param rsa_key RSA公钥
     */
    public void setRSA(String rsa_key){
    	ValvinorIabHelper.instance().setRSA(rsa_key);
    }

    /**
     * 设置商品ID
     * @param _skus 商品ID列表
     */
    public void setSkus(List<String> _skus){
    	// The helper gets the list itself, while this class keeps an array of it for the index
    	// lookups in StoreGooglePay and get_price.
    	ValvinorIabHelper.instance().setSkus(_skus);
        String[] array = new String[_skus.size()]; 
        skus=null;
        skus = _skus.toArray(array); 
    	
    }
    
    /**
     * Key and SKUs are set on the helper before initHelper starts it.
     */
    public void InitGooglePay(final Activity context,String key,List<String> skus){
    	 ValvinorContext = context;
    	 setRSA(key);
    	 setSkus(skus);
    	 
    	 ValvinorIabHelper.instance().initHelper(context,
    		new IGooglePlayPaymentCallback(){

				// The helper passes the literal data "error" on failure, which only closes the pay
				// limit in Lua.
				@Override
				public void getPayData(final String data, final String sign) {
					if(data.equals("error")){
						closeAndroidPayLimit();
					}else{
						// The order is saved before Lua is told, so AndroidOrderRepair can resend
						// the same data and sign later.
						ValvinorHelpImpl.getInstance().saveAndroidOrder(sign, data);
						
						// Throws NumberFormatException if userId is null or not a decimal integer,
						// and nothing after it runs in that case.
						FacebookPkEvent.shareInterface().payCreditsPeople(ap_price, "_extraData", Integer.parseInt(userId));
						
						JSONObject json = new  JSONObject();
						// If a put fails the error is only logged and whatever the JSON holds is
						// still sent.
						try {
							json.put("data", data);
							json.put("sign", sign);
							
						} catch (Exception e) {
							Log.e(Const.LOGTAG,""+e.getMessage());
						}
						final String jsondata = json.toString();
						
						((Cocos2dxActivity) ValvinorContext).runOnGLThread (new Runnable(){
				        	  @Override
				        	    public void run() {
				        		  Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("google_play_order_request", jsondata);
				        	  }
				          });
					}
					
				}}, true);
    }


	/** 点击商品购买*/
	public void WebGooglePay(Message msg) {
		// msg.obj must be a GooglePayInfo; unlike StoreGooglePay, no setup check is made before
		// the flow starts.
		GooglePayInfo infos = (GooglePayInfo) msg.obj;
			
		ValvinorIabHelper.instance().startEnterPurchaseFlow(infos.sku, infos.extraData);

	}

	private void StoreGooglePay(Message msg, Activity context) {
			// info[0] is the extra data and info[1] a 1-based index as text, e.g. "3" gives
			// skuIndex 2 and so skus[2].
			String[] info = (String[]) msg.obj;
			Log.v(Const.LOGTAG, "productId=" + info[0] + ", info=" + info[1]);

			String extraData = info[0];
			
			int skuIndex = Integer.parseInt(info[1]) - 1;

			Log.e("valvinor_google_pay","skuIndex==" + skuIndex);
			    
			Log.i("valvinor_google_pay", "SkuIndex is " + skuIndex + "sku = " + skus[skuIndex]);
			get_price(skus[skuIndex]);
		
			Log.e("valvinor_google_pay","goods_index == " + skuIndex);
			Log.e("valvinor_google_pay","goods_index == " + skus[skuIndex]);
			// The price is only logged here; what matters is that get_price also sets ap_price for
			// the purchase callback.
			String goods_price= get_price(skus[skuIndex]);
			Log.e("valvinor_google_pay","goods_price== " + goods_price);
	
			// When billing setup has not finished, Lua is told to close the pay limit and the user
			// sees a toast instead of a purchase flow.
			if (!ValvinorIabHelper.instance().isSetupDone()) {
				Log.i("valvinor_google_pay", "is not ready");
				
				closeAndroidPayLimit();
				
				Toast.makeText(context, context.getResources().getString(R.string.unsupport_google_payment), Toast.LENGTH_LONG).show();

			} else {
				
				ValvinorIabHelper.instance().startEnterPurchaseFlow(skus[skuIndex], extraData);
			
			}
			
	}
	
	
 /**
   * 下单后回调支付
  * @param msg 订单号,大于0则发起支付
 */
		public void StoreHelperPay(Message msg) {
			Log.e("valvinor_google_pay", "StoreHelperPay");

			// msg.obj must read as an integer; 0 or less means no order, otherwise e.g. userId
			// "42" and order "1001" give "uid=42&orderid=1001".
			String orderid = msg.obj.toString();

			if (Integer.parseInt(orderid) <= 0) {
				closeAndroidPayLimit();
			}else{
				String extraDataPay = "uid=" + userId + "&orderid=" + orderid;

				pay_google_goods(extraDataPay,PocketproductId);
			}
			
		}
	
	/**
	 * skuIndex is 1-based and travels as text in info[1] to StoreGooglePay.
	 */
	public void pay_google_goods(String extraData, int skuIndex) { 
		Log.e("valvinor_google_pay", "pay_google_goods");
		
		Message msg=new Message();
    	String [] info={extraData,""+skuIndex};
    	
    	// Appends a random nonce and then the app id, giving
    	// "uid=42&orderid=1001&nonce=<long>&notificationId=<app id>".
    	SecureRandom SR = new SecureRandom();
   
    	Long nonces =  SR.nextLong();
    	info[0]=info[0]+"&nonce="+nonces;
    	info[0]=info[0]+"&notificationId="+DeviceInfo.get_app_id();
    	 
    	msg.obj=info;
												
    	// Uses the activity from InitGooglePay for the toast shown when billing is not ready.
    	StoreGooglePay(msg, ValvinorContext);

    }


    public String get_price(String sku) {
    	// Any SKU matching none of the first twelve positions keeps this default, and every pass
    	// of the loop runs the same comparisons, so only the matched position matters: a SKU equal
    	// to skus[3] gives "19.99".
    	String price="0.99";
    	
		 for(int i=0;i<skus.length;i++) {
			 	if(sku.equals(skus[0])) {
			 		price="0.99";
				}else if	(sku.equals(skus[1])) {
					price="2.99";
				}else if	(sku.equals(skus[2])) {
					price="9.99";
				}else if	(sku.equals(skus[3])) {
					price="19.99";
				}else if	(sku.equals(skus[4])) {
					price="49.99";
				}else if	(sku.equals(skus[5])) {
					price="99.99";
				}else if	(sku.equals(skus[6])) {
					price="0.99";
				}else if	(sku.equals(skus[7])) {
					price="2.99";
				}else if	(sku.equals(skus[8])) {
					price="9.99";
				}else if	(sku.equals(skus[9])) {
					price="19.99";
				}else if	(sku.equals(skus[10])) {
					price="49.99";
				}else if	(sku.equals(skus[11])) {
					price="99.99";
				}
		 }
				ap_price=price;
		 
		 return price;
    	
	}
    
    public void set_userId(String uid)
    {
    	userId=uid;
    }
    
    public int getIndex(int gid)
    {
    	Log.e("valvinor_google_pay","gid==" + gid);
    	int mIndex=gid;
    	if(gid==21)
    	{
    		mIndex=1;
    	}else if(gid==22)
		{
    		mIndex=2;
		}else if(gid==23)
		{
    		mIndex=3;
		}else if(gid==24)
		{
    		mIndex=4;
		}else if(gid==25)
		{
    		mIndex=5;
		}else if(gid==26)
		{
    		mIndex=6;
		}else if(gid==31)
		{
    		mIndex=7;
		}else if(gid==32)
		{
    		mIndex=8;
		}else if(gid==33)
		{
    		mIndex=9;
		}else if(gid==34)
		{
    		mIndex=10;
		}else if(gid==35)
		{
    		mIndex=11;
		}else if(gid==36)
		{
    		mIndex=12;
		}else if(gid==16)
		{
    		mIndex=12;
		}else if(gid==15)
		{
    		mIndex=11;
		}else if(gid==14)
		{
    		mIndex=10;
		}else if(gid==13)
		{
    		mIndex=9;
		}else if(gid==12)
		{
    		mIndex=8;
		}else if(gid==11)
		{
    		mIndex=7;
		}
    	Log.e("valvinor_google_pay","mIndex==" + mIndex);
    	PocketproductId=mIndex;
    	
    	return mIndex;
    }
    
    /**
     * IabphrchaseFlow 回调
     */
    public void activityResultHandler(int requestCode, int resultCode,Intent data) {
    	// Only request code 10001 is forwarded, for both OK and cancelled results; other result
    	// codes are ignored.
    	Log.i("valvinor_google_pay", "Call this...");
		
		if (resultCode == Activity.RESULT_OK) {
			Log.v(Const.LOGTAG, "onActivityResult");
			switch (requestCode) {
			case 10001:
				Log.i("valvinor_google_pay", "IabPhrchaseFlow return RESULT_OK");
				ValvinorIabHelper.instance().handleActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			Log.i("valvinor_google_pay", "Activity.RESULT_CANCELED");
			if(requestCode==10001){
				ValvinorIabHelper.instance().handleActivityResult(requestCode, resultCode, data);
			}
		}
	}
    
    /**
     * Sends "00" to the Lua function androidClosePayLimit on the GL thread; the failure paths
     * above all end here.
     */
    public void closeAndroidPayLimit(){
    	((Cocos2dxActivity) ValvinorContext).runOnGLThread (new Runnable(){
      	  @Override
      	    public void run() {
      		  Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("androidClosePayLimit", "00");
      	  }
        });
    }
}
