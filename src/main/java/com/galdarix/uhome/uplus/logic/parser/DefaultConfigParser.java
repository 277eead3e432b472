/*
 * Reads a configuration stream laid out as a 64-byte signature followed by a JSON body. It checks
 * that the signature equals the hex text of the body's SHA-256 digest, then decodes the body into
 * a DeviceConfig with Gson. A mismatch is fatal only when LogicEngineConfig asks for signature
 * checking; otherwise it is logged and parsing continues.
 */
package com.galdarix.uhome.uplus.logic.parser;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineConfig;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DefaultConfigParser implements ConfigParser {

    public static final String VERSION = "1.3.0";

    private final Gson gson = new Gson();

    @Override
    public DeviceConfig parse(InputStream in) throws IOException {

        // 文件头64字节为数字签名
        byte[] sign = new byte[64];
        int signLen = 0;
        // read may return fewer bytes than asked, so this loops until 64 bytes are in or the
        // stream ends. A shorter stream leaves zero bytes at the tail, which then fail the
        // comparison.
        while (signLen < sign.length) {
            int r = in.read(sign, signLen, sign.length - signLen);
            if (r == -1) {
                break;
            }
            signLen += r;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bufSize = 8192;
        byte[] buf = new byte[bufSize];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();

        byte[] input = out.toByteArray();
        byte[] output = CommonHelper.calcSHA256(input);
        String checksum = CommonHelper.bytes2HexString(output);

        // 对比签名
        if (!Arrays.equals(sign, checksum.getBytes(CommonHelper.DEFAULT_CHARSET))) {
            String errMessage = "Signature miss match. sign=" + new String(sign) + ", calc=" + checksum;
            if (LogicEngineConfig.isCheckingSignature()) {
                throw new RuntimeException(errMessage);
            } else {
                Log.logger().info(errMessage);
            }
        }

        String json = new String(input, CommonHelper.DEFAULT_CHARSET);
        DeviceConfig config = gson.fromJson(json, DeviceConfig.class);
        // Gson returns null for empty JSON text, so an empty body ends here with an exception
        // rather than a null result.
        if (config == null) {
            throw new RuntimeException("Parse device config error. json=" + json);
        }
        return config;
    }
}
