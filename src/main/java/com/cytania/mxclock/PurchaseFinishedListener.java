/*
 * Receives the end of the purchase flow. A failure re-enables the buy button; a successful unlock
 * purchase thanks the user and closes the purchase screen.
 */
package com.cytania.mxclock;

import android.widget.Toast;

class PurchaseFinishedListener implements com.cytania.mxclock.billing.OnPurchaseFinishedListener {
	
	final MxBuyActivity activity;

	PurchaseFinishedListener(MxBuyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(com.cytania.mxclock.billing.BillingResult result, com.cytania.mxclock.billing.Purchase purchase) {
		
		if (result.isFailure()) {
			
        	activity.enableBuyButton();
        }
        else if (purchase.getSku().equals("unlock_license_key"))
        {
        	Toast.makeText(activity.context, activity.getResources().getString(R.string.purchase_thankyou), 
        				Toast.LENGTH_LONG).show();
        	
        	activity.finish();
        }
    }
}
