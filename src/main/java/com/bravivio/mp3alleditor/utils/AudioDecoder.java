/*
 * Abstract base whose static factory always returns an AndroidAudioDecoder. Callers set the
 * optional listener before calling the blocking decodeToFile, and it then receives each converted
 * chunk as it is written.
 */
package com.bravivio.mp3alleditor.utils;

import java.io.IOException;

/**
 * Decodes one audio file to raw PCM without a header, always in the one format that the joiner
 * concatenates and the AAC encoder takes: 16-bit little-endian, SAMPLE_RATE Hz, CHANNELS channels.
 */
public abstract class AudioDecoder {
    /**
     * 4 bytes per frame, so 176400 bytes per second of output. AACAudioEncoder computes its input
     * timestamps from these same constants.
     */
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;

    protected String mEncodeFile;
    protected OnAudioDecoderListener mOnAudioDecoderListener;

    AudioDecoder(String encodefile) {
        mEncodeFile = encodefile;
    }

    public static AudioDecoder createDefualtDecoder(String encodefile) {
        // The only implementation this factory ever hands out.
        return new AndroidAudioDecoder(encodefile);
    }

    public void setOnAudioDecoderListener(OnAudioDecoderListener l) {
        mOnAudioDecoderListener = l;
    }

    /**
     * Blocks until the whole file is decoded into outFile, or until the decoder's end-of-stream
     * flags are raised from outside.
     */
    public abstract void decodeToFile(String outFile) throws IOException;

    public interface OnAudioDecoderListener {
        /**
         * decodedBytes is the chunk just written; progress is the part of this file done, 0 to 1.
         */
        void onDecode(byte[] decodedBytes, double progress) throws IOException;
    }
}
