package com.galdarix.uhome.tvupcloud.tv;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a fixed key from a seed with SHA-1, for platforms that no longer offer a seeded
 * SHA1PRNG. The same seed always gives the same key. Block i of the key is SHA-1(seed, i as four
 * big-endian bytes), and the blocks are joined and cut to the asked size.
 */
public class InsecureSHA1KeyDerivator {

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] key = new byte[keySizeInBytes];
        for (int offset = 0, block = 0; offset < keySizeInBytes; block++) {
            sha1.update(seed);
            sha1.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] digest = sha1.digest();
            int n = Math.min(digest.length, keySizeInBytes - offset);
            System.arraycopy(digest, 0, key, offset, n);
            offset += n;
        }
        return key;
    }
}
