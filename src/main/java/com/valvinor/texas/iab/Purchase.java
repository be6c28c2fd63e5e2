package com.valvinor.texas.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON data and the signature over that data.
 */
public class Purchase {
	private final String mJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mJson = json;
		mSignature = signature;
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	/** Names the purchase when it is consumed. */
	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mJson;
	}
}
