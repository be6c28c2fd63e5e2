/*
 * Holds a single constant: the log tag string.
 */
package org.cocos2dx.lua;

public class Const {
	public static final String LOGTAG = "valvinor";
}
