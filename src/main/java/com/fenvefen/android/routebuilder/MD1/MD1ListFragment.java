package com.fenvefen.android.routebuilder.MD1;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists route locations in LOC_IDX order and reports taps to the host activity. onAttach casts the
 * activity to Callbacks and MasterDetailCallback, so a host that lacks either one fails with a
 * ClassCastException.
 */
public class MD1ListFragment extends Fragment {

	private ListView lv;
	private ArrayList<String> listItems = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private List<RouteLoc> mRouteLocs;
	private boolean bMasterDetailView;

	private static final String TAG = "RouteBuilder1";

	private Callbacks mCallbacks;
	private MasterDetailCallback mMasterDetailCallback;
	public interface Callbacks {
		//This lets the activity know that a location has been selected.
		void onRouteLocSelected(RouteLoc rl);
	}

	public interface MasterDetailCallback {
		//Asks the activity whether it shows the master detail view.
		boolean CheckIfMasterDetail();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		//Activities containing this fragment must implement its callbacks.
		mCallbacks = (Callbacks) activity;
		mMasterDetailCallback = (MasterDetailCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_item_md, container, false);

		//Now we need to determine if we can have two pane view for this activity
		bMasterDetailView = mMasterDetailCallback.CheckIfMasterDetail();

		String sHeadingValue = "Locations";

		long lRecGroupCount = dbPlant.get(getActivity()).GetRouteGroupRecCount();
		if (lRecGroupCount > 0) {
			//If there is data we'll see if we can change the title and header values
			List<RouteGroup> rgs = dbPlant.get(getActivity()).getRouteGroups();

			// Only the first route group sets the title. The count check above is what keeps
			// rgs.get(0) from running on an empty list.
			getActivity().setTitle(rgs.get(0).getGROUP_NAME());

			String [] AppTypes = getResources().getStringArray(R.array.ApplicationType);

			// APP_TYPE_ID is used directly as an index into the ApplicationType array, so an id
			// outside that array throws ArrayIndexOutOfBoundsException.
			String sApplication = AppTypes[rgs.get(0).getAPP_TYPE_ID()];
			if (sApplication.toLowerCase().equals("bearing")) {
				sHeadingValue = "Machine";
			}
		} else {
			getActivity().setTitle(R.string.md1_name);
		}

		TextView HeaderTxt = (TextView) view.findViewById(R.id.TextHeader);
		HeaderTxt.setText(sHeadingValue);

		lv = (ListView) view.findViewById(R.id.listView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes both listItems and mRouteLocs. updateUI builds them in the same
                // order and at the same length.
                Log.d(TAG, "In click event position: " + listItems.get(position) + " Route " + mRouteLocs.get(position).getLOC_NAME());
                //Now we pass back the routeloc clicked
                mCallbacks.onRouteLocSelected(mRouteLocs.get(position));

			}
		});

		registerForContextMenu(lv);
		updateUI();

		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Delete The Location");
		// These item ids are matched in onContextItemSelected. Only id 1 deletes anything.
		menu.add(Menu.NONE, 1, Menu.NONE, "Yes");
		menu.add(Menu.NONE, 2, Menu.NONE, "No");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int position = -1;
		switch (item.getItemId()) {
		case 1: 	

			List<String> retList;

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			position = info.position;

			//Lets clean out the pictures from External storage
			// Get the app's pictures directory.
			final File myDir = getActivity().
					getExternalFilesDir(Environment.DIRECTORY_PICTURES);

			// The delete call returns picture file names. Each one is removed from the app's
			// external pictures directory, and names with no file are skipped.
			retList = dbPlant.get(getActivity()).DeleteRouteLocRecAndPoints(mRouteLocs.get(position));

			if (retList.size() > 0) {
				for (int i=0; i<retList.size(); i++) {
					File file = new File(myDir, retList.get(i));
					if (file.exists()) file.delete();
				}
			}

			// The list must be reloaded before the auto-select, so that get(0) reads the refreshed
			// rows and never the deleted one.
			updateUI();		
			//Need to do the below so that the selected location isn't deleted
			if (listItems.size() > 0 && bMasterDetailView) {
				//Now for the master detail view auto select the top item
				mCallbacks.onRouteLocSelected(mRouteLocs.get(0));
			}

			break;
		case 2:
			position = position+1;
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = null;
		mMasterDetailCallback = null;
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_md1_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue;
		
		switch (item.getItemId()) {
		// Returning false leaves the Up button for the activity to handle.
		case android.R.id.home:
			retValue = false;
			break;
			
		case R.id.menu_item_add:
            Intent i = new Intent(getActivity(), MD1AddLocationActivity.class);

			startActivity(i);
			retValue = true;
			break;

		case R.id.menu_item_reorder:
			Intent i2 = new Intent(getActivity(), MD1ReorderActivity.class);

			// The reorder screen gets the PT_LOC_ID of the first point of route location 1. If
			// that location has no points, the intent carries no extras.
			List<RoutePt> rpts2 = dbPlant.get(getActivity()).getRoutePtsByRouteLocID(1);
			Bundle b2 = new Bundle();
			if (rpts2.size() > 0) {
				b2.putInt("LocID", Integer.valueOf(rpts2.get(0).getPT_LOC_ID()));
				i2.putExtras(b2);
			}

			startActivity(i2);
			retValue = true;
			break;
		
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	/**
	 * Rebuilds both lists and the adapter from the database. lv must already be set, so this only
	 * works after onCreateView. Because onResume also calls it, the first display loads twice.
	 */
	public void updateUI() {

		listItems.clear();
		
		mRouteLocs = dbPlant.get(getActivity()).getRouteLocsOrderBy();

		if (mRouteLocs.size() > 0) {
			for (int i=0; i<mRouteLocs.size(); i++) { 

				listItems.add(mRouteLocs.get(i).getLOC_NAME());
			}			
		}

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems);
        lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

}
