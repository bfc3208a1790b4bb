// Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer 2.x before 2.19 is not served): a local file has no
// bitrates to adapt between, so its factory holds nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory {

        /**
         * The meter is ignored; ExoPlayer's factory reads it to choose bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
