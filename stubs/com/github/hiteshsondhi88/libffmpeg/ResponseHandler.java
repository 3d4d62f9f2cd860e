// Stand-in for the FFmpegAndroid library: the calls every handler hears, at the start and end.
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {

    void onStart();

    void onFinish();
}
