// Stand-in for the FFmpegAndroid library: the answer to loadBinary. Every method does nothing
// unless overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements ResponseHandler {

    public void onFailure() {}

    public void onSuccess() {}

    @Override
    public void onStart() {}

    @Override
    public void onFinish() {}
}
