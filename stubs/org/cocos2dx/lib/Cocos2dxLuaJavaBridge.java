/*
 * Stand-in for the cocos2d-x engine's Lua bridge: the Lua engine is not here, so each call is logged
 * and kept in order in calls, as "id:text" for a Lua function and "name:text" for a global one.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return keep(luaFunctionId + ":" + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return keep(luaFunctionName + ":" + value);
	}

	private static int keep(String call) {
		Log.i("Cocos2dxLuaJavaBridge", call);
		calls.add(call);
		return 0;
	}
}
