package com.galdarix.uhome.uplus.multiscreen.data;

/**
 * The cloud refused a request: its return code and text.
 */
public class DataSourceException extends Exception {

    public DataSourceException(String retCode, String retInfo) {
        super(retCode + ": " + retInfo);
    }
}
