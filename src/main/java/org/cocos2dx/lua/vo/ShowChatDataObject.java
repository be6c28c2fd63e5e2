package org.cocos2dx.lua.vo;

/**
 * Carried in Message.obj to ChatEditTextHelper.showEditText: the bar's height and its Lua functions.
 */
public class ShowChatDataObject {
	public int type;
	public int showFunc;
	public int sendMessage;
	public int closeFunc;
}
