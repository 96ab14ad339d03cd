/*
 * Encrypts and decrypts byte arrays with DES using a raw key. Both directions share doFinal, so
 * data must be decrypted with the same key it was encrypted with.
 */
package com.quavafen.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of a byte array with a key of at least 8 bytes (the first 8 are used).
 */
public class DesCipher {

    private static final String ALGORITHM = "DES";

    public static byte[] encryptBytes(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
        // DESKeySpec reads the first 8 bytes of the key and throws for a shorter one.
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
        // Only the algorithm is named, so mode and padding are the provider's defaults, and both
        // directions rely on the same defaults.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, secretKey, new SecureRandom());
        return cipher.doFinal(data);
    }
}
