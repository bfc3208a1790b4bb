/*
 * Base that holds the raw input path. createAacEncoder is its only factory and returns an
 * AACAudioEncoder, whose listener receives the encoded time as frames are written.
 */
package com.bravivio.mp3alleditor.utils;

/**
 * Encodes a raw PCM file in AudioDecoder's format (16-bit, SAMPLE_RATE Hz, CHANNELS channels).
 */
public abstract class AudioEncoder {
    protected String rawAudioFile;

    AudioEncoder(String rawAudioFile) {
        this.rawAudioFile = rawAudioFile;
    }

    public static AudioEncoder createAacEncoder(String rawAudioFile, AACAudioEncoder.ProgressListener listener) {
        return new AACAudioEncoder(rawAudioFile, listener);
    }

    /**
     * Blocks until the whole file is encoded into outEncodeFile, or until the encoder's
     * end-of-stream flags are raised from outside.
     */
    public abstract void encodeToFile(String outEncodeFile);
}
