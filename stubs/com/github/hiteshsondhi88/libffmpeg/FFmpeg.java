// Replacement for the FFmpegAndroid library, whose package ships only Android binaries: each
// command is handed to the machine's ffmpeg program (System property "ffmpeg.path", default
// "ffmpeg"). The process runs on a background thread; every callback is posted to the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String TAG = "FFmpeg";
    private static FFmpeg instance;

    private volatile boolean running = false;

    private FFmpeg() {}

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Checks that ffmpeg runs ("ffmpeg -version" exits with 0). If it doesn't, the handler hears
     * onFailure and onFinish and FFmpegNotSupportedException is thrown; otherwise the handler hears
     * onStart, onSuccess and onFinish.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean works;
        try {
            Process process = new ProcessBuilder(binary(), "-version").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // The version text is not needed; reading it lets the process end.
            }
            reader.close();
            works = process.waitFor() == 0;
        } catch (IOException e) {
            works = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            works = false;
        }
        if (!works) {
            if (handler != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure();
                        handler.onFinish();
                    }
                });
            }
            throw new FFmpegNotSupportedException("ffmpeg (" + binary() + ") cannot run here");
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                    handler.onSuccess();
                    handler.onFinish();
                }
            });
        }
    }

    /**
     * Runs "ffmpeg -y -nostdin" followed by cmd. The handler hears onStart, onProgress for each
     * output line, onSuccess or onFailure with the whole output, then onFinish. The command counts
     * as running until its result is delivered, so onSuccess, onFailure or onFinish may start the
     * next command.
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            running = true;
        }
        final List<String> command = new ArrayList<String>();
        command.add(binary());
        command.add("-y");
        command.add("-nostdin");
        command.addAll(Arrays.asList(cmd));
        Log.d(TAG, "execute: " + command);

        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progressLine);
                            }
                        });
                    }
                    reader.close();
                    exitCode = process.waitFor();
                } catch (IOException e) {
                    output.append(e.toString()).append('\n');
                    exitCode = -1;
                } catch (InterruptedException e) {
                    output.append(e.toString()).append('\n');
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                final String message = output.toString();
                Log.d(TAG, "exit status " + exitCode);
                post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
