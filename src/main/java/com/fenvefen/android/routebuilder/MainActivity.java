/*
 * Edits the single route group's plant name, group name, application type and format. onCreate
 * fills the fields from the first row dbPlant returns, and onPause writes them back: it updates
 * that row, or inserts one when none exists. The spinner's selected position is stored as
 * APP_TYPE_ID, so the order of the ApplicationType array must not change. The onClick methods only
 * start the locations, preview and DMS screens or show the about dialog. The welcome dialog
 * appears on each create until the pref_dont_show_welcome preference is true.
 */
package com.fenvefen.android.routebuilder;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvefen.android.routebuilder.DMS.DMSActivity;
import com.fenvefen.android.routebuilder.MD1.MD1ListActivity;
import com.fenvefen.android.routebuilder.Preview.PreviewActivity3;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dialogs.GenericAboutDialog;
import com.fenvefen.android.routebuilder.dialogs.WelcomeDialog;
import com.fenvefen.android.routebuilder.dto.RouteGroup;

import java.util.List;

/**
 * Start screen. Holds the one route group, which the other screens read as the first group, and
 * opens them.
 */
public class MainActivity extends AppCompatActivity {

	private EditText editTextPlantName;
	private EditText editTextGroupName;
	private Spinner spinnerApplicationType;
	private EditText editTextFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		editTextPlantName = (EditText) findViewById(R.id.editTextPlantName);
		editTextGroupName = (EditText) findViewById(R.id.editTextGroupName);
		editTextFormat = (EditText) findViewById(R.id.editTextFormat);
		spinnerApplicationType = (Spinner) findViewById(R.id.spinnerApplicationType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.ApplicationType, android.R.layout.simple_spinner_item);
		spinnerApplicationType.setAdapter(adapter);

		// With no group stored, the fields keep their layout defaults and the spinner keeps its
		// first item, and onPause will then insert the row.
		List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
		if (rgs.size() > 0) {
			editTextPlantName.setText(rgs.get(0).getGROUP_PLANT_NAME_TEXT());
			editTextGroupName.setText(rgs.get(0).getGROUP_NAME());
			// APP_TYPE_ID is the position in the ApplicationType array
			spinnerApplicationType.setSelection(rgs.get(0).getAPP_TYPE_ID());
			editTextFormat.setText(rgs.get(0).getGROUP_FORMAT());
		}

		// The preference defaults to false when it is absent, so a fresh install shows the welcome
		// dialog.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_dont_show_welcome", false)) {
			new WelcomeDialog(this).show();
		}
	}

	/**
	 * Saves the group before any other screen starts, so those screens always find one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
		// Only the first group is ever written here; any further rows returned stay untouched.
		RouteGroup rg = (rgs.size() > 0) ? rgs.get(0) : new RouteGroup();
		rg.setGROUP_PLANT_NAME_TEXT(editTextPlantName.getText().toString());
		rg.setGROUP_NAME(editTextGroupName.getText().toString());
		// getSelectedItemPosition returns the same index that onCreate passed to setSelection, so
		// the value makes the round trip unchanged.
		rg.setAPP_TYPE_ID(spinnerApplicationType.getSelectedItemPosition());
		rg.setGROUP_FORMAT(editTextFormat.getText().toString());
		if (rgs.size() > 0)
			dbPlant.get(this).updateRouteGroupRec(rg);
		else
			dbPlant.get(this).InsertRouteGroupRec(rg);
	}

	public void onClickLocations(View v) {
		startActivity(new Intent(this, MD1ListActivity.class));
	}

	public void onClickPreview(View v) {
		startActivity(new Intent(this, PreviewActivity3.class));
	}

	public void onClickDMS(View v) {
		startActivity(new Intent(this, DMSActivity.class));
	}

	public void onClickAbout(View v) {
		new GenericAboutDialog(this).show();
	}
}
