/*
 * Fragment form of the copy screen. A RecyclerView lists the points of the location given through
 * SetLocID, each with a checkbox, and the Copy item of a row's long-press menu puts the IDs of the
 * ticked points on the clipboard as comma-separated text. updateUI reloads the points with every
 * copy flag cleared and then either creates the adapter or hands it the new list. Each checkbox's
 * text holds its point ID, which the change listener uses to set the flag in the adapter's list.
 * SetLocID has to be called before the view is created, because updateUI reads the location ID
 * then.
 */
package com.fenvefen.android.routebuilder.MD2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.ArrayList;
import java.util.List;

public class MD2CopyListFragment extends Fragment {

    private RecyclerView mRoutePtRecyclerView;
    private RoutePtAdapter mAdapter;

    /**
     * Set through SetLocID; it stays 0 if that is not called before onCreateView.
     */
    private int iLocID;

    //Menu Stuff
    private static final int COPY_MENU = 1;
    private static final String SAVED_SUBTITLE_VISIBLE = "subtitle";

    public void SetLocID (int iValue) {
        iLocID = iValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //The fragment takes part in the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_md1_list, container, false);

        getActivity().setTitle("Copy Point");

        mRoutePtRecyclerView = (RecyclerView) view.findViewById(R.id.md1_recycler_view);
        mRoutePtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Go and populate the UI
        updateUI();

        return view;
    }

    public void updateUI() {
        // Every reload starts with all flags cleared, so earlier ticks are dropped.
        List<RoutePt> rpts = dbPlant.get(getActivity()).getRoutePtsByRouteLocID(iLocID);
        for (int i = 0; i < rpts.size(); i++) {
            rpts.get(i).setbCopy(false);
        }

        // The first call creates and attaches the adapter; later calls give it the new list and
        // redraw every row.
        if (mAdapter == null) {
            mAdapter = new RoutePtAdapter(rpts);
            mRoutePtRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setRoutePts(rpts);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = -1;
        switch(item.getItemId()) {
            case COPY_MENU:
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                List<RoutePt> mRoutePoints = mAdapter.getRoutePts();
                ClipData clip;
                // With no points the clipboard is left as it was. Ticked IDs 4 and 9 become 4,9,
                // and nothing ticked sets empty text.
                if (mRoutePoints.size() > 0) {
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < mRoutePoints.size(); i++) {
                        if (mRoutePoints.get(i).getbCopy()) {
                            ids.add(Integer.toString(mRoutePoints.get(i).getPT_ID()));
                        }
                    }
                    if (ids.size() != 0) {
                        String csv = ids.toString().replace("[", "").replace("]", "").replace(", ", ",");
                        clip = ClipData
                                .newPlainText(getString(R.string.Copy_Points), csv);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        clip = ClipData
                                .newPlainText("", "");
                        clipboard.setPrimaryClip(clip);
                    }
                }
                break;
            case 2:
                //Exit
                position++;
                break;
        }
        // The base class result is returned for every item, Copy included.
        return super.onContextItemSelected(item);
    }

    /**
     * Row holder: a click shows a toast with the point name, and a long press builds the menu
     * whose choices arrive in onContextItemSelected.
     */
    private class RoutePtHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        private RoutePt mRoutePoint;
        private TextView mTitleTextView;
        private TextView mDateTextView;
        private CheckBox mCopyCheckBox;

        public RoutePtHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_edit_md2);
            mCopyCheckBox = (CheckBox) itemView.findViewById(R.id.list_item_edit_md2_check_box);

        }

        public void bindRoutePt(RoutePt routePt) {
            mRoutePoint = routePt;
            mTitleTextView.setText(mRoutePoint.getPT_NAME());
            //The checkbox text carries the point ID; the tick, set after it, shows its copy flag
            mCopyCheckBox.setText(Integer.toString(routePt.getPT_ID()));
            mCopyCheckBox.setChecked(routePt.getbCopy());
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(),mRoutePoint.getPT_NAME() + " clicked!",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Select The Action");
            // Item ID COPY_MENU (1) triggers the copy; ID 2 is Exit.
            menu.add(0, COPY_MENU, 0, "Copy");//groupId, itemId, order, title
            menu.add(0, 2, 0, "Exit");
        }
    }

    /**
     * Holds the list given by updateUI; getRoutePts returns that same list, so the flags set
     * through the checkboxes are the ones the copy reads.
     */
    private class RoutePtAdapter extends RecyclerView.Adapter<RoutePtHolder> {

        private List<RoutePt> mRoutePoints;

        public RoutePtAdapter(List<RoutePt> RoutePoints) {
            mRoutePoints = RoutePoints;
        }

        @Override
        public RoutePtHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater
                    .inflate(R.layout.list_item_edit_md2, parent, false);

            //Checking a box sets the copy flag of the point whose ID is the box text
            CheckBox mCopyCheckBox;
            mCopyCheckBox = (CheckBox) view.findViewById(R.id.list_item_edit_md2_check_box);
            // The listener is attached once per created row and reads the ID from the box text
            // when the tick changes. When bindRoutePt ticks a recycled row, it fires with the new
            // point's ID and that point's own flag, which leaves the flag unchanged.
            mCopyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int iID = Integer.valueOf(buttonView.getText().toString());
                    for (int i = 0; i < mRoutePoints.size(); i++) {
                        if (iID == mRoutePoints.get(i).getPT_ID()) {
                            mRoutePoints.get(i).setbCopy(isChecked);
                        }
                    }
                }
            });

            return new RoutePtHolder(view);
        }

        @Override
        public void onBindViewHolder(RoutePtHolder holder, int position) {
            // Binds the point at this position, or a blank RoutePt if the list is empty.
            RoutePt routePt = new RoutePt();
            if (mRoutePoints.size() > 0) {
                routePt = mRoutePoints.get(position);
            }
            holder.bindRoutePt(routePt);
        }

        @Override
        public int getItemCount() {
            return mRoutePoints.size();
        }

        /**
         * The caller must notify the adapter afterwards, as updateUI does.
         */
        public void setRoutePts (List<RoutePt> RoutePoints){
            mRoutePoints = RoutePoints;
        }

        public List<RoutePt> getRoutePts () {
            return mRoutePoints;
        }

    }
}
