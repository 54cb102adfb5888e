/*
 * Drives MxBuyActivity the way a user reaches it: a locked part is clicked on MxConfigureActivity,
 * then the activity that click started is built. Tests that need a store call installStore first,
 * which makes Robolectric answer the billing bind intent with a StoreBillingService; without it
 * the bind fails and the activity shows its error dialog. Button state is read both from isEnabled
 * and from the drawable the background was created from, blue when enabled and gray when disabled.
 * The static helpers are shared with BillingHelperTest.
 */
package com.cytania.mxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cytania.mxclock.billing.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import store.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class MxBuyActivityTest {

	final Application app = RuntimeEnvironment.getApplication();

	static Intent purchaseResult(String signedData, String signature) {
		// Builds the Intent the purchase screen returns, with the signed data and signature under
		// the keys that handleActivityResult reads.
		return new Intent().putExtra(BillingHelper.PURCHASE_DATA, signedData).putExtra(BillingHelper.DATA_SIGNATURE, signature);
	}

	static StoreBillingService installStore(Application app) {
		StoreBillingService store = new StoreBillingService(app);
		// A bind whose Intent equals this one, with the same action and package as
		// BillingHelper's, gets the store as its binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BillingHelper.BIND_ACTION).setPackage(BillingHelper.STORE_PACKAGE),
				new ComponentName(BillingHelper.STORE_PACKAGE, "BillingService"), store);
		return store;
	}

	/** opens the buy screen as a locked part of the configure screen does, and lets the store answer */
	ActivityController<MxBuyActivity> openFromLockedPart() {
		MxConfigureActivity config = Robolectric.buildActivity(MxConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		// The plate part stays locked until an unlock is stored, so this click starts the buy
		// screen instead of choosing a layout.
		config.findViewById(R.id.plate_button).performClick();
		ActivityController<MxBuyActivity> buy =
				Robolectric.buildActivity(MxBuyActivity.class, shadowOf(config).getNextStartedActivity()).setup();
		// This lets the connection callback and the inventory query posted to the main looper run
		// before the tests look at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return buy;
	}

	void assertBuyButton(MxBuyActivity activity, boolean enabled) {
		View button = activity.findViewById(R.id.buy_button);
		assertEquals(enabled, button.isEnabled());
		assertEquals(enabled ? R.drawable.btn_blue_states : R.drawable.btn_gray_states,
				shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void withoutAStoreTheErrorDialogShowsAndBuyingStaysOff() {
		MxBuyActivity activity = openFromLockedPart().get();

		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Clicking the dialog's positive button dismisses it, and buying stays off because no
		// store answered.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertBuyButton(activity, false);
	}

	@Test
	public void storeWithNothingBoughtEnablesBuying() {
		installStore(app);
		assertBuyButton(openFromLockedPart().get(), true);
	}

	@Test
	public void buyingStartsThePurchaseScreenAndAFailedPurchaseEnablesBuyingAgain() throws Exception {
		installStore(app);
		MxBuyActivity activity = openFromLockedPart().get();

		activity.findViewById(R.id.buy_button).performClick();
		// The button is turned off while the purchase screen is up.
		assertBuyButton(activity, false);
		// The purchase screen was started through startIntentSenderForResult with 10512, the code
		// that onActivityResult receives next.
		assertEquals(10512, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A cancelled screen ends the flow as a failure, which turns buying back on.
		activity.onActivityResult(10512, Activity.RESULT_CANCELED, null);
		assertBuyButton(activity, true);

		// signed with a key other than the app's
		SigningKey key = new SigningKey();
		activity.findViewById(R.id.buy_button).performClick();
		// A signature from a key other than the app's fails verification, so buying is enabled
		// again, the screen stays open and nothing is unlocked.
		activity.onActivityResult(10512, Activity.RESULT_OK, purchaseResult(SigningKey.UNLOCK_PURCHASE, key.sign(SigningKey.UNLOCK_PURCHASE)));
		assertBuyButton(activity, true);
		assertFalse(activity.isFinishing());
		assertEquals("16x16", LicenseUtil.getIconSize(app));
	}

	@Test
	public void cancelClosesAndReleasesTheStore() {
		installStore(app);
		ActivityController<MxBuyActivity> controller = openFromLockedPart();

		controller.get().findViewById(R.id.cancel_button).performClick();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// Destroying the activity unbinds the store connection exactly once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
