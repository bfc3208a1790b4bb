// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer 2.x before 2.19 is not served): MediaPlayer selects the
// tracks by itself, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector() {
    }

    /**
     * The factory passed in is dropped.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
