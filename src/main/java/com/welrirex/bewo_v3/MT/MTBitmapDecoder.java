package com.welrirex.bewo_v3.MT;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files sampled down and scaled so they cover a given size. Both methods return
 * null when the file cannot be decoded.
 */
public class MTBitmapDecoder {

    // Crop mode 1 keeps the centre (filter thumbnails); 2 keeps the top, like the camera videos'
    // CENTER_TOP_CROP (camera captures).
    private static final int TOP_CROP = 2;

    /**
     * Keeps the aspect ratio; the result is at least width x height.
     */
    public static Bitmap decodeAndScaleBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeSampledBitmap(path, width, height);
        if (bitmap == null)
            return null;

        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Like decodeAndScaleBitmap, then cut to exactly width x height. The last argument is the crop
     * mode: 1 centre crop, 2 top crop (horizontally both keep the centre).
     */
    public static Bitmap decodeCropAndScaleBitmap(String path, int width, int height, int cropMode) {
        Bitmap scaled = decodeAndScaleBitmap(path, width, height);
        if (scaled == null)
            return null;

        int x = (scaled.getWidth() - width) / 2;
        int y = cropMode == TOP_CROP ? 0 : (scaled.getHeight() - height) / 2;
        return Bitmap.createBitmap(scaled, x, y, width, height);
    }

    /**
     * Halves the sample size while the decoded image still covers width x height.
     */
    private static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= width
                && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
