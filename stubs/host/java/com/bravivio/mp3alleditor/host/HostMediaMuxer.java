// Stands in for the phone's AAC encoder and MediaMuxer. Robolectric's MediaCodec holds no real
// encoder: its default codec hands each buffer on unchanged, so the "AAC" samples the app's encoder
// gives this muxer are the PCM it took in. At stop() Debian's ffmpeg encodes them to AAC in an
// MPEG-4 file at the muxer's path, with the rate, channels and bit rate of the track's format, so
// the file plays like the phone's. It cannot show the phone's own encoder output (its frames and
// setup data). Apply it with @Config(shadows = HostMediaMuxer.class).
package com.bravivio.mp3alleditor.host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(MediaMuxer.class)
public class HostMediaMuxer {
    private String path;
    private MediaFormat format;
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();

    @Implementation
    protected void __constructor__(String path, int outputFormat) {
        this.path = path;
    }

    /**
     * Always returns 0 and keeps only the last format given. MediaMuxer, by contrast, gives each
     * added track its own index.
     */
    @Implementation
    protected int addTrack(MediaFormat format) {
        this.format = format;
        return 0;
    }

    @Implementation
    protected void start() {
    }

    /**
     * The track index and the buffer's timestamp and flags are ignored, so samples are simply
     * joined in call order. MediaMuxer places each sample by its track and presentation time.
     */
    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        byte[] bytes = new byte[bufferInfo.size];
        byteBuf.position(bufferInfo.offset);
        byteBuf.get(bytes);
        samples.write(bytes, 0, bytes.length);
    }

    @Implementation
    protected void stop() {
        try {
            File pcm = File.createTempFile("muxer", ".pcm");
            try (FileOutputStream out = new FileOutputStream(pcm)) {
                samples.writeTo(out);
            }
                HostCodecs.run("ffmpeg", "-v", "error", "-y", "-f", "s16le",
                    "-ar", "" + format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    "-ac", "" + format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), "-i", pcm.getPath(),
                    "-c:a", "aac", "-b:a", "" + format.getInteger(MediaFormat.KEY_BIT_RATE), "-f", "mp4", path);
            pcm.delete();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void release() {
    }
}
