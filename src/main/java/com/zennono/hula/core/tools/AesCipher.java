/*
 * Wraps AESUtils with one fixed 16-byte key and IV, both cut from KEY; the constructor builds the
 * key spec once, and encrypt and decrypt reuse it on every call.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.utils.AESUtils;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private static final int LENGTH = 16;
    // Placeholder; must be at least LENGTH bytes long
    private static final String KEY = "YOUR_AES_KEY_16B";

    private IvParameterSpec mParameter = new IvParameterSpec(getArray(KEY));
    private SecretKeySpec mSecretKey;
    public AesCipher() {
        // If AESUtils returns null, mSecretKey stays null and is passed on as it is to every
        // encrypt and decrypt call.
        SecretKey key = AESUtils.getSecretKey(getArray(KEY));
        if (key != null) {
            byte[] array = key.getEncoded();
            mSecretKey = new SecretKeySpec(array, "AES");
        }
    }

    public byte[] encrypt(byte[] data) {
        return AESUtils.encrypt(data, mParameter, mSecretKey);
    }

    public byte[] decrypt(byte[] data) {
        return AESUtils.decrypt(data, mParameter, mSecretKey);
    }

    /**
     * Keeps only the first LENGTH UTF-8 bytes. A shorter array, such as the empty one left when
     * encoding fails, makes arraycopy throw.
     */
    private byte[] getArray(String key) {
        byte[] array = new byte[0];
        try {
            array = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] data = new byte[LENGTH];
        System.arraycopy(array, 0, data, 0, LENGTH);
        return data;
    }
}
