// Stand-in for mobile-ffmpeg's Statistics (com.arthenica:mobile-ffmpeg is not served): the output
// time, in milliseconds, that ffmpeg reached at one progress line.
package com.arthenica.mobileffmpeg;

public class Statistics {

    /**
     * Only the time is kept; the library's Statistics also carries frame, size, bitrate and speed
     * figures.
     */
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
