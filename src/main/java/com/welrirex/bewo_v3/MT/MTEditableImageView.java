package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Shows a photo inside a container of a set size. One finger pans it and a pinch zooms it; the
 * photo always covers the whole container.
 */
public class MTEditableImageView extends AppCompatImageView {

    private int containerWidth;
    private int containerHeight;
    private Matrix matrix = new Matrix();
    /**
     * The scale at which the photo just covers the container; zooming out stops there.
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public MTEditableImageView(Context context) {
        super(context);
        init(context);
    }

    public MTEditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovering();
                return true;
            }
        });
    }

    /**
     * The view measures itself to exactly this size, whatever its layout params say.
     */
    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (containerWidth > 0 && containerHeight > 0) {
            setMeasuredDimension(containerWidth, containerHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A new photo starts centred, scaled just enough to cover the container.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        Drawable drawable = getDrawable();
        if (bm == null || drawable == null)
            return;

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        minScale = Math.max((float) containerWidth / imageWidth, (float) containerHeight / imageHeight);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate((containerWidth - imageWidth * minScale) / 2f,
                (containerHeight - imageHeight * minScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on panning from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    /**
     * Undoes any zoom below minScale and any move that would show a blank edge.
     */
    private void keepCovering() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        float[] values = new float[9];
        matrix.getValues(values);
        if (values[Matrix.MSCALE_X] < minScale) {
            float factor = minScale / values[Matrix.MSCALE_X];
            matrix.postScale(factor, factor, containerWidth / 2f, containerHeight / 2f);
        }

        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < containerWidth)
            dx = containerWidth - rect.right;
        if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < containerHeight)
            dy = containerHeight - rect.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
