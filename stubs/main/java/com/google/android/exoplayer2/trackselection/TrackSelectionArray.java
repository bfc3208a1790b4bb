// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer 2.x before 2.19 is not served): SimpleExoPlayer never
// reports tracks, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

/**
 * Has no selections or length, unlike ExoPlayer's.
 */
public class TrackSelectionArray {
}
