/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and turns the cipher bytes into
 * upper-case hex, and reverses both steps. encrypt and decrypt rebuild the key on every call from
 * one fixed seed through initSecretKey, which picks its derivation by Android version: before P a
 * SHA1PRNG-seeded key generator makes a 128-bit key, and from P on a derivation asked for 32 bytes
 * is used. On P and later decrypt retries with a 16-byte derivation when padding fails. Any
 * failure is printed and turned into a null return.
 */
package com.galdarix.uhome.tvupcloud.tv;

import android.os.Build;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 是一种可逆加密算法，对用户的敏感信息加密处理 对原始数据进行AES加密后，再转化为十六进制字符串；
 */
public class AESEncode {

    /*
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";
    /*
     * 默认的加密算法
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_PREFERECE = "REPLACE_WITH_KEY_SEED";

    /*
     * 由种子字符串生成AES密钥
     */
    private static Key initSecretKey(String seedkey) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Both branches must give the same key bytes for the same seed on every call, because a
        // hex string only decrypts with the key it was made with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SecretKeySpec key = new SecretKeySpec(InsecureSHA1KeyDerivator.deriveInsecureKey(seedkey.getBytes(), 32), KEY_ALGORITHM);
            return key;
        } else {
            KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            sr.setSeed(seedkey.getBytes());
            kg.init(128, sr);
            SecretKey secretKey = kg.generateKey();
            // 转换为AES专用密钥
            byte[] keyb = secretKey.getEncoded();
            Key key = new SecretKeySpec(keyb, KEY_ALGORITHM);

            return key;
        }
    }

    /**
     * @param dataStr 指定对String类型数据进行加密处理
     * @return
     */
    public static String encrypt(String dataStr) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, initSecretKey(KEY_PREFERECE));
            // getBytes uses the platform default charset and decrypt's new String uses it too, so
            // both sides must run with the same one.
            byte[] ciphertext = cipher.doFinal(dataStr.getBytes());
            return parseByte2HexStr(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; PreferencesUtils.encodeString treats this null as a
        // failed encryption.
        return null;
    }

    /**
     * @param dataStr 指定对String类型数据进行解密处理
     * @return
     */
    public static String decrypt(String dataStr) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, initSecretKey(KEY_PREFERECE));
            byte[] ciphertext;
            try {
                ciphertext = cipher.doFinal(parseHexStr2Byte(dataStr));
            } catch (BadPaddingException e) {
                // Below P the first key already is the generator-made one, so there is no other
                // key to try; rethrowing sends control to the outer catch and a null result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    throw e;
                }
                // Strings stored before Android P used the 128-bit key; this derivation reproduces it
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(InsecureSHA1KeyDerivator.deriveInsecureKey(KEY_PREFERECE.getBytes(), 16), KEY_ALGORITHM));
                ciphertext = cipher.doFinal(parseHexStr2Byte(dataStr));
            }
            return new String(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将二进制转化为16进制字符串
     *
     * @param b
     *            二进制字节数组
     *
     * @return String
     */
    public static String parseByte2HexStr(byte b[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255; e.g. byte -1 gives ff, and byte 10
            // gives a, which is padded to 0A.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将16进制字符串转化为二进制数组
     *
     * @param hex
     * @return byte[]
     */
    public static byte[] parseHexStr2Byte(String hex) {
        if (hex.length() < 1)
            return null;
        // Two hex digits make one byte, e.g. FF gives 15*16+15 = 255, stored as byte -1; an odd
        // trailing digit is dropped and a non-hex digit throws NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}
