// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer 2.x before 2.19 is not served): MediaPlayer reads the
// file by itself, so it holds nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * All three arguments are dropped.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
