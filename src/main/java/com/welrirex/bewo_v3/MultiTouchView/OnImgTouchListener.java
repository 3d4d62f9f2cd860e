package com.welrirex.bewo_v3.MultiTouchView;

/**
 * The interface On img touch listener.
 */
public interface OnImgTouchListener {
    /**
     * On img touch.
     *
     * @param point the point
     */
    void onImgTouch(MultiTouchController.PointInfo point);
}
