package com.welrirex.bewo_v3.Model;

/**
 * The type Shape.
 */
public class Shape {
    /**
     * Images are referred to by resource name, not id. Both names stay null until their setters
     * are called, and locked starts false.
     */
    private String resName;
    private String thumbName;
    private boolean locked;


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

    /**
     * Is locked boolean.
     *
     * @return the boolean
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets locked.
     *
     * @param locked the locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }


}
