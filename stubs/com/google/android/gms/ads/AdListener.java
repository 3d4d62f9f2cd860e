// Stand-in for the Google ad service: the listener told when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {}
}
