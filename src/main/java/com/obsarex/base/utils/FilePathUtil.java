package com.obsarex.base.utils;

public final class FilePathUtil {

    private static final String ENCRYPTED_SUFFIX = ".enc";

    private FilePathUtil() {
    }

    public static boolean isEncryptedFile(String path) {
        return path != null && path.endsWith(ENCRYPTED_SUFFIX);
    }
}
