// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.tool;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
