/*
 * Robolectric tests for ShareWechatNoSdk's static helpers, which take no Context and so act
 * through the AppActivity built in setUp. Text and pictures go out as an ACTION_SEND intent,
 * wrapped in the system chooser unless a named component of an installed package is targeted.
 * Pictures, read from a file or downloaded over HTTP, are first written into the media store and
 * shared by that entry's URI. Each test calls a helper, then reads what it started from the
 * activity's shadow; links and apps are opened with VIEW and launcher intents.
 */
package com.valvinor.texas.sdk.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWechatNoSdkTest {
	private AppActivity a;
	private ShadowActivity sa;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
		sa = shadowOf(a);
	}

	/**
	 * Takes the next started activity, which must be a chooser whose EXTRA_INTENT is the
	 * ACTION_SEND intent, and returns that inner intent for its type and extras.
	 */
	private Intent chosen() {
		Intent c = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		return s;
	}

	// The picture shared is the one inserted into the media store.
	private void assertSharesPicture(Runnable share) {
		// The shadow resolver gives the next insert row ID 1, so the helper's insert lands at
		// EXTERNAL_CONTENT_URI/1, and the registered stream captures the bytes written there.
		Uri inserted = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		shadowOf(a.getContentResolver()).setNextDatabaseIdForInserts(1);
		shadowOf(a.getContentResolver()).registerOutputStream(inserted, stored);
		// The chooser is read right after run returns, so the picture must be stored and shared
		// before the helper returns.
		share.run();
		Intent s = chosen();
		assertEquals("image/*", s.getType());
		assertEquals(inserted, s.getParcelableExtra(Intent.EXTRA_STREAM));
		// The stored bytes must decode to the 300-pixel-wide test picture, so the full image was
		// written.
		assertEquals(300, BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()).getWidth());
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Native graphics mode makes this real PNG data that BitmapFactory can decode back.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void shareText() {
		// With empty component and package, the text goes through the chooser with the title as
		// EXTRA_SUBJECT.
		ShareWechatNoSdk.ShareWechatNoSdk_shareMsgText("", "WeChat", "hello", "Title", "");
		Intent s = chosen();
		assertEquals("text/plain", s.getType());
		assertEquals("Title", s.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("hello", s.getStringExtra(Intent.EXTRA_TEXT));

		// Once the package is installed, the helper starts the named component of that package
		// directly, with no chooser.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wechat);
		ShareWechatNoSdk.ShareWechatNoSdk_shareMsgText("com.tencent.mm.Share", "WeChat", "hello", "Title", "com.tencent.mm");
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.Share"), sa.getNextStartedActivity().getComponent());

		// The target package is not installed, so a toast that includes the app name from the
		// second argument is shown and nothing starts.
		ShareWechatNoSdk.ShareWechatNoSdk_shareMsgText("x.Share", "LINE", "hello", "Title", "jp.naver.line");
		assertEquals("请先安装LINE", ShadowToast.getTextOfLatestToast());
		assertNull(sa.getNextStartedActivity());
	}

	@Test
	public void sharePictureFile() throws Exception {
		String path = a.getCacheDir() + "/p.png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(png());
		}
		assertSharesPicture(() -> ShareWechatNoSdk.ShareWechatNoSdk_shareMsgPig("", "", "WeChat", path, "Title", "look"));
	}

	@Test
	public void sharePictureFromUrl() throws Exception {
		// Port 0 picks a free port; /p.png serves the PNG and any other path serves the bytes of
		// "none", which do not decode as an image.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestURI().getPath().equals("/p.png") ? png() : "none".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertSharesPicture(() -> ShareWechatNoSdk.ShareWechatNoSdk_shareMsgPigForUrl("", "", "WeChat", "Title", "look", url + "/p.png"));
			// A body that is not a picture ends with no started activity at all.
			ShareWechatNoSdk.ShareWechatNoSdk_shareMsgPigForUrl("", "", "WeChat", "Title", "look", url + "/t");
			assertNull(sa.getNextStartedActivity());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void openWebAndApp() {
		// OpenWeb starts ACTION_VIEW on the given address.
		ShareWechatNoSdk.ShareWechatNoSdk_OpenWeb("https://example.com/x");
		Intent view = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/x", view.getDataString());

		// OpenApp launches the package's launcher activity, so the package manager is given one
		// with a MAIN/LAUNCHER filter to resolve.
		ComponentName main = new ComponentName("jp.naver.line", "jp.naver.line.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
		ShareWechatNoSdk.ShareWechatNoSdk_OpenApp("jp.naver.line");
		assertEquals(main, sa.getNextStartedActivity().getComponent());
	}
}
