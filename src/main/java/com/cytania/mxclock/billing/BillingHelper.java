/*
 * Binds to the store's billing service and speaks its binder protocol by hand: each call writes an
 * interface token, the API version, this package and any string arguments, and reads back a
 * Bundle. Setup must come first. startSetup binds, the connection callback stores the binder and
 * asks whether billing is supported, and only after that do the inventory query and the purchase
 * flow have a service to call. Owned purchases and the purchase screen's result both pass through
 * verify, which keeps only data whose signature checks against the app's key. Every listener gets
 * a BillingResult, in which RESULT_ERROR stands for the helper's own failures.
 */
package com.cytania.mxclock.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cytania.mxclock.LicenseUtil;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * talks to the app store's billing service: setup, owned purchases and the purchase flow
 */
public class BillingHelper {

	// the store's billing service, its calls and the keys of its answers
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * setPackage on the bind intent limits binding to this package.
	 */
	public static final String STORE_PACKAGE = "com.android.vending";
	public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
	/**
	 * This is written first after the token in every call, and the store answers according to it.
	 */
	public static final int API_VERSION = 3;
	/**
	 * The transaction codes count up from FIRST_CALL_TRANSACTION and must match the order the
	 * service on the other side expects, so reordering them changes which call the service runs.
	 */
	public static final int IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
	public static final int GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 2;
	/**
	 * These keys are read from the answer Bundles; PURCHASE_DATA and DATA_SIGNATURE are read from
	 * the purchase screen's result Intent instead.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * This is the store's success code; any other code from the store reaches the listener
	 * unchanged.
	 */
	public static final int RESULT_OK = 0;
	// the helper's own failures: no store, a failed call or a purchase that does not verify
	public static final int RESULT_ERROR = -1;

	/**
	 * The context is used for binding, for the package name sent in each call, and for storing the
	 * license.
	 */
	final Context context;
	final String base64PublicKey;
	/**
	 * There is one connection object per helper, so dispose unbinds the same object that
	 * startSetup bound.
	 */
	final StoreConnection connection = new StoreConnection(this);

	/**
	 * The binder is null until the store connects, and null again after a disconnect or dispose;
	 * ask uses it directly, so the query and the purchase flow need setup to have connected first.
	 */
	IBinder service;
	/**
	 * This is true only after bindService succeeded, so dispose unbinds only what was actually
	 * bound.
	 */
	boolean bound = false;
	OnSetupFinishedListener setupListener;
	OnPurchaseFinishedListener purchaseListener;
	/**
	 * This holds the request code of the latest purchase flow; handleActivityResult claims only
	 * results that carry it.
	 */
	int purchaseRequestCode;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * The listener is saved before binding because the answer arrives later through
	 * StoreConnection; if bindService fails, the listener is told at once with RESULT_ERROR and
	 * onStoreConnected never runs.
	 */
	public void startSetup(OnSetupFinishedListener listener) {
		setupListener = listener;

		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			listener.onSetupFinished(new BillingResult(RESULT_ERROR));
		}
	}

	/** the store has answered the bind; a null binder means that there is no store */
	void onStoreConnected(IBinder binder) {
		// The binder is stored before asking so that ask can use it; a null binder leaves the
		// response at RESULT_ERROR.
		service = binder;

		int response = RESULT_ERROR;
		if (binder != null) {
			try {
				// The store's code is passed on as is, so any value other than 0 reaches the
				// listener as a failure.
				response = ask(IS_BILLING_SUPPORTED).getInt(RESPONSE_CODE);
			} catch (RemoteException e) {
				// the store went away, setup fails
			}
		}
		setupListener.onSetupFinished(new BillingResult(response));
	}

	/**
	 * The query is posted to the main looper rather than run now, so the listener fires only once
	 * that looper handles the message.
	 */
	public void queryInventoryAsync(OnInventoryLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(new InventoryQuery(this, listener));
	}

	/** asks the store for the owned purchases; only those that verify go into the inventory */
	void queryInventory(OnInventoryLoadedListener listener) {
		// The inventory is handed over even when the query fails, so the listener always gets a
		// non-null, possibly empty Inventory.
		Inventory inventory = new Inventory();
		int response = RESULT_ERROR;

		try {
			Bundle owned = ask(GET_PURCHASES);
			response = owned.getInt(RESPONSE_CODE);
			if (response == RESULT_OK) {
				// The two lists are paired by index: purchases.get(i) is checked with
				// signatures.get(i).
				ArrayList<String> purchases = owned.getStringArrayList(PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(SIGNATURE_LIST);
				for (int i = 0; i < purchases.size(); i++) {
					// A purchase that fails verification is dropped without a word and the
					// response stays RESULT_OK, so a success can arrive with an empty inventory.
					Purchase purchase = verify(purchases.get(i), signatures.get(i));
					if (purchase != null) {
						inventory.addPurchase(purchase);
					}
				}
			}
		} catch (RemoteException e) {
			// the store went away, the query fails
		}
		listener.onInventoryLoaded(new BillingResult(response), inventory);
	}

	/** starts the store's purchase screen; its result comes back through handleActivityResult */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
		// These are saved before the call so that handleActivityResult can route the screen's
		// result here; a later launch replaces both.
		purchaseListener = listener;
		purchaseRequestCode = requestCode;

		try {
			// The SKU is the only extra argument and is written after the version and the package.
			Bundle answer = ask(GET_BUY_INTENT, sku);
			int response = answer.getInt(RESPONSE_CODE);
			// A code other than OK ends the flow here with that code and no purchase, and the
			// screen never opens.
			if (response != RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response), null);
				return;
			}
			PendingIntent buyIntent = answer.getParcelable(BUY_INTENT);
			// The screen's answer comes back to the activity's onActivityResult with requestCode,
			// and handleActivityResult sees it only if the activity passes it on.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR), null);
		}
	}

	/** @return whether the result was that of the purchase screen */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A false return leaves results with other request codes to the caller.
		if (requestCode != purchaseRequestCode) {
			return false;
		}

		Purchase purchase = null;
		// A cancelled screen or a missing Intent counts as a failure and nothing is verified.
		if (resultCode == Activity.RESULT_OK && data != null) {
			purchase = verify(data.getStringExtra(PURCHASE_DATA), data.getStringExtra(DATA_SIGNATURE));
		}
		// Only verification decides the outcome; for example, RESULT_OK with a bad signature
		// reaches the listener as RESULT_ERROR with a null purchase.
		purchaseListener.onPurchaseFinished(new BillingResult(purchase != null ? RESULT_OK : RESULT_ERROR), purchase);
		return true;
	}

	public void dispose() {
		// Unbinding only when bound skips connections that were never registered; on a second
		// call, bound is already false and only the fields are cleared.
		if (bound) {
			context.unbindService(connection);
		}
		bound = false;
		service = null;
	}

	/** a purchase counts only when its data verifies with the app's key, which also stores the unlock */
	Purchase verify(String signedData, String signature) {
		try {
			if (LicenseUtil.verifyAndStoreLicense(context, base64PublicKey, signedData, signature)) {
				// The JSON is parsed only after the signature check, so the product name is read
				// only from verified data.
				return new Purchase(signedData);
			}
		} catch (IllegalArgumentException e) {
			// the key does not decode: nothing verifies with it
		} catch (JSONException e) {
			// verified, but names no product
		}
		return null;
	}

	/** one call to the store: the API version, this package and the arguments in, a Bundle with RESPONSE_CODE out */
	private Bundle ask(int code, String... args) throws RemoteException {
		// Both parcels come from the pool and go back to it in the finally block, even when
		// transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(API_VERSION);
			data.writeString(context.getPackageName());
			for (String arg : args) {
				data.writeString(arg);
			}
			// Flags 0 make this a blocking two-way call, so the reply is filled when transact
			// returns.
			service.transact(code, data, reply, 0);
			// This throws if the service wrote an exception into the reply, before any Bundle is
			// read.
			reply.readException();
			return reply.readBundle();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
