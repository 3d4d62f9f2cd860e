// Stand-in for the ScalableVideoView library (not served): how the video fills the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /** Scaled to cover the view, centred. */
    CENTER_CROP,
    /** Scaled to cover the view, centred horizontally and kept to the top. */
    CENTER_TOP_CROP
}
