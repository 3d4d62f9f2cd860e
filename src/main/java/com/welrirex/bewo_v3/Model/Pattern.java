/*
 * Holds a pattern's image resource id, its thumbnail resource id and a locked flag. The
 * constructor sets all three, and each can be changed later through its setter.
 */
package com.welrirex.bewo_v3.Model;

public class Pattern {
    private int resId;
    private int thumbId;
    private boolean locked;

    public Pattern(int resId, int thumbId, boolean locked) {
        this.resId = resId;
        this.thumbId = thumbId;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }
}
