/*
 * Screen for adding a new location. A text watcher checks the typed name against the stored
 * locations on every change. A unique name is inserted as a new record the first time the camera
 * button, the up button or back is used, and later saves update that same record. The photo goes
 * to the app's external pictures folder under a name built from the record ID, and its file name
 * is put on the record once the image file exists. The photo name, uniqueness flag, insert flag
 * and record ID survive recreation through the saved-instance bundle.
 */
package com.fenvefen.android.routebuilder.MD1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvefen.android.routebuilder.PictureUtils;
import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.io.File;
import java.util.List;

public class MD1AddLocationActivity extends AppCompatActivity  {

	private Context mContext;
	private RouteLoc mRouteLoc;
	private EditText editTextLoc;
	/**
	 * Longest name the field accepts: 13 when the first route group's format is "13.3", otherwise
	 * 8.
	 */
	private int iMaxChars;
	/**
	 * Set only by the text watcher; every save path (camera, up, back) is refused while it is
	 * false.
	 */
	private boolean bUniqueVal;
	private ImageButton mPhotoButton;
	private ImageView mPhotoView;
	private File mPhotoFile;
	private String sPhotoFileName;
	private boolean bRecordInserted;
	/**
	 * Zero until SaveLocationRec inserts the record; a nonzero value means mRouteLoc can be
	 * reloaded from the database.
	 */
	private int iLocID;

	private static final int REQUEST_PHOTO = 2;
	private static final String TAG = "RouteBuilder1";
	/**
	 * Bundle keys for the four values carried across recreation.
	 */
	static final String RECORD_INSERTED = "bRecordInserted";
	static final String FILE_NAME = "FileName";
	static final String LOCATION_ID = "iLocID";
	static final String UNIQUE_VALUE = "bUniqueVal";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loc);
		mContext = this;
		setTitle("Add New Location");
		if( savedInstanceState != null ) {
			sPhotoFileName = savedInstanceState.getString( FILE_NAME );
			bUniqueVal = savedInstanceState.getBoolean( UNIQUE_VALUE );
			bRecordInserted = savedInstanceState.getBoolean(RECORD_INSERTED);
			iLocID = savedInstanceState.getInt( LOCATION_ID );
			// The RouteLoc object itself is not in the bundle, so after an insert it is fetched
			// again by ID.
			if( iLocID != 0 )
				mRouteLoc = dbPlant.get(mContext).GetRouteLocRecord( iLocID );
			Log.d( TAG, String.format( "Recreating the saved instance sPhotoFileName = " + sPhotoFileName ));
			Log.d( TAG, String.format( "Recreating the saved instance bUniqueVal = " + Boolean.toString( bUniqueVal )));
			Log.d( TAG, String.format( "Recreating the saved instance bRecordInserted = " + Boolean.toString( bRecordInserted )));
			Log.d( TAG, String.format( "Recreating the saved instance iLocID = " + Integer.toString( iLocID )));
		} else {
			// Fresh start: nothing typed, nothing saved.
			bUniqueVal = false;
			bRecordInserted = false;
			iLocID = 0;
		}

		// ProcessPhoto relies on sPhotoFileName, iLocID and mRouteLoc already restored above, so
		// the preview points at the saved record's photo.
		SetupLocationField();
		ProcessPhoto();
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		Log.d( TAG, String.format( "onSaveInstanceState sPhotoFileName = " + sPhotoFileName ));
		Log.d( TAG, String.format( "onSaveInstanceState bUniqueVal = " + Boolean.toString( bUniqueVal )));
		Log.d( TAG, String.format( "onSaveInstanceState bRecordInserted = " + Boolean.toString( bRecordInserted )));
		Log.d( TAG, String.format( "onSaveInstanceState iLocID = " + Integer.toString( iLocID )));
		savedInstanceState.putInt( LOCATION_ID, iLocID );
		savedInstanceState.putString( FILE_NAME, sPhotoFileName );
		savedInstanceState.putBoolean( UNIQUE_VALUE, bUniqueVal );
		savedInstanceState.putBoolean(RECORD_INSERTED, bRecordInserted);
		super.onSaveInstanceState( savedInstanceState );
	}

	private void SetupLocationField()
	{
		// Only the first route group's format decides the length limit; an empty group list falls
		// back to 8.
		List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
		if (rgs.size() > 0) {
			if (rgs.get(0).getGROUP_FORMAT().equals("13.3"))
				iMaxChars = 13;
			else
				iMaxChars = 8;
		}
		else
			iMaxChars = 8;

		editTextLoc = (EditText) findViewById(R.id.editTextLocation);
		InputFilter[] filters = new InputFilter[1];
		// The filter stops typing past iMaxChars, so with format "13.3" a 14th character is
		// dropped.
		filters[0] = new InputFilter.LengthFilter(iMaxChars);
		editTextLoc.setFilters(filters);
		editTextLoc.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uniqueness is an exact, case-sensitive match against every other LOC_NAME; the
				// record this screen inserted (iLocID) does not count, and an empty table counts
				// as unique. An empty name is never unique.
				if(this != null) {
					List<RouteLoc> rls = dbPlant.get(mContext).getRouteLocs();
					if (rls.size() > 0) {
						for (int i = 0; i < rls.size(); i++) {
							// Example: stored names "A1" and "B2", typed "B2" and iLocID 0: "A1"
							// sets true, "B2" sets false and ends the loop; had "B2" been this
							// screen's own record, the result would stay true.
							if (!rls.get(i).getLOC_NAME().equals(s.toString()) || rls.get(i).getLoc_ID() == iLocID)
								bUniqueVal = true;
							else {
								bUniqueVal = false;
								break;
							}
						}
					}
					else
						bUniqueVal = true;
					// Applied after the loop, so it overrides any result the loop produced.
					if (s.length() == 0)
						bUniqueVal = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void ProcessPhoto() {
		final File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Before any record exists the file name is a placeholder; the click handler below
		// replaces it once an ID is known.
		if( sPhotoFileName == null)
			sPhotoFileName = "TempLocation";
		mPhotoFile = new File(externalFilesDir, sPhotoFileName);
		PackageManager packageManager = getPackageManager();

		mPhotoButton = (ImageButton)findViewById(R.id.location_camera);
		final Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera button is enabled only when some app can handle the capture intent.
		boolean canTakePhoto = mPhotoFile != null && captureImage.resolveActivity(packageManager) != null;
		mPhotoButton.setEnabled(canTakePhoto);
		if( canTakePhoto ) {
			Uri uri = Uri.fromFile(mPhotoFile);
			captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}

		mPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first gives iLocID, so the photo name matches the record: record 7 gives
				// "Location_7".
				if( !bUniqueVal ) {
					Toast.makeText(mContext, "Not unique location", Toast.LENGTH_SHORT).show();
				} else {
					SaveLocationRec();
					final File externalFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					sPhotoFileName = "Location_" + Integer.toString(iLocID);
					mPhotoFile = new File(externalFilesDir, sPhotoFileName);
					final Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(mPhotoFile);
					captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// The result comes back to onActivityResult under REQUEST_PHOTO.
					startActivityForResult(captureImage, REQUEST_PHOTO);
				}
			}
		});

		mPhotoView = (ImageView)findViewById(R.id.location_photo);
		// With iLocID 0 there is no mRouteLoc, and updatePhotoView would write the file name to
		// it, so the preview is only refreshed after recreation of a saved record.
		if( iLocID != 0 )
			updatePhotoView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRetVal;
		// The up button saves a unique name; it returns true, so the event counts as handled, only
		// when the name is not unique, and false otherwise lets the framework continue its normal
		// handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				if( !bUniqueVal )
					Toast.makeText(this, "No location value inserted", Toast.LENGTH_SHORT).show();
				else
					SaveLocationRec();

				if( !bUniqueVal )
					bRetVal = true;
				else
					bRetVal = false;
				return bRetVal;
			default:
				bRetVal = super.onOptionsItemSelected( item );
				return bRetVal;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only after a unique name has been saved; otherwise it only shows
		// the toast.
		if( bUniqueVal ) {
			SaveLocationRec();
			super.onBackPressed();
		} else
			Toast.makeText(this, "No location value inserted", Toast.LENGTH_SHORT).show();
	}

	private void SaveLocationRec()
	{
		// bRecordInserted is also restored after recreation, so the insert happens at most once
		// per screen. Once inserted, the record takes the name as it is now typed.
		if( !bRecordInserted ) {
			String seditTextLoc = editTextLoc.getText().toString();
			RouteLoc rl = new RouteLoc();
			rl.setLOC_NAME(seditTextLoc);
			// Fixed starting values for the new record: group "1", placeholder comment and marker,
			// position 1,11.
			rl.setLOC_GROUP_ID("1");
			rl.setLOC_COMMENT("Location Comment");
			rl.setLOC_MARKER("Marker 1");
			rl.setLOC_X(1);
			rl.setLOC_Y(11);
			// The new record's index is the current record count plus one, so with 4 records it
			// gets 5.
			long cnt = dbPlant.get(mContext).GetRouteLocRecCount();
			rl.setLOC_IDX((int) cnt + 1);
			mRouteLoc = dbPlant.get(mContext).InsertRouteLocRec(rl);
			// This ID names the photo file and is stored in the bundle.
			iLocID = mRouteLoc.getLoc_ID();
		} else {
			mRouteLoc.setLOC_NAME(editTextLoc.getText().toString());
			dbPlant.get(mContext).updateRouteLocRec(mRouteLoc);
		}
		// Set on both paths so every later call takes the update branch.
		bRecordInserted = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture leaves the preview and the record as they were.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_PHOTO) {
			updatePhotoView();
		}
	}

	private void updatePhotoView() {
		// No file yet, such as before the first photo, clears the preview.
		if (mPhotoFile == null || !mPhotoFile.exists()) {
			mPhotoView.setImageDrawable(null);
		} else {
			String s = mPhotoFile.getName();
			// The file name, for example "Location_7", is written to the record and saved at once;
			// mRouteLoc must already exist here.
			mRouteLoc.setLOC_PIC_FN(s);
			dbPlant.get(this).updateRouteLocRec(mRouteLoc);
			Bitmap bitmap = PictureUtils.getScaledBitmap(mPhotoFile.getPath(), this);
			mPhotoView.setImageBitmap(bitmap);
		}
	}

}
