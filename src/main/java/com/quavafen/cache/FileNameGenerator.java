/*
 * Gives the image loader a disk file name for each URL. The name is the 32-digit lowercase hex MD5
 * of the URL's UTF-8 bytes.
 */
package com.quavafen.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached image file after the MD5 of its URL, so a URL always maps to the same file in the
 * image folder.
 */
public class FileNameGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(imageUri.getBytes("UTF-8"));
            // BigInteger(1, …) keeps the value positive, and %032x pads with leading zeros, so the
            // name is always 32 characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            // This fallback name is the decimal String.hashCode and may be negative.
            return String.valueOf(imageUri.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(imageUri.hashCode());
        }
    }
}
