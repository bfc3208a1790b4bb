// Stand-in for ExoPlayer's BandwidthMeter (ExoPlayer 2.x before 2.19 is not served): a local file needs no bandwidth
// estimate.
package com.google.android.exoplayer2.upstream;

/**
 * Declares no getBitrateEstimate, unlike ExoPlayer's.
 */
public interface BandwidthMeter {
}
