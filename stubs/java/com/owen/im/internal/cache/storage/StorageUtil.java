// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.cache.storage;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class StorageUtil {

    private StorageUtil() {
    }

    /** Whether the app's storage has at least bytes free. */
    public static boolean hasEnoughStorage(long bytes) {
        return Utils.getApp().getFilesDir().getUsableSpace() >= bytes;
    }

    /** The same key and URL give the same path; the URL's hash as folder keeps files of one name apart. */
    public static String getSavePath(String cacheKey, String url) {
        File dir = new File(Utils.getApp().getFilesDir(), "im/download/" + EncryptUtils.encryptMD5ToString(url));
        dir.mkdirs();
        return new File(dir, cacheKey).getAbsolutePath();
    }
}
