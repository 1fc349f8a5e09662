package com.zennono.hula.core.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The cipher for encrypted socket packet bodies.
 */
public class AesCipherTest {

    @Test
    public void decryptGivesBackWhatEncryptMadeAndRejectsOtherData() {
        byte[] body = "{\"uid\":12,\"text\":\"hello\"}".getBytes(StandardCharsets.UTF_8);
        AesCipher cipher = new AesCipher();

        byte[] encrypted = cipher.encrypt(body);
        // Output is whole 16-byte blocks, the AES block size.
        assertEquals(0, encrypted.length % 16);
        assertFalse(Arrays.equals(body, encrypted));
        // Another instance holds the same key, as the two ends of the socket do.
        assertArrayEquals(body, new AesCipher().decrypt(encrypted));

        // One byte short is not a whole block. Decrypt answers null rather than throwing.
        assertNull(cipher.decrypt(Arrays.copyOf(encrypted, encrypted.length - 1)));
    }
}
