/*
 * Keeps an ordered list of movable text, shape and picture layers and composites them into an
 * offscreen bitmap on each draw, over an optional tinted background and tiled pattern. Touches go
 * to MultiTouchController, which calls back into this view to find the layer under a finger, read
 * its position, scale and angle, and write new values back. The list order is both the paint order
 * and the hit-test order, because the last layer is drawn on top and is hit first. currentImg and
 * currTouchPoint are shared between the touch callbacks, drawing and the touch listener.
 */
package com.welrirex.bewo_v3.MultiTouchView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrirex.bewo_v3.Cache.BewoCache;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import java.util.ArrayList;

public class PhotoSortrView extends View implements
        MultiTouchController.MultiTouchObjectCanvas<Img> {

    /**
     * Paint order: index 0 is drawn first, at the bottom, and the last element is drawn on top.
     */
    private ArrayList<Img> mImages = new ArrayList<>();
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(
            this);
    /**
     * Last touch point reported by the controller, reused by onDraw, the listener and the debug
     * marks.
     */
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

    private boolean mShowDebugInfo = false;
    private int mUIMode = UI_MODE_ROTATE;
    /**
     * These are bit flags read with masks in getPositionAndScale, so mode 0 means neither flag is
     * set.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
    private Paint mLinePaintTouchPointCircle = new Paint();

    private boolean multiTouchDisabled = false;
    private int selectedBackgroundColor;
    private int selectedAlpha;
    private int selectedPattern;

    private OnImgTouchListener onImgTouchListener;

	private Img currentImg;

	/**
	 * Offscreen frame that onDraw composites into before copying it to the screen canvas, and that
	 * getBitmap exposes.
	 */
	private Bitmap bitmap;

    public void setMultiTouchDisabled(boolean multiTouchDisabled) {
        this.multiTouchDisabled = multiTouchDisabled;
    }

    public boolean isMultiTouchDisabled() {
        return multiTouchDisabled;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<Img> getmImages() {
        return mImages;
    }

    public void setmImages(ArrayList<Img> mImages) {
        this.mImages = mImages;
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each add method appends the new layer so that it lands on top, makes it current, loads its
     * resources and triggers a redraw.
     */
    public void addTextImage(Context context, String texto) {
        Resources res = context.getResources();
        mImages.add(new Img(texto, res, Img.TEXT));

        int currentImgIndex = mImages.size() - 1;
        currentImg = mImages.get(currentImgIndex);
        mImages.get(currentImgIndex).load(res);
        invalidate();
    }

    public void addShapeImage(Context context, int shapeId, boolean isTransparent) {
        Resources res = context.getResources();
        mImages.add(new Img(shapeId, res, Img.SHAPE, isTransparent));

        int currentImgIndex = mImages.size() - 1;
        currentImg = mImages.get(currentImgIndex);
        mImages.get(currentImgIndex).load(res);
        invalidate();
    }

    public void addImage(Context context, int imgId) {
        Resources res = context.getResources();
        mImages.add(new Img(imgId, res, Img.IMG));

        int currentImgIndex = mImages.size() - 1;
        currentImg = mImages.get(currentImgIndex);
        mImages.get(currentImgIndex).load(res);
        invalidate();
    }

    public void loadImages(Context context) {
        Resources res = context.getResources();
        int n = mImages.size();
        for (int i = 0; i < n; i++)
            mImages.get(i).load(res);
    }

    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++)
            mImages.get(i).unload();
    }

    /**
     * The backing bitmap matches the view size and is rebuilt on every size change. onDraw needs
     * bitmapCanvas to exist, so it relies on this having run first.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0);
		bitmapCanvas = new Canvas(bitmap);
	}

    private Canvas bitmapCanvas;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap persists between frames, so it is wiped with CLEAR first; otherwise layers
        // that moved would leave trails.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (selectedBackgroundColor != 0) {
            bitmapCanvas.drawColor(this.mergeColorAlpha());
        }
        if (selectedPattern != 0) {
            drawPattern();
        }

        // draw all the images, marking the current one when selection is shown
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            mImages.get(i).draw(bitmapCanvas, getContext(),
                    (mImages.get(i) == currentImg && selectNextImg));
        }

        // The listener is told of the last touch point on every frame, not only when a touch
        // happens.
        if (onImgTouchListener != null) {
            onImgTouchListener.onImgTouch(currTouchPoint);
        }

        if (mShowDebugInfo) {
            drawMultitouchDebugMarks(bitmapCanvas);
        }
        // The screen canvas receives only the finished bitmap, in one draw at the origin.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void drawPattern() {
        Shader.TileMode wrapMode = Shader.TileMode.REPEAT;
        Bitmap texture = BitmapFactory.decodeResource(getResources(), selectedPattern);

        Rect dstp = new Rect(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setShader(new BitmapShader(texture, wrapMode, wrapMode));
        Matrix matrix = new Matrix();
        // Uses the larger of the two ratios so the texture covers the whole view. Example: a
        // 1080x1920 canvas and a 200x200 texture give 9.6 and 5.4, so 9.6 is chosen.
        float scale = ((float) bitmapCanvas.getHeight() / (float) texture.getHeight());
        float scale2 = ((float) bitmapCanvas.getWidth() / (float) texture.getWidth());
        scale = (scale > scale2) ? scale : scale2;
        matrix.postScale(scale, scale);

        // SRC_IN keeps the pattern only where background pixels already exist, taking their alpha.
        // setSelectedPattern therefore sets an opaque background color, so the pattern shows
        // fully.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.getShader().setLocalMatrix(matrix);

        bitmapCanvas.drawRect(dstp, paint);
    }

    public int mergeColorAlpha() {
        // the color's own alpha is replaced by selectedAlpha
        int R = Color.red(selectedBackgroundColor);
        int G = Color.green(selectedBackgroundColor);
        int B = Color.blue(selectedBackgroundColor);
        // Example: color 0xFF336699 with selectedAlpha 128 gives argb(128, 0x33, 0x66, 0x99).
        return Color.argb(selectedAlpha, R, G, B);
    }

	/**
	 * When true, onDraw asks the current layer to draw itself as selected.
	 */
	private boolean selectNextImg;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, events are reported as consumed but never reach the controller, so
        // nothing moves.
        return (multiTouchDisabled) ? true : multiTouchController
                .onTouchEvent(event);
    }

    public void trackballClicked() {
        // Cycles through 1, 2 and 0. This switches between rotate with uniform scale, separate x/y
        // scale without rotation, and uniform scale only.
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            // Marks at most two touches. Each circle's radius grows with pressure, from 50 up to
            // 130 at pressure 1.
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
                        mLinePaintTouchPointCircle);
            if (numPoints == 2) {
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
                        mLinePaintTouchPointCircle);
            }
        }
    }

    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        float x = touchPoint.getX(), y = touchPoint.getY();
        int n = mImages.size();
        // Walks from the end so the topmost layer under the finger wins when layers overlap.
        for (int i = n - 1; i >= 0; i--) {
            Img im = mImages.get(i);
            if (im.containsPoint(x, y))
                return im;
        }
        return null;
    }

    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImg = img;
            // Moving the picked layer to the end raises it to the top for both painting and later
            // hit tests.
            mImages.remove(img);
            mImages.add(img);
        } else if (onImgTouchListener != null) {
            onImgTouchListener.onImgTouch(currTouchPoint);
        }
        invalidate();
    }

    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // Each flag pair is derived from mUIMode. For example, mode 1 enables uniform scale (from
        // the average of scaleX and scaleY) and rotation. Mode 2 enables separate x/y scale and
        // disables rotation.
        objPosAndScaleOut
                .set(img.getCenterX(),
                        img.getCenterY(),
                        (mUIMode & (UI_MODE_ANISOTROPIC_SCALE)) == 0,
                        (img.getScaleX() + img.getScaleY()) / 2,
                        (mUIMode & (UI_MODE_ANISOTROPIC_SCALE)) != 0, img
                                .getScaleX(), img.getScaleY(),
                        (mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img img,
                                       MultiTouchController.PositionAndScale newImgPosAndScale,
                                       MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);

        // The layer applies the new values itself and may refuse them; the view redraws only when
        // they are accepted.
        boolean ok = img.setPos(newImgPosAndScale, mUIMode);

        if (ok)
            invalidate();
        return ok;
    }

    public void changeCurrentImgFont() {
		// Only text images carry a font. The index wraps to 0 after the last font.
		if (currentImg != null && currentImg.getImgType() == Img.TEXT) {
			currentImg.setFontIndex(BewoConstraints.getInstance()
					.getNextFontIndex(currentImg.getFontIndex()),
                    getContext());
            invalidate();
        }
    }

	public void setOnImgTouchListener(
			OnImgTouchListener onImgTouchListener) {
        this.onImgTouchListener = onImgTouchListener;
    }

    public void removeCurrentImg() {
        if (currentImg != null) {
            // Resources are released before the layer leaves the list, and the view is left with
            // no current layer.
            currentImg.unload();
            mImages.remove(currentImg);
            currentImg = null;
            invalidate();
        }
    }

    //colorBackground
    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        invalidate();
    }

    public void setSelectedAlpha(int selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
        invalidate();
    }

    public void setSelectedPattern(int selectedPattern) {
        this.selectedPattern = selectedPattern;
        // Choosing a pattern resets the background to the cached color at full opacity, which the
        // SRC_IN pattern draw depends on.
        selectedBackgroundColor = BewoCache.getInstance().getBackgroundSelected();
        selectedAlpha = 255;
    }

    public void setDefaultValues(){
        this.selectedBackgroundColor = BewoCache.getInstance().getBackgroundSelected();
        this.selectedAlpha = BewoCache.getInstance().getAlphaSelected();
    }

    public void selectNextImg() {
        if(mImages != null && mImages.size() > 0){
            // Rotates the stack: the bottom layer becomes current and moves to the top, so
            // repeated calls visit every layer in turn.
            currentImg = mImages.get(0);
            mImages.remove(currentImg);
            mImages.add(currentImg);
            invalidate();
        }
    }

    public void setSelectNextImg(boolean selectNextImg) {
        this.selectNextImg = selectNextImg;
        invalidate();
    }
}
