/*
 * Handles a choice in the sprocket colour menu. The chosen row picks a sprocket layout, and
 * updateWidget stores that layout and redraws the widget. The configure activity then returns
 * RESULT_OK with the widget id and closes.
 */
package com.cytania.mxclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

class SprocketChoiceListener implements DialogInterface.OnClickListener {
	
	final MxConfigureActivity activity;
	final AppWidgetManager appWidgetManager;

	SprocketChoiceListener(MxConfigureActivity activity, AppWidgetManager appWidgetManager) {
		this.activity = activity;
		this.appWidgetManager = appWidgetManager;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int index) 
	{
		// The index is the row of the shared colours adapter, so sprocketLayoutIds needs at least
		// as many entries as colors_array; a larger index would throw here.
		MxClockWidget.updateWidget(activity.context, appWidgetManager, MxConfigureActivity.sprocketLayoutIds[index], activity.widgetId);
		
		// applies the widget and it is visible now
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        
        activity.setResult(Activity.RESULT_OK, resultValue);
        // The dialog is dismissed before finishing so it does not stay attached to the closing
        // activity.
        dialog.dismiss();
        activity.finish();
	}
}
