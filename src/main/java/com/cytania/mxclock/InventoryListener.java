/*
 * Receives the result of the inventory query that LicenseCheckListener starts. If the unlock
 * product is already owned, it tells the user and closes the purchase screen.
 */
package com.cytania.mxclock;

import android.widget.Toast;

class InventoryListener implements com.cytania.mxclock.billing.OnInventoryLoadedListener {
	
	final MxBuyActivity activity;

	InventoryListener(MxBuyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onInventoryLoaded(com.cytania.mxclock.billing.BillingResult result,
			com.cytania.mxclock.billing.Inventory inv) {
		
        if (result.isSuccess()) {

        	// this app uses just one unlock license key
        	
           	if (inv.hasPurchase("unlock_license_key")) {
        		
	           	Toast.makeText(activity.context, activity.getResources().getString(R.string.already_purchased), 
	        				Toast.LENGTH_LONG).show();
           		
           		activity.finish();
           	}
         }

        // Reached in every case, including a failed query, so the buy button always ends up
        // enabled; finish only schedules the close.
        activity.enableBuyButton();
    }
}
