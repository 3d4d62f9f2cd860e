package com.welrirex.bewo_v3.Views;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files the camera screen writes.
 */
public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private static final String TAG = "CameraHelper";

    /**
     * Returns a new file in Pictures/Bewo: "IMG_yyyyMMdd_HHmmss_SSS.jpg" for type 1,
     * "VID_yyyyMMdd_HHmmss_SSS.mp4" for type 2. The file itself is not created. Returns null for
     * another type or when the folder cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        String prefix, extension;
        if (type == MEDIA_TYPE_IMAGE) {
            prefix = "IMG_";
            extension = ".jpg";
        } else if (type == MEDIA_TYPE_VIDEO) {
            prefix = "VID_";
            extension = ".mp4";
        } else {
            return null;
        }

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Bewo");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(TAG, "failed to create directory " + mediaStorageDir);
            return null;
        }

        // Millis keep names apart within a second; the counter covers the same millisecond.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File mediaFile = new File(mediaStorageDir, prefix + timeStamp + extension);
        for (int i = 1; mediaFile.exists(); i++) {
            mediaFile = new File(mediaStorageDir, prefix + timeStamp + "_" + i + extension);
        }
        return mediaFile;
    }
}
