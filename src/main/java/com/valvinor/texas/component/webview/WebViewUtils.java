package com.valvinor.texas.component.webview;

public class WebViewUtils {
	// the value of name= among the url's separator-split parts (the part after '?' included), "" when absent
	public static String getParamValueFromUrl(String name, String url, String separator) {
		String key = name + "=";
		for (String part : url.split(separator)) {
			if (!part.startsWith(key)) {
				part = part.substring(part.indexOf('?') + 1);
			}
			if (part.startsWith(key)) {
				return part.substring(key.length());
			}
		}
		return "";
	}
}
