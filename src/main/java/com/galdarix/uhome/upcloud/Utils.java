package com.galdarix.uhome.upcloud;

import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;

import java.io.IOException;

import okhttp3.Request;
import okio.Buffer;

/**
 * Helpers for the signing interceptors: digests as lower-case hex and the request body as text.
 */
public class Utils {

    /**
     * The body as UTF-8 text, or null when the request has none.
     */
    public static String getRequestBodyAsString(Request request) throws IOException {
        if (request.body() == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    public static String md5(String text) {
        return Encrypt.md5(text);
    }

    public static String sha256(String text) {
        return Encrypt.sha256(text);
    }

    public static String binaryToHexString(byte[] data) {
        return StringUtil.binary2Hex(data);
    }
}
