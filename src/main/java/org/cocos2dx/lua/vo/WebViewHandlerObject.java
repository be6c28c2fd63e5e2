package org.cocos2dx.lua.vo;

/**
 * Carried in Message.obj from AppActivityHandler to WebViewManager.
 */
public class WebViewHandlerObject {
	public int webViewType;
	public String url;
	public int handleShowLuaFunc;
	public int handleCloseLuaFunc;
	public int paddX;
	public int paddY;
	public int Width;
	public int Height;
}
