package com.welrirex.bewo_v3.MultiTouchView;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of one object on a MultiTouchObjectCanvas. One finger drags the
 * object under it; two fingers also scale it (uniform or per axis) and rotate it, as the flags
 * read from getPositionAndScale ask. Every change goes to setPositionAndScale. selectObject is told
 * of each press (with the object under the finger, or null) and of each release (always null, with
 * a point that is no longer down).
 */
public class MultiTouchController<T> {

    /**
     * Finger spans below this many pixels are treated as this size, so a pinch with the fingers
     * almost together (or lined up on one axis) cannot blow the scale up or down.
     */
    private static final float MIN_SPAN = 20.0f;

    private MultiTouchObjectCanvas<T> objectCanvas;

    private PointInfo currPt = new PointInfo();
    private PointInfo startPt = new PointInfo();
    private PositionAndScale startPos = new PositionAndScale();
    private PositionAndScale newPos = new PositionAndScale();

    /**
     * The object being moved; null when the press began over empty space.
     */
    private T selectedObject;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currPt.set(event, -1);
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
                objectCanvas.selectObject(selectedObject, currPt);
                anchor();
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger was added: start again from here so the object does not jump.
                currPt.set(event, -1);
                anchor();
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // A finger was lifted but others remain: leave the lifted one out and start again.
                currPt.set(event, event.getActionIndex());
                anchor();
                return true;

            case MotionEvent.ACTION_MOVE:
                currPt.set(event, -1);
                if (selectedObject != null) {
                    moveObject();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is where the last finger lifted, as a single point, so the
                // listeners can test it against the trash icon.
                currPt.setRelease(event);
                selectedObject = null;
                objectCanvas.selectObject(null, currPt);
                return true;

            default:
                return false;
        }
    }

    /**
     * Remembers the current touch and the object's current position as the start of a move.
     */
    private void anchor() {
        startPt.set(currPt);
        if (selectedObject != null) {
            objectCanvas.getPositionAndScale(selectedObject, startPos);
        }
    }

    private void moveObject() {
        // The centre follows the touch point (the midpoint when two fingers are down).
        float xOff = startPos.xOff + currPt.getX() - startPt.getX();
        float yOff = startPos.yOff + currPt.getY() - startPt.getY();
        float scale = startPos.scale;
        float scaleX = startPos.scaleX;
        float scaleY = startPos.scaleY;
        float angle = startPos.angle;

        if (startPt.isMultiTouch() && currPt.isMultiTouch()) {
            if (startPos.updateScale) {
                scale *= span(currPt.getDistance()) / span(startPt.getDistance());
            }
            if (startPos.updateScaleXY) {
                scaleX *= span(currPt.getSpanX()) / span(startPt.getSpanX());
                scaleY *= span(currPt.getSpanY()) / span(startPt.getSpanY());
            }
            if (startPos.updateAngle) {
                // radians, as Img expects
                angle += currPt.getFingerAngle() - startPt.getFingerAngle();
            }
        }

        newPos.set(xOff, yOff, startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, newPos, currPt);
    }

    private static float span(float value) {
        return Math.max(value, MIN_SPAN);
    }

    /**
     * What the controller needs from the view that holds the objects.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * Returns the object under the point, or null for empty space.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Fills objPosAndScaleOut with the object's position, scale and angle, and with the flags
         * saying which of them a pinch may change.
         */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Moves the object; returns false when it refused the new position.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * Called on each press (obj is the object under the point, or null) and on each release
         * (obj is null and the point is no longer down).
         */
        void selectObject(T obj, PointInfo touchPoint);
    }

    /**
     * One touch sample: the fingers' positions and pressures and whether any finger is down.
     */
    public static class PointInfo {

        private int numPoints;
        private float[] xs = new float[0];
        private float[] ys = new float[0];
        private float[] pressures = new float[0];
        private boolean isDown;

        public PointInfo() {
        }

        /**
         * Copies another point.
         */
        public void set(PointInfo other) {
            numPoints = other.numPoints;
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            isDown = other.isDown;
        }

        /**
         * Reads every pointer of the event except the one at skipIndex (-1 keeps them all), as a
         * point that is down.
         */
        private void set(MotionEvent event, int skipIndex) {
            int count = event.getPointerCount();
            numPoints = (skipIndex >= 0 && skipIndex < count) ? count - 1 : count;
            xs = new float[numPoints];
            ys = new float[numPoints];
            pressures = new float[numPoints];
            int j = 0;
            for (int i = 0; i < count; i++) {
                if (i != skipIndex) {
                    xs[j] = event.getX(i);
                    ys[j] = event.getY(i);
                    pressures[j] = event.getPressure(i);
                    j++;
                }
            }
            isDown = true;
        }

        /**
         * A release is kept as the single point where the (first) finger left the screen.
         */
        private void setRelease(MotionEvent event) {
            numPoints = 1;
            xs = new float[]{event.getX(0)};
            ys = new float[]{event.getY(0)};
            pressures = new float[]{event.getPressure(0)};
            isDown = false;
        }

        /**
         * The point, or the midpoint of the first two fingers.
         */
        public float getX() {
            if (numPoints == 0) {
                return 0;
            }
            return isMultiTouch() ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            if (numPoints == 0) {
                return 0;
            }
            return isMultiTouch() ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public boolean isDown() {
            return isDown;
        }

        public boolean isMultiTouch() {
            return numPoints >= 2;
        }

        private float getSpanX() {
            return Math.abs(xs[1] - xs[0]);
        }

        private float getSpanY() {
            return Math.abs(ys[1] - ys[0]);
        }

        private float getDistance() {
            float dx = xs[1] - xs[0];
            float dy = ys[1] - ys[0];
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Angle of the line from the first finger to the second, in radians.
         */
        private float getFingerAngle() {
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    /**
     * An object's centre, scale (uniform and per axis) and angle in radians, with flags saying
     * which of them a pinch may change.
     */
    public static class PositionAndScale {

        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
