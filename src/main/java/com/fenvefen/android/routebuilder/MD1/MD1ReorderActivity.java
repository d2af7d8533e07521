package com.fenvefen.android.routebuilder.MD1;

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
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A long-press starts a drag that carries the row's position. On drop, the Y coordinate is matched
 * to row bands, the item is moved step by step, and LOC_IDX is rewritten 1..n.
 */
public class MD1ReorderActivity extends AppCompatActivity {

	private ListView lv;
	/**
	 * These are static so the static MyDragShadowBuilder can reach them. They hold the state of
	 * the latest instance of this activity.
	 */
	private static List<RouteLoc> mRouteLocs;
	private ArrayList<String> listItems = new ArrayList<String>();
	private static int iLocID;
	private Context mContext;

	private static final String TAG = "RouteBuilder1";
	private ArrayAdapter<String> adapter;
	private static List<ListHeight> HeightList = new ArrayList<ListHeight>();
	private ListHeight DragItemStopped = null;
	private static int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_item_edit_md1);

		setTitle("Reorder Locations");

		mContext = this;

		Bundle b = getIntent().getExtras();
		// Without extras, iLocID keeps whatever value a previous launch left.
		if(b != null) iLocID = b.getInt("LocID");

		mRouteLocs = dbPlant.get(this).getRouteLocsOrderBy();

		if (mRouteLocs.size() > 0) {
			for (int i=0; i<mRouteLocs.size(); i++) {
				listItems.add(mRouteLocs.get(i).getLOC_NAME());
			}
		}

		lv = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
		lv.setAdapter(adapter);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				//The clip carries the position of the dragged item
				ClipData clip = ClipData.newPlainText(getString(R.string.Drag_DropLocations), Integer.toString(pos));
				View.DragShadowBuilder shadowBuilder = new MD1ReorderActivity.MyDragShadowBuilder(v);
				v.startDrag(clip, shadowBuilder, v,  0);
				return true;
			}
		});

		lv.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {

				boolean result = true;

				switch (event.getAction()) {
					case DragEvent.ACTION_DROP:
						// The bands start at the top of the list, so a scrolled list adds the rows
						// above its first shown row and the part of that row scrolled away.
						float y = event.getY() + lv.getFirstVisiblePosition() * mHeight - lv.getChildAt(0).getTop();
						// HeightList is built when the drag shadow is measured. With no bands, the
						// result is a blank ListHeight with Pos 0.
						DragItemStopped = FindLocationInList(HeightList,y);

						Log.d(TAG, String.format("Location Y: " + String.format("%.2f", y)));
						Log.d(TAG, String.format("ACTION_DROP The Value is: %s Index: %d", DragItemStopped.Value, DragItemStopped.Pos));

						View view = (View) event.getLocalState();
						view.setVisibility(View.VISIBLE);

						result = dropReceived(view, event);
						break;
					default:
						break;
				}

				return result;
			}
		});

	}

	private boolean dropReceived(View view, DragEvent event) {

		ClipData data = event.getClipData();

		if (data != null && data.getItemCount() > 0) {
			ClipData.Item item = data.getItemAt(0);
			String textData = (String) item.getText();
			String sValue;

			// The description's own text hides the label on newer Android versions, so the label
			// is read itself. A drop from any other clip is ignored.
			String mClipDesc = String.valueOf(event.getClipDescription().getLabel());
			if (mClipDesc.equals(getString(R.string.Drag_DropLocations))) {
				if (textData != null && DragItemStopped != null) {
					sValue = "DragItemStopped.Value: " + DragItemStopped.Value + " at Position: " + DragItemStopped.Pos;
					Log.d(TAG, sValue);

					//Now we use the value from HeightList to determine where we need to move the position to
					int iMove = Integer.valueOf(textData);
					int iMoveTo = DragItemStopped.Pos;
					int PrimaryKey;
					ListHeight lh;
					int iIteration=1;

					// Each call moves the item one place by swapping neighbours. For example,
					// moving 0 to 3 among 5 rows takes three calls, and iIteration caps the loop
					// at size-1 calls.
					while (iMove != iMoveTo && HeightList.size() > iIteration) {
						iMove = ReorderList(HeightList, iMove, iMoveTo);
						iIteration = iIteration+1;
					}

					//Now that we've reordered the Location values we need to update the indexes of the
					//Locations so that it is aligned with our new Reordered List
					Iterator<ListHeight> itr = HeightList.iterator();
					// Indexes are rewritten 1-based in the new order, with one database update per
					// location.
					iIteration=1;

					while (itr.hasNext()) {
						lh = itr.next();
						PrimaryKey = lh.PrimaryKey;

						RouteLoc rl = dbPlant.get(this).GetRouteLocRecord(PrimaryKey);
						rl.setLOC_IDX(iIteration);
						dbPlant.get(this).updateRouteLocRec(rl);
						//Lets read it just to be safe
						rl = dbPlant.get(this).GetRouteLocRecord(PrimaryKey);

						iIteration = iIteration+1;
					}


					//Now lets get the mRouteLocs refreshed
					adapter.clear();
					adapter.notifyDataSetChanged();

					listItems.clear();
					mRouteLocs = dbPlant.get(this).getRouteLocsOrderBy();

					if (mRouteLocs.size() > 0) {
						for (int i=0; i<mRouteLocs.size(); i++) {
							listItems.add(mRouteLocs.get(i).getLOC_NAME());
						}
					}

					// Clearing these means the next drag must rebuild its bands from the reloaded
					// rows.
					HeightList.clear();
					DragItemStopped = null;

					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// False is returned even after a reorder, and onDrag passes it back as the
					// drop result.
					return false;
				}
			}
		}

		return false;
	}

	private int ReorderList(List<ListHeight> myList, int iMove, int iMoveTo) {
		int iNextMove;

		if (iMove < iMoveTo) {
			iNextMove = iMove+1;
			if (myList.size() > iNextMove) {
				Collections.swap(myList, iMove, iNextMove);
				iMove = iNextMove;
			}
		}
		else if (iMove > iMoveTo) {
			iNextMove = iMove-1;
			if (iNextMove >=0) {
				Collections.swap(myList, iMove, iNextMove);
				iMove = iNextMove;
			}
		}

		Log.d(TAG, "--------------------");
		Iterator<ListHeight> itr = myList.iterator();
		String sValue;
		while (itr.hasNext()) {
			ListHeight lh = itr.next();
			sValue = lh.Value;
			Log.d(TAG, sValue);
		}

		return iMove;
	}

	/**
	 * Builds one Y band per row, measured from the top of the list. With a height of 100, the
	 * bands are 0-100, 101-200 and 201-300. Pos is the row's position in the list, which is
	 * loaded in LOC_IDX order, so gaps in the stored indexes do not matter.
	 */
	public static List<ListHeight> GetMoveList(List<RouteLoc> rl, int iHeight) {

		List<ListHeight> listItems = new ArrayList<ListHeight>();
		int iStart = 0;
		int iEnd = iHeight;
		int iIndex = 0;

		if (rl.size() > 0) {
			for (int i=1; i<=rl.size(); i++) {
				ListHeight lh = new ListHeight(rl.get(i-1).getLOC_NAME(), iIndex, iStart, iEnd, rl.get(i-1).getLoc_ID());
				listItems.add(lh);
				iIndex = iIndex+1;
				iStart = iEnd+1;
				iEnd = (iHeight * (i+1));

			}
		}

		return listItems;

	}

	public static ListHeight FindLocationInList(List<ListHeight> heightList, float height) {

		boolean bFound = false;
		ListHeight lh = new ListHeight();

		if (heightList.size() > 0) {
			for (int i=0; i<heightList.size(); i++) {
				// Each band runs on from the end of the one before, so y=0, or 100.5 with a
				// height of 100, matches the band it lies in.
				if (heightList.get(i).Start - 1 < height && heightList.get(i).End  >= height) {
					lh = heightList.get(i);
					bFound = true;
					break;
				}
			}

			if (!bFound) {
				//Past the end of the list we take the last value
				if (height >= heightList.get(heightList.size()-1).End) {
					lh = heightList.get(heightList.size()-1);
				}
			}
		}

		return lh;
	}


	public static class ListHeight {
		public String Value;
		public int Pos;
		public int Start;
		public int End;
		public int PrimaryKey;

		public ListHeight(String v, int p, int s, int e, int primaryKey) {
			Value = v;
			Pos = p;
			Start = s;
			End = e;
			PrimaryKey = primaryKey;
		}

		public ListHeight()
		{
			Value = "";
			Pos = 0;
			Start = 0;
			End = 0;
			PrimaryKey = 0;

		}
	}

	private static class MyDragShadowBuilder extends View.DragShadowBuilder {

		/**
		 * This is shared by every builder and replaced each time a drag starts.
		 */
		private static Drawable mShadow;

		public MyDragShadowBuilder(View v) {
			super(v);
			mShadow = new ColorDrawable(Color.LTGRAY);
		}

		//The position heights are rebuilt from the row height each time a drag starts
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			int width;
			int height;

			width = getView().getWidth();
			height = getView().getHeight();

			mShadow.setBounds(0, 0, width, height);
			Log.d(TAG, String.format("The Width: %d  Height: %d", width, height));

			size.set(width, height);
			touch.set((width / 2), (height / 2));

			// Bands assume every row has the height of the dragged row.
			HeightList = GetMoveList(mRouteLocs, height);
			mHeight = height;
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			super.onDrawShadow(canvas);
			mShadow.draw(canvas);
			getView().draw(canvas);
		}


	}

}
