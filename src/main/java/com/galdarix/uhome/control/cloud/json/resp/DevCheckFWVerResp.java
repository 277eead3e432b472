package com.galdarix.uhome.control.cloud.json.resp;

/**
 * The cloud's firmware check of a device (devFWVersionDto): its version and model, and the
 * firmware to upgrade to, if any.
 */
public class DevCheckFWVerResp {
    private String vers;
    private String model;
    private Firmware firmware;

    public String getVers() {
        return vers;
    }

    public String getModel() {
        return model;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    /**
     * The firmware offered: version, description, upgrade timeout, package address, digest and
     * key with their algorithms, size.
     */
    public static class Firmware {
        private String vers;
        private String desc;
        private int timeout;
        private String url;
        private String digestAlg;
        private String digest;
        private String keyAlg;
        private String key;
        private int size;

        public String getVers() {
            return vers;
        }

        public String getDesc() {
            return desc;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getUrl() {
            return url;
        }

        public String getDigestAlg() {
            return digestAlg;
        }

        public String getDigest() {
            return digest;
        }

        public String getKeyAlg() {
            return keyAlg;
        }

        public String getKey() {
            return key;
        }

        public int getSize() {
            return size;
        }
    }
}
