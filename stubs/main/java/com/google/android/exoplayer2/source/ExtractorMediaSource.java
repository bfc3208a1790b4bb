// Stand-in for ExoPlayer's ExtractorMediaSource (ExoPlayer 2.x before 2.19 is not served): the file that
// SimpleExoPlayer plays. MediaPlayer reads it by itself, so the factories are not used.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {

    private final Uri uri;

    /**
     * The event handler and listener are dropped too, so load errors never reach them, unlike in
     * ExoPlayer.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public interface EventListener {
    }
}
