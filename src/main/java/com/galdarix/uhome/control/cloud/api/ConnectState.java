/*
 * Four states of the cloud connection, each with a Chinese display description.
 */
package com.galdarix.uhome.control.cloud.api;

/**
 * cloud connection state
 */
public enum ConnectState {

    /**
     * unConnected
     */
    UNCONNECTED("未连接"),

    /**
     * connecting
     */
    CONNECTING("连接中"),

    /**
     * connected
     */
    CONNECTED("已连接"),

    /**
     * connect failed
     */
    CONNECT_FAILED("连接失败");

    private final String description;

    ConnectState(String desc) {
        this.description = desc;

    }

    public String getDescription() {
        return description;
    }


    /**
     * valueOf needs the exact constant name; null or unknown input, for example "connected", falls
     * back to UNCONNECTED.
     */
    public static ConnectState parse(String name) {

        try {
            return valueOf(name);
        } catch(Exception e) {
            return UNCONNECTED;
        }
    }

}
