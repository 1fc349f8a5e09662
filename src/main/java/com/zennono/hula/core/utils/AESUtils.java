package com.zennono.hula.core.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. encrypt and decrypt give null when the key
 * or data is not usable (e.g. a wrong key or padding on decrypt).
 */
public class AESUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Any key length is accepted here. A length AES does not take (16, 24 or 32 bytes) makes
     * encrypt and decrypt return null.
     */
    public static SecretKey getSecretKey(byte[] key) {
        return new SecretKeySpec(key, ALGORITHM);
    }

    public static byte[] encrypt(byte[] data, IvParameterSpec iv, SecretKeySpec key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public static byte[] decrypt(byte[] data, IvParameterSpec iv, SecretKeySpec key) {
        return doFinal(Cipher.DECRYPT_MODE, data, iv, key);
    }

    private static byte[] doFinal(int mode, byte[] data, IvParameterSpec iv, SecretKeySpec key) {
        try {
            // A new Cipher is made for each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // CBC needs a 16-byte IV; any other length also ends in null.
            cipher.init(mode, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
