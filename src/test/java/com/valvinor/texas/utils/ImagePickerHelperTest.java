/*
 * Robolectric tests for the picture flows started from AppActivityHandler. Picking starts
 * ACTION_PICK (request 1); capturing first asks for CAMERA, then starts ACTION_IMAGE_CAPTURE
 * (request 2) aimed at a media store entry. Either result goes to the crop screen (request 3),
 * whose output is saved as two 640x640 JPEGs and posted as multipart form data to a local HTTP
 * server before Lua gets its callback. The feedback test posts an existing picture with a query
 * string and checks that a failed upload is only logged. The server, the activity and the cleared
 * Lua call list are set up afresh for each test.
 */
package com.valvinor.texas.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import com.sun.net.httpserver.HttpServer;
import eu.janmuller.android.simplecropimage.CropImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerHelperTest {
	/**
	 * Each request the local server gets, as {request URI, body}; tests poll it to see what was
	 * uploaded.
	 */
	private final LinkedBlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
	private HttpServer server;
	private String url;
	private AppActivity a;
	private ShadowActivity sa;
	private String dir;

	@Before
	public void setUp() throws Exception {
		Cocos2dxLuaJavaBridge.calls.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posts.add(new String[] {ex.getRequestURI().toString(), text(ex.getRequestBody().readAllBytes())});
			// Answers 200 with a length of -1, meaning no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
		// External storage reads as mounted before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
		sa = shadowOf(a);
		dir = a.getCacheDir() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * ISO-8859-1 maps every byte to one char, so binary JPEG bytes inside a multipart body can be
	 * matched with String.contains.
	 */
	private static String text(byte[] b) {
		return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	private static String file(String path) throws Exception {
		return text(Files.readAllBytes(new File(path).toPath()));
	}

	private String picture(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Checks every 20 ms for at most 500 tries, about 10 seconds, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	// The crop (request 3) answers; a 640x640 JPEG in both files is posted; then Lua is called.
	private void cropAndUpload() throws Exception {
		// Request 3 is the crop screen, which is run for real with the helper's intent; its result
		// is handed back to the activity as a real crop would.
		IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		ShadowActivity sc = shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
		sa.receiveResult(crop.intent, sc.getResultCode(), sc.getResultIntent());
		// poll waits up to 10 seconds for the upload and gives null if none came.
		String[] post = posts.poll(10, TimeUnit.SECONDS);
		for (String f : new String[] {"s.jpg", "b.jpg"}) {
			Bitmap b = BitmapFactory.decodeFile(dir + f);
			// Both outputs are checked by pixel count: 640 * 640 = 409600.
			assertEquals(640 * 640, b.getWidth() * b.getHeight());
		}
		assertEquals("/up", post[0]);
		// The form field is userfile and its file name is the user ID "7" plus .jpg; the body
		// holds the bytes of s.jpg.
		assertTrue(post[1].contains("name=\"userfile\"; filename=\"7.jpg\""));
		assertTrue(post[1].contains(file(dir + "s.jpg")));
		// The callback ID 5 given to the helper reaches Lua with an empty argument, recorded as
		// "5:".
		waitFor(() -> Cocos2dxLuaJavaBridge.calls.equals(List.of("5:")));
	}

	@Test
	public void pickCropsAndUploads() throws Exception {
		AppActivityHandler.pick_img("7", dir + "s.jpg", dir + "b.jpg", url, 1, 5);
		// The helper posts its work to the main looper, so idling it is what starts the picker.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		// The picker's result points at a PNG written for the purpose.
		Uri picked = Uri.fromFile(new File(picture(dir + "p.png")));
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndUpload();
	}

	// The media store, into which Android scans the camera's file:// output (targetSdk 23).
	public static class Media extends ContentProvider {
		/**
		 * The arg of the last call; the test writes the camera's picture to that path.
		 */
		static String file;
		public boolean onCreate() { return true; }
		/**
		 * Answers every call with a bundle whose EXTRA_STREAM is the entry URI the capture intent
		 * must target.
		 */
		public Bundle call(String m, String arg, Bundle e) {
			file = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
			return b;
		}
		/**
		 * The remaining operations return null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void captureAsksCameraPermissionThenUploads() throws Exception {
		// GOOGLE_PLAY_APP is set to "1" in the app metadata before capturing; under it the flow
		// below asks for CAMERA first.
		ApplicationInfo ai = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo;
		ai.metaData = new Bundle();
		ai.metaData.putString("GOOGLE_PLAY_APP", "1");
		// Registers Media under the authority "media", so calls to that authority reach it.
		Robolectric.buildContentProvider(Media.class).create("media");
		AppActivityHandler.capture_img("7", dir + "s.jpg", dir + "b.jpg", url, 1, 5);
		shadowOf(Looper.getMainLooper()).idle();
		String[] camera = {Manifest.permission.CAMERA};
		assertArrayEquals(camera, sa.getLastRequestedPermission().requestedPermissions);
		// Robolectric records the permission request as an activity started for result with code
		// 101; it must be the only one until the permission is answered.
		assertEquals(101, sa.getNextStartedActivityForResult().requestCode);
		assertNull(sa.getNextStartedActivityForResult());
		shadowOf(a.getApplication()).grantPermissions(camera);
		// Returning the grant (0 is PERMISSION_GRANTED) for request 101 is what starts the camera.
		a.onRequestPermissionsResult(101, camera, new int[] {0});
		IntentForResult cam = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(2, cam.requestCode);
		// EXTRA_OUTPUT is the URI Media.call returned, so the file path Media recorded is where
		// the picture must go.
		assertEquals("content://media/1", cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		picture(Media.file); // the camera writes the picture behind that entry
		// The camera result carries no data; the helper reads the picture behind its own output
		// entry.
		sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
		cropAndUpload();
	}

	@Test
	public void feedbackPostsPictureWithQuery() throws Exception {
		String img = picture(dir + "f.png");
		AppActivityHandler.controller("7", "hi", "1.0", "9", img, url, 6);
		shadowOf(Looper.getMainLooper()).idle();
		String[] post = posts.poll(10, TimeUnit.SECONDS);
		// The query maps the arguments to uid, content, appid and gv, then adds fixed type, isapi
		// and chat values.
		assertEquals("/up?uid=7&content=hi&appid=9&gv=1.0&type=4&isapi=1&chat=1", post[0]);
		// Field controller, file name "controller" plus the user ID and .jpg.
		assertTrue(post[1].contains("name=\"controller\"; filename=\"controller7.jpg\""));
		assertTrue(post[1].contains(file(img)));
		waitFor(() -> Cocos2dxLuaJavaBridge.calls.equals(List.of("6:")));

		Cocos2dxLuaJavaBridge.calls.clear();
		// With the server stopped, the second upload fails: the failure is logged under tag
		// feedback and callback 8 never reaches Lua.
		server.stop(0);
		AppActivityHandler.controller("7", "hi", "1.0", "9", img, url, 8);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowLog.getLogsForTag("feedback").stream().anyMatch(l -> l.msg.startsWith("上传失败")));
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}
}
