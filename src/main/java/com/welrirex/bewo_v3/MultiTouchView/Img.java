package com.welrirex.bewo_v3.MultiTouchView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.welrirex.bewo_v3.MT.MTScreenMetrics;
import com.welrirex.bewo_v3.R;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import java.util.ArrayList;

/**
 * One item on the multi-touch canvas: text, image or shape. It stores a centre, per-axis scale and
 * an angle in radians, plus the unrotated box and its four rotated corners used for hit testing.
 */
public class Img {

    /**
     * Bit in the controller's UI mode that selects separate X and Y scales instead of the uniform
     * one.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float angle;
    private int resId;
    private int fontIndex = 0;
    private String text;

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    private int width, height;

    private int displayWidth, displayHeight;

    private Drawable drawable;
    /**
     * True until the first load. That load centres the item at unit scale and zero angle; later
     * loads reapply the stored transform.
     */
    private boolean firstLoad;

    public static final int TEXT = 1, IMG = 2, SHAPE = 3;

    private int imgType;

    /**
     * Clamp applies to non-text items only; text scale is unbounded.
     */
    private static final float MAX_SCALE = 2f;
    private static final float MIN_SCALE = .1f;


    /**
     * With displayWidth 1080, a position is accepted only while left <= 980 and right >= 100, so
     * part of the item stays inside the view.
     */
    private static final float SCREEN_MARGIN = 100f;
    /**
     * Pixels added on every side of the selection border.
     */
    private static final int BOX_MARGIN = 15;

    private Paint paint;
    private RectF borderRect;

    private ArrayList<PointF> points;
    private boolean isPreset;

    /**
     * Instantiates a new Img.
     *
     * @param resId   the res id
     * @param res     the res
     * @param imgType the img type
     */
    public Img(int resId, Resources res, int imgType) {
        this.resId = resId;
        firstLoad = true;
        this.imgType = imgType;
        paint = new Paint();
        borderRect = new RectF();
        getMetrics(res);
    }

    /**
     * Instantiates a new Img.
     *
     * @param text    the text
     * @param res     the res
     * @param imgType the img type
     */
    public Img(String text, Resources res, int imgType) {
        this.text = text;
        firstLoad = true;
        this.imgType = imgType;
        paint = new Paint();
        borderRect = new RectF();
        getMetrics(res);
    }

    /**
     * isPreset only affects SHAPE items, which are then fitted to the display instead of using
     * their intrinsic size.
     */
    public Img(int resId, Resources res, int imgType, boolean isPreset) {
        this.isPreset = isPreset;
        this.resId = resId;
        firstLoad = true;
        this.imgType = imgType;
        paint = new Paint();
        borderRect = new RectF();
        getMetrics(res);
    }

    private void getMetrics(Resources res) {

        displayHeight = MTScreenMetrics.getActivityWidth(res);

        displayWidth = MTScreenMetrics.getActivityWidth(res);

    }

    /**
     * Load.
     *
     * @param res the res
     */
    public void load(Resources res) {

        getMetrics(res);
        Rect bounds;
        // Local paint used for measuring; the field paint is kept for drawing.
        Paint paint = new Paint();

        if (imgType == TEXT) {
            bounds = new Rect();
            Typeface tf = Typeface.createFromAsset(res.getAssets(), BewoConstraints.getInstance().getFontAt(fontIndex));
            paint.setTypeface(tf);
            // Text is fitted into a square of displayWidth - 100 on each side. width and height
            // become the measured text bounds at that size.
            setTextSizeForWidthAndHeight(paint, displayWidth - SCREEN_MARGIN, displayWidth - SCREEN_MARGIN, text);

            paint.getTextBounds(text, 0, text.length(), bounds);
            width = bounds.width();
            height = bounds.height();

        } else if (imgType == SHAPE) {

            drawable = res.getDrawable(resId);
            if (isPreset) {


                // Fits the drawable to the display keeping its aspect, then takes 90%. For a
                // 1080x1080 display and a 500x250 drawable, s = min(2.16, 4.32) = 2.16, giving
                // 972x486.
                int auxWidth = drawable.getIntrinsicWidth();
                int auxHeight = drawable.getIntrinsicHeight();

                float sx = ((float) displayWidth / (float) auxWidth);
                float sy = ((float) displayHeight / (float) auxHeight);
                float s = (sx < sy) ? sx : sy;
                width = (int) (auxWidth * s * 0.9f);
                height = (int) (auxHeight * s * 0.9f);
            } else {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }


        } else {
            drawable = res.getDrawable(resId);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

        }

        float x, y, scaleX, scaleY, angle;
        if (firstLoad) {
            x = displayWidth / 2;

            y = displayHeight / 2;
            scaleY = scaleX = 1.0f;
            angle = 0.0f;
            firstLoad = false;
        } else {
            x = centerX;
            y = centerY;
            scaleX = this.scaleX;
            scaleY = this.scaleY;
            angle = this.angle;
        }

        // The stored transform passes through setPos again, so clamping and the screen check
        // reapply. If it is refused, the previous state is kept.
        setPos(x, y, scaleX, scaleY, angle);
    }

    /**
     * Unload.
     */
    public void unload() {
        // Only the drawable is dropped; IMG and SHAPE items need load again before draw.
        drawable = null;
    }

    public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale, int mUIMode) {
        // UI-mode bit 2 selects separate X and Y scales; otherwise the uniform scale feeds both
        // axes.
        return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                newImgPosAndScale.getAngle());
    }

    private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {


        if (imgType != TEXT) {//limita el escalado

            // Both axes are clamped together, so one out-of-range axis makes the scale uniform:
            // (3, 1) becomes (2, 2).
            if (scaleX>MAX_SCALE|| scaleY > MAX_SCALE) {
                scaleX = MAX_SCALE;
                scaleY = MAX_SCALE;
            } else if (scaleX < MIN_SCALE || scaleY < MIN_SCALE) {
                scaleX = MIN_SCALE;
                scaleY = MIN_SCALE;
            }

        }


        // width / 2 is integer division, so a width of 101 gives a half-extent of 50 before
        // scaling.
        float newImgLeft = -width / 2 * scaleX;
        float newImgTop = -height / 2 * scaleY;
        float newImgRight = width / 2 * scaleX;
        float newImgBottom = height / 2 * scaleY;

        newImgLeft += centerX;
        newImgTop += centerY;
        newImgRight += centerX;
        newImgBottom += centerY;

        // Checks the unrotated box only. A refused position leaves every field unchanged and
        // returns false.
        if (//limitar los movimientos de las imagenes por dentro del ancho del contenedor
                newImgLeft > displayWidth - SCREEN_MARGIN || newImgRight < SCREEN_MARGIN
                        || newImgTop > displayHeight - SCREEN_MARGIN || newImgBottom < SCREEN_MARGIN) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;


        minX = newImgLeft;
        minY = newImgTop;
        maxX = newImgRight;
        maxY = newImgBottom;


        // Corners are added in order, so consecutive points form the polygon edges that contains()
        // walks.
        points = new ArrayList<>();
        setRotatedPoints(minX, minY);
        setRotatedPoints(maxX, minY);
        setRotatedPoints(maxX, maxY);
        setRotatedPoints(minX, maxY);

        return true;
    }

    private void setRotatedPoints(float x, float y) {
        float tmpX = x - centerX;
        float tmpY = y - centerY;
        // 2D rotation about the centre with angle in radians; an angle of 0 leaves the point
        // unchanged.
        double newX = tmpX * Math.cos(angle) - tmpY * Math.sin(angle);
        double newY = tmpX * Math.sin(angle) + tmpY * Math.cos(angle);
        float rotatedX = (float) (centerX + newX);
        float rotatedY = (float) (centerY + newY);
        points.add(new PointF(rotatedX, rotatedY));
    }

    /**
     * Contains point boolean.
     *
     * @param touchX the touch x
     * @param touchY the touch y
     * @return the boolean
     */
    public boolean containsPoint(float touchX, float touchY) {

        PointF screenPoint = new PointF(touchX, touchY);

        return contains(screenPoint);
    }

    /**
     * Contains boolean.
     *
     * @param test the test
     * @return the boolean
     */
    public boolean contains(PointF test) {
        // Even-odd ray cast over the rotated corners; points is filled only by a successful
        // setPos. The y comparison guarantees the two y values differ, so the divisor is never
        // zero.
        boolean result = false;
        int j = points.size() - 1;
        for (int i = 0; i < points.size(); j = i++) {
            if ((points.get(i).y > test.y) != (points.get(j).y > test.y) &&
                    (test.x < (points.get(j).x - points.get(i).x) * (test.y - points.get(i).y) / (points.get(j).y - points.get(i).y) + points.get(i).x)) {
                result = !result;
            }
        }
        return result;
    }

    /**
     * Sets text size for width.
     *
     * @param paint        the paint
     * @param desiredWidth the desired width
     * @param text         the text
     */
    public static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {


        // Pick a reasonably large value for the test.
        final float testTextSize = 48f;


        // Measures at size 48 and scales linearly. Text 240 px wide at 48 with 600 px wanted gives
        // 48 * 600 / 240 = 120. Empty text measures 0 wide, and the division yields Infinity.
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSize = testTextSize * desiredWidth / bounds.width();

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);


    }


    private void setTextSizeForWidthAndHeight(Paint paint, float desiredWidth, float desiredHeight, String text) {
        setTextSizeForWidth(paint, desiredWidth, text);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Width wins unless the result is too tall. In that case the size is recomputed from
        // height alone, which leaves the text narrower than desiredWidth.
        if (bounds.height() > desiredHeight) {
            // Pick a reasonably large value for the test.
            final float testTextSize = 48f;


            paint.setTextSize(testTextSize);
            Rect nBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), nBounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredHeight / nBounds.height();

            // Set the paint for that size.
            paint.setTextSize(desiredTextSize);
        }
    }


    /**
     * Draw.
     *
     * @param canvas     the canvas
     * @param context    the context
     * @param isSelected the is selected
     */
    public void draw(Canvas canvas, Context context, boolean isSelected) {
        canvas.save();
        // Middle of the box, equal to the centre stored by setPos.
        float px = (maxX + minX) / 2;
        float py = (maxY + minY) / 2;
        //Este translate mueve el sistema de coordenadas, con esto se logra que la rotacion quede alrededor del centro de la figura
        canvas.translate(px, py);
        //Esta matriz guardará la transformación para la rotación: 
        canvas.rotate(angle * 180 / (float) Math.PI);
        //Hacemos el translate con valores negativos para que los nuevos ejes de coordenadas se dejen en el origen original para evitar alteraciones en el futuro 
        canvas.translate(-px, -py);


        // paint is a shared field, so each branch sets its transfer mode again before drawing.
        if (imgType == TEXT) {

            // SRC_OUT with a transparent colour clears the canvas under the glyphs, so the text is
            // cut out of what lies beneath it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            paint.setColor(Color.TRANSPARENT);

            paint.setStyle(Paint.Style.FILL);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), BewoConstraints.getInstance().getFontAt(fontIndex));
            paint.setTypeface(tf);
            paint.setAntiAlias(true);


            // The size is refitted to the current box width on every draw, so horizontal scale
            // drives text size.
            setTextSizeForWidth(paint, maxX - minX, text);

            // maxY serves as the baseline.
            canvas.drawText(text, minX, maxY, paint);

            Rect nBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), nBounds);


            if (isSelected) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setColor(ContextCompat.getColor(context, R.color.orange_bewo));

                paint.setStyle(Paint.Style.STROKE);

                int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context
                        .getResources().getDisplayMetrics());
                paint.setStrokeWidth(borderSizePx);

                // The selection box follows the measured text rather than minX..maxX, padded by
                // BOX_MARGIN.
                borderRect.set(minX - BOX_MARGIN, maxY - nBounds.height() - BOX_MARGIN, minX + nBounds.width() + BOX_MARGIN, maxY + BOX_MARGIN);
                canvas.drawRoundRect(borderRect, 0, 0, paint);
            }


        } else if (imgType == SHAPE) {

            paint.setColor(Color.TRANSPARENT);
            // DST_OUT erases existing pixels where the bitmap is opaque, so shapes act as cutouts.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setAlpha(255);

            paint.setAntiAlias(true);


            // Requires the shape drawable to be a BitmapDrawable.
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, new RectF(minX, minY, maxX, maxY), paint);
            //Bringing the normal transfer mode
            if (isSelected) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setColor(ContextCompat.getColor(context, R.color.orange_bewo));

                paint.setStyle(Paint.Style.STROKE);

                int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context
                        .getResources().getDisplayMetrics());
                paint.setStrokeWidth(borderSizePx);

                borderRect.set(minX - BOX_MARGIN, minY - BOX_MARGIN, maxX + BOX_MARGIN, maxY + BOX_MARGIN);
                canvas.drawRoundRect(borderRect, 0, 0, paint);
            }


        } else {
            // Bounds are truncated to whole pixels.
            drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
            drawable.draw(canvas);

            if (isSelected) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                paint.setColor(ContextCompat.getColor(context, R.color.orange_bewo));

                paint.setStyle(Paint.Style.STROKE);

                int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context
                        .getResources().getDisplayMetrics());
                paint.setStrokeWidth(borderSizePx);

                borderRect.set(minX - BOX_MARGIN, minY - BOX_MARGIN, maxX + BOX_MARGIN, maxY + BOX_MARGIN);
                canvas.drawRoundRect(borderRect, 0, 0, paint);
            }
        }

        canvas.restore();
    }

    /**
     * Gets drawable.
     *
     * @return the drawable
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Gets width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets center x.
     *
     * @return the center x
     */
    public float getCenterX() {
        return centerX;
    }

    /**
     * Gets center y.
     *
     * @return the center y
     */
    public float getCenterY() {
        return centerY;
    }

    /**
     * Gets scale x.
     *
     * @return the scale x
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Gets scale y.
     *
     * @return the scale y
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Gets angle.
     *
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Gets min x.
     *
     * @return the min x
     */
    public float getMinX() {
        return minX;
    }

    /**
     * Gets max x.
     *
     * @return the max x
     */
    public float getMaxX() {
        return maxX;
    }

    /**
     * Gets min y.
     *
     * @return the min y
     */
    public float getMinY() {
        return minY;
    }

    /**
     * Gets max y.
     *
     * @return the max y
     */
    public float getMaxY() {
        return maxY;
    }

    /**
     * Gets img type.
     *
     * @return the img type
     */
    public int getImgType() {
        return imgType;
    }

    /**
     * Sets font index.
     *
     * @param fontIndex the font index
     * @param context   the context
     */
    public void setFontIndex(int fontIndex, Context context) {
        this.fontIndex = fontIndex;
        Rect nBounds = new Rect();
        Paint paint = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), BewoConstraints.getInstance().getFontAt(fontIndex));
        paint.setTypeface(tf);

        // Refits the text to the current width with the new font and stores the measured size. The
        // box and rotated corners change only on the next setPos.
        setTextSizeForWidth(paint, width, text);

        paint.getTextBounds(text, 0, text.length(), nBounds);
        this.width = nBounds.width();
        this.height = nBounds.height();
    }

    /**
     * Gets font index.
     *
     * @return the font index
     */
    public int getFontIndex() {
        return fontIndex;
    }
}
