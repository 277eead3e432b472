package com.galdarix.library.encode;

/**
 * STAND-IN for the native payload cipher of the analytics upload (a JNI library that is not
 * part of the sources). It hands the payload on unchanged, so the analytics stand-in can read it;
 * the key (the payload's checksum) and the command code still travel in the request headers.
 */
public class NativeUtil {
    private static final NativeUtil INSTANCE = new NativeUtil();

    public static NativeUtil getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(byte[] data, String key, int cmd) {
        return data;
    }
}
