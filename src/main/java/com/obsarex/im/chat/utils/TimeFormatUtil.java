package com.obsarex.im.chat.utils;

import com.blankj.utilcode.util.TimeUtils;

/** Time labels of the message list. */
public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    /** Main time label: "HH:mm" today, "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm". */
    public static String formatListTime(long timestamp) {
        String year = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy");
        String pattern = TimeUtils.isToday(timestamp) ? "HH:mm"
                : year.equals(TimeUtils.millis2String(timestamp, "yyyy")) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return TimeUtils.millis2String(timestamp, pattern);
    }

    /** Secondary time label: "HH:mm". */
    public static String formatHourMinute(long timestamp) {
        return TimeUtils.millis2String(timestamp, "HH:mm");
    }
}
