/*
 * Stand-in for Google Play's billing service (the Play Store app is not here). It answers unpaid
 * (every purchase cancelled, none owned) unless a test's own call to setPaid(true) makes it pay;
 * then a buy completes at once, stays owned until consumed, and its data is signed with a key pair
 * made here, whose public key (PUBLIC_KEY) a test hands to the app. Not in the manifest: only a
 * test registers it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingService extends Service {
	private static final KeyPair KEYS;
	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KEYS = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	/** Base64 X.509 form of the key that verifies this service's signatures. */
	public static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
	/** Bought and not yet consumed: purchase token → {data, signature}. */
	public static final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	private static volatile boolean paid;
	private static int buys;

	/** Paid, buys complete; unpaid (the default), they are cancelled and nothing is owned. */
	public static void setPaid(boolean pay) {
		paid = pay;
		if (!pay) owned.clear();
	}

	private static String sign(String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(KEYS.getPrivate());
		s.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		/** BUY_INTENT stands for Play's buy screen: its intent carries the result that screen gives. */
		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			int n = ++buys;
			Intent result = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			if (paid) {
				try {
					String token = "token-" + n;
					String data = new JSONObject().put("orderId", "GPA.0000-" + n).put("packageName", packageName)
							.put("productId", sku).put("purchaseToken", token).put("developerPayload", developerPayload).toString();
					String sign = sign(data);
					owned.put(token, new String[] {data, sign});
					result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign);
				} catch (Exception e) {
					Log.e("PlayBillingService", "getBuyIntent: " + e);
					bundle.putInt("RESPONSE_CODE", 6);
				}
			}
			Log.i("PlayBillingService", "getBuyIntent " + sku + (paid ? " paid" : " cancelled"));
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, n, result, PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>(), signs = new ArrayList<String>();
			synchronized (owned) {
				for (String[] p : owned.values()) {
					data.add(p[0]);
					signs.add(p[1]);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signs);
			return bundle;
		}

		/** 0 when the token was owned, else 8 (item not owned). */
		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
