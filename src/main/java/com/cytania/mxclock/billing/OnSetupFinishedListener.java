/*
 * Called once: at once if binding fails, otherwise when the store connects.
 */
package com.cytania.mxclock.billing;

/**
 * told when the billing setup is done
 */
public interface OnSetupFinishedListener {

	void onSetupFinished(BillingResult result);
}
