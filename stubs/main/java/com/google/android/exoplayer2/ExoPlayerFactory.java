// Stand-in for ExoPlayer's ExoPlayerFactory (ExoPlayer 2.x before 2.19 is not served): makes the MediaPlayer-backed
// SimpleExoPlayer. MediaPlayer selects the tracks and buffers by itself, so the selector and load
// control are not used.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {

    /**
     * The context is ignored too; ExoPlayer's factory uses it to build its renderers.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
