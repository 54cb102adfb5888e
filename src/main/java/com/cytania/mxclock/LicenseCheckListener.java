/*
 * Receives the end of billing setup started in MxBuyActivity.onCreate. On failure it shows an
 * error dialog; on success it starts the inventory query, whose listener later enables the buy
 * button.
 */
package com.cytania.mxclock;

class LicenseCheckListener implements com.cytania.mxclock.billing.OnSetupFinishedListener {
	
	final MxBuyActivity activity;

	LicenseCheckListener(MxBuyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(com.cytania.mxclock.billing.BillingResult result) {
		if (result.isFailure())
		{
    		activity.createErrorDialog(activity.getResources().getString(R.string.google_play_error_title), 
    				activity.getResources().getString(R.string.google_play_error)).show();
    	}
    	else
    	{
    		// the buy button is enabled once the purchases are queried
    		activity.licenseChecker.queryInventoryAsync(activity.inventoryListener);
    	}
	}
}
