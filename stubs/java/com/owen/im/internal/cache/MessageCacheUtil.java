// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.cache;

public final class MessageCacheUtil {

    private MessageCacheUtil() {
    }

    /** The file name a URL's file is cached under: its last path segment, without the query. */
    public static String getCachePath(String fileUrl) {
        String path = fileUrl.split("[?#]", 2)[0];
        return getCacheKey(path.substring(path.lastIndexOf('/') + 1));
    }

    /** The file name as a safe cache key: characters a file system refuses become '_'. */
    public static String getCacheKey(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
