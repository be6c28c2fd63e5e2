/*
 * A purchase runs in three steps. startSetup binds the billing service and keeps it only when
 * in-app billing is supported. launchPurchaseFlow opens Play's buy screen. The host forwards the
 * screen's result to handleActivityResult, which verifies the signature and reports through
 * purchaseFinished to both the startSetup callback and the purchase listener. queryInventoryAsync
 * and consumeAsync take a snapshot of the bound service, work on a new thread and post their
 * results back through mMain. Once startSetup has been called, each of the three calls reports an
 * error result when no service is bound.
 */
package com.valvinor.texas.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app billing (service API 3): binds Play's billing service, buys, lists owned
 * purchases and consumes them. Purchase data counts only when its SHA1withRSA signature verifies
 * against the app's base64 X.509 public key; an empty key verifies nothing. Queries and consumes
 * run on a worker thread; every listener is called on the main thread.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private static final String TAG = "IabHelper";
	// Play response codes used here.
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;

	/**
	 * Used to bind the service and for the package name sent with every billing call.
	 */
	private final Context mContext;
	/**
	 * Decoded from base64 and parsed again on every verify call.
	 */
	private final String mKey;
	/**
	 * Posts results from worker threads back to the main thread.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	/**
	 * Set only when isBillingSupported returns OK, and cleared when the service disconnects. Null
	 * is read as setup not done.
	 */
	private IInAppBillingService mService;
	/**
	 * Told every purchase outcome, before the listener. Set by startSetup and never cleared.
	 */
	private IGooglePlayPaymentCallback mCallback;
	/** The inventory query in progress, or null; a second one is refused until it ends. */
	private String mAsyncOp;
	/**
	 * Request code of the last launched purchase; handleActivityResult declines results with any
	 * other code.
	 */
	private int mRequestCode;
	/**
	 * Listener of the pending purchase. purchaseFinished clears it, so a second result with the
	 * same code is declined.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	private void debug(String msg) {
		if (mDebug) Log.d(TAG, msg);
	}

	/** True once the billing service is bound and supports in-app items. */
	public boolean ismSetupDone() {
		// Becomes false again if the service disconnects.
		return mService != null;
	}

	public void startSetup(final OnIabSetupFinishedListener listener, IGooglePlayPaymentCallback callback) {
		mCallback = callback;
		// The package is set to make the intent explicit; since Android 5.0, bindService rejects
		// implicit intents.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as unavailable, so a null stub and a thrown call both end as
				// BILLING_UNAVAILABLE.
				int code = BILLING_UNAVAILABLE;
				try {
					// 3 is the billing API version; "inapp" asks about one-time items, not
					// subscriptions.
					if (service != null) code = service.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
					Log.e(TAG, "isBillingSupported: " + e);
				}
				// When billing is unsupported the connection stays bound but mService stays null,
				// so later calls see setup as not done.
				if (code == OK) mService = service;
				setupFinished(listener, new IabResult(code, code == OK ? "Setup successful" : "Billing unavailable: " + code));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// bindService returns false when the system cannot find the service. Setup then ends at
		// once, and onServiceConnected never runs.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			setupFinished(listener, new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
	}

	private void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
		debug("setup: " + result);
		listener.onIabSetupFinished(result);
	}

	/** Starts Play's buy screen for sku; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Stored before anything can fail, so both the catch below and a later
		// handleActivityResult find this purchase's listener.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			// Thrown into the catch, so a missing service is reported like any other failure: an
			// ERROR result carrying the exception's message.
			if (mService == null) throw new IllegalStateException("billing is not set up");
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			int code = buy.getInt("RESPONSE_CODE");
			// Any non-zero response also ends in the catch as ERROR, so the listener does not see
			// Play's own code.
			if (code != OK) throw new IllegalStateException("getBuyIntent response " + code);
			PendingIntent pending = buy.getParcelable("BUY_INTENT");
			debug("buying " + sku + ", extra data " + extraData);
			// The result comes back to the activity's onActivityResult with this requestCode. The
			// host must forward it to handleActivityResult, or neither callback nor listener hears
			// of the purchase.
			act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "launchPurchaseFlow " + sku + ": " + e);
			purchaseFinished(new IabResult(ERROR, "Purchase failed: " + e.getMessage()), null);
		}
	}

	/** Takes the buy screen's result; false when requestCode is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		// Worked cases: a cancelled screen (resultCode not RESULT_OK) gives USER_CANCELED;
		// RESULT_OK with null data gives ERROR. Otherwise the code is Play's RESPONSE_CODE extra,
		// which is OK when missing.
		int code = resultCode != Activity.RESULT_OK ? USER_CANCELED : data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", OK);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String sign = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		debug("purchase result " + resultCode + ", response " + code + ": " + json);
		if (code != OK) {
			purchaseFinished(new IabResult(code, "Purchase not made"), null);
		} else if (!verify(json, sign)) {
			purchaseFinished(new IabResult(ERROR, "Purchase signature verification failed"), null);
		} else {
			// The Purchase constructor parses the JSON and can throw JSONException.
			try {
				purchaseFinished(new IabResult(OK, "Success"), new Purchase(json, sign));
			} catch (Exception e) {
				purchaseFinished(new IabResult(ERROR, "Bad purchase data: " + e), null);
			}
		}
		// Returns true even on failure, because the result belonged to this purchase.
		return true;
	}

	private void purchaseFinished(IabResult result, Purchase purchase) {
		// The listener is taken and cleared before it is called. A listener that starts a new
		// purchase therefore installs its own listener without it being erased afterwards.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// On failure the signature slot carries the result message. The callback runs even when
		// the listener is null.
		if (purchase == null) mCallback.getPayData("error", result.getMessage());
		else mCallback.getPayData(purchase.getOriginalJson(), purchase.getSignature());
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
	}

	/** True when signature is data's SHA1withRSA signature under the app's public key. */
	private boolean verify(String data, String signature) {
		if (TextUtils.isEmpty(mKey) || data == null || signature == null) {
			Log.e(TAG, "No public key or no signed data: the purchase does not verify");
			return false;
		}
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			// A malformed key or signature throws into the catch and counts as not verified.
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mKey, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of the JSON string, so the data must stay
			// as Play returned it.
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verify: " + e);
			return false;
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// The flags are passed only for form; the three-argument method never reads
		// querySkuDetails or moreSkus.
		queryInventoryAsync(false, null, listener);
	}

	/** Lists the owned in-app purchases that verify; SKU details are not fetched. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Snapshot taken on the caller's thread; the worker keeps using it even if a disconnect
		// nulls mService meanwhile.
		final IInAppBillingService service = mService;
		if (service == null || mAsyncOp != null) {
			final IabResult refused = new IabResult(ERROR, service == null ? "Billing is not set up" : mAsyncOp + " is in progress");
			// A refusal is posted rather than delivered at once, so it reaches the listener later
			// on the main thread, as a success does.
			mMain.post(() -> listener.onQueryInventoryFinished(refused, null));
			return;
		}
		// Set before the thread starts, so an immediate second call is refused. It is cleared only
		// in the posted result or by flagEndAsync.
		mAsyncOp = "queryInventory";
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				// A null continuation token requests only the first page of owned items; no
				// further pages are fetched.
				Bundle owned = service.getPurchases(3, mContext.getPackageName(), "inapp", null);
				int code = owned.getInt("RESPONSE_CODE");
				if (code == OK) {
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> signs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The two lists are parallel: entry i of the data list is signed by entry i of
					// the signature list.
					for (int i = 0; i < data.size(); i++) {
						if (verify(data.get(i), signs.get(i))) inv.mPurchases.add(new Purchase(data.get(i), signs.get(i)));
						else Log.w(TAG, "Owned purchase does not verify: " + data.get(i));
					}
				}
				// A non-OK code still delivers an Inventory, empty, rather than null.
				result = new IabResult(code, code == OK ? "Inventory refreshed" : "getPurchases response " + code);
			} catch (Exception e) {
				result = new IabResult(ERROR, "Inventory query failed: " + e);
			}
			final IabResult done = result;
			debug("inventory: " + done + ", " + inv.mPurchases.size() + " owned");
			mMain.post(() -> {
				// Cleared on the main thread before the listener runs, so the listener may start
				// the next query.
				mAsyncOp = null;
				listener.onQueryInventoryFinished(done, inv);
			});
		}).start();
	}

	/** Ends the async operation in progress, so that a new query may start. */
	public void flagEndAsync() {
		mAsyncOp = null;
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		// Wraps the purchase in a one-element list and hands element 0 of both lists to the single
		// listener.
		consumeAsync(Collections.singletonList(purchase), (purchases, results) -> listener.onConsumeFinished(purchases.get(0), results.get(0)));
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// Consumes do not take mAsyncOp, so several may run at once, alongside a query.
		final IInAppBillingService service = mService;
		new Thread(() -> {
			final List<IabResult> results = new ArrayList<IabResult>();
			for (Purchase p : purchases) {
				// Stays ERROR unless the call returns a code. A missing service or a thrown call
				// fails only that purchase, and the loop goes on to the rest.
				int code = ERROR;
				try {
					if (service != null) code = service.consumePurchase(3, mContext.getPackageName(), p.getToken());
				} catch (Exception e) {
					Log.e(TAG, "consumePurchase: " + e);
				}
				// results follows the order of purchases, one entry for each.
				results.add(new IabResult(code, code == OK ? "Consumed " + p.getSku() : "Consume response " + code));
			}
			mMain.post(() -> listener.onConsumeMultiFinished(purchases, results));
		}).start();
	}
}
