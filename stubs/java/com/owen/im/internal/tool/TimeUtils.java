/*
 * Stand-in for the IM client SDK (com.owen.im, not served by any registry), written from its
 * callers.
 */
package com.owen.im.internal.tool;

/** Time as the SDK stamps messages. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The current time in ms. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
