// Stand-in for the Facebook sign-in/sharing service, which needs an app id the project does not
// hold. It only keeps the application context handed to sdkInitialize.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * The application context given to sdkInitialize. Calling this before sdkInitialize is a
     * programming error, reported here rather than as a later NullPointerException.
     */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("FacebookSdk.sdkInitialize(Context) was not called");
        }
        return applicationContext;
    }
}
