/*
 * Click handler for the helmet menu button; each click creates a new dialog from the shared
 * builder and shows it.
 */
package com.cytania.mxclock;

import android.app.AlertDialog;
import android.view.View;

class HelmetMenuListener implements View.OnClickListener {
	
	final MxConfigureActivity activity;
	final AlertDialog.Builder builder;

	HelmetMenuListener(MxConfigureActivity activity, AlertDialog.Builder builder) {
		this.activity = activity;
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) 
	{
		builder.create().show();
	}
}
