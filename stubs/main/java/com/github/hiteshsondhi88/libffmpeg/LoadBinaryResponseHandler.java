// Stand-in for libffmpeg's LoadBinaryResponseHandler (see FFmpeg here for why the served library
// cannot do the work): a handler of loadBinary that ignores what it is not given.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
