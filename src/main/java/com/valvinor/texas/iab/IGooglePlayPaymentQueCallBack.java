package com.valvinor.texas.iab;

/**
 * Given an owned purchase found by an inventory query: its data and signature.
 */
public interface IGooglePlayPaymentQueCallBack {
	void getPayData(String data, String sign);
}
