/*
 * Robolectric tests of the web-page entry points: a "normal" page and a "banner" page, each a
 * WebView added to AppActivity's window, and a full-screen page shown in WebViewActivity.
 * Robolectric loads no pages, so the tests read the shadow's last loaded URL, push history entries
 * by hand, and call the WebViewClient and WebChromeClient hooks directly to imitate navigation.
 * Page commands are URLs carrying "&Do=..."; their effects are checked as Lua callbacks in
 * Cocos2dxLuaJavaBridge.calls and SDK calls in ChannelSdk.calls, both cleared in setUp. tearDown
 * closes both in-window pages so that no WebView carries into the next test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.ProgressBar;

import com.channel.sdk.ChannelSdk;
import com.valvinor.texas.component.webview.WebViewActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * PAGE already has a query, so commands are appended as "&Do=...".
	 */
	private static final String PAGE = "http://localhost/p?a=1";
	private AppActivity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
		Cocos2dxLuaJavaBridge.calls.clear();
		ChannelSdk.calls.clear();
	}

	@After
	public void tearDown() {
		// Both kinds are closed whether or not the test showed them, so no WebView stays attached.
		AppActivityHandler.closeNormalWebView();
		AppActivityHandler.closeBannerWebView();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the window's last WebView, after posted work
	private static WebView web(Activity act) {
		// Idles first so that views added by posted work are already in the tree.
		idle();
		return last(act.getWindow().getDecorView());
	}

	private static WebView last(View v) {
		// Walks the tree depth first and lets each later match replace found, so the WebView
		// reached last wins; after a banner is shown following a normal page, web(a) returns the
		// banner. A WebView is itself a ViewGroup, so its children, such as the progress bar, are
		// walked too but leave found unchanged.
		WebView found = v instanceof WebView ? (WebView) v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = last(((ViewGroup) v).getChildAt(i));
			found = w != null ? w : found;
		}
		return found;
	}

	// Robolectric loads no page: put the loads into the history
	private static void loaded(WebView w, String... urls) {
		for (String url : urls) {
			// Gives the WebView's history the entries a device would hold after loading these
			// pages, which the back-navigation checks depend on.
			shadowOf(w).pushEntryToHistory(url);
		}
	}

	private static void assertShown(WebView w, String url, int x, int y, int width, int height) {
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
		// Position is read as the padding of the WebView's parent layout, and size from the
		// WebView's own layout params.
		View layout = (View) w.getParent();
		assertEquals(x, layout.getPaddingLeft());
		assertEquals(y, layout.getPaddingTop());
		assertEquals(width, w.getLayoutParams().width);
		assertEquals(height, w.getLayoutParams().height);
		// The loading progress bar must be the WebView's first child.
		assertTrue(w.getChildAt(0) instanceof ProgressBar);
	}

	@Test
	public void normalPageShowsReloadsHidesAndCloses() {
		// Without bounds the page fills the screen at 0,0; with four extra ints, as below, they
		// give x, y, width and height. 11 and 12 are Lua function ids:
		// pageCommandsReachLuaAndTheSdk expects 12 for BackToClient and 11 for OpenActivityPage.
		AppActivityHandler.showNormalWebView(1, PAGE, 11, 12, 0);
		WebView w = web(a);
		assertShown(w, PAGE, 0, 0, AppActivity.screenWidth, AppActivity.screenHeight);
		AppActivityHandler.showNormalWebView(1, PAGE + "2", 11, 12, 0, 10, 20, 300, 400);
		// A second show of the same kind reuses the existing WebView and only loads the new URL.
		assertSame(w, web(a));
		assertEquals(PAGE + "2", shadowOf(w).getLastLoadedUrl());
		// 4 and 0 are the values of View.INVISIBLE and View.VISIBLE, and the test expects exactly
		// those states.
		AppActivityHandler.setWebViewVisible(4);
		idle();
		assertEquals(View.INVISIBLE, w.getVisibility());
		AppActivityHandler.setWebViewVisible(0);
		idle();
		assertEquals(View.VISIBLE, w.getVisibility());
		AppActivityHandler.closeNormalWebView();
		idle();
		// Closing detaches the WebView, so the next show must create one at the bounds it is
		// given.
		assertNull(w.getParent());
		AppActivityHandler.showNormalWebView(1, PAGE, 11, 12, 0, 10, 20, 300, 400);
		assertShown(web(a), PAGE, 10, 20, 300, 400);
	}

	@Test
	public void bannerGoesBackInItsHistory() {
		// With no banner shown, goBack still answers, with "30:0".
		AppActivityHandler.goBack(30);
		AppActivityHandler.showBannerWebView(6, PAGE, 21, 22, 0, 10, 20, 300, 400);
		WebView w = web(a);
		assertShown(w, PAGE, 10, 20, 300, 400);
		AppActivityHandler.showBannerWebView(6, PAGE + "2", 21, 22, 0);
		assertSame(w, web(a));
		loaded(w, PAGE, PAGE + "2");
		// With two history entries, the first goBack moves back and reports 1; the second finds
		// nothing earlier and reports 0, giving "31:1" then "32:0".
		AppActivityHandler.goBack(31);
		AppActivityHandler.goBack(32);
		idle();
		assertEquals(Arrays.asList("30:0", "31:1", "32:0"), Cocos2dxLuaJavaBridge.calls);
		AppActivityHandler.closeBannerWebView();
		idle();
		assertNull(w.getParent());
		AppActivityHandler.showBannerWebView(6, PAGE, 21, 22, 0);
		// Bounds from the earlier show are not kept, so showing without them fills the screen
		// again.
		assertShown(web(a), PAGE, 0, 0, AppActivity.screenWidth, AppActivity.screenHeight);
	}

	@Test
	public void fullScreenPageShowsProgressWhileLoading() {
		AppActivityHandler.open_web_page(1, PAGE, 41, 42);
		idle();
		// The page opens in WebViewActivity, started for result with request code 1010;
		// Robolectric does not launch it, so the test builds it from the captured intent.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1010, started.requestCode);
		WebViewActivity p = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		WebView w = web(p);
		assertEquals(PAGE, shadowOf(w).getLastLoadedUrl());
		// Child 1 beside the WebView is the progress bar: it is shown on onPageStarted and must
		// not be visible after onPageFinished, so either GONE or INVISIBLE passes.
		View bar = ((ViewGroup) w.getParent()).getChildAt(1);
		shadowOf(w).getWebViewClient().onPageStarted(w, PAGE, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
		assertNotEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "&Do=ReturnToFirstPage");
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "&Do=OpenActivityCharge");
		// On the full-screen page these two commands call Lua functions by name, with no function
		// id.
		assertEquals(Arrays.asList("go_to_first_page:", "open_charge_dialog:"), Cocos2dxLuaJavaBridge.calls);
		loaded(w, PAGE, PAGE + "2");
		// The first back press goes back in the two-entry history and keeps the activity open; the
		// second, with nothing earlier, finishes it.
		p.onBackPressed();
		assertFalse(p.isFinishing());
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}

	@Test
	public void pageCommandsReachLuaAndTheSdk() throws Exception {
		// Function 51 receives CFunc commands: the expected "51:" entry carries the whole URL with
		// %20 decoded to a space.
		AppActivity.setDoFuncCallBack(51);
		AppActivityHandler.showNormalWebView(1, PAGE, 11, 12, 0);
		WebView n = web(a);
		AppActivityHandler.showBannerWebView(6, PAGE, 21, 22, 0);
		WebView b = web(a);
		// Each page gets all six commands. The normal page gives "12:", then "11:" with the title
		// and URL, the two named Lua calls and the 51 call, and it loads the StartXsollaSDK URL
		// itself. The banner gives the same with 22 and 21, and answers StartXsollaSDK with one
		// more "22:". Both pages send StartXsollaSDK's URL to the SDK's get_jsp_dataUrl.
		String[] cmds = {"BackToClient", "OpenActivityPage&Title=Hi", "OpenActivityCharge", "ReturnToFirstPage", "CFunc&v=a%20b", "StartXsollaSDK"};
		for (WebView w : new WebView[] {n, b}) {
			for (String c : cmds) {
				shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "&Do=" + c);
			}
		}
		// open is the JSON payload that OpenActivityPage sends: the Title parameter and the full
		// URL.
		String open = new JSONObject().put("title", "Hi").put("url", PAGE + "&Do=" + cmds[1]).toString();
		String f = "open_charge_dialog:", g = "go_to_first_page:", d = "51:" + PAGE + "&Do=CFunc&v=a b";
		assertEquals(Arrays.asList("12:", "11:" + open, f, g, d, "22:", "21:" + open, f, g, d, "22:"), Cocos2dxLuaJavaBridge.calls);
		assertEquals(PAGE + "&Do=StartXsollaSDK", shadowOf(n).getLastLoadedUrl());

		WebViewClient c = shadowOf(b).getWebViewClient();
		// Commands written "Do:" go to handleSDKCase with the command and the URL; the "Do=" ones
		// here go to get_jsp_dataUrl with the URL.
		for (String cmd : new String[] {"Do:shareWechat", "Do:shareFriends", "Do=DoMocopay", "Do=DoMycard"}) {
			c.shouldOverrideUrlLoading(b, PAGE + "&" + cmd);
		}
		String x = "get_jsp_dataUrl:" + PAGE + "&Do=";
		assertEquals(Arrays.asList(x + "StartXsollaSDK", x + "StartXsollaSDK",
				"handleSDKCase:Do:shareWechat," + PAGE + "&Do:shareWechat",
				"handleSDKCase:Do:shareFriends," + PAGE + "&Do:shareFriends", x + "DoMocopay", x + "DoMycard"), ChannelSdk.calls);
		// A URL with no command is loaded into the banner itself, and the handler reports it as
		// handled.
		assertTrue(c.shouldOverrideUrlLoading(b, PAGE + "3"));
		assertEquals(PAGE + "3", shadowOf(b).getLastLoadedUrl());

		// Before RELEASE_AREA is set, Confirm=1 still sends at once, with SMSText decoded to "hi
		// there".
		c.shouldOverrideUrlLoading(b, PAGE + "&Do=SendSMS&SMSTo=111&SMSText=hi%20there&Confirm=1");
		assertEquals("hi there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		Bundle meta = new Bundle();
		meta.putString("RELEASE_AREA", "th");
		// metaData is changed on the package info that Robolectric's PackageManager returns, so
		// the app's next read of its application metadata sees "th".
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = meta;
		c.shouldOverrideUrlLoading(b, PAGE + "&Do=SendSMS&SMSTo=222&SMSText=ok&Confirm=1");
		// With the area set to "th", the second message waits: the last sent text stays the first
		// one until the dialog's positive button is clicked.
		assertEquals("hi there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After confirmation the waiting message goes to 222.
		assertEquals("222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void bannerFileChooserGetsThePickedFile() {
		AppActivityHandler.showBannerWebView(6, PAGE, 21, 22, 0);
		WebView b = web(a);
		// A one-element array lets the callback lambda store the picked URIs.
		Uri[][] got = new Uri[1][];
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		assertTrue(shadowOf(b).getWebChromeClient().onShowFileChooser(b, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return null; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return pick; }
		}));
		// Robolectric has no WebView provider to parse the chooser's result: one parsing it as a device's does
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebViewFactoryProvider.class, WebViewFactoryProvider.Statics.class},
				(o, m, args) -> args == null ? o : new Uri[] {((Intent) args[1]).getData()}));
		// The fake provider is a static field, so finally clears it even when an assertion fails.
		try {
			Uri file = Uri.parse("content://media/1");
			// receiveResult looks up the activity's started-for-result entry matching pick, so
			// this depends on the banner having started the chooser's own intent from AppActivity.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
			// The callback must receive exactly the URI carried as data in the returned intent.
			assertArrayEquals(new Uri[] {file}, got[0]);
		} finally {
			ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
		}
	}
}
