/*
 * A Serializable bean carrying the minimum parser version a configuration declares. It only stores
 * the string, and nothing here compares it with a parser's version.
 */
package com.galdarix.uhome.uplus.logic.model;

import java.io.Serializable;

public class Metadata implements Serializable {

    private String minParserVersion;

    public String getMinParserVersion() {
        return minParserVersion;
    }

    public void setMinParserVersion(String minParserVersion) {
        this.minParserVersion = minParserVersion;
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "minParserVersion='" + minParserVersion + '\'' +
                '}';
    }
}
