/*
 * Shows the info layout and wires its close button to a CloseInfoListener, which finishes this
 * activity; it keeps no other state.
 */
package com.cytania.mxclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * ui-only activity to display any comment or copyright info
 */
public class MxInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);		
		
		View close = findViewById(R.id.close_button);
		close.setOnClickListener(new CloseInfoListener(this));
	}
}
