// Stand-in for libffmpeg's FFmpegExecuteResponseHandler (see FFmpeg here for why the served library
// cannot do the work): told of each output line of ffmpeg and of how the run ended.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
