/*
 * Checks decryptFile against ciphertext built in the test by XOR with the repeating KEY. It
 * expects the plain bytes to be written beside the encrypted file, under the same name without
 * SUFFIX.
 */
package com.obsarex.jimsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class XORCipherUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptedFileDecryptsToTheOriginalBytesWithoutTheSuffix() throws Exception {
        // Longer than the key, so the key has to repeat.
        byte[] plain = "A report of forty-two lines, and then some more text.".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            // Byte i uses key byte i % KEY.length. Applying XOR twice returns the original, so
            // decryption must use the same key offsets counted from the start of the file.
            encrypted[i] = (byte) (plain[i] ^ XORCipherUtil.KEY[i % XORCipherUtil.KEY.length]);
        }
        File enc = folder.newFile("report.pdf" + XORCipherUtil.SUFFIX);
        Files.write(enc.toPath(), encrypted);

        String path = XORCipherUtil.decryptFile(enc.getPath());

        assertEquals(new File(folder.getRoot(), "report.pdf").getPath(), path);
        assertArrayEquals(plain, Files.readAllBytes(new File(path).toPath()));
    }
}
