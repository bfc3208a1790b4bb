// Stand-in for ExoPlayer's DataSource (ExoPlayer 2.x before 2.19 is not served): MediaPlayer reads the file by itself,
// so its factory makes nothing.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /**
     * Declares no createDataSource, unlike ExoPlayer's.
     */
    interface Factory {
    }
}
