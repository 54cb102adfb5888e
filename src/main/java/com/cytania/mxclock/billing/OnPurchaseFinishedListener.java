/*
 * Called from launchPurchaseFlow when the launch fails early, and otherwise from
 * handleActivityResult.
 */
package com.cytania.mxclock.billing;

/**
 * told when the purchase flow has ended; purchase is null unless it succeeded
 */
public interface OnPurchaseFinishedListener {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
