package com.valvinor.texas.sdk;

public class PHttpResponse {
	public int responseCode;
	public String responseData = "";

	/** The body as an order id; -1 when it is no integer. */
	public int orderid() {
		try {
			return Integer.parseInt(responseData);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
