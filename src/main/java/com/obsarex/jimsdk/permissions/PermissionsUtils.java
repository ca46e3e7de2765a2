package com.obsarex.jimsdk.permissions;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.Collections;
import java.util.List;

/** Runtime permissions through blankj's PermissionUtils (system dialog from its own transparent activity). */
public final class PermissionsUtils {

    private PermissionsUtils() {
    }

    public abstract static class PermissionsCallback {

        public abstract void onGranted(@NonNull List<String> permissions);

        public void onDenied() {
        }
    }

    /** Storage for a download; from Android 10 on downloads go to app storage, which needs none, so it is granted at once. */
    public static void requestPermissions(PermissionsCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted(Collections.emptyList());
        } else {
            request(callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void requestRecordAudio(PermissionsCallback callback) {
        request(callback, Manifest.permission.RECORD_AUDIO);
    }

    private static void request(PermissionsCallback callback, String... permissions) {
        PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                callback.onGranted(granted);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                callback.onDenied();
            }
        }).request();
    }
}
