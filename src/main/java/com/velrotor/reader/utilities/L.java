package com.velrotor.reader.utilities;

import android.util.Log;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging that is silenced outside debug builds and debug mode, except for warnings and errors.
 * Where logging is on, the lines also go to the log file that the About screen sends
 * (current.log in the app's external files; the log of the process before is previous.log).
 */
public final class L {

    private static boolean logFileStarted;

    private L() {
    }

    public static boolean isLoggingEnabled() {
        return Application.isLoggingEnabled();
    }

    public static void verbose(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.v(tag, String.valueOf(message));
            write("V", tag, message, null);
        }
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (isLoggingEnabled()) {
            Log.d(tag, String.valueOf(message), throwable);
            write("D", tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.i(tag, String.valueOf(message));
            write("I", tag, message, null);
        }
    }

    public static void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
        if (isLoggingEnabled()) {
            write("W", tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        if (isLoggingEnabled()) {
            write("E", tag, message, throwable);
        }
    }

    /**
     * Appends a line to current.log; the first line of a process first moves the log before to
     * previous.log. Failures to write are left out of the log.
     */
    private static synchronized void write(String level, String tag, String message, Throwable throwable) {
        File directory = Application.getAppContext().getExternalFilesDir(null);
        if (directory == null) {
            return;
        }
        File current = new File(directory, "current.log");
        if (!logFileStarted) {
            logFileStarted = true;
            current.renameTo(new File(directory, "previous.log"));
        }
        try (Writer out = new FileWriter(current, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.write(time + " " + level + "/" + tag + ": " + message + "\n");
            if (throwable != null) {
                out.write(Log.getStackTraceString(throwable) + "\n");
            }
        } catch (IOException ignored) {
            // the line stays in logcat
        }
    }
}
