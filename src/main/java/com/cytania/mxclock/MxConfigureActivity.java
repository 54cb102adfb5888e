/*
 * Configuration screen for one clock widget, opened both when the host adds a widget and when an
 * existing widget is tapped. onCreate resolves the widget id and finishes at once without one.
 * onResume checks the stored unlock through LicenseUtil, sets the layout, and wires each part
 * button and colour menu either to its choice listener or, when locked, to the purchase screen.
 * The choice listeners read widgetId, context and the static layout tables, call
 * MxClockWidget.updateWidget and finish with RESULT_OK. Because onResume redoes the wiring,
 * returning from a purchase shows the newly unlocked buttons.
 */
package com.cytania.mxclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

/**
 * configuration that sets up the layout for a given widget id
 */
public class MxConfigureActivity extends Activity {
    
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate finds an id; every choice listener writes to this
	 * widget.
	 */
	public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Handed to LicenseUtil, MxClockWidget and the listeners wherever a Context is needed.
	 */
	public Context context = this;

	/**
	 * buttonIds, enabledFlags and layoutIds are parallel by index; for example, index 1 is
	 * side_button, which is free and applies side_layout.
	 */
	protected static final Integer[] buttonIds = {
		R.id.speedo_button, R.id.side_button,
		R.id.bearings_button, R.id.plate_button,
		R.id.rotor_button, R.id.fsprocket_button,
		R.id.piston_button, R.id.clutch_button
	};

	// parts usable without the unlock
	private static final boolean[] enabledFlags = {true, true,
		false, false,
		false, false, 
		false, false};

	/**
	 * PartClickListener indexes this table with the button's position in buttonIds, so both tables
	 * must keep the same order and length.
	 */
	protected static final Integer[] layoutIds = {
		R.layout.speedo_layout, R.layout.side_layout,
		R.layout.bearings_layout, R.layout.plate_layout,
		R.layout.rotor_layout, R.layout.fsprocket_layout,
		R.layout.piston_layout, R.layout.clutch_layout
	};

	/**
	 * The sprocket, wheel and helmet tables are indexed by the row chosen from colors_array, so
	 * each needs at least as many entries as that array.
	 */
	protected static final Integer[] sprocketLayoutIds = {
		R.layout.sprocket_hon_layout, R.layout.sprocket_kaw_layout, 
		R.layout.sprocket_suz_layout, R.layout.sprocket_ktm_layout, 
		R.layout.sprocket_yam_layout
	};
	
	protected static final Integer[] wheelLayoutIds = {
		R.layout.wheel_hon_layout, R.layout.wheel_kaw_layout,
		R.layout.wheel_suz_layout, R.layout.wheel_ktm_layout,
		R.layout.wheel_yam_layout
	};
	
	protected static final Integer[] helmetLayoutIds = {
		R.layout.helmet_hon_layout, R.layout.helmet_kaw_layout,
		R.layout.helmet_suz_layout, R.layout.helmet_ktm_layout,
		R.layout.helmet_yam_layout
	};
	
	// screen density, used for the padding of locked buttons
	public float density;
	
	// true when the unlock is stored for this device; updated in onResume
	private boolean smallIcons = false;
	
	/**
	 * Each button gets exactly one listener: PartClickListener with its index when free or
	 * unlocked, otherwise the lock styling. smallIcons must already be set when this runs.
	 */
	private void setupPartButtons(final AppWidgetManager appWidgetManager)
	{
		for (int i = 0; i < buttonIds.length; i++)
		{
			Button itemButton = findViewById(buttonIds[i]);
			
			if (enabledFlags[i] || smallIcons) {
				itemButton.setOnClickListener(new PartClickListener(this, appWidgetManager, i));
			} else {
				// locked parts lead to the buy activity
				lockButton(itemButton);
			}
		}
	}
	
	private void setupSprocketMenu(ArrayAdapter colorsAdapter, final AppWidgetManager appWidgetManager)
	{
		final AlertDialog.Builder sprocketsMenuBuilder = new AlertDialog.Builder(this);
		
		sprocketsMenuBuilder.setTitle(getResources().getString(R.string.sprockets_menu_prompt));
		// The choice listener is bound to the builder, so every dialog the menu listener creates
		// from it reports to SprocketChoiceListener.
		sprocketsMenuBuilder.setAdapter(colorsAdapter, new SprocketChoiceListener(this, appWidgetManager));
		
		Button sprocketsMenu = findViewById(R.id.sprockets_menu);
		sprocketsMenu.setOnClickListener(new SprocketMenuListener(this, sprocketsMenuBuilder));
	}
	
	private void lockButton(Button button)
	{
		button.setBackgroundResource(R.drawable.btn_gray_states);
		// Adds 16 dp of right padding converted to pixels and rounded; at density 2.0 this is
		// (int)32.5 = 32 px. density comes from onCreate, which runs before onResume.
		button.setPadding(0, 0, (int)(16 * density + 0.5f), 0);
		button.setOnClickListener(new BuyActivityOpener(this));
	}
	
	private void setupWheelMenu(ArrayAdapter colorsAdapter, final AppWidgetManager appWidgetManager)
	{
		final AlertDialog.Builder wheelsMenuBuilder = new AlertDialog.Builder(this);
		
		wheelsMenuBuilder.setTitle(getResources().getString(R.string.wheels_menu_prompt));
		wheelsMenuBuilder.setAdapter(colorsAdapter, new WheelChoiceListener(this, appWidgetManager));
		
		Button wheelMenu = findViewById(R.id.wheels_menu);
		wheelMenu.setOnClickListener(new WheelMenuListener(this, wheelsMenuBuilder));
	}
	
	private void setupHelmetMenu(ArrayAdapter colorsAdapter, final AppWidgetManager appWidgetManager)
	{
		final AlertDialog.Builder helmetsMenuBuilder = new AlertDialog.Builder(this);
		
		helmetsMenuBuilder.setTitle(getResources().getString(R.string.helmets_menu_prompt));
		helmetsMenuBuilder.setAdapter(colorsAdapter, new HelmetChoiceListener(this, appWidgetManager));
		
		Button helmetMenu = findViewById(R.id.helmets_menu);
		helmetMenu.setOnClickListener(new HelmetMenuListener(this, helmetsMenuBuilder));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		// Stored for lockButton, which converts its padding with this value.
		density = getResources().getDisplayMetrics().density;
        Bundle extras = getIntent().getExtras();
        
		if (extras != null) {
		    // The host supplies the standard extra when a widget is first added.
		    widgetId = extras.getInt(
		            AppWidgetManager.EXTRA_APPWIDGET_ID, 
		            AppWidgetManager.INVALID_APPWIDGET_ID);
		    
			// when started from a click on the widget itself, the id comes in our own extra
		    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		    {
		    	widgetId = extras.getInt("MxClockWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		    }
		}
		
		// cancelled unless a layout gets chosen
		setResult(RESULT_CANCELED);
		// Without an id there is nothing to configure, so the activity closes and leaves
		// RESULT_CANCELED.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
		    finish();
		    return;
		}		
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// unlocked when the stored token matches this device
    	smallIcons = LicenseUtil.getIconSize(context).equals("8x8");
    	
        // Setting the content again on each resume replaces the old views, so the lock state is
        // rebuilt from scratch and no stale listeners remain.
        setContentView(R.layout.config_layout);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        setupPartButtons(appWidgetManager);
        
        // this is set in resource file
        String[] colorNames = getResources().getStringArray(R.array.colors_array);
		// All three menus share one adapter, so they list the same colours in the same order and
		// their indices line up across the colour tables.
		ArrayAdapter<String> colorsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, colorNames);    	
        
        // The sprocket menu is always available; the wheel and helmet menus need the unlock.
        setupSprocketMenu(colorsAdapter, appWidgetManager);
        
        if (smallIcons)
        {
        	setupWheelMenu(colorsAdapter, appWidgetManager);
        	setupHelmetMenu(colorsAdapter, appWidgetManager);
        }
        else
        {
        	Button wheelMenu = findViewById(R.id.wheels_menu);
        	lockButton(wheelMenu);
        	Button helmetsMenu = findViewById(R.id.helmets_menu);
        	lockButton(helmetsMenu);
        }
        
        TextView copyrightLink = findViewById(R.id.copyright_link);
        copyrightLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
