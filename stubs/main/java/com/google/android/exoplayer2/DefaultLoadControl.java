// Stand-in for ExoPlayer's DefaultLoadControl (ExoPlayer 2.x before 2.19 is not served): MediaPlayer buffers by itself,
// so it holds nothing.
package com.google.android.exoplayer2;

/**
 * Holds no buffer settings, unlike ExoPlayer's, which implements LoadControl.
 */
public class DefaultLoadControl {
}
