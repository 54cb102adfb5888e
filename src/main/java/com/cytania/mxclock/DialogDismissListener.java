/*
 * Positive-button handler for MxBuyActivity's error dialogs; it does nothing because the dialog
 * dismisses itself when the button is pressed.
 */
package com.cytania.mxclock;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final MxBuyActivity activity;

	DialogDismissListener(MxBuyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// nothing to do, the dialog closes by itself
	}
}
