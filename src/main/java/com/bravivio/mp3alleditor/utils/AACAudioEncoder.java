/*
 * Reads the raw PCM file in chunks sized to each codec input buffer, timestamps each chunk from
 * the bytes read so far, and drains encoded frames into the muxer within the same loop. The muxer
 * track is added and started only when the codec reports its output format. Before that point,
 * muxing is false and no samples are written. The static flags end the loop and are shared by
 * every instance, so constructing a second encoder lowers them for any encode already running.
 */
package com.bravivio.mp3alleditor.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec AAC-LC encoder; MediaMuxer writes the frames into an MPEG-4 file, which players
 * recognise by its content whatever its name ends in.
 */
public class AACAudioEncoder extends AudioEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BIT_RATE = 128000;
    /**
     * Each dequeue waits at most 10 ms, so the loop rechecks the end-of-stream flags at least that
     * often even while the codec has nothing ready.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Raised by the encoder itself at the end of the input, and by the cancel path to stop it.
     */
    public static volatile boolean sawInputEOS, sawOutputEOS;

    private ProgressListener mProgressListener;

    AACAudioEncoder(String rawAudioFile, ProgressListener listener) {
        super(rawAudioFile);
        mProgressListener = listener;
        // A new job starts with the flags down.
        sawInputEOS = false;
        sawOutputEOS = false;
    }

    @Override
    public void encodeToFile(String outEncodeFile) {
        FileInputStream fis = null;
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        boolean muxing = false;
        try {
            // Everything opened here is closed in finally, even when an IOException cuts the loop
            // short. That exception is printed and not rethrown, so encodeToFile returns normally
            // either way.
            fis = new FileInputStream(rawAudioFile);
            // The encoder is configured with the decoder's rate and channel count, so the raw file
            // must already be in that format.
            MediaFormat format = MediaFormat.createAudioFormat(MIME, AudioDecoder.SAMPLE_RATE, AudioDecoder.CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(outEncodeFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = -1;
            long readBytes = 0;
            // The array is reallocated only when a codec buffer's size differs from the last one,
            // so usually one array serves every read.
            byte[] chunk = new byte[0];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        buffer.clear();
                        if (chunk.length != buffer.remaining()) {
                            chunk = new byte[buffer.remaining()];
                        }
                        int len = fis.read(chunk);
                        // The timestamp comes from bytes consumed: at 44100 Hz stereo 16-bit that
                        // is 176400 bytes per second, so 176400 bytes read gives 1000000 µs.
                        // readBytes is a long, and the multiply comes before the divide to keep
                        // whole-microsecond precision.
                        long timeUs = readBytes * 1000000L / (AudioDecoder.SAMPLE_RATE * AudioDecoder.CHANNELS * 2);
                        // read returns -1 at end of file. Queuing an empty buffer with the
                        // end-of-stream flag tells the codec to flush, and from then on only
                        // output is drained, until the flag comes back out.
                        if (len <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputEOS = true;
                        } else {
                            buffer.put(chunk, 0, len);
                            codec.queueInputBuffer(inIndex, 0, len, timeUs, 0);
                            readBytes += len;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // This arrives once, before the first encoded frame. The muxer accepts samples
                // only after addTrack and start.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (outIndex >= 0) {
                    // The codec's setup data reached the muxer with the output format.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
                        ByteBuffer out = codec.getOutputBuffer(outIndex);
                        // Limits the buffer to the valid bytes the codec reported before handing
                        // it to the muxer.
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        muxer.writeSampleData(track, out, info);
                        if (mProgressListener != null) {
                            mProgressListener.onProgress(info.presentationTimeUs);
                        }
                    }
                    // Every dequeued output buffer goes back to the codec, whether or not it was
                    // written, so the codec can reuse it.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }
                if (muxer != null) {
                    // stop is valid only after start, so a run that never received an output
                    // format just releases the muxer.
                    if (muxing) {
                        muxer.stop();
                    }
                    muxer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ProgressListener {
        /**
         * timeUs is the presentation time of the audio encoded so far.
         */
        void onProgress(long timeUs);
    }
}
