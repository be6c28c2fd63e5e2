/*
 * Returns the value of one URL parameter, splitting parameters on '&'.
 */
package com.valvinor.texas.component.webview;

public class UrlHelper {
	public static String getValueWith(String name, String url) {
		return WebViewUtils.getParamValueFromUrl(name, url, "&");
	}
}
