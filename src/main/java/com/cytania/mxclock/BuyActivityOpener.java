/*
 * Click handler that MxConfigureActivity attaches to locked buttons; each click opens
 * MxBuyActivity, using the configure activity's context.
 */
package com.cytania.mxclock;

import android.content.Intent;
import android.view.View;

class BuyActivityOpener implements View.OnClickListener {
	
	final MxConfigureActivity activity;

	BuyActivityOpener(MxConfigureActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.startActivity(new Intent(activity.context, MxBuyActivity.class));
	}
}
