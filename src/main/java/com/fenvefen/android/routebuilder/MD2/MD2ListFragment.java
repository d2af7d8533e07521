/*
 * Lists the route points of one location in point-index order. Selecting a point hands it to the
 * host, the options menu opens other activities for that location, and a context menu pastes or
 * deletes points. The location ID must be set through SetLocID before the view is created.
 * onCreateView loads the points, and onResume and every change made here call updateUI to reload
 * them from dbPlant. MasterDetailCallback tells whether the host shows a detail pane. Pasting
 * reads comma-separated point IDs from the system clipboard and inserts copies of those points at
 * this location.
 */
package com.fenvefen.android.routebuilder.MD2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MD2ListFragment extends Fragment {
    /**
     * Item IDs for the context menu built in onCreateContextMenu and handled in
     * onContextItemSelected.
     */
    private static final int PASTE_MENU=1;
    private static final int DELETE_MENU=2;
    private static final int EXIT_MENU=3;
    private static final String TAG="RouteBuilder1";
    private ListView lv;
    /**
     * Names shown by the adapter, in the same order as mRoutePoints, so one list position indexes
     * both.
     */
    private ArrayList<String> listItems=new ArrayList<String>();
    private List<RoutePt> mRoutePoints;
    private ArrayAdapter<String> adapter;
    private boolean bMasterDetailView;
    private Callbacks mCallbacks;
    /**
     * IDs parsed from the last pasted clip. The list is cleared before each paste adds its IDs.
     */
    private List<Integer> mClipBoardRoutePtIDs;
    private MasterDetailCallback mMasterDetailCallback;
    public interface MasterDetailCallback{
        boolean CheckIfMasterDetail();
    }

    public interface Callbacks{
        void onRoutePtSelected(RoutePt routePt);
    }

    /**
     * Location whose points are listed. With 0, onCreateView loads no points.
     */
    private int iLocID;

    public void SetLocID(int iValue){
        iLocID = iValue;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mClipBoardRoutePtIDs = new ArrayList<Integer>();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mCallbacks = (Callbacks)activity;
        mMasterDetailCallback = (MasterDetailCallback)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_item_md, container, false);
        // Read once per view creation. The delete handler uses it to decide whether to select
        // another point.
        bMasterDetailView = mMasterDetailCallback.CheckIfMasterDetail();
        RelativeLayout rlayout = (RelativeLayout)view.findViewById(R.id.RelativeLayoutForListItemMD);
        // Context menus are registered on the list and on its two enclosing layouts, so a long
        // press on any of them opens the point menu.
        registerForContextMenu(rlayout);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutForListItemMD);
        registerForContextMenu(linearLayout);
        TextView textView = (TextView) view.findViewById(R.id.TextHeader);
        textView.setText("Route Points");
        if(iLocID != 0) {
            RouteLoc rl = dbPlant.get(getActivity()).GetRouteLocRecord(iLocID);
            if (rl != null) {
                getActivity().setTitle(rl.getLOC_NAME());
            }
            // These entries are replaced when onResume calls updateUI. That method clears
            // listItems first, so the names are not shown twice.
            mRoutePoints = dbPlant.get(getActivity()).getRoutePointsOrderByPtIdx(iLocID);
            if(mRoutePoints.size() > 0){
                for(int i=0;i < mRoutePoints.size();i++){
                    listItems.add(mRoutePoints.get(i).getPT_NAME());
                }
            }
        }
        lv = (ListView)view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,listItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id){
                Log.d(TAG, String.format("In click event position: %s Route %s", listItems.get(i),
                        mRoutePoints.get(i).getPT_NAME()));
                mCallbacks.onRoutePtSelected(mRoutePoints.get(i));
            }
        });
        registerForContextMenu(lv);
        return view;
    }

    /**
     * Rebuilds the list from the database and must run after onCreateView has set lv. The adapter
     * was built on listItems itself, so adapter.clear() empties listItems before it is refilled
     * from the fresh query. A new adapter on the same list is then attached.
     */
    public void updateUI() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        mRoutePoints = dbPlant.get(getActivity()).getRoutePointsOrderByPtIdx(iLocID);
        if(mRoutePoints.size() > 0){
            for(int i=0;i < mRoutePoints.size();i++){
                listItems.add(mRoutePoints.get(i).getPT_NAME());
            }
        }
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,listItems);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
        updateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mCallbacks = null;
        mMasterDetailCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_md2_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // Opens the add screen with the current location under the key LocID.
            case R.id.menu_item_add:{
                Intent i3 = new Intent(getActivity(), MD2AddPointActivity.class);
                Bundle b3 = new Bundle();
                b3.putInt("LocID", iLocID);
                i3.putExtras(b3);
                startActivity(i3);
                return true;
            }
            case R.id.menu_item_edit: {
                Intent i2 = new Intent(getActivity(), MD2ReorderActivity.class);
                // The LocID extra comes from the first point's PT_LOC_ID. With no points at this
                // location, the reorder screen starts without that extra.
                List<RoutePt> rpts2 = dbPlant.get(getActivity()).getRoutePtsByRouteLocID(iLocID);
                Bundle b2 = new Bundle();
                if(rpts2.size() > 0) {
                    b2.putInt("LocID", Integer.valueOf(rpts2.get(0).getPT_LOC_ID()));
                    i2.putExtras(b2);
                }
                startActivity(i2);
                return true;
            }
            case R.id.menu_item_copy:{
                Intent i = new Intent(getActivity(), MD2CopyActivity.class);
                // As in the edit case, no points here means no LocID extra.
                List<RoutePt> rpts = dbPlant.get(getActivity()).getRoutePtsByRouteLocID(iLocID);
                Bundle b = new Bundle();
                if(rpts.size() > 0) {
                    b.putInt("LocID", Integer.valueOf(rpts.get(0).getPT_LOC_ID()));
                    i.putExtras(b);
                }
                startActivity(i);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        // Several registered views can each be asked to fill the same menu. The size check adds
        // the items only on the first call. Paste is offered only while the clipboard holds a
        // clip.
        if(menu.size() < 1){
            menu.setHeaderTitle("Point Menu");
            ClipboardManager clipboard=(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard.hasPrimaryClip()){
                menu.add(Menu.NONE,PASTE_MENU,Menu.NONE,"Paste");
            }
            menu.add(Menu.NONE, DELETE_MENU, Menu.NONE,"Delete Item");
            menu.add(Menu.NONE, EXIT_MENU, Menu.NONE,"Exit");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case PASTE_MENU:
            {
                ClipboardManager clipboard=(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first item of the clip is read.
                ClipData.Item clipItem=clipboard.getPrimaryClip().getItemAt(0);
                // A clip is pasted only when its label is the Copy_Points string. The description's
                // own text hides the label on newer Android versions, so the label is read itself.
                String sDesc=String.valueOf(clipboard.getPrimaryClip().getDescription().getLabel());
                if(sDesc.equals(getString(R.string.Copy_Points))){
                    String pasteData=clipItem.getText().toString();
                    // The text is split on commas and each part is parsed as a point ID, e.g.
                    // "12,15" gives IDs 12 and 15. A part that is not an integer throws
                    // NumberFormatException.
                    List<String> RoutePointsToPaste = Arrays.asList(pasteData.split(","));
                    if(RoutePointsToPaste.size() > 0) {
                        if (mClipBoardRoutePtIDs.size() > 0) {
                            mClipBoardRoutePtIDs.clear();
                        }
                        for (int i = 0; i < RoutePointsToPaste.size(); i++) {
                            mClipBoardRoutePtIDs.add(Integer.valueOf(RoutePointsToPaste.get(i)));
                        }
                        if (mClipBoardRoutePtIDs.size() > 0) {
                            for (int j = 0; j < mClipBoardRoutePtIDs.size(); j++) {
                                int ID = mClipBoardRoutePtIDs.get(j).intValue();
                                RoutePt rpt = dbPlant.get(getActivity()).GetRoutePtRecord(ID);
                                if (rpt != null) {
                                    boolean bAllowCopy = true;
                                    // A point is skipped when any point already at this location
                                    // has the same name. The check compares names, not IDs.
                                    for (int r = 0; r < mRoutePoints.size(); r++) {
                                        if (rpt.getPT_NAME().equals(mRoutePoints.get(r).getPT_NAME())) {
                                            bAllowCopy = false;
                                        }
                                    }
                                    if (bAllowCopy) {
                                        // The copy is reset to ID 0, placed at this location and
                                        // given no picture file name. Deleting it later therefore
                                        // removes no photo file of the source point.
                                        rpt.setPT_ID(0);
                                        rpt.setPT_LOC_ID(Integer.toString(iLocID));
                                        rpt.setPT_PIC_FN(null);
                                        dbPlant.get(getActivity()).InsertRoutePtRec(rpt);
                                        // Later points of the same clip are compared with it too.
                                        mRoutePoints.add(rpt);
                                    }
                                    else {
                                        Toast.makeText(getActivity() ,rpt.getPT_NAME() + " already exists at that location." ,Toast.LENGTH_SHORT ).show();
                                    }
                                }
                            }
                            // One reload after all pasted IDs have been processed.
                            updateUI();
                        }
                    }
                }
                else{
                    Toast.makeText(getActivity(),"No point to copy",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case DELETE_MENU:
            {
                // Only a long press on the ListView supplies adapter info with a position. From
                // the two plain layouts the info is null, so Delete does nothing there.
                AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                if(info != null){
                    int position = info.position;
                    // The point's photo file, when one is named, is removed from the Pictures
                    // directory before the record is deleted.
                    if(mRoutePoints.get(position).getPT_PIC_FN() != null){
                        File externalMediaDirectory=getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File photoFile=new File(externalMediaDirectory, mRoutePoints.get(position).getPT_PIC_FN());
                        if (photoFile.exists()){
                            photoFile.delete();
                        }
                    }
                    dbPlant.get(getActivity()).DeleteRoutePtRec(mRoutePoints.get(position).getPT_ID());
                    updateUI();
                    // In two-pane mode the detail pane is moved to the first remaining point, so
                    // it no longer shows the deleted one.
                    if(listItems.size() > 0){
                        if(bMasterDetailView){
                            mCallbacks.onRoutePtSelected(mRoutePoints.get(0));
                        }
                    }
                }
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
    }

    // Copies src to dst, 1K bytes at a time
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[]buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
