/*
 * Robolectric tests for in-app purchases through AppActivity and ValvinorGooglePay against the
 * local PlayBillingService bound in place of the store. Lua starts a purchase; the buy screen's
 * result, fed back through onActivityResult with request 10001, is checked against the service's
 * key and then sent to Lua, saved for repair, logged as an event and consumed. A refused,
 * cancelled or unverified purchase only tells Lua to close the pay limit. Static state (paid flag,
 * owned purchases, events, Lua calls) is reset before each test, and async billing work is waited
 * on by idling the main looper.
 */
package org.cocos2dx.lua;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;
import com.facebook.poketec.event.FacebookPkEvent;
import com.valvinor.googleplay.ValvinorGooglePay;
import com.valvinor.googleplay.ValvinorHelpImpl;
import com.valvinor.texas.R;
import com.valvinor.texas.iab.impl.ValvinorIabHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * The static list of recorded Lua calls, each entry "function:argument".
	 */
	private static final List<String> lua = Cocos2dxLuaJavaBridge.calls;
	/**
	 * The only Lua call a refused, cancelled or unverified purchase produces.
	 */
	private static final List<String> CLOSE = List.of("androidClosePayLimit:00");
	private AppActivity a;

	@Before
	public void start() {
		PlayBillingService.setPaid(false);
		FacebookPkEvent.events.clear();
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The user ID set here shows up as uid=42 in the purchase payload and as the last part of
		// the event entry.
		AppActivity.set_userId("42");
		lua.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 tries 10 ms apart, idling the main looper each time: about 10 seconds.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Registers the billing stand-in, set paid, and re-runs InitGooglePay with its key: setup consumes an owned purchase. */
	private void bindPaid() throws Exception {
		PlayBillingService.setPaid(true);
		// Registers the service's binder for the billing BIND intent aimed at the store package,
		// so the helper's bindService gets it.
		IBinder b = Robolectric.setupService(PlayBillingService.class).onBind(null);
		shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(a, PlayBillingService.class), b);
		// A purchase with payload "earlier" is made before setup, so setup finds an owned item to
		// consume.
		IInAppBillingService.Stub.asInterface(b).getBuyIntent(3, a.getPackageName(), "earlier", "inapp", "");
		init(PlayBillingService.PUBLIC_KEY);
		await(PlayBillingService.owned::isEmpty);
	}

	private void init(String key) {
		// Sets up billing with the given public key and the SKUs of the google_skus resource
		// array.
		ValvinorGooglePay.getInstance().InitGooglePay(a, key, Arrays.asList(a.getResources().getStringArray(R.array.google_skus)));
	}

	/** Lua's purchase of the goods chosen by getIndex; returns the buy screen's result. */
	private Intent buy(String order) {
		AppActivity.google_pay(order);
		idle();
		// The billing service answers the purchase by starting an activity whose intent carries
		// the purchase data and signature.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void withoutBillingServiceThePurchaseIsRefused() {
		// getIndex(23) chooses index 3; with no bound billing service the first purchase shows the
		// unsupported toast and closes the pay limit, and order "0" also closes it without a
		// second toast.
		assertEquals(3, AppActivity.getIndex(23));
		AppActivity.google_pay("1001");
		idle();
		assertEquals(a.getString(R.string.unsupport_google_payment), ShadowToast.getTextOfLatestToast());
		assertEquals(CLOSE, lua);
		lua.clear();
		AppActivity.google_pay("0");
		idle();
		assertEquals(CLOSE, lua);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void paidPurchaseReachesLuaUnpaidOrForgedIsRefused() throws Exception {
		bindPaid();
		AppActivity.getIndex(23);
		Intent result = buy("1001");
		String data = result.getStringExtra("INAPP_PURCHASE_DATA"), sign = result.getStringExtra("INAPP_DATA_SIGNATURE");
		JSONObject bought = new JSONObject(data);
		assertEquals("com.facebook.black.glod.chips03", bought.getString("productId"));
		// The payload joins uid, order ID, a nonce that may be negative, and notificationId=9.
		assertTrue(bought.getString("developerPayload").matches("uid=42&orderid=1001&nonce=-?\\d+&notificationId=9"));
		// A verified result reaches Lua as JSON with data and sign, is saved under payData in the
		// order preferences, is logged as a 9.99 event for user 42, and is then consumed.
		a.onActivityResult(10001, RESULT_OK, result);
		assertEquals(List.of("google_play_order_request:" + new JSONObject().put("data", data).put("sign", sign)), lua);
		assertEquals(data, a.getSharedPreferences("order", 0).getString("payData", null));
		assertEquals(List.of("9.99,_extraData,42"), FacebookPkEvent.events);
		await(PlayBillingService.owned::isEmpty);

		PlayBillingService.setPaid(false);
		lua.clear();
		// Unpaid, a cancelled result only closes the pay limit.
		a.onActivityResult(10001, RESULT_CANCELED, buy("1002"));
		assertEquals(CLOSE, lua);

		PlayBillingService.setPaid(true);
		result = buy("1003");
		// Changing the order ID in the purchase data no longer matches its signature, so the
		// result is refused.
		result.putExtra("INAPP_PURCHASE_DATA", result.getStringExtra("INAPP_PURCHASE_DATA").replace("1003", "1004"));
		lua.clear();
		a.onActivityResult(10001, RESULT_OK, result);
		assertEquals(CLOSE, lua);

		init(""); // the app's own empty key verifies nothing
		await(ValvinorIabHelper.instance()::isSetupDone);
		lua.clear();
		a.onActivityResult(10001, RESULT_OK, buy("1005"));
		assertEquals(CLOSE, lua);
	}

	@Test
	public void webPurchaseBuysTheGivenSku() throws Exception {
		bindPaid();
		// A web purchase buys the SKU given and keeps the payload as given, with no uid or nonce
		// added.
		AppActivity.web_google_pay("com.facebook.black.glod.coins02", "web-7");
		idle();
		JSONObject bought = new JSONObject(shadowOf(a).getNextStartedActivity().getStringExtra("INAPP_PURCHASE_DATA"));
		assertEquals("com.facebook.black.glod.coins02", bought.getString("productId"));
		assertEquals("web-7", bought.getString("developerPayload"));
	}

	@Test
	public void repairResendsTheSavedOrderUntilCleared() {
		assertEquals(0, AppActivity.checkRepairOrder());
		// The sign comes first, the data second.
		ValvinorHelpImpl.getInstance().saveAndroidOrder("s1", "d1");
		assertEquals(1, AppActivity.checkRepairOrder());
		AppActivity.AndroidOrderRepair();
		// Repair first tells Lua OrderRepairCheckAndroid with null, then resends the saved data
		// and sign as one order request.
		assertEquals(List.of("OrderRepairCheckAndroid:null", "google_play_order_request:{\"data\":\"d1\",\"sign\":\"s1\"}"), lua);
		AppActivity.ClearAndroidOrderRepair();
		assertEquals(0, AppActivity.checkRepairOrder());
	}

	@Test
	public void inventoryHandsOnTheFirstOwnedPurchase() throws Exception {
		bindPaid();
		AppActivity.getIndex(21);
		Intent lost = buy("1001"); // its result never comes back, so the purchase stays owned
		List<String> got = new ArrayList<>();
		// The inventory query hands the first owned purchase's data and signature to the listener,
		// and the purchase ends up consumed.
		ValvinorIabHelper.instance().onQueryInventory_sku((data, sign) -> got.addAll(List.of(data, sign)));
		await(PlayBillingService.owned::isEmpty);
		assertEquals(List.of(lost.getStringExtra("INAPP_PURCHASE_DATA"), lost.getStringExtra("INAPP_DATA_SIGNATURE")), got);
	}

	@Test
	public void linksOpenInTheBrowser() {
		AppActivity.helper_nice("https://example.com/news");
		idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
		// helper_openUrl opens a fixed address, checked here only by its prefix.
		AppActivity.helper_openUrl();
		view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("https://www.facebook.com/"));
	}
}
