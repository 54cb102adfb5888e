/*
 * Tests MxConfigureActivity, the screen that chooses which layout a widget shows, on a widget
 * created through Robolectric's AppWidgetManager shadow. A choice must both update that widget and
 * finish the screen with RESULT_OK and the widget id; assertChosen checks all of these together.
 * Free parts choose at once, while locked parts open MxBuyActivity until LicenseUtil has stored a
 * verified unlock. Colour menus open a list dialog whose item index picks the layout. No store is
 * installed here, so the unlock is stored by calling LicenseUtil directly with a test key.
 */
package com.cytania.mxclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MxConfigureActivityTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	/**
	 * Each test gets a new widget, since JUnit creates a new instance per test method.
	 */
	final int widgetId = shadowOf(manager).createWidget(MxClockWidget.class, R.layout.speedo_layout);

	MxConfigureActivity open(Intent intent) {
		return Robolectric.buildActivity(MxConfigureActivity.class, intent).setup().get();
	}

	MxConfigureActivity openForWidget() {
		return open(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	/** the widget shows the layout and the screen closed with RESULT_OK for it */
	void assertChosen(MxConfigureActivity activity, int layoutId) {
		assertEquals(layoutId, shadowOf(manager).getViewFor(widgetId).getSourceLayoutResId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	/** opens a colour menu and picks a colour */
	void chooseColour(MxConfigureActivity activity, int menuId, int index) {
		activity.findViewById(menuId).performClick();
		// The list dialog's item is clicked by position, so index follows the order of the menu's
		// colours.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void opensForTheHostsIdOrTheTappedWidgetsIdAndClosesWithoutOne() {
		assertEquals(widgetId, openForWidget().widgetId);
		// An id from the MxClockWidgetId extra is taken even when no created widget has it, as
		// with 7 here.
		assertEquals(7, open(new Intent().putExtra("MxClockWidgetId", 7)).widgetId);

		// Only create() runs here, yet the screen is already finishing without an id and reports
		// RESULT_CANCELED.
		MxConfigureActivity noId = Robolectric.buildActivity(MxConfigureActivity.class).create().get();
		assertTrue(noId.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
	}

	@Test
	public void freePartsSetTheirLayout() {
		MxConfigureActivity activity = openForWidget();
		activity.findViewById(R.id.speedo_button).performClick();
		assertChosen(activity, R.layout.speedo_layout);

		activity = openForWidget();
		activity.findViewById(R.id.side_button).performClick();
		assertChosen(activity, R.layout.side_layout);
	}

	@Test
	public void sprocketMenuListsTheColoursAndSetsTheChosenOne() {
		MxConfigureActivity activity = openForWidget();
		activity.findViewById(R.id.sprockets_menu).performClick();
		ListAdapter colours = ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter();
		String[] expected = app.getResources().getStringArray(R.array.colors_array);
		// There are five colours, and each must match the colors_array resource in order.
		assertEquals(5, colours.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], colours.getItem(i));
		}

		chooseColour(activity, R.id.sprockets_menu, 2);
		assertChosen(activity, R.layout.sprocket_suz_layout);
	}

	@Test
	public void lockedPartsOpenTheBuyScreenUntilTheUnlockIsStored() throws Exception {
		MxConfigureActivity activity = openForWidget();
		int[] locked = {R.id.bearings_button, R.id.plate_button, R.id.rotor_button, R.id.fsprocket_button,
				R.id.piston_button, R.id.clutch_button, R.id.wheels_menu, R.id.helmets_menu};
		for (int id : locked) {
			activity.findViewById(id).performClick();
			// A locked part keeps its gray background and starts the buy screen instead of
			// choosing, so the activity stays open.
			assertEquals(R.drawable.btn_gray_states, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
			assertEquals(MxBuyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(activity.isFinishing());

		SigningKey key = new SigningKey();
		// This stores an unlock verified against the test's own key; after it, the locked parts
		// choose their layouts.
		assertTrue(LicenseUtil.verifyAndStoreLicense(app, key.publicKey(), SigningKey.UNLOCK_PURCHASE, key.sign(SigningKey.UNLOCK_PURCHASE)));

		// buttonIds and layoutIds are paired by index, and every entry from index 2 on must now
		// choose its layout.
		for (int i = 2; i < MxConfigureActivity.buttonIds.length; i++) {
			activity = openForWidget();
			activity.findViewById(MxConfigureActivity.buttonIds[i]).performClick();
			assertChosen(activity, MxConfigureActivity.layoutIds[i]);
		}
		activity = openForWidget();
		// Wheel colour 4 and helmet colour 0 now choose their layouts instead of opening the buy
		// screen.
		chooseColour(activity, R.id.wheels_menu, 4);
		assertChosen(activity, R.layout.wheel_yam_layout);

		activity = openForWidget();
		chooseColour(activity, R.id.helmets_menu, 0);
		assertChosen(activity, R.layout.helmet_hon_layout);
	}

	@Test
	public void copyrightLinkOpensTheInfoScreenWhoseCloseButtonClosesIt() {
		MxConfigureActivity activity = openForWidget();
		TextView link = activity.findViewById(R.id.copyright_link);
		((Spanned)link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);

		// Clicking the URLSpan starts a view Intent for its URL, and resolving that Intent must
		// land on MxInfoActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MxInfoActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		MxInfoActivity info = Robolectric.buildActivity(MxInfoActivity.class, intent).setup().get();
		info.findViewById(R.id.close_button).performClick();
		assertTrue(info.isFinishing());
	}
}
