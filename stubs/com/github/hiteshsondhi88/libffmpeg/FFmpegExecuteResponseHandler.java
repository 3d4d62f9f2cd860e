// Stand-in for the FFmpegAndroid library: the answers to one ffmpeg command.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    /** The whole output of a command that exited with status 0. */
    void onSuccess(String message);

    /** One line of output (standard error merged into standard output). */
    void onProgress(String message);

    /** The whole output of a command that could not start or exited with another status. */
    void onFailure(String message);
}
