/*
 * A Runnable that queryInventoryAsync posts to the main looper, so that both the helper's
 * inventory query and its listener call run there later.
 */
package com.cytania.mxclock.billing;

class InventoryQuery implements Runnable {

	final BillingHelper helper;
	final OnInventoryLoadedListener listener;

	InventoryQuery(BillingHelper helper, OnInventoryLoadedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void run() {
		helper.queryInventory(listener);
	}
}
