// Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException (see FFmpeg one level up): thrown
// by execute while an earlier run has not finished.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
