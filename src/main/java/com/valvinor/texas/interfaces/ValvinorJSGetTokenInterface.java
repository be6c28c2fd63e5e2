/*
 * Callback given one URL string through get_jsp_dataUrl.
 */
package com.valvinor.texas.interfaces;

public interface ValvinorJSGetTokenInterface {
	public void get_jsp_dataUrl(String url);
}
