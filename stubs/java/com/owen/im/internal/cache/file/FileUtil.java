// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.cache.file;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    public static File getFile(String path) {
        return new File(path);
    }
}
