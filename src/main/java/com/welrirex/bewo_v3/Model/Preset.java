/*
 * Pairs a color resource id with a list of CropPattern items. The list is stored by reference, so
 * later changes the caller makes to it show through getCropPatterns.
 */
package com.welrirex.bewo_v3.Model;

import java.util.List;

public class Preset {
    private int colorResId;
    private List<CropPattern> cropPatterns;

    public Preset(int colorResId, List<CropPattern> cropPatterns) {
        this.colorResId = colorResId;
        this.cropPatterns = cropPatterns;
    }

    public List<CropPattern> getCropPatterns() {
        return cropPatterns;
    }

    public void setCropPatterns(List<CropPattern> cropPatterns) {
        this.cropPatterns = cropPatterns;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }
}
