/*
 * Pages through route points one MD2Fragment at a time and titles the screen with the name of the
 * point shown. The intent extra set by newIntent holds a point ID, and onCreate opens the page
 * whose point has that ID.
 */
package com.fenvefen.android.routebuilder.MD2;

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
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.List;

public class MD2PagerActivity extends AppCompatActivity implements MD2Fragment.Callbacks{
    private static final String LocID="com.fenvefen.android.routebuilder.LocID";
    private ViewPager mViewPager;
    private List<RoutePt> mRoutePoints;

    public static Intent newIntent(Context packageContext,int iRouteLoc){
        Intent intent = new Intent(packageContext,MD2PagerActivity.class);
        intent.putExtra(LocID,iRouteLoc);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md1_pager);
        // The int stored by newIntent is read back as a boxed Integer and unboxed. The activity
        // must therefore be started with an intent from newIntent, or unboxing a null extra fails.
        int iLocID = (int)getIntent().getSerializableExtra(LocID);
        mViewPager = (ViewPager)findViewById(R.id.activity_crime_pager_view_pager);
        // Every point returned by getRoutePts is paged, not only the points of one location. Page
        // positions index this list.
        mRoutePoints = dbPlant.get(this).getRoutePts();
        if(mRoutePoints.size() > 0){
            setTitle("Point " + mRoutePoints.get(0).getPT_NAME());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // FragmentStatePagerAdapter creates each page's fragment when it is needed, from the point
        // at that position.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                RoutePt routePoint = mRoutePoints.get(position);
                return MD2Fragment.newInstance(routePoint.getPT_ID());
            }
            @Override
            public int getCount() {
                return mRoutePoints.size();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                if(mRoutePoints.size() > 0){
                    RoutePt routePoint = mRoutePoints.get(position);
                    setTitle("Point " + routePoint.getPT_NAME());
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selects the page whose PT_ID matches the extra. With no match the pager stays on the
        // first page.
        for(int i=0;i < mRoutePoints.size();i++){
            if(mRoutePoints.get(i).getPT_ID() == iLocID) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onRoutePtUpdated(RoutePt routePt){

    }
}
