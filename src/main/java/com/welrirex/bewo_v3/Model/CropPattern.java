package com.welrirex.bewo_v3.Model;

/**
 * A preset's shape image, plus a locked flag like Pattern's.
 */
public class CropPattern {
    private boolean locked;
    private int imageResId;

    public CropPattern(boolean locked, int imageResId) {
        this.locked = locked;
        this.imageResId = imageResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
