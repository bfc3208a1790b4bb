// Stand-in for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg is not served): the return
// codes of an execution and the statistics callback that FFmpeg feeds from ffmpeg's progress lines.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback newStatisticsCallback) {
        statisticsCallback = newStatisticsCallback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }
}
