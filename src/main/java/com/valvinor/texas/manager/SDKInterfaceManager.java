/*
 * Static registry holding one SDKInterface and one PockerGameLuaInterFace implementation for other
 * code to fetch, plus a flag recording that a setter has run.
 */
package com.valvinor.texas.manager;

import com.valvinor.texas.interfaces.PockerGameLuaInterFace;
import com.valvinor.texas.interfaces.SDKInterface;

public class SDKInterfaceManager {

	private static SDKInterface sdkInterfaceImpl;
	private static PockerGameLuaInterFace luaToJavaInterfaceImpl;
	private static Boolean isSetup = false;
	/**
	 * Only the first non-null registration is kept; later calls leave the field alone until
	 * destory clears it, yet isSetup becomes true on every call, even one passing null.
	 */
	public static void setInterfaceImpl(SDKInterface mInterface) {
		if (sdkInterfaceImpl == null) {
			sdkInterfaceImpl = mInterface;
		}
		isSetup =true;
	}
	public static void SetLuaToJavaInterFace(PockerGameLuaInterFace mInterface) {
		if (luaToJavaInterfaceImpl == null) {
			luaToJavaInterfaceImpl = mInterface;
		}
		isSetup =true;
	}
	
	public static SDKInterface getInterfaceImpl() {
		return sdkInterfaceImpl;
	}
	public static PockerGameLuaInterFace SDKLuaToJavaData() {
		return luaToJavaInterfaceImpl;
	}
	
	/**
	 * Clears only the SDKInterface; the Lua interface and isSetup keep their values.
	 */
	public static void destory() {
		sdkInterfaceImpl = null;
	}
	public static Boolean getSetup() {
		return isSetup;
	}
}
