/*
 * Robolectric tests of the static login, channel-SDK and HTTP order entry points in
 * ValvinorThirdSdk and AppActivity. Login results are checked as Lua callbacks in
 * Cocos2dxLuaJavaBridge.calls, and pass-through calls as entries in ChannelSdk.calls; both lists
 * are emptied before each test. HTTP cases run against a local server from serve(), whose request
 * path chooses the status and body. Those results come back after the call returns, so the tests
 * wait for them through blocking queues or by polling with nextSdkCall(). tearDown resets the JSON
 * pay-type flag and stops the server.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import com.channel.sdk.ChannelSdk;
import com.sun.net.httpserver.HttpServer;
import com.valvinor.texas.sdk.ValvinorSdkOrderInterface;
import com.valvinor.texas.sdk.ValvinorThirdSdk;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdSdkTest {
	private HttpServer server;

	@Before
	public void setUp() {
		// The built activity is not kept, because the tests call only static methods afterwards.
		Robolectric.buildActivity(AppActivity.class).setup();
		Cocos2dxLuaJavaBridge.calls.clear();
		ChannelSdk.calls.clear();
	}

	@After
	public void tearDown() {
		// The JSON pay-type flag is static and one test turns it on, so it is reset here to keep
		// it from reaching later tests.
		AppActivity.SetPayTypeIsJson(false);
		if (server != null) {
			server.stop(0);
		}
	}

	// serves GET /<status>/<body>
	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below, and a backlog of 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// "/200/1001" splits into "", "200" and "1001", so p[1] is the status and p[2] the
			// body.
			String[] p = ex.getRequestURI().getPath().split("/");
			byte[] body = p[2].getBytes();
			ex.sendResponseHeaders(Integer.parseInt(p[1]), body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static List<String> lua() {
		List<String> out = new ArrayList<>();
		for (String c : Cocos2dxLuaJavaBridge.calls) {
			// Double quotes become single ones so the expected JSON below can be written without
			// escapes.
			out.add(c.replace('"', '\''));
		}
		return out;
	}

	private static String nextSdkCall() throws InterruptedException {
		// Waits up to 200 × 50 ms, about 10 seconds; if nothing has arrived by then, remove(0)
		// throws and the test fails.
		for (int i = 0; i < 200 && ChannelSdk.calls.isEmpty(); i++) {
			Thread.sleep(50);
		}
		return ChannelSdk.calls.remove(0);
	}

	@Test
	public void loginResultsReachLua() {
		ValvinorThirdSdk.valvinor_sdk_login_success(1, "o1", "ann", "7", "x");
		ValvinorThirdSdk.valvinor_sdk_login_success_Ali(2, "o2", "bob", "8", "u2", "a.png", "1");
		// With a null avatar the expected entry has no avatar key, while the "a.png" call ends
		// with one; the Ali variant also adds uid and isregister, which the plain call lacks.
		ValvinorThirdSdk.valvinor_sdk_login_success_Ali(3, "o3", "cy", "8", "u3", null, "0");
		ValvinorThirdSdk.Valvinor_login_fail(4, "9");
		assertEquals(Arrays.asList(
				"1:{'success':'1','openid':'o1','nickname':'ann','extraData':'x','loginpf':'7'}",
				"2:{'success':'1','openid':'o2','nickname':'bob','uid':'u2','loginpf':'8','isregister':'1','avatar':'a.png'}",
				"3:{'success':'1','openid':'o3','nickname':'cy','uid':'u3','loginpf':'8','isregister':'0'}",
				"4:{'success':'0','loginpf':'9'}"), lua());
	}

	@Test
	public void sdkHelperReachesTheChannelSdkWhichRefusesLogin() {
		AppActivity.texasThirdPartyLoginHandle(5);
		// The ChannelSdk stub refuses the login and calls Valvinor_login_fail with
		// DeviceInfo.get_login_pf() directly, so the failure is already in the list when the call
		// returns.
		assertEquals(Arrays.asList("5:{'success':'0','loginpf':'" + DeviceInfo.get_login_pf() + "'}"), lua());
		AppActivity.texasThirdPartyLoginSucces("u1", 1);
		AppActivity.texasThirdPartyLoginFail();
		AppActivity.texasThirdPartyHall("ann", 2, "app", "echo");
		AppActivity.texasThirdPartyLogout();
		// The stub only logs the refused login and does not keep it, so this list starts with the
		// success call.
		assertEquals(Arrays.asList("texasThirdPartyLoginSucces:u1,1", "texasThirdPartyLoginFail:",
				"texasThirdPartyHall:ann,2,app,echo", "texasThirdPartyLogout:"), ChannelSdk.calls);
	}

	@Test
	public void orderRequestsReportTheirResult() throws Exception {
		String u = serve();
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		ValvinorSdkOrderInterface cb = got::add;
		// Each case pairs "status/body" with the expected result: a positive or zero id passes
		// through, while a negative id, a non-200 status or a non-numeric body each give "-1".
		// c[0] is passed as the assertion message so that a failure names its case.
		String[][] cases = {{"200/1001", "1001"}, {"200/0", "0"}, {"200/-3", "-1"}, {"500/7", "-1"}, {"200/abc", "-1"}};
		for (String[] c : cases) {
			ValvinorThirdSdk.ValvinorHttpRequsetOrderid(u + c[0], cb);
			assertEquals(c[0], c[1], got.poll(10, TimeUnit.SECONDS));
		}
		// each request answers its own caller, though a second one starts before it ends
		BlockingQueue<String> first = new LinkedBlockingQueue<>();
		// The first request gets its own queue, so if results were swapped between overlapping
		// requests, 1002 would land in first.
		ValvinorThirdSdk.ValvinorHttpRequsetOrderid(u + "200/1001", first::add);
		ValvinorThirdSdk.ValvinorHttpRequsetOrderid(u + "200/1002", cb);
		assertEquals("1001", first.poll(10, TimeUnit.SECONDS));
		assertEquals("1002", got.poll(10, TimeUnit.SECONDS));
		// A string that is not a URL must still get "-1"; no answer at all would make poll time
		// out with null.
		ValvinorThirdSdk.ValvinorHttpRequsetOrderid("not a url", cb);
		assertEquals("-1", got.poll(10, TimeUnit.SECONDS));
		// The String and Json variants hand back the body as is, so "abc" passes here where the
		// order-id variant gave "-1"; a 500 still gives "-1".
		ValvinorThirdSdk.ValvinorHttpRequsetString(u + "200/abc", cb);
		assertEquals("abc", got.poll(10, TimeUnit.SECONDS));
		ValvinorThirdSdk.ValvinorHttpRequsetString(u + "500/abc", cb);
		assertEquals("-1", got.poll(10, TimeUnit.SECONDS));
		ValvinorThirdSdk.ValvinorHttpRequestJson(u + "200/abc", cb);
		assertEquals("abc", got.poll(10, TimeUnit.SECONDS));
		ValvinorThirdSdk.ValvinorHttpRequestJson(u + "500/abc", cb);
		assertEquals("-1", got.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void orderHandlerReportsToTheSdk() throws Exception {
		String u = serve();
		// A positive id reaches the SDK's success call, followed by the handler's arguments from
		// payUrl on; smsUrl and the order URL are not passed on.
		AppActivity.androidOrderHandler("sms", u + "200/1001", "pay", "p1", 99, "dec", 3, 4);
		assertEquals("texasandroidOrderHandlerSucces:1001,pay,p1,99,dec,3,4", nextSdkCall());
		AppActivity.androidOrderHandler("sms", u + "200/0", "pay", "p1", 99, "dec", 3, 4);
		// Failures carry the response body as "code=...", whether the status was 200 with a
		// rejected id or 500.
		assertEquals("texasandroidOrderHandlerFail:code=0", nextSdkCall());
		AppActivity.androidOrderHandler("sms", u + "200/abc", "pay", "p1", 99, "dec", 3, 4);
		assertEquals("texasandroidOrderHandlerFail:code=abc", nextSdkCall());
		AppActivity.androidOrderHandler("sms", u + "500/oops", "pay", "p1", 99, "dec", 3, 4);
		assertEquals("texasandroidOrderHandlerFail:code=oops", nextSdkCall());
		AppActivity.SetPayTypeIsJson(true);
		// With the JSON flag on, a 200 body is handed over raw to the JSON success call instead of
		// being read as an id.
		AppActivity.androidOrderHandler("sms", u + "200/abc", "pay", "p1", 99, "dec", 3, 4);
		assertEquals("texasandroidOrderHandlerSuccesJsonData:abc", nextSdkCall());
		AppActivity.androidOrderHandler("sms", u + "500/oops", "pay", "p1", 99, "dec", 3, 4);
		assertEquals("texasandroidOrderHandlerFail:code=oops", nextSdkCall());
	}
}
