// Stand-in for the app's log-file helper (not served by any registry): appends lines to logan/log.txt in the files dir.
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
