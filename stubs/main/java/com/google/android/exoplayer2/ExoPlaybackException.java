// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer 2.x before 2.19 is not served): why SimpleExoPlayer could
// not play its source.
package com.google.android.exoplayer2;

/**
 * Keeps only the cause; ExoPlayer's also records a type (source, renderer or unexpected).
 */
public class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
