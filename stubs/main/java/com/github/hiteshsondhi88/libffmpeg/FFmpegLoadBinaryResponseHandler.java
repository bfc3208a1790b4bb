// Stand-in for libffmpeg's FFmpegLoadBinaryResponseHandler (see FFmpeg here for why the served
// library cannot do the work): told whether ffmpeg can run.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    void onFailure();

    void onSuccess();
}
