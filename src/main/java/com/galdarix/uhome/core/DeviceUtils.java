/*
 * Static helpers that classify typeId strings. They pull a type byte out of hex digits to detect
 * wash machines, map a main type code to a uSDKDeviceTypeConst, and decide which types are
 * supported.
 */
package com.galdarix.uhome.core;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

public class DeviceUtils {
    /**
     * A sentinel outside 0..255, so it never equals a wash-machine code.
     */
    public static final int DEFAULT_VALUE = -1000;

    public static boolean isWashMachineByTypeId(String typeId) {
        // 4、5代表洗衣机                        49代表洗衣机（单筒单烘）
        int deviceType = DEFAULT_VALUE;
        // A null, empty or shorter typeId keeps the sentinel and yields false.
        if(!TextUtils.isEmpty(typeId)&&typeId.length()>=30){
            if(typeId.startsWith("0")){
               // Example: digits "01" at index 14 and "40" at 16 give (1<<2)+(0x40>>6)=4+1=5,
               // which counts as a wash machine.
               deviceType = parseTypeIdByte(typeId, 14, 2, 2, 6);
            }else{
               // Example: digit "0" at index 16 and "4" at 17 give (0<<4)+4=4.
               deviceType = parseTypeIdByte(typeId, 16, 1, 4, 0);
            }
        }
        if (deviceType == 4
                || deviceType == 5
                || deviceType == 49 ) {
            return true;
        }
        return false;
    }
    private static int parseTypeIdByte(String typeId, int high, int highSize, int highLeft, int lowRight) {
        int highValue, lowValue;
        // Reads highSize hex digits at high and shifts them left, adds the next highSize digits
        // shifted right, and keeps the low 8 bits. A character that is not hex makes
        // Integer.parseInt throw NumberFormatException, which propagates to the caller.
        highValue = Integer.parseInt(typeId.substring(high, high + highSize), 16) << highLeft;
        lowValue = Integer.parseInt(typeId.substring(high + highSize, high + highSize + highSize), 16) >> lowRight;
        return (highValue + lowValue) & 0xff;
    }

    /**
     * 根据设备的主类型返回对应的设备类别
     */
    public static uSDKDeviceTypeConst getDeviceTypeConst(int id) {
        // Linear scan that returns the first constant with a matching id, or UNKNOWN when none
        // match.
        for (uSDKDeviceTypeConst deviceTypeConst : uSDKDeviceTypeConst.values()) {
            if (deviceTypeConst.getId() == id)
                return deviceTypeConst;
        }
        return uSDKDeviceTypeConst.UNKNOWN;
    }

    /**
     * 判断设备是否支持
     */
    public static boolean isSupportDevice(String typeId){
        // Two exact models are accepted before any type parsing.
        if(DeviceType.WASH_MACHINE_B14876U1.equalsIgnoreCase(typeId)
                ||DeviceType.WASH_MACHINE_BD14876U1.equalsIgnoreCase(typeId)){
            return true;
        }
       int mainType = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
       int middleType = WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
       // 主类型 不同，设备类型不同
       uSDKDeviceTypeConst deviceTypeConst = DeviceUtils.getDeviceTypeConst(mainType);
       switch (deviceTypeConst) {
           case FRIDGE:
           // 分体空调
           case SPLIT_AIRCONDITION:
           // 套餐空调(单冷/冷暖)
           case PACKAGE_AIRCONDITION:
               return true;
           case COMMERCIAL_AIRCONDITION:
               // 0x12 is 18. Every other middle type of this main type is unsupported.
               if (middleType == 0x12) {// 商务冷暖VRF
                   return true;
               } else {
                   return false;
               }

       }
       // UNKNOWN and every main type not listed above end here.
       return false;
    }
}
