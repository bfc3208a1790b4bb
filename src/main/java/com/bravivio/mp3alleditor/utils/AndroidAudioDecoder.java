/*
 * Decodes the first audio track of mEncodeFile in a MediaCodec loop that feeds compressed samples
 * from the extractor and drains PCM. Each output buffer is converted to 44100 Hz stereo, appended
 * to outFile and passed, with a progress fraction, to the listener. When the codec announces a
 * format change, its actual output rate and channel count replace the track's declared ones.
 * Resampling state carries across buffers within one decode. The static flags are shared by all
 * instances and lowered by each constructor.
 */
package com.bravivio.mp3alleditor.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * MediaExtractor feeds the file's first audio track to a MediaCodec decoder; its 16-bit output is
 * resampled (linear) and mapped to stereo, so every file comes out in the same PCM format.
 */
public class AndroidAudioDecoder extends AudioDecoder {
    /**
     * Each dequeue waits at most 10 ms, so a cancel through the flags is noticed quickly.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Raised by the decoder itself at the end of the file, and by the cancel path to stop it.
     */
    public static volatile boolean sawInputEOS, sawOutputEOS;

    /**
     * Fractional read position, in input frames, of the next output frame, relative to the current
     * chunk. It is reset to 0 at the start of each decode.
     */
    private double mPos;
    /**
     * Last frame of the previous chunk, used when mPos falls before the current chunk (i == -1).
     * For mono input, both fields hold the same sample.
     */
    private short mLastLeft, mLastRight;

    AndroidAudioDecoder(String encodefile) {
        super(encodefile);
        // A new job starts with the flags down.
        sawInputEOS = false;
        sawOutputEOS = false;
    }

    @Override
    public void decodeToFile(String outFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mEncodeFile);
        MediaFormat format = null;
        // Only the first track whose MIME type starts with audio/ is selected, so a video file's
        // audio track is found the same way.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        // The extractor is released before throwing because the try/finally below has not begun
        // yet.
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + mEncodeFile);
        }
        // Without a declared duration, progress is reported as 0 for the whole file.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        FileOutputStream fos = new FileOutputStream(outFile);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long outFrames = 0;
        mPos = 0;
        try {
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        buffer.clear();
                        // readSampleData returns -1 after the last sample. That triggers an empty
                        // end-of-stream input, and draining continues until the end-of-stream flag
                        // comes out.
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputEOS = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    // From here on, convert uses the codec's actual output rate and channel count
                    // instead of the values the container declared.
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer out = codec.getOutputBuffer(outIndex);
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        byte[] pcm = convert(out.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer(), sampleRate, channels);
                        fos.write(pcm);
                        // Frames are counted after conversion, at 4 bytes each. For example,
                        // 441000 frames is 10 s, which for a 20000000 µs track gives 0.5. The
                        // value is capped at 1.0 before it is reported.
                        outFrames += pcm.length / (2 * CHANNELS);
                        if (mOnAudioDecoderListener != null) {
                            double progress = durationUs > 0 ? outFrames * 1000000.0 / SAMPLE_RATE / durationUs : 0;
                            mOnAudioDecoderListener.onDecode(pcm, Math.min(1.0, progress));
                        }
                    }
                    // The buffer goes back to the codec whether or not it held data.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                    }
                }
            }
        } finally {
            // This cleanup runs on a normal end, on a cancel through the flags, and when writing
            // or the listener throws an IOException.
            fos.close();
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    /**
     * Linear interpolation between frames; mPos carries the position over to the next chunk, where
     * -1 is the last frame of the previous one. At SAMPLE_RATE the frames pass unchanged.
     */
    private byte[] convert(ShortBuffer in, int sampleRate, int channels) {
        // The count is interleaved shorts divided by channel count, so a partial trailing frame is
        // ignored.
        int frames = in.remaining() / channels;
        // step is input frames per output frame. For 48000 Hz input it is about 1.088, so each
        // output advances mPos by that much. For 22050 Hz it is 0.5, giving two output frames per
        // input frame.
        double step = (double) sampleRate / SAMPLE_RATE;
        // Sized for the most frames the loop can produce, (frames+1)/step plus two spare, at 4
        // bytes each. mPos always starts above -1, so the count stays within this bound.
        ByteBuffer out = ByteBuffer.allocate(((int) ((frames + 1) / step) + 2) * 2 * CHANNELS).order(ByteOrder.LITTLE_ENDIAN);
        int base = in.position();
        // Output is produced only while a frame at or after mPos exists in this chunk. A position
        // between the last frame and the next chunk waits, and is interpolated next time with i ==
        // -1 from mLastLeft/mLastRight.
        while (mPos <= frames - 1) {
            int i = (int) Math.floor(mPos);
            double frac = mPos - i;
            for (int c = 0; c < CHANNELS; c++) {
                // Mono input feeds channel 0 to both outputs. Input with more than two channels
                // keeps only its first two.
                int ch = Math.min(c, channels - 1);
                double a = i < 0 ? (c == 0 ? mLastLeft : mLastRight) : in.get(base + i * channels + ch);
                // b falls back to a only at i == frames-1. The loop reaches that index only when
                // frac is 0, so no sample is held or stretched.
                double b = i + 1 < frames ? in.get(base + (i + 1) * channels + ch) : a;
                out.putShort((short) Math.round(a + (b - a) * frac));
            }
            mPos += step;
        }
        // An empty chunk leaves mPos and the carried samples untouched.
        if (frames > 0) {
            // Rebases the position for the next chunk. For example, after 1024 frames at step 1.0,
            // mPos ends at 1024 and becomes 0. With a fractional step it can land between -1 and
            // 0.
            mPos -= frames;
            mLastLeft = in.get(base + (frames - 1) * channels);
            mLastRight = in.get(base + (frames - 1) * channels + Math.min(1, channels - 1));
        }
        // Only the bytes actually written are returned.
        return Arrays.copyOf(out.array(), out.position());
    }
}
