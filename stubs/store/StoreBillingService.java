// Stand-in for the app store's billing service, which can't be had here: a Binder that answers
// BillingHelper's calls as the store would for a user who bought nothing. Billing is supported,
// nothing is owned but what a test's own call to addOwnedPurchase gives it, and a buy answers with
// the intent of the store's purchase screen, whose result the test hands back to the buy screen.
package store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.cytania.mxclock.billing.BillingHelper;

import java.util.ArrayList;

public class StoreBillingService extends Binder {

	public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	final Context context;
	final ArrayList<String> ownedData = new ArrayList<String>();
	final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public StoreBillingService(Context context) {
		this.context = context;
	}

	public void addOwnedPurchase(String signedData, String signature) {
		ownedData.add(signedData);
		ownedSignatures.add(signature);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		data.enforceInterface(BillingHelper.DESCRIPTOR);
		int apiVersion = data.readInt();
		String packageName = data.readString();

		Bundle answer = new Bundle();
		// 3: billing unavailable for another version of the API
		answer.putInt(BillingHelper.RESPONSE_CODE, apiVersion == BillingHelper.API_VERSION ? BillingHelper.RESULT_OK : 3);
		// Every call that passes the version check succeeds, with no check of the caller's
		// package, whereas the store's service answers only for the calling app's own purchases.
		if (code == BillingHelper.GET_PURCHASES) {
			answer.putStringArrayList(BillingHelper.PURCHASE_DATA_LIST, ownedData);
			answer.putStringArrayList(BillingHelper.SIGNATURE_LIST, ownedSignatures);
		} else if (code == BillingHelper.GET_BUY_INTENT) {
			Intent screen = new Intent(PURCHASE_SCREEN).setPackage(BillingHelper.STORE_PACKAGE)
					.putExtra("sku", data.readString()).putExtra("packageName", packageName);
			answer.putParcelable(BillingHelper.BUY_INTENT,
					PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		reply.writeNoException();
		reply.writeBundle(answer);
		return true;
	}
}
