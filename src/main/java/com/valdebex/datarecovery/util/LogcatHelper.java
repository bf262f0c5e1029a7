/*
 * Copies this process's logcat output into a daily file under external storage. start writes a
 * line with the time and package, then a background thread runs logcat filtered to the current pid
 * and appends each line as it arrives. stop kills the logcat process and interrupts the thread.
 * start does nothing while a thread exists, and the file name is fixed at start, so a run across
 * midnight keeps writing to the first day's file.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's own log into <external storage>/aleaderlog/leader-<yyyy-MM-dd>.log
 * (FeedbackActivity shares that file). Started once by the application class.
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static LogcatHelper mInstance;
    private final Context context;
    private final String packageName;
    private volatile Process process;
    private Thread thread;

    private LogcatHelper(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        // one writer per application
        if (mInstance == null || mInstance.context != context.getApplicationContext()) {
            mInstance = new LogcatHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /** 今天的日期 yyyy-MM-dd，用作日志文件名 */
    public static String getFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "aleaderlog");
        dir.mkdirs();
        final File file = new File(dir, "leader-" + getFileName() + ".log");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((time + " log start " + packageName + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            // If the first line cannot be written, no thread is created, so a later start call
            // tries again.
            return;
        }
        // 后台线程把 logcat（只含本进程）的输出逐行追加到文件
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    // If exec or a write fails, the IOException ends the thread after a warning;
                    // when stop destroys the process, the stream ends and so does the loop.
                    process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                            "--pid=" + android.os.Process.myPid()});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "logcat not available", e);
                }
            }
        });
        thread.start();
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        // Clearing the thread lets a later start run again, appending to that day's file.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
