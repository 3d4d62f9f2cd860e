/*
 * Turns every bitmap it is given into a square copy with rounded corners and a colored border,
 * then shows that copy. The selected flag decides the border color and width. The flag is read
 * only while a bitmap is being converted, so setSelected must run before setImageBitmap or
 * setImageResource for the border to change.
 */
package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.welrirex.bewo_v3.R;

/**
 * The type Mt rounded image view.
 */
public class MTRoundedImageView extends AppCompatImageView {


    /**
     * Only getRoundedCornerBitmap reads this, and changing it does not redraw the current image.
     */
    private boolean selected;

    /**
     * Instantiates a new Mt rounded image view.
     *
     * @param context the context
     */
    public MTRoundedImageView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Mt rounded image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MTRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, and the previous drawable stays in place.
        if (bm != null) {
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), getRoundedCornerBitmap(bm));
            setImageDrawable(drawable);
        }
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The resource must decode to a BitmapDrawable; any other drawable type makes this cast
        // throw ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        setImageDrawable(new BitmapDrawable(getContext().getResources(), getRoundedCornerBitmap(drawable.getBitmap())));
    }

    /**
     * Gets rounded corner bitmap.
     *
     * @param bitmap the bitmap
     * @return the rounded corner bitmap
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The border is 5 dp, which is 15 px at density 3; the selected state adds 3 px to that.
        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // Radius to make the round corners on the canvas.
        int roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // The output is a square with the longer side, so a 200x100 bitmap becomes 200x200 and is
        // stretched to fill it.
        int biggest;
        if (bitmap.getHeight() >= bitmap.getWidth())
            biggest = bitmap.getHeight();
        else
            biggest = bitmap.getWidth();

        Bitmap dstBitmap = Bitmap.createBitmap(biggest, biggest, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        final Paint paint = new Paint();

        final Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0, 0, biggest, biggest);



        // Prepare the background with a fully-transparent background
        paint.setAntiAlias(true);
        // With alpha 0 the new canvas stays fully transparent, so the rounded rect drawn next is
        // the only opaque area.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);


        // Draw the bitmap using SRC_IN Xfermode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the rounded rect was painted, which clips the
        // corners.
        canvas.drawBitmap(bitmap, rectSrc, rectF, paint);


        // The paint still uses SRC_IN, so the stroke shows only over pixels that are already
        // opaque.
        if (selected) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_button_plus));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) borderSizePx + 3);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        } else {

            paint.setColor(ContextCompat.getColor(getContext(), R.color.orange_bewo));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) borderSizePx);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        }


        return dstBitmap;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the field is set here; the superclass is not called, and the image stays as it is
        // until the next setImage call.
        this.selected = selected;
    }


}
