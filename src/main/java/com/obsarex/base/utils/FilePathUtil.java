package com.obsarex.base.utils;

/** Facts about file paths. */
public final class FilePathUtil {

    /** Name suffix of files stored in the app's encrypted format. */
    private static final String ENCRYPTED_SUFFIX = ".enc";

    private FilePathUtil() {
    }

    /** True when path names a file in the encrypted format (name ends with ".enc"). */
    public static boolean isEncryptedFile(String path) {
        return path != null && path.endsWith(ENCRYPTED_SUFFIX);
    }
}
