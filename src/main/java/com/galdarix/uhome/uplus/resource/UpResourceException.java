package com.galdarix.uhome.uplus.resource;

/**
 * A resource server's refusal, with its retCode and retInfo.
 */
public class UpResourceException extends Exception {

    public UpResourceException(String retCode, String retInfo) {
        super(retCode + ": " + retInfo);
    }

    /** The server knows no resource for the request. */
    public static class NoResourceException extends UpResourceException {
        public NoResourceException() {
            super("100001", "no resource");
        }
    }

    /** The device or resource is not supported. */
    public static class NotSupportException extends UpResourceException {
        public NotSupportException() {
            super("100002", "not supported");
        }
    }
}
