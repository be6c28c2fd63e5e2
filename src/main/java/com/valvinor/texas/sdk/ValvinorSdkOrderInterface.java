/*
 * Declares one callback through which an implementer receives data as a string.
 */
package com.valvinor.texas.sdk;

public interface ValvinorSdkOrderInterface {
	public void HttpGetDataFinish(String data);
}
