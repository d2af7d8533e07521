/*
 * Shows the points of one location as a checkbox list and, when the user leaves by Back or Up,
 * puts the IDs of the ticked points on the clipboard as comma-separated text. onCreate loads the
 * points, copies each one's name, ID and a cleared copy flag into myListItems, and hands that list
 * to the inner AdapterRoutePt. Each row's checkbox carries its point ID as a tag. A click flips
 * the flag of the matching item in that shared list, and InsertIntoClipBoard later reads the flags
 * from it.
 */
package com.fenvefen.android.routebuilder.MD2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.Preview;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.ArrayList;
import java.util.List;

public class MD2CopyActivity extends AppCompatActivity {

    private AdapterRoutePt adbRoutePts;

    private ListView lv;

    private Context mContext;
    /**
     * Backing list shared with the adapter as lRoutePts; both the checkbox clicks and
     * InsertIntoClipBoard work on it.
     */
    private ArrayList<RoutePt> myListItems = new ArrayList<RoutePt>();

    /**
     * Static, so it is shared across instances and only overwritten when the intent carries
     * extras.
     */
    private static int iLocID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_preview3);
        setTitle("Copy Points");

        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            iLocID = extras.getInt("LocID");
        }

        List<RoutePt> rpts = dbPlant.get(this).getRoutePtsByRouteLocID(iLocID);
        // Clears the copy flag on the loaded records so every row starts unticked.
        for (int i = 0; i < rpts.size(); i++) {
            rpts.get(i).setbCopy(false);
        }
        if (rpts.size() > 0) {
            for (int i = 0; i < rpts.size(); i++) {
                // Each row gets a new RoutePt holding only name, flag and ID, so toggling never
                // touches the loaded records.
                RoutePt rp = new RoutePt();
                rp.setPT_NAME(rpts.get(i).getPT_NAME());
                rp.setbCopy(rpts.get(i).getbCopy());
                rp.setPT_ID(rpts.get(i).getPT_ID());
                myListItems.add(i, rp);
            }
        }
        adbRoutePts = new AdapterRoutePt(this,0,myListItems);

        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adbRoutePts);

        TextView viewTextHeader = (TextView) findViewById(R.id.TextHeader);
        viewTextHeader.setText("Route Points");
    }

    @Override
    public void onBackPressed() {
        // The clipboard is filled before the activity finishes.
        InsertIntoClipBoard();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean NavigateUp = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up fills the clipboard the same way Back does.
                InsertIntoClipBoard();

                NavigateUp = false;
                break;
            default:
                NavigateUp = super.onOptionsItemSelected(item);
                break;
        }
        return NavigateUp;
    }

    private void InsertIntoClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        List<RoutePt> mRoutePoints = adbRoutePts.lRoutePts;
        ClipData clip;
        // With no points the clipboard is left as it was. Ticked points 3, 8 and 12 give the list
        // text [3, 8, 12], which the replacements turn into 3,8,12.
        if (mRoutePoints.size() > 0) {
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < mRoutePoints.size(); i++) {
                if (mRoutePoints.get(i).getbCopy()) {
                    ids.add(Integer.toString(mRoutePoints.get(i).getPT_ID()));
                }
            }
            if (ids.size() != 0) {
                String csv = ids.toString().replace("[", "")
                        .replace("]", "").replace(", ", ",");
                clip = ClipData
                        .newPlainText(getString(R.string.Copy_Points), csv);
                clipboard.setPrimaryClip(clip);
            } else {
                // Nothing ticked replaces the clipboard contents with empty text.
                clip = ClipData
                        .newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Array adapter over the very list passed in, inflating one row with a name and a checkbox per
     * point.
     */
    public class AdapterRoutePt extends ArrayAdapter<RoutePt> {

        private Activity activity;
        public ArrayList<RoutePt> lRoutePts;
        private LayoutInflater inflater=null;

        public AdapterRoutePt(Activity _activity, int _resource, ArrayList<RoutePt> _lRoutePts) {
            super(_activity, _resource, _lRoutePts);
            try {
                activity = _activity;
                lRoutePts = _lRoutePts;
                inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // Counts the held list.
            return lRoutePts.size();
        }

        public Preview getItem(Preview position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            try {
                // A new row gets its views and one click listener; a recycled row reuses the
                // holder stored in the view's tag.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_item_edit_md2, null);

                    holder = new ViewHolder();
                    holder.mTitleTextView = (TextView) view.findViewById(R.id.list_item_edit_md2);
                    holder.mCopyCheckBox = (CheckBox) view.findViewById(R.id.list_item_edit_md2_check_box);
                    holder.mCopyCheckBox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tag set at bind time identifies the point; every item with that
                            // ID has its flag flipped, matching the box's own toggle.
                            int iID = (Integer) v.getTag();
                            if (lRoutePts.size() > 0) {
                                for (int i = 0; i < lRoutePts.size(); i++) {
                                    if (iID == lRoutePts.get(i).getPT_ID()) {
                                        boolean b = lRoutePts.get(i).getbCopy();
                                        if (!b) {
                                            b = true;
                                        } else {
                                            b = false;
                                        }
                                        lRoutePts.get(i).setbCopy(b);
                                    }
                                }
                            }
                        }
                    });
                    view.setTag(holder);

                } else {

                    holder = (ViewHolder) view.getTag();
                }

                holder.mTitleTextView.setText(lRoutePts.get(position).getPT_NAME());
                // The tag and the tick are reset on every bind so a recycled row's box refers to,
                // and shows, the point now shown.
                holder.mCopyCheckBox.setTag(lRoutePts.get(position).getPT_ID());
                holder.mCopyCheckBox.setChecked(lRoutePts.get(position).getbCopy());

            } catch (Exception e) {}
            return view;
        }

        /**
         * Caches the row's two views so that recycled rows skip findViewById.
         */
        public class ViewHolder  {
            public TextView mTitleTextView;
            public CheckBox mCopyCheckBox;
        }

    }
}
