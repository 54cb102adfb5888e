/*
 * Click handler for the info screen's close button; each click finishes the owning MxInfoActivity.
 */
package com.cytania.mxclock;

import android.view.View;

class CloseInfoListener implements View.OnClickListener {

	final MxInfoActivity activity;
	
	CloseInfoListener(MxInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.finish();
	}
}
