/*
 * Shows and edits one route point as a detail screen: a length-limited name field, a hidden
 * comment field and a photo taken by an external camera app. onCreate loads the point from dbPlant
 * by the ID given to newInstance. Name changes made while attached, and each new photo, go through
 * updateRoutePt, which saves the point and tells the host through Callbacks; onPause saves once
 * more. The host activity must implement Callbacks, because onAttach casts it.
 */
package com.fenvefen.android.routebuilder.MD2;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvefen.android.routebuilder.PictureUtils;
import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.io.File;
import java.util.List;

public class MD2Fragment extends Fragment {

    private static final String ARG_RoutePointID="RoutePointID";
    private static final int REQUEST_DATE = 0;
    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_PHOTO = 2;

    /**
     * Maximum length of the name field, either 3 or 8. It is set in onCreate, which runs before
     * onCreateView builds the length filter from it.
     */
    private int iMaxChars;
    private RoutePt mRoutePoint;
    private EditText mTitleField;
    private EditText editTextComment;
    private ImageButton mPhotoButton;
    private ImageView mPhotoView;
    /**
     * Path the camera app is told to write to. It is also checked by updatePhotoView to decide
     * whether a photo exists.
     */
    private File mPhotoFile;
    private Callbacks mCallbacks;

    /**
     * Implemented by the host activity, which gets the point after every save so it can refresh
     * other views, such as a list beside this detail.
     */
    public interface Callbacks {
        void onRoutePtUpdated(RoutePt routePt);
    }

    /**
     * Stores the point ID in the arguments bundle for onCreate to read back. A fragment built with
     * the bare constructor has no arguments, so getArguments() would be null there.
     */
    public static MD2Fragment newInstance(int iRoutePointID){
        Bundle args = new Bundle();
        args.putSerializable(ARG_RoutePointID,iRoutePointID);
        MD2Fragment fragment = new MD2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int iRoutePointID = (int)getArguments().getSerializable(ARG_RoutePointID);
        mRoutePoint = dbPlant.get(getActivity()).GetRoutePtRecord(iRoutePointID);
        List<RouteGroup> rgs = dbPlant.get(getActivity()).getRouteGroups();
        // The first route group's format sets the name limit: "13.3" gives 3 characters, and any
        // other format, or no groups at all, gives 8.
        if (rgs.size() > 0) {
            if (rgs.get(0).getGROUP_FORMAT().equals("13.3")) {
                iMaxChars = 3;
            } else {
                iMaxChars = 8;
            }
        }else{
            iMaxChars = 8;
        }
        // The photo path is fixed per point in the app's external Pictures directory, e.g. PT_ID
        // 42 gives Point_42. A later photo of the same point is written to the same path.
        File externalMediaDirectory=getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final String sFileName="Point_" + Integer.toString(mRoutePoint.getPT_ID());
        mPhotoFile = new File(externalMediaDirectory, sFileName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves edits made since the last save whenever the fragment leaves the foreground.
        if (mRoutePoint != null) {
            dbPlant.get(getActivity()).updateRoutePtRec(mRoutePoint);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_md2, container, false);

        mTitleField = (EditText) v.findViewById(R.id.editTextLocation);
        editTextComment = (EditText) v.findViewById((R.id.editTextComment));
        // The comment text is still loaded below, but the field is never shown.
        editTextComment.setVisibility(View.INVISIBLE);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(iMaxChars);
        mTitleField.setFilters(filters);
        if (mRoutePoint != null) {
            mTitleField.setText(mRoutePoint.getPT_NAME());
            editTextComment.setText(mRoutePoint.getPT_COMMENT());
        }
        // Each keystroke renames the point, saves it and notifies the host. The getActivity()
        // check skips this when no activity is attached, since updateRoutePt needs both the
        // activity and mCallbacks.
        mTitleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getActivity() != null) {
                    if (mRoutePoint != null) {
                        mRoutePoint.setPT_NAME(s.toString());
                    }
                    updateRoutePt();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        PackageManager packageManager=getActivity().getPackageManager();

        mPhotoButton=(ImageButton)v.findViewById(R.id.point_camera);
        final Intent captureImage=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera button is enabled only when some installed app handles ACTION_IMAGE_CAPTURE.
        // EXTRA_OUTPUT asks that app to write the full image to mPhotoFile rather than return a
        // thumbnail.
        boolean bCanTakePhoto=mPhotoFile!=null && captureImage.resolveActivity(packageManager)!=null;
        mPhotoButton.setEnabled(bCanTakePhoto);
        if(bCanTakePhoto){
            Uri uri = Uri.fromFile(mPhotoFile);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(captureImage,REQUEST_PHOTO);
            }
        });
        mPhotoView=(ImageView)v.findViewById(R.id.point_photo);
        // Shows a photo saved earlier as soon as the view is built.
        updatePhotoView();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the point and the photo view untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if(requestCode == REQUEST_CONTACT && data!=null){
            Uri contactUri = data.getData();
            String[] queryFields = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME
            };
            ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor c=contentResolver.query(contactUri,queryFields,null,null,null);
            try{
                if(c.getCount()==0){
                    return;
                }
                c.moveToFirst();
                c.getString(0);
                updateRoutePt();
            }finally {
                c.close();
            }
        }else if (requestCode==REQUEST_PHOTO){
            updateRoutePt();
            updatePhotoView();
        }
    }

    /**
     * Writes the point to the database, then notifies the host. mCallbacks is set only between
     * onAttach and onDetach, so this must run while attached.
     */
    private void updateRoutePt() {
        dbPlant.get(getActivity()).updateRoutePtRec(mRoutePoint);
        mCallbacks.onRoutePtUpdated(mRoutePoint);
    }

    /**
     * When the file is missing, the image is cleared. When it exists, its file name is recorded in
     * PT_PIC_FN, a scaled copy is shown and the point is saved with that name.
     */
    private void updatePhotoView() {
        if(mPhotoFile==null || !mPhotoFile.exists()){
            mPhotoView.setImageDrawable(null);
        }else{
            String s = mPhotoFile.getName();
            mRoutePoint.setPT_PIC_FN(s);
            Bitmap bitmap = PictureUtils.getScaledBitmap(mPhotoFile.getPath(),getActivity());
            mPhotoView.setImageBitmap(bitmap);
            updateRoutePt();
        }
    }
}
