/*
 * Cancels the active notifications whose tag equals a chat id, through the system notification
 * service, reached via the single instance from getInstance.
 */
package com.obsarex.base.utils;

import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.blankj.utilcode.util.Utils;

/** The app's chat notifications, which are posted with the chat id as their tag. */
public final class NotificationManager {

    private static final NotificationManager INSTANCE = new NotificationManager();

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    public void clearNotification(String chatId) {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications exists only from API 23 (M), so on older systems this returns and
        // the chat's notifications stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            // Untagged notifications are skipped, and a null chatId matches nothing; cancel takes
            // both tag and id because the system keys posted notifications by that pair.
            if (notification.getTag() != null && notification.getTag().equals(chatId)) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }
}
