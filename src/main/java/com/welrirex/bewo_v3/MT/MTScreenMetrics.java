package com.welrirex.bewo_v3.MT;

import android.content.res.Resources;

/**
 * Screen size in pixels, read from the display metrics.
 */
public class MTScreenMetrics {

    public static int getActivityWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int getActivityHeight(Resources resources) {
        return resources.getDisplayMetrics().heightPixels;
    }
}
