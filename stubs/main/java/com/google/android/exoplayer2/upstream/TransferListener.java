// Stand-in for ExoPlayer's TransferListener (ExoPlayer 2.x before 2.19 is not served): MediaPlayer reads the file by
// itself, so nothing reports transfers.
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of ExoPlayer's transfer callbacks.
 */
public interface TransferListener {
}
