/*
 * Holds the SKU and extra data that WebGooglePay hands to the purchase flow.
 */
package com.valvinor.googleplay;

public class GooglePayInfo {
	public String sku;
	public String extraData;
}
