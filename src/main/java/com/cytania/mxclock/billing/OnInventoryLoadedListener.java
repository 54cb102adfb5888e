/*
 * Receives the query's result together with an inventory, which is empty when the query failed.
 */
package com.cytania.mxclock.billing;

/**
 * told when the owned purchases are loaded
 */
public interface OnInventoryLoadedListener {

	void onInventoryLoaded(BillingResult result, Inventory inv);
}
