package com.valvinor.texas.sdk;

public class PHttpResponse {
	public int responseCode;
	public String responseData = "";
}
