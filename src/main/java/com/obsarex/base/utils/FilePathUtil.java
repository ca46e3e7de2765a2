/*
 * Tells whether a path ends with the cipher utility's file suffix; a null path counts as not
 * encrypted.
 */
package com.obsarex.base.utils;

import com.obsarex.jimsdk.utils.XORCipherUtil;

public final class FilePathUtil {

    private FilePathUtil() {
    }

    public static boolean isEncryptedFile(String path) {
        return path != null && path.endsWith(XORCipherUtil.SUFFIX);
    }
}
