// Stand-in for ExoPlayer's DefaultExtractorsFactory (ExoPlayer 2.x before 2.19 is not served): MediaPlayer reads the
// file's container by itself, so it holds nothing.
package com.google.android.exoplayer2.extractor;

/**
 * Makes no extractors, unlike ExoPlayer's, which implements ExtractorsFactory.
 */
public class DefaultExtractorsFactory {
}
