/*
 * Detail pane for one stored location, given its ID in the fragment arguments. onCreate loads the
 * record, sets the name length limit from the first route group's format and fixes the photo file
 * as "Location_" plus the ID in the external pictures folder. Each name edit is written to the
 * database and reported to the host through Callbacks so it can refresh its list. The camera
 * result refreshes the preview, which puts the photo's file name on the record. onPause saves the
 * record again, and a further button opens MD2ListActivity for this location.
 */
package com.fenvefen.android.routebuilder.MD1;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvefen.android.routebuilder.MD2.MD2ListActivity;
import com.fenvefen.android.routebuilder.PictureUtils;
import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.io.File;
import java.util.List;

public class MD1Fragment extends Fragment {

	private RouteLoc mRouteLoc;
	private EditText mTitleField;
	private ImageButton mPhotoButton;
	private ImageView mPhotoView;
	private File mPhotoFile;
	private static final String ARG_RouteLocID = "RouteLocID";
	private Button btnAddPointRec;
	private static final int REQUEST_CONTACT = 1;
	private static final int REQUEST_PHOTO = 2;
	private int iMaxChars;

	/**
	 * Set in onAttach and cleared in onDetach; updateRouteLoc calls it, so saves must happen while
	 * the fragment is attached.
	 */
	private Callbacks mCallbacks;

	/**
	 * Required interface for hosting activities.
	 */
	public interface Callbacks {
		void onRouteLocUpdated( RouteLoc routeLoc );
	}


	/**
	 * The ID is stored as a Serializable Integer and unboxed by a cast in onCreate.
	 */
	public static MD1Fragment newInstance(int RouteLocID) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_RouteLocID, RouteLocID);

		MD1Fragment fragment = new MD1Fragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement Callbacks.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int iRouteLocID = (Integer) getArguments().getSerializable(ARG_RouteLocID);
		mRouteLoc = dbPlant.get(getActivity()).GetRouteLocRecord( iRouteLocID );
		List<RouteGroup> rgs = dbPlant.get(getActivity()).getRouteGroups();
		// The first else belongs to the inner format test and the second to the size test, so an
		// empty group list also gives 8.
		if( rgs.size() > 0)
			if( rgs.get(0).getGROUP_FORMAT().equals( "13.3" ) )
				iMaxChars = 13;
			else
				iMaxChars = 8;
		else
			iMaxChars = 8;
		final File externalFilesDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Same naming as the add screen: record 7 gives "Location_7", so a photo taken there shows
		// up here.
		String sFileName = "Location_" + Integer.toString(mRouteLoc.getLoc_ID());
		mPhotoFile = new File(externalFilesDir, sFileName );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Also saves any photo file name that updatePhotoView placed on the record in memory.
		if( mRouteLoc != null )
			dbPlant.get(getActivity()).updateRouteLocRec(mRouteLoc);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_md1, container, false);
		mTitleField = (EditText)v.findViewById(R.id.editTextLocation);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(iMaxChars);
		mTitleField.setFilters(filters);
		// The text is filled before the watcher is added, so the initial fill does not trigger a
		// save.
		if( mRouteLoc != null )
			mTitleField.setText(mRouteLoc.getLOC_NAME());
		mTitleField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Edits arriving while the fragment has no activity are skipped, since saving
				// needs the activity's database and the host callback.
				if( getActivity() != null )	{
					if( mRouteLoc != null)
						mRouteLoc.setLOC_NAME(s.toString());
					// Runs on every keystroke: one database update and one host notification per
					// change.
					updateRouteLoc();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		PackageManager packageManager = getActivity().getPackageManager();

		mPhotoButton = (ImageButton)v.findViewById(R.id.location_camera);
		final Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		boolean canTakePhoto = mPhotoFile != null && captureImage.resolveActivity(packageManager) != null;
		mPhotoButton.setEnabled(canTakePhoto);
		if( canTakePhoto ) {
			Uri uri = Uri.fromFile(mPhotoFile);
			captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}

		mPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled unless canTakePhoto, so the intent sent here has
				// EXTRA_OUTPUT pointing at mPhotoFile.
				startActivityForResult(captureImage, REQUEST_PHOTO);
			}
		});

		mPhotoView = (ImageView)v.findViewById(R.id.location_photo);
		updatePhotoView();

		btnAddPointRec = (Button)v.findViewById(R.id.btnAddPointRec);
		btnAddPointRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MD2ListActivity.class);
				Bundle b = new Bundle();
				// Without a loaded record, MD2ListActivity is started without a LocID extra.
				if (mRouteLoc != null) {
					int Loc_ID = mRouteLoc.getLoc_ID();
					b.putInt("LocID", Loc_ID);
					i.putExtras(b);
				}
				startActivity(i);
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_CONTACT && data != null) {
			Uri contactUri = data.getData();
			// Specify which fields you want your query to return
			// values for
			String[] queryFields = new String[] {
					ContactsContract.Contacts.DISPLAY_NAME
			};
			// Perform your query - the contactUri is like a "where"
			// clause here
			ContentResolver resolver = getActivity().getContentResolver();
			Cursor c = resolver.query(contactUri, queryFields, null, null, null);
			try {
				// Double-check that you actually got results
				if (c.getCount() == 0) {
					return;
				}
				// Pull out the first column of the first row of data
				c.moveToFirst();
				c.getString(0);
				updateRouteLoc();
			} finally {
				c.close();
			}
		} else if (requestCode == REQUEST_PHOTO) {
			// The record is saved before the preview sets LOC_PIC_FN, so the new file name reaches
			// the database on the next edit or in onPause.
			updateRouteLoc();
			updatePhotoView();
		}
	}

	/**
	 * Writes the record, then tells the host so its list can show the change.
	 */
	private void updateRouteLoc( ) {
		dbPlant.get(getActivity()).updateRouteLocRec(mRouteLoc);
		mCallbacks.onRouteLocUpdated(mRouteLoc);
	}

	private void updatePhotoView() {
		if (mPhotoFile == null || !mPhotoFile.exists()) {
			mPhotoView.setImageDrawable(null);
		} else {
			String s = mPhotoFile.getName();
			// Only changes the in-memory record; the preview itself writes nothing to the
			// database.
			mRouteLoc.setLOC_PIC_FN(s);
			Bitmap bitmap = PictureUtils.getScaledBitmap(mPhotoFile.getPath(), getActivity());
			mPhotoView.setImageBitmap(bitmap);
		}
	}
}
