/*
 * Click handler for one free or unlocked part button. The index given at construction selects
 * layoutIds[index], and updateWidget stores that layout and redraws the widget. The configure
 * activity then returns RESULT_OK with the widget id, which the host needs to keep a newly added
 * widget.
 */
package com.cytania.mxclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class PartClickListener implements View.OnClickListener {

	final MxConfigureActivity activity;
	final AppWidgetManager appWidgetManager;
	/**
	 * The button's position in buttonIds, so the click applies the layout at the same position.
	 */
	final int index;
	
	PartClickListener(MxConfigureActivity activity,
			final AppWidgetManager appWidgetManager, int i) {
		this.activity = activity;
		this.appWidgetManager = appWidgetManager;
		this.index = i;
	}
	
	@Override
	public void onClick(View v) 
	{
		MxClockWidget.updateWidget(activity.context, appWidgetManager, MxConfigureActivity.layoutIds[index], activity.widgetId);
		
		// applies the widget and it is visible now
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
	}
}
