// Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer 2.x before 2.19 is not served): SimpleExoPlayer plays at normal
// speed and never reports parameters, so it holds nothing.
package com.google.android.exoplayer2;

/**
 * Has no speed or pitch, unlike ExoPlayer's.
 */
public class PlaybackParameters {
}
