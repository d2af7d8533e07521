/*
 * Hosts the route point list, and on layouts that have a detail container, an MD2Fragment beside
 * it. On single-pane layouts a selection opens MD2PagerActivity instead. Edits reported by the
 * detail fragment are relayed to the list so its names stay current.
 */
package com.fenvefen.android.routebuilder.MD2;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.SingleFragmentActivity;
import com.fenvefen.android.routebuilder.dto.RoutePt;

public class MD2ListActivity extends SingleFragmentActivity implements MD2ListFragment.Callbacks,MD2Fragment.Callbacks,MD2ListFragment.MasterDetailCallback{
    /**
     * Static, so the last location passed to createFragment(int) is reused by createFragment()
     * when no value is given.
     */
    private static int iLocID=0;
    @Override
    protected Fragment createFragment(){
        MD2ListFragment md2 = new MD2ListFragment();
        md2.SetLocID(iLocID);
        return md2;
    }

    @Override
    protected Fragment createFragment(int iValue){
        MD2ListFragment md2 =new MD2ListFragment();
        md2.SetLocID(iValue);
        iLocID=iValue;
        return md2;
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.activity_masterdetail;
    }

    @Override
    public void onRoutePtSelected(RoutePt routePt){
        // A detail_fragment_container in the inflated layout marks two-pane mode.
        // CheckIfMasterDetail uses the same test.
        if(findViewById(R.id.detail_fragment_container) == null){
            Intent intent = MD2PagerActivity.newIntent(this,routePt.getPT_ID());
            startActivity(intent);
        }else{
            Fragment newDetail = MD2Fragment.newInstance(routePt.getPT_ID());
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, newDetail).commit();
        }
    }

    @Override
    public boolean CheckIfMasterDetail(){
        boolean bRetVal=false;
        if(findViewById(R.id.detail_fragment_container) != null){
            bRetVal=true;
        }
        return bRetVal;
    }

    @Override
    public void onRoutePtUpdated(RoutePt routePt){
        MD2ListFragment listFragment = (MD2ListFragment)
            getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // PT_LOC_ID is a string parsed here, so it must hold an integer. The list is then reloaded
        // for that location.
        listFragment.SetLocID(Integer.valueOf(routePt.getPT_LOC_ID()));
        listFragment.updateUI();
    }
}
