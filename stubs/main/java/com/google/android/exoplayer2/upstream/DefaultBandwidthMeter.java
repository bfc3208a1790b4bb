// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer 2.x before 2.19 is not served): a local file needs no
// bandwidth estimate, so it holds nothing.
package com.google.android.exoplayer2.upstream;

/**
 * Measures nothing; ExoPlayer's estimates bitrate from transfers.
 */
public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
