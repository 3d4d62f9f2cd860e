package com.welrirex.bewo_v3;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

/**
 * The manifest's application. Sets up the share service and loads the fonts, filters, packs,
 * shapes and patterns once at start.
 */
public class BewoApplication extends Application {

    private static final String TAG = "BewoTracking";

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        BewoConstraints.getInstance().initialize(this);
    }

    /**
     * The analytics service is not part of this build, so screens are only logged.
     */
    public void trackScreen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    /**
     * The analytics service is not part of this build, so events are only logged.
     */
    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
