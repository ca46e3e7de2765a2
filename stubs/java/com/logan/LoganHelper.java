/*
 * Stand-in for the app's log-file helper (a tagged log sink that keeps entries in a file for later
 * upload), which no registry serves. Written from its one caller: getInstance() and
 * writeLog(tag, msg), here appending one line to logan/log.txt in the app's files dir.
 */
package com.logan;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class LoganHelper {

    private static final LoganHelper INSTANCE = new LoganHelper();

    private LoganHelper() {
    }

    public static LoganHelper getInstance() {
        return INSTANCE;
    }

    /** Appends "time<TAB>tag<TAB>msg" as one line. */
    public synchronized void writeLog(String tag, String msg) {
        File dir = new File(Utils.getApp().getFilesDir(), "logan");
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "log.txt"), true)) {
            out.write(System.currentTimeMillis() + "\t" + tag + "\t" + msg + "\n");
        } catch (IOException e) {
            Log.w("LoganHelper", "cannot write the log", e);
        }
    }
}
