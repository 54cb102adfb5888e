/*
 * Wraps one response code. Success means exactly RESULT_OK (0), so every other code, including the
 * store's own codes, reads as a failure.
 */
package com.cytania.mxclock.billing;

/**
 * the store's response code for one call, or the helper's own error
 */
public class BillingResult {

	final int response;

	BillingResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
