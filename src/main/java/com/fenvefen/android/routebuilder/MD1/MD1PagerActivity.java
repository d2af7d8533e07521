package com.fenvefen.android.routebuilder.MD1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.util.List;

/**
 * Shows one MD1Fragment per route location and opens on the location whose id came in through
 * newIntent.
 */
public class MD1PagerActivity extends AppCompatActivity implements MD1Fragment.Callbacks {

	private ViewPager mViewPager;
	private List<RouteLoc> mRouteLocs;
	private static final String LocID =
			"com.fenvefen.android.routebuilder.LocID";
	
	public static Intent newIntent(Context packageContext, int iRouteLoc) {
		Intent intent = new Intent(packageContext, MD1PagerActivity.class);
		intent.putExtra(LocID, iRouteLoc);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_md1_pager);

		setTitle("MD 1");
		
		// Unboxing throws NullPointerException if the extra is missing, so start this activity
		// through newIntent.
		int iLocID = (Integer) getIntent().getSerializableExtra(LocID);

		mViewPager = (ViewPager) findViewById(R.id.activity_crime_pager_view_pager);
		
        //The ViewPager pulls its pages from this list of locations
        mRouteLocs = dbPlant.get(this).getRouteLocs();
		
		/*
		 * This is ViewPager's data source. Instead of passing in an array of
		 * objects the adapter provides a fragment for each location
		 */

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Page order follows getRouteLocs(), which is not the ordered query the list screen uses.
		// Because of this, page positions may not match list positions.
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				RouteLoc routeLoc = mRouteLocs.get(position);
				return MD1Fragment.newInstance(routeLoc.getLoc_ID());
			}
			
			@Override
			public int getCount() {
				return mRouteLocs.size();
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//For this implementation we won't do anything
			}

			//This method gets called when a new page becomes the 
			//selected one and passes in its position.
			//This implementation sets the window title to that
			//of the location name.
			@Override
			public void onPageSelected(int position) {
                //We won't always have data so we'll only do this if we have data
                if (mRouteLocs.size() > 0) {
                    RouteLoc routeLoc = mRouteLocs.get(position);
                    setTitle(routeLoc.getLOC_NAME());
                }
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		//This for loop will now set the value of the ViewPage depending on what the user picked
		for (int i=0; i<mRouteLocs.size(); i++) {
			// If no location has the id, the pager stays on page 0.
			if (mRouteLocs.get(i).getLoc_ID() == iLocID) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * Required by MD1Fragment.Callbacks. Updates are ignored here.
	 */
	@Override
	public void onRouteLocUpdated(RouteLoc routeLoc) {
		
	}
}
