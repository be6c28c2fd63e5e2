package com.valvinor.texas.iab.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvinor.texas.iab.IGooglePlayPaymentCallback;
import com.valvinor.texas.iab.IGooglePlayPaymentQueCallBack;
import com.valvinor.texas.iab.IabHelper;
import com.valvinor.texas.iab.IabResult;
import com.valvinor.texas.iab.Inventory;
import com.valvinor.texas.iab.Purchase;

import java.util.ArrayList;
import java.util.List;

public class ValvinorIabHelper {
	
    //google pay block Starts
    //自身单例类
    private static ValvinorIabHelper _instance; 
    //传给IabHelper的google play base64公钥
    String _private_key = "";
    //已有的商品id组
    List<String> google_skus = new ArrayList<String>();
    //谷歌支付sdk 的helper
    private IabHelper mHelper;
    //lua脚本所在的context
    private Context context;
    
    public static ValvinorIabHelper instance() {
    	if(_instance == null){
    		_instance = new ValvinorIabHelper();
    	}
		return _instance;
    }
    /**
     * 初始化SDK
     * @param ctx lua上下文
     * @param callback 初始化完毕后 用于返回结果（是否成功）
     */
    public void initHelper(Context ctx ,final IGooglePlayPaymentCallback callback, boolean isDebug){
    	//初始化成员参数
		context = ctx;
		mHelper = new IabHelper(ctx, getRSA());
		//设置是否打印Debug log 
		mHelper.enableDebugLogging(isDebug);
		if(context == null){
			Log.e("process", "context is nil");
		}else{
			//初始化
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				public void onIabSetupFinished(IabResult result) {

					Log.i("IaHelper Setup", "Setup Listener CallBack");

					if (!result.isFailure()) {
						
						if(isSetupDone()){
							//查询已有的购买，并将其全部消耗
							mHelper.queryInventoryAsync(false,google_skus,queryInventoryFinishedListener);
						} else {
							Log.e("process", "initHelper FAIL");
						}
							
					} else {
						Log.i("IabHelper Setup", "Setup fail:" + result.getMessage());
					}

				}
			}, callback);
			Log.i("info", "Call initHelper end");  
		}
	
	}
    
    /*
	 * 查询未消耗的购买，回传第一笔并将其消耗
	 * */
	public void onQueryInventory_sku(final IGooglePlayPaymentQueCallBack callBack) {
		if(this.isSetupDone()){
			if(mHelper != null){
				mHelper.flagEndAsync();
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inventory) {
						if (result.isFailure()) {// 正常情况下，不应当出现查询失败问题
							return;
						}else {
							Log.e("ValvinorIabHelper",  "success to query inventory: " + result);
							List<Purchase> lists = inventory.getAllPurchases();
							Log.e("ValvinorIabHelper",  "success to query inventory: " + lists.size());
							for (int i = 0; i < 1; i++) {
								if (lists.size() > 0) {
									callBack.getPayData(
											lists.get(i)
													.getOriginalJson(),
											lists.get(i).getSignature());
									mHelper.consumeAsync(lists.get(i), mConsumeFinishedListener);
								}

							}

						}

					}

				});
			}
		}
	}
    
    /**
     * 启动谷歌买东西
     * @param sku 商品ID
     * @param ext 后台自定义的订单ID
     */
    public void startEnterPurchaseFlow(String sku, String ext){
    	Log.e("valvinor_google_pay", "startEnterPurchaseFlow");
    	mHelper.launchPurchaseFlow((Activity)context, sku, 10001, mPurchaseFinishedListener,
    			ext);
    }
    
    /**
     * 重要！！！
     * 所有从life cycle 传回结果必须要返回给google SDK
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
    	if(mHelper.handleActivityResult(requestCode, resultCode, data)) 
    	{
    		Log.i("ValvinorIabHelper", "Pay compelet");
    	}
    }
    
    
	
    public void endGooglePay(){
    	
    }
    
    /*
	 * 表明初始化是否成功
	 * */
    public boolean isSetupDone(){
    	if(mHelper == null)
    		return false;
    	return mHelper.ismSetupDone();
    }
    
    /* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
     * (that you got from the Google Play developer console). This is not your
     * developer public key, it's the *app-specific* public key.
     *
     * Instead of just storing the entire literal string here embedded in the
     * program,  construct the key at runtime from pieces or
     * use bit manipulation (for example, XOR with some other string) to hide
     * the actual key.  The key itself is not secret information, but we don't
     * want to make it easy for an attacker to replace the public key with one
     * of their own and then fake messages from the server.
     */
    private String getRSA()
    {
    	
    	return _private_key;
    }
    
    
    /** callbacks for purchase updated.
     * 
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) {
            	Log.i("IabPurchaseFlow", "Fail");
            	
            }//如果结果失败那么直接返回
 
 
            else if (purchase == null)
            {
            	Log.i("IabPurchaseFlow", "Fail purchase is null");
            }
            else
            {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);//如果结果没有失败，继续消耗结果
            }
        }
    };
 
 
    //消耗成功后的回调
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isFailure()) {
            	Log.i("IabHelper", "Consume " + purchase.getSku() + "Fail");
            }
            else {
            	Log.i("IabHelper", "Consume " + purchase.getSku() + "Success");
            }
        }
    };
    
    //批量消耗的回调
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		
		public void onConsumeMultiFinished(
				List<Purchase> purchases, List<IabResult> results) {
			
			int maxProduct = purchases.size();
			int resultNum = results.size();
			if( maxProduct != resultNum) //消耗的商品和结果数量不符时不处理
			{
				return;
			}
			for(int i = 0; i < maxProduct; i++)
			{
				if(results.get(i).isFailure())
				{
					Log.i("IabHelper", "Consume " + purchases.get(i).getSku() + "Fail");
					
				}else{
					Log.i("IabHelper", "Consume " + purchases.get(i).getSku() + "Success");
					 
				}
			}
		}
	};
    
	/***
	 * 设置rsa秘钥
	 * @param rsa_key google play base64公钥
	 */
	public void setRSA(String rsa_key) {
		_private_key = rsa_key;
		
	}
    
	/**
	 * 依据sku table来重置商品列表
	 * @param sku_table 商品id列表
	 */
	public void setSkus(List<String> sku_table) {
		google_skus = sku_table;
	}
	
		// Listener that's called when we finish querying the items and
		// subscriptions we own
	IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {// 查询失败就不进行消耗操作了
				Log.e("ValvinorIabHelper",  "Failed to query inventory: " + result);
			}else{
				Log.e("ValvinorIabHelper",  "success to query inventory: " + result);
				List<Purchase> lists =inventory.getAllPurchases();
				Log.e("ValvinorIabHelper",  "success to query inventory: " + lists.size() );
				for (int i = 0; i < lists.size(); i++) {
					Log.e("ValvinorIabHelper" + " " + i + "===",  lists.get(i).toString());	
				}
				mHelper.consumeAsync(lists, mConsumeMultiFinishedListener);
			}
		}
	};
	

}
