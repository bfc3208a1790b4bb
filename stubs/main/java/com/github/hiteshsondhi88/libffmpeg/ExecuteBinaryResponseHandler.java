// Stand-in for libffmpeg's ExecuteBinaryResponseHandler (see FFmpeg here for why the served library
// cannot do the work): a handler of an ffmpeg run that ignores what it is not given.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
