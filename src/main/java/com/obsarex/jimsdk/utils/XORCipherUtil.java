package com.obsarex.jimsdk.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Decrypts the app's ".enc" files: each byte is the plain byte XOR the key, repeating from the first byte. */
public final class XORCipherUtil {

    public static final String SUFFIX = ".enc";
    /** The project's one key; whoever encrypts a file uses the same. */
    public static final byte[] KEY = "obsarex-im-file-key".getBytes(StandardCharsets.US_ASCII);

    private XORCipherUtil() {
    }

    /** Writes the plain file next to the encrypted one (name without ".enc") and returns its path. */
    public static String decryptFile(String path) throws IOException {
        if (!path.endsWith(SUFFIX)) {
            throw new IOException("not an encrypted file: " + path);
        }
        String plainPath = path.substring(0, path.length() - SUFFIX.length());
        try (InputStream in = new BufferedInputStream(new FileInputStream(path));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(plainPath))) {
            long index = 0;
            int b;
            while ((b = in.read()) != -1) {
                out.write(b ^ KEY[(int) (index++ % KEY.length)]);
            }
        }
        return plainPath;
    }
}
