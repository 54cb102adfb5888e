/*
 * Runs BillingHelper against StoreBillingService, which installStore binds to the billing intent,
 * using a fresh SigningKey per test whose public key is given to the helper. Each listener writes
 * what it received into the test's fields, and the main looper is idled so that posted work and
 * connection callbacks run before the asserts. The tests check that only purchases signed with
 * that key reach the inventory or the listener, and that a verified purchase stores an unlock,
 * seen as LicenseUtil.getIconSize changing from 16x16 to 8x8.
 */
package com.cytania.mxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.cytania.mxclock.billing.BillingHelper;
import com.cytania.mxclock.billing.BillingResult;
import com.cytania.mxclock.billing.Inventory;
import com.cytania.mxclock.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This runs as a field initializer, so the bind in setUp already finds this service.
	 */
	final StoreBillingService store = MxBuyActivityTest.installStore(app);
	SigningKey key;
	BillingHelper helper;
	BillingResult result;
	Inventory inventory;
	Purchase purchase;

	@Before
	public void setUp() throws Exception {
		key = new SigningKey();
		helper = new BillingHelper(app, key.publicKey());
		helper.startSetup(r -> result = r);
		// The connection callback runs only when the looper idles, so result is set only after
		// this line.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isSuccess());
	}

	void queryInventory() {
		helper.queryInventoryAsync((r, inv) -> { result = r; inventory = inv; });
		shadowOf(Looper.getMainLooper()).idle();
	}

	void buy(String signature) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The same request code 10512 is handed back below, so handleActivityResult claims the
		// result; the result Intent is built by purchaseResult.
		helper.launchPurchaseFlow(activity, "unlock_license_key", 10512, (r, p) -> { result = r; purchase = p; });
		assertTrue(helper.handleActivityResult(10512, Activity.RESULT_OK,
				MxBuyActivityTest.purchaseResult(SigningKey.UNLOCK_PURCHASE, signature)));
	}

	@Test
	public void ownedPurchaseSignedWithTheKeyIsInTheInventoryAndUnlocks() throws Exception {
		store.addOwnedPurchase(SigningKey.UNLOCK_PURCHASE, key.sign(SigningKey.UNLOCK_PURCHASE));
		queryInventory();

		assertTrue(result.isSuccess());
		assertTrue(inventory.hasPurchase("unlock_license_key"));
		assertEquals("8x8", LicenseUtil.getIconSize(app));
	}

	@Test
	public void purchaseSignedWithTheKeyReachesTheListenerAndUnlocks() throws Exception {
		buy(key.sign(SigningKey.UNLOCK_PURCHASE));

		assertTrue(result.isSuccess());
		assertEquals("unlock_license_key", purchase.getSku());
		assertEquals("8x8", LicenseUtil.getIconSize(app));
	}

	@Test
	public void wrongSignatureIsRefusedAndStoresNothing() throws Exception {
		// This is a valid signature, but over other data, so it does not match UNLOCK_PURCHASE.
		String wrong = key.sign("{\"productId\":\"other\"}");
		store.addOwnedPurchase(SigningKey.UNLOCK_PURCHASE, wrong);
		queryInventory();
		assertFalse(inventory.hasPurchase("unlock_license_key"));

		buy(wrong);
		assertTrue(result.isFailure());
		assertNull(purchase);
		assertEquals("16x16", LicenseUtil.getIconSize(app));
		// A request code other than the flow's is not claimed, and the null Intent is never
		// touched.
		assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void unlockHoldsOnlyOnTheDeviceThatStoredIt() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		buy(key.sign(SigningKey.UNLOCK_PURCHASE));
		assertEquals("8x8", LicenseUtil.getIconSize(app));

		// Under a different ANDROID_ID, the unlock stored above no longer counts.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
		assertEquals("16x16", LicenseUtil.getIconSize(app));
	}
}
