/*
 * Loads a photo for display without decoding it at full size. A bounds-only pass reads its
 * dimensions, then a second decode subsamples it by the larger of the width and height ratios to
 * the screen.
 */
package com.fenvefen.android.routebuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class PictureUtils {

	/**
	 * Decodes the photo file scaled down to about the activity's screen size.
	 */
	public static Bitmap getScaledBitmap(String path, Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);

		// Read the photo's dimensions only
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (options.outWidth > size.x || options.outHeight > size.y) {
			// For example, a 4000x3000 photo on a 1080x1920 screen gives max(3.70, 1.56), which
			// rounds to 4.
			inSampleSize = Math.round(Math.max((float) options.outWidth / size.x, (float) options.outHeight / size.y));
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
