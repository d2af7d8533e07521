package com.fenvefen.android.routebuilder.Preview;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.fenvefen.android.routebuilder.PictureUtils;

import java.io.File;

/**
 * Shows the picture named by "PictureLoc", a file in the app's external Pictures folder, with
 * "PictureDesc" as the title.
 */
public class PreviewShowPicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        setTitle(b.getString("PictureDesc"));

        File picFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), b.getString("PictureLoc"));
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(PictureUtils.getScaledBitmap(picFile.getPath(), this));
        setContentView(imageView);
    }
}
