/*
 * Hosts the location list and chooses between one-pane and two-pane handling: when the layout has
 * detail_fragment_container, a selected location's MD1Fragment replaces the detail pane, otherwise
 * MD1PagerActivity opens for it. Detail edits arrive in onRouteLocUpdated, which refreshes the
 * list.
 */
package com.fenvefen.android.routebuilder.MD1;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.SingleFragmentActivity;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

public class MD1ListActivity extends SingleFragmentActivity
		implements MD1ListFragment.Callbacks,
				   MD1Fragment.Callbacks,
				   MD1ListFragment.MasterDetailCallback {

	@Override
	protected Fragment createFragment()	{
		return new MD1ListFragment();
	}

	@Override
	protected Fragment createFragment(int iValue)	{
		return new MD1ListFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_masterdetail;
	}

	@Override
	public void onRouteLocSelected(RouteLoc routeLoc) {
		if (findViewById(R.id.detail_fragment_container) == null) {
			Intent intent = MD1PagerActivity.newIntent(this, routeLoc.getLoc_ID());
			startActivity(intent);
		} else {
			Fragment newDetail = MD1Fragment.newInstance(routeLoc.getLoc_ID());
			getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, newDetail).commit();
		}
	}

	@Override
	public boolean CheckIfMasterDetail() {
		boolean bRetVal = false;
		if (findViewById(R.id.detail_fragment_container) != null)
			bRetVal = true;
		return bRetVal;
	}

	@Override
	public void onRouteLocUpdated(RouteLoc routeLoc) {
		// The list fragment is looked up in fragment_container on each update rather than kept in
		// a field.
		MD1ListFragment listFragment = (MD1ListFragment)
				getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		listFragment.updateUI();
	}
}
