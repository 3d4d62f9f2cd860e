package com.welrirex.bewo_v3.Interfaces;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Shares to unlock locked items; trackName names the share for tracking.
 */
public interface ShareCallback {

    void onShare(FacebookCallback<Sharer.Result> facebookCallback, String trackName);
}
