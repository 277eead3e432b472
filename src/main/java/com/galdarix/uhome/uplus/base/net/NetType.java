/*
 * Kinds of network connection, with NONE for no connection.
 */
package com.galdarix.uhome.uplus.base.net;

public enum NetType {
    NONE, WIFI, MOBILE, ETHERNET
}
