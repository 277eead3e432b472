/*
 * Returns the MAC address of the wired or wireless interface as colon-separated uppercase hex, or
 * an empty string when none is found or the lookup throws.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class OSUtil {
    public static String getMac() {
        String macAddress = "";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                // The first interface, in enumeration order, named wlan0 or eth0 in any case and
                // reporting a non-empty address wins.
                if ("wlan0".equalsIgnoreCase(intf.getName()) || "eth0".equalsIgnoreCase(intf.getName())) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        continue;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte prints as two digits, negatives unsigned, e.g. 0x0A and -1
                        // give "0A:FF:"; the trailing colon is removed below.
                        stringBuilder.append(String.format("%02X:", b));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }

                    macAddress = stringBuilder.toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }
}
