/*
 * Lets the user name a new point under the location whose ID arrives in the "LocID" extra, and
 * optionally photograph it. Each keystroke checks the name against the location's stored points
 * and sets bUniqueVal, which gates the camera button, the Back key and Up. SavePointRec inserts
 * the point row the first time one of those actions goes ahead; later calls only rename it.
 * iPointID then names the photo file Point_<id>, and the stored row records that file name once
 * the file exists. The file name, both flags and the point ID survive recreation through the
 * saved-state bundle.
 */
package com.fenvefen.android.routebuilder.MD2;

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
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.io.File;
import java.util.List;

public class MD2AddPointActivity extends AppCompatActivity {

    private static final String TAG = "RouteBuilder1";
    /**
     * Bundle keys under which onSaveInstanceState stores, and onCreate restores, the screen's four
     * pieces of state.
     */
    static final String FILE_NAME = "FileName";
    static final String UNIQUE_VALUE = "bUniqueVal";
    static final String RECORD_INSERTED = "bRecordInserted";
    static final String POINT_ID = "iPointID";
    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_PHOTO = 2;
    /**
     * Location the new point belongs to; static, so every instance shares it, and it is only
     * overwritten when the launching intent carries extras.
     */
    private static int iLocID;
    private EditText editTextPoint;
    private String sPhotoFileName;
    private File mPhotoFile;
    /**
     * True only while the typed name is non-empty and not used by another point of the location;
     * set by the text watcher.
     */
    private boolean bUniqueVal;
    /**
     * Set by SavePointRec after the first insert, after which it only updates the name.
     */
    private boolean bRecordInserted;
    /**
     * Length limit for the point name, 3 or 8 characters, chosen in SetupPointField.
     */
    private int iMaxChars;
    /**
     * ID of the row this screen inserted, 0 until then; it builds the photo file name and is
     * excluded from the uniqueness check.
     */
    private static int iPointID;
    private Context mContext;
    private ImageButton mPhotoButton;
    private ImageView mPhotoView;
    /**
     * The inserted point, reloaded from the database on recreation so that SavePointRec and
     * updatePhotoView have a record to write back.
     */
    private RoutePt mRoutePt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            iLocID = extras.getInt("LocID");
        }

        //Set the title
        setTitle("Add New Point");

        //Restore the saved state
        if (savedInstanceState != null) {
            sPhotoFileName = savedInstanceState.getString(FILE_NAME);
            bUniqueVal = savedInstanceState.getBoolean(UNIQUE_VALUE);
            bRecordInserted = savedInstanceState.getBoolean(RECORD_INSERTED);
            iPointID = savedInstanceState.getInt(POINT_ID);
            // Zero means no row was inserted before the screen was destroyed, so there is nothing
            // to reload.
            if (iPointID != 0) {
                mRoutePt = dbPlant.get(mContext).GetRoutePtRecord(iPointID);
            }
            Log.d(TAG, String.format("Recreating the saved instance sPhotoFileName = " + sPhotoFileName));
            Log.d(TAG, String.format("Recreating the saved instance bUniqueVal = " + Boolean.toString(bUniqueVal)));
            Log.d(TAG, String.format("Recreating the saved instance bRecordInserted = " + Boolean.toString(bRecordInserted)));
            Log.d(TAG, String.format("Recreating the saved instance iPointID = " + Integer.toString(iPointID)));
        } else {
            // Fresh screen: nothing typed, nothing inserted.
            bUniqueVal = false;
            bRecordInserted = false;
            iPointID = 0;
        }

        SetupPointField();

        // Runs after the state is restored because it reads sPhotoFileName and iPointID to pick
        // the file and decide whether to show an existing photo.
        ProcessPhoto();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //Save the point state
        Log.d(TAG, String.format("onSaveInstanceState sPhotoFileName = " + sPhotoFileName));
        Log.d(TAG, String.format("onSaveInstanceState bUniqueVal = " + Boolean.toString(bUniqueVal)));
        Log.d(TAG, String.format("onSaveInstanceState bRecordInserted = " + Boolean.toString(bRecordInserted)));
        Log.d(TAG, String.format("onSaveInstanceState iPointID = " + Integer.toString(iPointID)));
        savedInstanceState.putInt(POINT_ID, iPointID);
        savedInstanceState.putString(FILE_NAME, sPhotoFileName);
        savedInstanceState.putBoolean(UNIQUE_VALUE, bUniqueVal);
        savedInstanceState.putBoolean(RECORD_INSERTED, bRecordInserted);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void SetupPointField() {
        //Find out the maximum characters
        List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
        // Only the first route group's format is consulted: "13.3" limits names to 3 characters,
        // while any other format, or no groups at all, allows 8.
        if (rgs.size()>0) {
            if (rgs.get(0).getGROUP_FORMAT().equals("13.3")) {
                iMaxChars = 3;
            } else {
                iMaxChars = 8;
            }
        } else {
            iMaxChars = 8;
        }

        editTextPoint = (EditText) findViewById(R.id.editTextPoint);

        // Replaces any filters from the layout with this single length limit, so typed or pasted
        // text is cut at iMaxChars.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(iMaxChars);
        editTextPoint.setFilters(filters);

        // Only onTextChanged does work; the other two callbacks are empty.
        editTextPoint.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (this != null) {
                    // Uniqueness is checked before and after the insert; the point this screen
                    // inserted (iPointID) does not count. An empty name is never unique.
                    //Check for uniqueness
                    List<RoutePt> rpts = dbPlant.get(mContext).getRoutePointsOrderByPtIdx(iLocID);
                    // Example: with stored names A (ID 5) and B (ID 7) and iPointID 7, typing B
                    // stays unique because ID 7 is this screen's own row, while typing A does not.
                    if (rpts.size() > 0) {
                        bUniqueVal = true;
                        for (int i = 0; i < rpts.size(); i++) {
                            if (rpts.get(i).getPT_NAME().equals(s.toString()) && rpts.get(i).getPT_ID() != iPointID) {
                                bUniqueVal = false;
                                break;
                            }
                        }
                    } else {
                        bUniqueVal = true;
                    }
                    if (s.length() == 0) {
                        bUniqueVal = false;
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void ProcessPhoto() {
        final Intent captureImage;
        //The photo file naming will be as follows
        //Point_(PointID)
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Before any photo the file name is the fixed placeholder TempLocation; after recreation
        // it is the restored Point_<id> name.
        if (sPhotoFileName == null) {
            sPhotoFileName = "TempLocation";
        }
        mPhotoFile = new File(externalFilesDir, sPhotoFileName);
        PackageManager packageManager = getPackageManager();
        mPhotoButton = (ImageButton) findViewById(R.id.point_camera);
        captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The button is enabled only when some app can handle the camera intent.
        boolean canTakePhoto = mPhotoFile != null && captureImage.resolveActivity(packageManager) != null;
        mPhotoButton.setEnabled(canTakePhoto);

        // This intent only decides whether the button is enabled; the click listener builds its
        // own intent for the per-point file.
        if (canTakePhoto) {
            Uri uri = Uri.fromFile(mPhotoFile);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        }

        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //A photo can only be taken for a unique point
                if (!bUniqueVal) {
                    Toast.makeText(mContext, "Not unique point", Toast.LENGTH_SHORT).show();
                } else {
                    // The row must exist before the photo so that iPointID is known and the file
                    // can be named after it; repeated taps just update the name.
                    SavePointRec();

                    File externalFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // For example, point ID 42 gives the file Point_42 in the app's external
                    // Pictures directory, and a second photo of the same point writes the same
                    // file.
                    sPhotoFileName = "Point_" + Integer.toString(iPointID);
                    mPhotoFile = new File(externalFilesDir, sPhotoFileName);
                    Uri uri = Uri.fromFile(mPhotoFile);
                    Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                    // The camera app writes the image to the given file, and its reply arrives in
                    // onActivityResult.
                    startActivityForResult(photoIntent, REQUEST_PHOTO);
                }
            }
        });

        mPhotoView = (ImageView) findViewById(R.id.point_photo);
        // Only a recreated screen with a saved point can have a photo to show.
        if (iPointID != 0) {
            updatePhotoView();
        }
    }

    /**
     * Inserts the point with placeholder values. The flag makes later calls, such as photo then
     * back, skip the insert and write the name as it is now typed.
     */
    private void SavePointRec() {
        //Insert the new Point Rec only once
        if (!bRecordInserted) {
                // Only the typed name is real data: the location comes from iLocID, and the index,
                // marker and coordinates are filled with 99.
                String seditTextPoint = editTextPoint.getText().toString();
                RoutePt rnew = new RoutePt();
                rnew.setPT_LOC_ID(String.valueOf(iLocID));
                rnew.setPT_NAME(seditTextPoint);
                rnew.setPT_COMMENT("Comment");
                rnew.setPT_IDX(99);
                rnew.setPT_MARKER(99);
                rnew.setPT_X(99);
                rnew.setPT_Y(99);
                // The returned record supplies the database ID, kept in iPointID for naming the
                // photo.
                mRoutePt = dbPlant.get(mContext).InsertRoutePtRec(rnew);
                iPointID = mRoutePt.getPT_ID();
            } else {
                mRoutePt.setPT_NAME(editTextPoint.getText().toString());
                dbPlant.get(mContext).updateRoutePtRec(mRoutePt);
            }
        bRecordInserted = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // A cancelled or failed capture leaves the view as it was.
       if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            updatePhotoView();
        }
    }

    private void updatePhotoView() {
        // With no file on disk the image is cleared; otherwise the file name is written into the
        // point's record before the bitmap is shown, so the stored row points at the photo.
        if (mPhotoFile == null || !mPhotoFile.exists()) {
            mPhotoView.setImageDrawable(null);
        } else {
            String sFileName = mPhotoFile.getName();
            mRoutePt.setPT_PIC_FN(sFileName);
            dbPlant.get(this).updateRoutePtRec(mRoutePt);
            Bitmap bitmap = PictureUtils.getScaledBitmap(mPhotoFile.getPath(), this);
            mPhotoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean NavigateUp = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up saves the point only when the name is unique; otherwise a toast explains why.
                if (!bUniqueVal) {
                    Toast.makeText(this, "No point value inserted", Toast.LENGTH_SHORT).show();
                } else {
                    SavePointRec();
                }
                if (!bUniqueVal) NavigateUp = true;
                break;
            default:
                NavigateUp = super.onOptionsItemSelected(item);
                break;
        }
        return NavigateUp;
    }

    @Override
    public void onBackPressed() {
    	// Back leaves only with a unique name, saving it first; with an empty or duplicate name
    	// the user stays and sees a toast.
    	if (bUniqueVal) {
            SavePointRec();
            super.onBackPressed();
        } else {
            Toast.makeText(this, "No point value inserted", Toast.LENGTH_SHORT).show();
        }
    }
}
