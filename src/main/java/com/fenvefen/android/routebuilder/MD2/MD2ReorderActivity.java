package com.fenvefen.android.routebuilder.MD2;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the route points of one location and lets the user long-press a row and drag it to a new
 * slot; the new order is saved as 1-based PT_IDX values.
 */
public class MD2ReorderActivity extends AppCompatActivity {
    private static final String TAG = "RouteBuilder1";


    private ListView lv;

    private ArrayList<String> listItems = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    /**
     * These are static so the static nested shadow builder can read the loaded points.
     */
    private Context mContext;
    private static int iLocID;
    private static List<RoutePt> mRoutePoints;


    /**
     * Set on each drop to the row under the drop point, and reset to null after the new order is
     * saved.
     */
    private ListHeight DragItemStopped = null;


    /**
     * One row's name, zero-based position, vertical pixel band from Start to End, and database
     * key.
     */
    public static class ListHeight {
        public String Value;
        public int Pos;
        public int Start;
        public int End;
        public int PrimaryKey;

        public ListHeight() {
            this.Value = "";
            this.Pos = 0;
            this.Start = 0;
            this.End = 0;
            this.PrimaryKey = 0;
        }

        public ListHeight(String v, int p, int s, int e, int primaryKey) {
            this.Value = v;
            this.Pos = p;
            this.Start = s;
            this.End = e;
            this.PrimaryKey = primaryKey;
        }
    }

    /**
     * These are static because MyDragShadowBuilder is a static class and fills them when a drag
     * starts.
     */
    private static int mHeight;
    private static List<ListHeight> HeightList = new ArrayList<>();


    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The drag shadow image, defined as a drawable thing
        private static Drawable mShadow;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);

            // Creates a draggable image that will fill the Canvas provided by the
            // system.
            mShadow = new ColorDrawable(Color.LTGRAY);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point
        // back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to the width of the original
            // View
            width = getView().getWidth();

            // Sets the height of the shadow to the height of the original
            // View
            height = getView().getHeight();

            // The drag shadow is a ColorDrawable. This sets its dimensions to
            // be the same as the
            // Canvas that the system will provide. As a result, the drag shadow
            // will fill the
            // Canvas.
            mShadow.setBounds(0, 0, width, height);

            Log.d(TAG, String.format("The Width: %d  Height: %d", width, height));

            // Sets the size parameter's width and height values. These get back
            // to the system
            // through the size parameter.
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag
            // shadow
            touch.set(width / 2, height / 2);

            // The row bands are rebuilt at each drag start from the dragged row's height, so every
            // row is taken to be that same height.
            HeightList = GetMoveList(mRoutePoints, height);
            mHeight = height;

        }

        // Defines a callback that draws the drag shadow in a Canvas that the system
        // constructs
        // from the dimensions passed to onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {

            super.onDrawShadow(canvas);
            // Draws the ColorDrawable in the Canvas passed in from the system.
            mShadow.draw(canvas);

            // The row is drawn after the gray fill so its text shows on top of the gray
            // background.
            getView().draw(canvas);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item_edit_md1);
        setTitle("Reorder Points");

        mContext = this;

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // Without extras, iLocID keeps whatever value the static field already held.
            iLocID = b.getInt("LocID");
        }


        // The points are ordered by PT_IDX, so list position i matches the i-th point.
        mRoutePoints = dbPlant.get(this).getRoutePointsOrderByPtIdx(iLocID);

        if (mRoutePoints.size() > 0) {
            for (int i = 0; i < mRoutePoints.size(); i++) {
                listItems.add(mRoutePoints.get(i).getPT_NAME());
            }
        }


        lv = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);

        lv.setAdapter(adapter);


        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
                                           long id) {


               /* * Create a data package for the transfer. A ClipData object contains 
				 * metadata describing the data and an array of ClipData.Item objects, each 
				 * containing one part of the data. This ClipData contains as metadata, the
				 * simple MIME type text. It constructs a ClipData.Item from the position 
				 * of the long-pressed row. */

                // The clip text carries the dragged row's position, and dropReceived checks the
                // label to recognise this drag.
                ClipData clip = ClipData.newPlainText(getString(R.string.Drag_DropPoints), Integer.toString(pos));


	/* * Construct, configure, and return a drag-shadow builder for the pressed row. 
	 * MyDragShadowBuilder is a nested subclass of View.DragShadowBuilder. */
                View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);

	/* * Starts the drag. The parameters are:
	 * *The data to be transferred by the drag and drop operation.
	 * *A drag-shadow builder. This example uses the DragShadowBuilder object 
	 * defined earlier for myDragShadowBuilder.
	 * *An optional token for local use. This example passes View pointing to the View
	 * object being dragged.
	 * *A set of drag options. This example uses no options, so it passes in 0. */
                v.startDrag(clip, shadowBuilder, v, 0);

                return true;
            }

        });

        lv.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent dragEvent) {
                // Defines a variable to store the result returned to the system
                /*
				  * Detects the type of event and takes the appropriate
				  * action. For example, if getAction returns the value for a drop event, the
				  * app dispatches the ClipData payload to the View.
				  */
                boolean bReturn = true;

                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DROP:
                        // The bands start at the top of the list, so a scrolled list adds the rows
                        // above its first shown row and the part of that row scrolled away.
                        float yPos = dragEvent.getY() + lv.getFirstVisiblePosition() * mHeight - lv.getChildAt(0).getTop();

                        // The drop Y is matched against the row bands. FindLocationInList never
                        // returns null, and it falls back to an empty entry with Pos 0.
                        DragItemStopped = FindLocationInList(HeightList, yPos);

                        Log.d(TAG, String.format("ACTION_DROP The Value is: %s Index: %d",
                                DragItemStopped.Value, DragItemStopped.Pos));

                        // Gets the view being dragged
                        View view = (View) dragEvent.getLocalState();

                        // Makes the item being dragged visible again
                        view.setVisibility(View.VISIBLE);


                        // Returns the result of handling the drop
                        bReturn = dropReceived(view, dragEvent);
                    default:
                        break;
                }


                // Returning true for the start event is what keeps the list receiving the later
                // drop event.
                return bReturn;

            }
        });


    }


    /**
     * This always returns false; the reorder, the save and the reload happen as side effects.
     */
    private boolean dropReceived(View view, DragEvent event) {
        boolean bReturn = false;

        // Gets the item containing the dragged data
        ClipData data = event.getClipData();

        // If the drag doesn't contain ClipData, don't do anything.
        if (data != null) {
            // If the ClipData contains one or more ClipData.Item objects
            if (data.getItemCount() > 0) {
                // Gets the first ClipData.Item in the ClipData
                ClipData.Item item = data.getItemAt(0);
                // The ClipData.Item contains the position of the dragged row
                String textData = (String) item.getText();
                // Get the clip description
                // The description's own text hides the label on newer Android versions, so the
                // label is read itself. A drop from any other clip is ignored.
                String mClipDesc = String.valueOf(event.getClipDescription().getLabel());
                if (mClipDesc.equals(getString(R.string.Drag_DropPoints))) {

                    // Make sure it's not a null value
                    if (textData != null) {

                        if (DragItemStopped != null) {

                            Log.d(TAG, String.format("DragItemStopped.Value: %s at Position: %d", DragItemStopped.Value, DragItemStopped.Pos));

                            // This parses the position written into the clip text when the drag
                            // started.
                            int iMove = Integer.valueOf(textData);
                            int iMoveTo = DragItemStopped.Pos;
                            int iIteration = 1;

                            // Each call moves the dragged entry one step, so the rows in between
                            // shift by one and keep their order. For example, moving 0 to 3 in
                            // five rows takes three swaps, and the limit of size minus 1 covers
                            // the longest move.
                            while (iMove != iMoveTo && HeightList.size() > iIteration) {

                                iMove = ReorderList(HeightList, iMove, iMoveTo);
                                iIteration++;

                            }


                            // Save the record to disk
                            Iterator<ListHeight> itr = HeightList.iterator();
                            // The PT_IDX values are rewritten 1, 2, 3 and so on in the new list
                            // order, with one read and one write per row.
                            iIteration = 1;
                            while (itr.hasNext()) {
                                ListHeight lh = itr.next();
                                int iPrimaryKey = lh.PrimaryKey;
                                RoutePt routePt = dbPlant.get(this).GetRoutePtRecord(iPrimaryKey);
                                routePt.setPT_IDX(iIteration);
                                dbPlant.get(this).updateRoutePtRec(routePt);
                                iIteration++;
                            }

                            // Redraw the listview
                            adapter.clear();
                            // Clearing the adapter also empties listItems, which backs it, before
                            // the names are added again.
                            adapter.notifyDataSetChanged();


                            // The points are reloaded so the list shows the order as saved.
                            mRoutePoints = dbPlant.get(this).getRoutePointsOrderByPtIdx(iLocID);
                            if (mRoutePoints.size() > 0) {
                                for (int i = 0; i < mRoutePoints.size(); i++) {
                                    listItems.add(mRoutePoints.get(i).getPT_NAME());
                                }
                            }

                            // Clear out the HeightList
                            HeightList.clear();
                            DragItemStopped = null;

                            adapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_list_item_1, listItems);
                            lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }

                    }
                }
            }
        }

        return bReturn;
    }


    /**
     * Moves the entry at iMove one place toward iMoveTo by swapping it with its neighbour, then
     * returns its new index. Nothing changes if the two are equal or the entry is already at the
     * list edge.
     */
    private int ReorderList(List<ListHeight> myList, int iMove, int iMoveTo) {

        if (iMove < iMoveTo) {
            if (myList.size() > iMove + 1) {
                Collections.swap(myList, iMove, ++iMove);
            }
        } else if (iMove > iMoveTo) {
            if (iMove - 1 >= 0) {
                Collections.swap(myList, iMove, --iMove);
            }
        }


        Log.d(TAG, "--------------------");
        Iterator<ListHeight> itr = myList.iterator();
        while (itr.hasNext()) {
            ListHeight lh = itr.next();
            Log.d(TAG, String.format("%s", lh.Value));
        }

        return iMove;
    }


    /**
     * Builds consecutive bands of iHeight pixels: with a height of 100, the rows get 0..100,
     * 101..200 and 201..300. Pos is the row's zero-based position in the list, which is loaded
     * in PT_IDX order, so repeated or missing PT_IDX values do not matter.
     */
    public static List<ListHeight> GetMoveList(List<RoutePt> rl, int iHeight) {

        List<ListHeight> listItems = new ArrayList<>();
        int iStart = 0;
        int iEnd = iHeight;
        int iIndex = 0;

        if (rl.size() > 0) {

            for (int i = 1; i <= rl.size(); i++) {

                ListHeight lh = new ListHeight(rl.get(i - 1).getPT_NAME(), iIndex, iStart, iEnd, rl.get(i - 1).getPT_ID());

                listItems.add(lh);

                iIndex++;

                iStart = iEnd + 1;
                // After row i the end becomes iHeight*(i+1), so band i+1 ends at a multiple of the
                // height.
                iEnd = iHeight * (1 + i);

            }
        }

        return listItems;
    }

    // Method to figure out what row the DRAG was droped on
    public static ListHeight FindLocationInList(List<ListHeight> heightList, float height) {
        boolean bFound = false;
        ListHeight lh = new ListHeight();

        if (heightList.size() > 0) {

            for (int i = 0; i < heightList.size(); i++) {

                // Each band runs on from the end of the one before, so no Y falls between two.
                if (heightList.get(i).Start - 1 < height && heightList.get(i).End >= height) {
                    lh = heightList.get(i);
                    bFound = true;
                    break;
                }
            }

            // No item was found so it is probably the last one
            if (!bFound) {
                // A drop below the last row's band maps to the last row.
                if (height >= heightList.get(heightList.size() - 1).End) {
                    lh = heightList.get(heightList.size() - 1);
                }
            }
        }


        return lh;
    }
}
