/*
 * Robolectric tests for DeviceInfo's getters and the device jobs posted through
 * AppActivityHandler. Each test builds a fresh AppActivity and clears the recorded Lua calls; most
 * handler calls post to the main looper, so a test idles it before asserting. App settings are
 * driven through the package's manifest metadata, and telephony, Wi-Fi, build and locale values
 * are set through Robolectric shadows to check how each getter formats them, including the empty
 * or fallback text when data or permission is missing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * Kept so end() can destroy the activity and screen() can pause it.
	 */
	private ActivityController<AppActivity> ctl;
	private AppActivity a;
	/**
	 * Used to set subscriber, SIM and device IDs and to withdraw the read-phone-state permission.
	 */
	private ShadowTelephonyManager tel;

	@Before
	public void start() {
		// The recorded Lua calls are a static list shared by all tests, so it is cleared first.
		Cocos2dxLuaJavaBridge.calls.clear();
		ctl = Robolectric.buildActivity(AppActivity.class).setup();
		a = ctl.get();
		tel = shadowOf(a.getSystemService(TelephonyManager.class));
	}

	@After
	public void end() {
		ctl.destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the default locale to each tag in turn and joins the language codes DeviceInfo reports,
	 * separated by spaces.
	 */
	private static String langs(String... tags) {
		String s = "";
		for (String t : tags) {
			Locale.setDefault(Locale.forLanguageTag(t));
			s += DeviceInfo.get_system_language() + " ";
		}
		return s.trim();
	}

	@Test
	public void deviceInfoRules() throws Exception {
		// With no metadata the defaults read: app id 9, google play 0, pay type 0, version 490,
		// area cn, login platform 7, version name 1.0.
		assertEquals("9 0 0 490 cn 7 1.0", DeviceInfo.get_app_id() + " " + DeviceInfo.is_google_play_app() + " " + DeviceInfo.get_cm_pay_type() + " "
				+ DeviceInfo.get_app_version() + " " + DeviceInfo.get_release_area() + " " + DeviceInfo.get_login_pf() + " " + DeviceInfo.get_app_version_name());
		ApplicationInfo ai = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo;
		Bundle m = ai.metaData = new Bundle();
		m.putInt("CHANNEL_ID", 335);
		m.putString("CM_PAY_TYPE", "");
		m.putInt("VERSION_POKET", 500);
		// CHANNEL_ID 335 becomes the app id, an empty CM_PAY_TYPE still gives 0, VERSION_POKET 500
		// becomes the version, and the version name now reads 4.8.0.
		assertEquals("335 0 500 4.8.0", DeviceInfo.get_app_id() + " " + DeviceInfo.get_cm_pay_type() + " " + DeviceInfo.get_app_version() + " " + DeviceInfo.get_app_version_name());
		// zh-CN gives cn, zh-TW tw, th th, ja jp, in id, vi vu, ru ru, and de, which has no code
		// of its own, falls back to en.
		assertEquals("cn tw th jp id vu ru en", langs("zh-CN", "zh-TW", "th", "ja", "in", "vi", "ru", "de"));
		// Under channel 10, zh-CN also reports tw and ja falls back to en.
		m.putInt("CHANNEL_ID", 10);
		assertEquals("tw tw en", langs("zh-CN", "zh-TW", "ja"));
		m.putInt("CHANNEL_ID", 9);
		// With RELEASE_AREA th on channel 9, both locales tried report th.
		m.putString("RELEASE_AREA", "th");
		assertEquals("th th", langs("zh-CN", "ja"));

		ShadowBuild.setBrand("Acme");
		ShadowBuild.setModel("X1");
		ShadowBuild.setVersionRelease("15");
		// Brand and model, then the release and one more number, then the app version 500, then
		// width*height, with | between the parts.
		assertEquals("Acme X1|15 35|500|" + AppActivity.screenWidth + "*" + AppActivity.screenHeight, DeviceInfo.get_extra_info());

		WifiManager wifi = a.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With Wi-Fi on, the IP comes from the connection info and an empty MAC address reads
		// "MacAddress is null".
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(info).setMacAddress("");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		assertEquals("192.168.1.20 MacAddress is null", DeviceInfo.get_ip_adress() + " " + DeviceInfo.get_mac_address());
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		assertEquals("aa:bb:cc:dd:ee:ff", DeviceInfo.get_mac_address());
		// With Wi-Fi off, the IP must be empty or at least not a loopback address, and the MAC
		// reads "no mac".
		wifi.setWifiEnabled(false);
		String ip = DeviceInfo.get_ip_adress();
		assertTrue(ip, ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());
		assertEquals("no mac", DeviceInfo.get_mac_address());

		// No subscriber ID yet, so the IMSI is "" rather than null.
		assertEquals("", DeviceInfo.get_IMSI());
		tel.setSubscriberId("520011234567890");
		tel.setSimOperatorName("Acme Mobile");
		tel.setSimCountryIso("th");
		tel.setSimOperator("52001");
		tel.setDeviceId("867530900000001");
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Subscriber ID, SIM operator name, SIM country, SIM operator code (from get_msin),
		// ANDROID_ID, device ID, model and package name, in that order.
		assertEquals("520011234567890|Acme Mobile|th|52001|a1b2c3|867530900000001|X1|com.valvinor.texas",
				String.join("|", DeviceInfo.get_IMSI(), DeviceInfo.get_carrier_type(), DeviceInfo.get_country_iso(), DeviceInfo.get_msin(),
						DeviceInfo.get_device_identity(), DeviceInfo.get_device_imei(), DeviceInfo.get_device_name(), DeviceInfo.get_packname()));
		// Without read-phone-state permission both the device ID and the IMSI come back empty
		// instead of throwing.
		tel.setReadPhoneStatePermission(false);
		assertEquals("|", DeviceInfo.get_device_imei() + "|" + DeviceInfo.get_IMSI());
	}

	@Test
	public void clipboard() {
		// set_copy_text reads the clipboard into what get_copy_text returns, so it must run again
		// after CopyId_Linke fills the clipboard; an empty clipboard gives "".
		DeviceInfo.set_copy_text();
		assertEquals("", DeviceInfo.get_copy_text());
		AppActivityHandler.CopyId_Linke("12345");
		idle();
		DeviceInfo.set_copy_text();
		assertEquals("12345", DeviceInfo.get_copy_text());
	}

	@Test
	public void vibrate() {
		AppActivityHandler.play_vibrate();
		idle();
		// The vibration lasts 500 ms.
		assertEquals(500, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void call() {
		// With no subscriber ID the call is refused with a toast and nothing starts; once one is
		// set, ACTION_CALL dials the given number.
		AppActivityHandler.mack_a_call_official("123");
		idle();
		assertEquals(" 检测不到 Sim 卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		tel.setSubscriberId("520011234567890");
		AppActivityHandler.mack_a_call_official("123");
		idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:123", i.getAction() + " " + i.getDataString());
	}

	@Test
	public void screen() {
		// setScreen("1") asks for portrait, hide_ui_menu hides the navigation and status bars, and
		// get_app_state tells Lua 1 while resumed and 0 after pause, each under its callback ID.
		AppActivityHandler.setScreen("1");
		AppActivityHandler.hide_ui_menu();
		AppActivityHandler.get_app_state(7);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		assertEquals(bars, a.getWindow().getDecorView().getSystemUiVisibility() & bars);
		ctl.pause();
		AppActivityHandler.get_app_state(8);
		idle();
		assertEquals(Arrays.asList("7:1", "8:0"), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void downloadNewVersion() throws Exception {
		// 5000 bytes of 7, so the saved file can be compared byte for byte.
		byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 7);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/t.apk", x -> {
			x.sendResponseHeaders(200, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		try {
			AppActivityHandler.download_new_version("http://127.0.0.1:" + server.getAddress().getPort() + "/t.apk");
			idle();
			// A progress dialog shows while the download runs off the main thread; the loop idles
			// the main looper every 20 ms, for at most 10 seconds, until the install intent
			// starts.
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			Intent i = null;
			for (long end = System.currentTimeMillis() + 10000; i == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				idle();
				i = shadowOf(a).getNextStartedActivity();
			}
			assertFalse(d.isShowing());
			// The APK is saved as texas_lastest.apk in external storage and opened with the
			// package-archive MIME type; deleting it keeps the next download from finding an old
			// file.
			File f = new File(Environment.getExternalStorageDirectory(), "texas_lastest.apk");
			assertEquals(Uri.fromFile(f) + " application/vnd.android.package-archive", i.getData() + " " + i.getType());
			assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
			f.delete();
		} finally {
			server.stop(0);
		}
		// a failed download closes its dialog and says so
		AppActivityHandler.download_new_version("http://127.0.0.1:" + server.getAddress().getPort() + "/t.apk");
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		for (long end = System.currentTimeMillis() + 10000; d.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		assertFalse(d.isShowing());
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translate() {
		// Same source and target returns the text unchanged and empty text returns empty; the
		// results are in the list with no idling, each under its callback ID.
		AppActivityHandler.Translate_Text("好运", "中文", "中文", 62);
		AppActivityHandler.Translate_Text("", "中文", "中文", 63);
		// no server here translates into another language: nothing, not the text itself, comes back
		AppActivityHandler.Translate_Text("good luck", "自动", "中文", 64);
		assertEquals(Arrays.asList("62:好运", "63:", "64:"), Cocos2dxLuaJavaBridge.calls);
	}
}
