package com.welrirex.bewo_v3.Model;

/**
 * The type Sticker.
 */
public class Sticker {
    /**
     * Like Shape, this refers to images by resource name, but has no locked flag. Both fields
     * start null.
     */
    private String resName;
    private String thumbName;

    /**
     * Gets thumb name.
     *
     * @return the thumb name
     */
    public String getThumbName() {
        return thumbName;
    }

    /**
     * Sets thumb name.
     *
     * @param thumbName the thumb name
     */
    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    /**
     * Gets res name.
     *
     * @return the res name
     */
    public String getResName() {
        return resName;
    }

    /**
     * Sets res name.
     *
     * @param resName the res name
     */
    public void setResName(String resName) {
        this.resName = resName;
    }
}
