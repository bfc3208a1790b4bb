// Stand-in for libffmpeg's ResponseHandler (see FFmpeg here for why the served library cannot do
// the work): told when a job starts and when it has finished.
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {

    void onStart();

    void onFinish();
}
