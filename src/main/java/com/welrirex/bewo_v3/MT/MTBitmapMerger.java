package com.welrirex.bewo_v3.MT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one bitmap over another.
 */
public class MTBitmapMerger {

    /**
     * Draws overlay over the whole of base, scaled to base's size. base is changed in place, so
     * it must be mutable.
     */
    public static void combineBitmaps(Bitmap base, Bitmap overlay) {
        Canvas canvas = new Canvas(base);
        Rect dst = new Rect(0, 0, base.getWidth(), base.getHeight());
        canvas.drawBitmap(overlay, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
