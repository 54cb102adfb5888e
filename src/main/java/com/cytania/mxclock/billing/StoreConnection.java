/*
 * Relays the binding callbacks to its BillingHelper. A connection starts the setup check through
 * onStoreConnected, while a disconnect only clears the helper's binder and leaves bound set, so
 * that dispose still unbinds.
 */
package com.cytania.mxclock.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class StoreConnection implements ServiceConnection {

	final BillingHelper helper;

	StoreConnection(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		helper.onStoreConnected(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.service = null;
	}
}
