// Stand-in for the FFmpeg of com.github.hiteshsondhi88.libffmpeg. That library is served as
// com.writingminds:FFmpegAndroid 0.3.2, but it runs only the Android ffmpeg binaries it carries, so
// it cannot do the work on this host. This stand-in hands the argument array to Debian's ffmpeg
// (/usr/bin/ffmpeg) as a child process, hands each line ffmpeg prints to onProgress, and ends with
// onSuccess or onFailure (by ffmpeg's exit code) and onFinish. Every callback comes on the main
// thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final File BINARY = new File("/usr/bin/ffmpeg");
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean running;

    /**
     * The context is ignored here; the library keeps it to find the app's files folder, which it
     * copies its own binary into.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * No binary is copied here: loadBinary only checks the host's ffmpeg and then reports success.
     * The library copies a binary for the device's CPU and throws this exception when it has none
     * for that CPU.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!BINARY.canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg at " + BINARY);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
            }
        });
    }

    public synchronized void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("ffmpeg is already running");
        }
        running = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    List<String> command = new ArrayList<>();
                    command.add(BINARY.getPath());
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    // ffmpeg ends each progress line with \r and every other line with \n.
                    Reader out = new InputStreamReader(process.getInputStream());
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = out.read()) != -1) {
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            final String message = line.toString();
                            output.append(message).append('\n');
                            line.setLength(0);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(message);
                                }
                            });
                        }
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                    exitCode = 1;
                }
                final boolean success = exitCode == 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FFmpeg.this) {
                            running = false;
                        }
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
