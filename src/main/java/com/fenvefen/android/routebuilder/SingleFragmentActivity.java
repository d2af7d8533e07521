package com.fenvefen.android.routebuilder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts one list fragment in R.id.fragment_container. An intent with extras hands its "LocID" to
 * createFragment(int).
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

	protected abstract Fragment createFragment();

	protected abstract Fragment createFragment(int iValue);

	protected abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored with the activity is kept.
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			Bundle extras = getIntent().getExtras();
			Fragment fragment;
			if (extras != null)
				fragment = createFragment(extras.getInt("LocID"));
			else
				fragment = createFragment();
			fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
