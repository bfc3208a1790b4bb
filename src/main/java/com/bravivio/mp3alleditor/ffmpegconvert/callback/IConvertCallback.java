/*
 * Callbacks for a conversion: the converted file, a failure, or progress updates.
 */
package com.bravivio.mp3alleditor.ffmpegconvert.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);

    void onProgress(Integer progress);
}
