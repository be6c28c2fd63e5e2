/*
 * Starting AppActivity wires up shared static state: it stores itself as AppActivity.context,
 * records a nonzero screen size, creates the handler, registers a ChannelSdk as both SDK interface
 * and Lua data target, and leaves billing setup unfinished.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import com.channel.sdk.ChannelSdk;
import com.valvinor.texas.iab.impl.ValvinorIabHelper;
import com.valvinor.texas.manager.SDKInterfaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startJoinsTheHelpers() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertSame(activity, AppActivity.context);
		assertTrue(AppActivity.screenWidth > 0 && AppActivity.screenHeight > 0);
		assertNotNull(AppActivityHandler.handler);
		assertTrue(SDKInterfaceManager.getInterfaceImpl() instanceof ChannelSdk);
		assertTrue(SDKInterfaceManager.SDKLuaToJavaData() instanceof ChannelSdk);
		assertFalse(ValvinorIabHelper.instance().isSetupDone());
	}
}
