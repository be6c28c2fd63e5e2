/*
 * Stand-in for the Facebook events SDK's purchase event: the SDK is not here, so each event is
 * logged and kept in events, as "price,extraData,uid", for a run to read.
 */
package com.facebook.poketec.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookPkEvent {
	private static final FacebookPkEvent instance = new FacebookPkEvent();
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static FacebookPkEvent shareInterface() {
		return instance;
	}

	public void payCreditsPeople(String price, String extraData, int uid) {
		String event = price + "," + extraData + "," + uid;
		Log.i("FacebookPkEvent", "payCreditsPeople " + event);
		events.add(event);
	}
}
