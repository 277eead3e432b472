/*
 * Computes MD5, SHA-1 and SHA-256 digests of strings or bytes as lowercase hex, using
 * MessageDigest and StringUtil.binary2Hex. It also encrypts bytes with AES in CBC mode with PKCS5
 * padding and returns Base64 text. Failures are logged through uSDKLogger and reported as null
 * instead of being thrown.
 */
package com.galdarix.library.common.util;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与加密计算
 */
public class Encrypt {

    public static String md5(String origin) {
        return encrypt(origin, "MD5");
    }

    public static String sha256(String origin) {
        return encrypt(origin, "SHA-256");
    }

    public static String sha256(byte[] origin) {
        return encrypt(origin, "SHA-256");
    }

    public static String sha1(String origin) {
        return encrypt(origin, "SHA-1");
    }

    /**
     * Null or empty text is returned as given (null stays null, "" stays "") without logging;
     * other text is hashed from its UTF-8 bytes, e.g. md5 yields 32 hex characters.
     */
    public static String encrypt(String origin, String target) {
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }
        byte[] message = origin.getBytes(Charset.forName("utf-8"));
        return encrypt(message, target);
    }

    /**
     * target must be a MessageDigest algorithm name; an unknown name or empty input logs an error
     * and yields null. The output has two lowercase hex digits per digest byte, e.g. 64 characters
     * for SHA-256.
     */
    public static String encrypt(byte[] original, String target) {
        if (original == null || original.length == 0) {
            uSDKLogger.e("encrypt null data");
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(target);
        } catch (NoSuchAlgorithmException e) {
            uSDKLogger.e("encrypt error -> %s", e);
            return null;
        }
        digest.update(original);
        byte[] result = digest.digest();
        return StringUtil.binary2Hex(result);
    }

    /**
     * AES/CBC/PKCS5Padding output as Base64. On any failure, including a bad key or IV length, it
     * returns null.
     */
    public static String aes(byte[] key, byte[] result, byte[] iv) {
        try {
            // The IV must be the 16-byte AES block size; a wrong key or IV length makes init
            // throw, which the catch turns into null.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, CIPHER_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_FULL);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] encryptedData = cipher.doFinal(result);
            return Base642.encode(encryptedData);
        } catch (Exception e) {
            uSDKLogger.e("aes error,%s", e);
            return null;
        }
    }

    private static final String CIPHER_ALGORITHM_FULL = "AES/CBC/PKCS5Padding";

    private static final String CIPHER_ALGORITHM = "AES";

}
