/*
 * Shows a read-only preview of route locations that have points, with one row per point and a
 * picture flag, and opens the point's picture when a flagged row is tapped. onCreate first picks
 * the header labels from the application type of the first route group, then copies the rows into
 * myListItems, blanking repeated location names. AdapterPreview binds each row's number, location,
 * description and picture status into a recycled row layout. The click handler reads the same
 * myListItems list, so list positions and adapter positions line up.
 */
package com.fenvefen.android.routebuilder.Preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.Preview;
import com.fenvefen.android.routebuilder.dto.RouteGroup;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity3 extends AppCompatActivity {

    private Context mContext;

    private ArrayList<Preview> myListItems = new ArrayList<>();

    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_preview3);

        mContext = this;

        setTitle("Database Preview");

        // See what type of route we are running. This is stored in AppType
        List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
        String[] AppTypes = getResources().getStringArray(R.array.ApplicationType);
        // The first route group's APP_TYPE_ID is used directly as an index into the
        // ApplicationType string array, and the name is lower-cased so the comparison below
        // ignores case.
        String sApplication = AppTypes[rgs.get(0).getAPP_TYPE_ID()];
        sApplication = sApplication.toLowerCase();

        TextView HeaderTxt = (TextView) findViewById(R.id.TextHeader);
        String sFormat;

        if (sApplication.equals("bearing")) {
            // Column widths are 3, 20 and 20 characters left-aligned, with the picture label
            // right-aligned in 24, so the header lines up with the row layout.
            sFormat = String.format("%-3s %-20s %-20s %24s", "#", "Machine", "Point", "Pic");
        } else {
            sFormat = String.format("%-3s %-20s %-20s %24s", "#", "Location", "Rec", "Pic");
        }

        HeaderTxt.setText(sFormat);


        List<Preview> previews = dbPlant.get(this).getRouteLocsThatHavePoints();
        String cmpLocationName = "";

        if (previews.size() > 0) {
            for (int i = 0; i < previews.size(); i++) {

                // Only the row just before is compared, so a name repeated further down shows
                // again: locations A, A, B, A display as A, ---, B, A.
                if (!cmpLocationName.equals(previews.get(i).LocationName)) {
                    // The index i always equals the list's current size here, so both branches
                    // append in query order.
                    myListItems.add(i, previews.get(i));
                    cmpLocationName = previews.get(i).LocationName;
                } else {
                    cmpLocationName = previews.get(i).LocationName;
                    // This changes the shared Preview object itself, so the "---" is what later
                    // reads of this row see as its location name.
                    previews.get(i).LocationName = "---";
                    myListItems.add(i, previews.get(i));
                }


            }
        }

        AdapterPreview adbPreview = new AdapterPreview(this, 0, myListItems);

        lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adbPreview);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The match is exact and case-sensitive; any other status leaves the tap with no
                // effect.
                if (myListItems.get(position).getThereAPic().equals("Yes")) {


                    Log.d("RouteBuilder", String.format("Pic location: " + myListItems.get(position).getPicLocation()));

                    Intent i = new Intent(mContext, PreviewShowPicActivity.class);
                    Bundle b = new Bundle();

                    // Add the picture location and description to the bundle
                    b.putString("PictureLoc", myListItems.get(position).getPicLocation());
                    // The description travels with the path so the picture screen can label the
                    // image.
                    b.putString("PictureDesc", myListItems.get(position).getPointDescription());

                    //Add the bundle to the intent
                    i.putExtras(b);

                    //Fire that second activity
                    startActivity(i);

                }


            }
        });

    }

    public class AdapterPreview extends ArrayAdapter<Preview> {

        private Activity activity;
        private ArrayList<Preview> lPreview;
        private LayoutInflater inflater = null;

        /**
         * The same list goes to the superclass and to lPreview, so getCount and getView read the
         * rows shown on screen.
         */
        public AdapterPreview(Activity activity, int textViewResourceId, ArrayList<Preview> _lPreview) {
            super(activity, textViewResourceId, _lPreview);
            try {
                this.activity = activity;
                this.lPreview = _lPreview;

                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            return lPreview.size();
        }

        /**
         * This takes a Preview rather than a position, so it adds an overload and returns its
         * argument unchanged; the superclass getItem(int) still applies.
         */
        public Preview getItem(Preview position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so the id passed to the click listener matches
            // the position.
            return position;
        }

        public class ViewHolder {
            public TextView rownum;
            public TextView location;
            public TextView PointDescription;
            public TextView PointPicStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            try {
                ViewHolder holder;
                // A new row is inflated only when there is none to reuse; its TextViews are kept
                // in the tag so recycled rows skip the lookups.
                if (convertView == null) {
                    vi = inflater.inflate(R.layout.list_item_preview3, null);
                    holder = new ViewHolder();

                    holder.rownum = (TextView) vi
                            .findViewById(R.id.list_item_rownum);
                    holder.location = (TextView) vi
                            .findViewById(R.id.list_item_location);
                    holder.PointDescription = (TextView) vi
                            .findViewById(R.id.list_item_point_description);
                    holder.PointPicStatus = (TextView) vi
                            .findViewById(R.id.list_item_point_pic_status);
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder) vi.getTag();
                }


                // Every field is set on each call because a recycled row still holds the text of
                // the row it showed before.
                holder.rownum.setText(lPreview.get(position).getRowNum());
                holder.location.setText(lPreview.get(position).getLocationName());
                holder.PointDescription.setText(lPreview.get(position).getPointDescription());
                holder.PointPicStatus.setText(lPreview.get(position).getThereAPic());

            } catch (Exception e) {

            }
            return vi;
        }
    }
}
