/*
 * Contract for a handler given a case name, its URL and the WebView.
 */
package com.valvinor.texas.interfaces;

import android.webkit.WebView;

public interface SDKInterface {
	public void handleSDKCase(String sdkCase, String url, WebView view);
}
