// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg is not served). It hands the
// argument array to Debian's ffmpeg (/usr/bin/ffmpeg) as a child process, hands the time of each
// progress line that ffmpeg prints to the statistics callback of Config, and calls back with
// ffmpeg's exit code. Every callback comes on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each execution as a separate host ffmpeg process with its input and output tied to
 * /dev/null, whereas mobile-ffmpeg runs its bundled ffmpeg inside the app's own process; any
 * exception while starting or reading that process gives return code 1.
 */
public class FFmpeg {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long lastExecutionId;
    private static Process process;
    private static boolean cancelled;

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = ++lastExecutionId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(arguments);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        }).start();
        return executionId;
    }

    public static synchronized void cancel() {
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }

    private static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("/usr/bin/ffmpeg");
        command.addAll(Arrays.asList(arguments));
        Process running;
        try {
            synchronized (FFmpeg.class) {
                cancelled = false;
                process = running = new ProcessBuilder(command).redirectInput(new File("/dev/null"))
                        .redirectOutput(new File("/dev/null")).start();
            }
            // ffmpeg ends each progress line with \r and every other line with \n.
            Reader err = new InputStreamReader(running.getErrorStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    final int time = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                            + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt((m.group(4) + "00").substring(0, 3));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            StatisticsCallback statisticsCallback = Config.getStatisticsCallback();
                            if (statisticsCallback != null) {
                                // Statistics is built here from the progress line's time alone, in
                                // milliseconds, whereas mobile-ffmpeg's statistics also carry
                                // frame, size, bitrate and speed values.
                                statisticsCallback.apply(new Statistics(time));
                            }
                        }
                    });
                }
                line.setLength(0);
            }
            int exitCode = running.waitFor();
            synchronized (FFmpeg.class) {
                process = null;
                return cancelled ? Config.RETURN_CODE_CANCEL : exitCode;
            }
        } catch (Exception e) {
            return 1;
        }
    }
}
