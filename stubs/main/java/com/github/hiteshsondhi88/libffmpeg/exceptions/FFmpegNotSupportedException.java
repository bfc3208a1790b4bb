// Stand-in for libffmpeg's FFmpegNotSupportedException (see FFmpeg one level up): thrown by
// loadBinary when the host has no ffmpeg to run.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
