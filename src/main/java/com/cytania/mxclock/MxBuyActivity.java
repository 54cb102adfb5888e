/*
 * Purchase screen for the unlock product. onCreate builds the billing helper with the app's public
 * key and starts setup. LicenseCheckListener then queries the inventory, and InventoryListener
 * either closes the screen, because the product is owned, or enables the buy button. A buy click
 * disables the button and launches the purchase flow, which reports to PurchaseFinishedListener.
 * Purchase results arrive through onActivityResult, which must offer them to the helper first, and
 * onDestroy disposes the helper.
 */
package com.cytania.mxclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * a way to purchase more clock templates
 */
public class MxBuyActivity extends Activity {

	protected Context context = this;
	
	/**
	 * Created in onCreate and nulled in onDestroy; the listeners reach the helper through this
	 * field.
	 */
	com.cytania.mxclock.billing.BillingHelper licenseChecker;
	com.cytania.mxclock.billing.OnInventoryLoadedListener inventoryListener;
	com.cytania.mxclock.billing.OnPurchaseFinishedListener purchaseListener;
	
	/**
	 * The listeners only keep a reference to this activity, so they can be made before onCreate
	 * runs.
	 */
	public MxBuyActivity() {
		// setup listeners
		inventoryListener = new InventoryListener(this);
		purchaseListener = new PurchaseFinishedListener(this);
	}
	
	protected AlertDialog createErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title).setMessage(message).setCancelable(false);
		
		builder.setPositiveButton(getResources().getString(R.string.ok_btn_label), new DialogDismissListener(this));

		return builder.create();
	}
	
	public void enableBuyButton()
	{
		// Billing callbacks call this as well, so buy_layout must already be set; onCreate sets it
		// before setup starts.
		Button buyButton = findViewById(R.id.buy_button);
		buyButton.setBackgroundResource(R.drawable.btn_blue_states);
		buyButton.setEnabled(true);
	}
	
	public void disableBuyButton()
	{
		Button buyButton = findViewById(R.id.buy_button);
		buyButton.setBackgroundResource(R.drawable.btn_gray_states);
		buyButton.setEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The helper claims the results of its own purchase flow, and only unclaimed results go to
		// the default handling.
		if (!licenseChecker.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onBuyButtonClicked(View v)
	{
		// SKU of the in-app product that unlocks the remaining clocks
		final String SKU_UNLOCK_LICENSE = "unlock_license_key";

	    // Disabled first so a second tap cannot start another flow; PurchaseFinishedListener
	    // re-enables it on failure.
	    disableBuyButton();
	    
	    licenseChecker.launchPurchaseFlow(this, SKU_UNLOCK_LICENSE, 10512, purchaseListener);
	}
	
	public void onCancelButtonClicked(View v)
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_layout);
        
        // the app's Base64-encoded public key, assembled from parts
		StringBuffer base64EncodedPublicKey = new StringBuffer("YOUR_BASE64_PUBLIC_KEY_PART_1");
		base64EncodedPublicKey.append("YOUR_BASE64_PUBLIC_KEY_PART_2")
		.append("YOUR_BASE64_PUBLIC_KEY_PART_3")
		.append("YOUR_BASE64_PUBLIC_KEY_PART_4")
		.append("YOUR_BASE64_PUBLIC_KEY_PART_5");

        licenseChecker =
        new com.cytania.mxclock.billing.BillingHelper(this, base64EncodedPublicKey.toString());
        
        // The user is told a check is running because the buy button waits for setup and the
        // inventory query to finish.
        Toast.makeText(context, getResources().getString(R.string.license_check_msg), Toast.LENGTH_LONG).show();
        
        licenseChecker.startSetup(new LicenseCheckListener(this));
	}
	
	@Override
    protected void onDestroy() {
        // The null check covers a helper that was never created; dispose errors are swallowed so
        // super.onDestroy always runs.
        if (licenseChecker != null) {
            try {
            	licenseChecker.dispose();
            } catch (Exception e) {
                // nothing really reasonable to do
            }
            
        }
        licenseChecker = null;
        super.onDestroy();
    }

}
