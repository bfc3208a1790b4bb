/*
 * Callbacks reporting whether a load finished or failed with an exception.
 */
package com.bravivio.mp3alleditor.ffmpegconvert.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
