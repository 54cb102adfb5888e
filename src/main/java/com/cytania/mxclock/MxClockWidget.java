/*
 * Widget provider that draws each clock widget from a layout id stored per widget in the zsysconf2
 * preferences, keyed by the widget id as a string. The configure listeners call updateWidget to
 * store and apply a new choice. onUpdate redraws every widget from the stored ids, and onDeleted
 * drops the entries of removed widgets. Every drawn view gets a click that reopens the configure
 * activity for its own widget.
 */
package com.cytania.mxclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * service provider methods
 */
public class MxClockWidget extends AppWidgetProvider {

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, 
			int layoutId, int widgetId) 
	{
		// so that we know which layout is shown by which widget
		SharedPreferences zprefs = context.getSharedPreferences("zsysconf2", Context.MODE_PRIVATE);
		// Stored before drawing so later onUpdate calls redraw the same choice; for example,
		// widget 42 set to side_layout is stored under key "42".
		zprefs.edit().putInt(Integer.toString(widgetId), layoutId).commit();
		
		// create a view and send the update
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		// clicking the widget starts the config activity
		bindConfigureIntent(context, views, widgetId);
		// Binding the click before updateAppWidget means the pushed view already carries it.
		appWidgetManager.updateAppWidget(widgetId, views);
	}
	
	private static void bindConfigureIntent(Context context, RemoteViews views, int widgetId)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(context, MxConfigureActivity.class));
		intent.putExtra("MxClockWidgetId", widgetId);
		// per-widget data keeps the intents of different widgets apart
		intent.setData(Uri.withAppendedPath(Uri.parse("MXClock://widget/id/"), String.valueOf(widgetId)));
		// Request code 0 and flags 0 are the same for every widget; only the data above keeps the
		// intents apart.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.mxwidget, pendingIntent);
	}
	
	/** called by the app service when widget is removed */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// forget the stored layout of each deleted widget
		SharedPreferences zprefs = context.getSharedPreferences("zsysconf2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = zprefs.edit();
		// An empty id array leaves the preferences unchanged apart from the commit.
		for (int widgetId : appWidgetIds) {
			editor.remove(Integer.toString(widgetId));
		}
		editor.commit();
	}
	
	/** called by the app service when updating */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
		
		ComponentName thisWidget = new ComponentName(context, MxClockWidget.class);
		
		SharedPreferences zprefs = context.getSharedPreferences("zsysconf2", Context.MODE_PRIVATE);
		
		// get the widget ids for this component
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int widgetId : allWidgetIds) {
			// default layout to the first one if not found.
			int layoutId = zprefs.getInt(Integer.toString(widgetId), R.layout.speedo_layout);
			
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            
            // The click binding is redone here because each new RemoteViews starts without it.
            bindConfigureIntent(context, views, widgetId);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
	}
}
