package com.valvinor.texas.iab;

/**
 * Told the outcome of a purchase: the purchase data and its signature, or data "error" on failure.
 */
public interface IGooglePlayPaymentCallback {
	void getPayData(String data, String sign);
}
