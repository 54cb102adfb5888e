/*
 * Exercises MxClockWidget by sending broadcasts to it, with widgets created through Robolectric's
 * AppWidgetManager shadow. Each widget's chosen layout is kept in the zsysconf2 preferences, keyed
 * by the widget id as a string. The tests check that an update shows the stored layout or the
 * widget's initial one, that a tap opens MxConfigureActivity for that id, and that deleting a
 * widget removes its entry.
 */
package com.cytania.mxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxClockWidgetTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	final SharedPreferences prefs = app.getSharedPreferences("zsysconf2", 0);

	void broadcast(Intent intent) {
		// setClass sends the broadcast straight to the widget's receiver, and idling the main
		// looper lets it run before the asserts.
		app.sendBroadcast(intent.setClass(app, MxClockWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	int shownLayout(int widgetId) {
		return shadowOf(manager).getViewFor(widgetId).getSourceLayoutResId();
	}

	@Test
	public void updateShowsEachWidgetsLayoutAndTapOpensItsConfiguration() {
		int[] ids = shadowOf(manager).createWidgets(MxClockWidget.class, R.layout.speedo_layout, 2);
		// Only the second widget has a stored layout; the first has none and is expected to show
		// speedo_layout.
		prefs.edit().putInt(Integer.toString(ids[1]), R.layout.rotor_layout).commit();

		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));

		assertEquals(R.layout.speedo_layout, shownLayout(ids[0]));
		assertEquals(R.layout.rotor_layout, shownLayout(ids[1]));

		shadowOf(manager).getViewFor(ids[1]).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MxConfigureActivity.class.getName(), started.getComponent().getClassName());
		// The tapped widget's id travels in the MxClockWidgetId extra, which MxConfigureActivity
		// also accepts.
		assertEquals(ids[1], started.getIntExtra("MxClockWidgetId", 0));
	}

	@Test
	public void deletedWidgetForgetsItsLayout() {
		int id = shadowOf(manager).createWidget(MxClockWidget.class, R.layout.speedo_layout);
		// This is called directly to store side_layout for the widget, so the deletion has an
		// entry to remove.
		MxClockWidget.updateWidget(app, manager, R.layout.side_layout, id);
		assertTrue(prefs.contains(Integer.toString(id)));

		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

		assertFalse(prefs.contains(Integer.toString(id)));
	}
}
