// Stand-in for the Facebook sign-in/sharing service: the share dialog. It never shares. show()
// logs and answers the registered callback with onCancel(), so whatever a share would unlock
// stays locked.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** True, so callers reach show(); show() itself never shares. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i(TAG, "Share stand-in: nothing is shared ("
                + (content == null ? "no content" : content.getContentUrl()) + "), answering cancel");
        if (callback != null) {
            callback.onCancel();
        }
    }
}
