package com.galdarix.uhome.control.local.api;

import java.util.List;

/**
 * Hears sub devices of a gateway come and go, by their sub numbers.
 */
public interface SubDeviceListener {
    void onSubDeviceAdd(String gatewayId, List<Integer> subNos);

    void onSubDeviceDel(String gatewayId, List<Integer> subNos);
}
