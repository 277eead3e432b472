/*
 * Converts between uSDK types and this module's device model. It maps uSDK states, error
 * constants, connection statuses and network types onto local enums and results. It turns devices,
 * alarms and attributes into DeviceBaseInfo, DeviceCaution and DeviceAttribute objects, and
 * attribute maps into uSDKArgument lists. It also builds and splits sub-device ids, reads the app
 * version name and extracts two type bytes from a hex typeId. All methods are static and share no
 * state; the list builders skip null elements and return an empty list, never null, for null
 * input.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceCaution;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备助手类
 */

public final class WifiDeviceHelper {

    /**
     * Separator between a device id and its sub-device number, as in "abc-3"; createSubDevId
     * writes it, and getSubDevNo and isSubDevId look for it.
     */
    public static final char SUBDEV_NO_CONNECTOR = '-';
    /**
     * Separator at which getParentId cuts a device id down to its parent, so "abc_2" gives "abc".
     */
    public static final char SUBDEV_UNDER_LINE = '_';
    public static final String SUBDEV_ID_TEMPLATE = "%s" + SUBDEV_NO_CONNECTOR + "%d";


    /**
     * Renders an error as name(errorId, secondErrorId), using Locale.US so the digits stay ASCII
     * whatever the device locale; ERR_USDK_TIMEOUT with ids 1 and 2 gives "ERR_USDK_TIMEOUT(1,
     * 2)".
     */
    public static String formatError(uSDKErrorConst error) {
        return String.format(Locale.US, "%s(%d, %d)",
                error.name(), error.getErrorId(), error.getSecondErrorId());
    }


    public static UpDeviceToolkitState parseState(uSDKState toolkitState) {
        // Only STARTING and STARTED map through; every other uSDK state reports STOPPED, and a
        // null state throws NullPointerException.
        switch (toolkitState) {
            case STATE_STARTING: {
                return UpDeviceToolkitState.STARTING;
            }

            case STATE_STARTED: {
                return UpDeviceToolkitState.STARTED;
            }

            default: {
                return UpDeviceToolkitState.STOPPED;
            }
        }
    }


    public static UpDeviceResult.ErrorCode parseErrorCode(uSDKErrorConst usdkError) {
        // Only success, timeout and invalid-parameter get their own codes. All other uSDK errors
        // collapse to FAILURE, so their detail survives only in the description built by
        // parseError.
        switch (usdkError) {
            case RET_USDK_OK: {
                return UpDeviceResult.ErrorCode.SUCCESS;
            }

            case ERR_USDK_TIMEOUT: {
                return UpDeviceResult.ErrorCode.TIMEOUT;
            }

            case ERR_USDK_INVALID_PARAM: {
                return UpDeviceResult.ErrorCode.INVALID;
            }

            default: {
                return UpDeviceResult.ErrorCode.FAILURE;
            }
        }
    }

    /**
     * Returns an UpStringResult even for success; the code comes from parseErrorCode and the text
     * from formatError.
     */
    public static UpDeviceResult<String> parseError(uSDKErrorConst usdkError) {
        UpDeviceResult.ErrorCode errorCode = parseErrorCode(usdkError);
        String description = formatError(usdkError);
        return new UpStringResult(errorCode, description);
    }

    public static UpDeviceResult<String> parseUsdkError(uSDKError usdkError) {
        // Unlike parseError, this always yields a failure result, with the error's toString() as
        // its text.
        return new UpStringResult.UpFailureResult(usdkError.toString());
    }


    public static GatewayConnection parseGatewayConnection(uSDKCloudConnectionState connectionState) {
        // Connecting, connected and connect-failed map one to one; any other cloud state is
        // treated as DISCONNECTED.
        switch (connectionState) {
            case CLOUD_CONNECTION_STATE_CONNECTING: {
                return GatewayConnection.CONNECTING;
            }

            case CLOUD_CONNECTION_STATE_CONNECTED: {
                return GatewayConnection.CONNECTED;
            }

            case CLOUD_CONNECTION_STATE_CONNECT_FAILED: {
                return GatewayConnection.CONNECT_FAILED;
            }

            default: {
                return GatewayConnection.DISCONNECTED;
            }
        }
    }

    public static UpDeviceConnection parseDeviceConnection(uSDKDeviceStatusConst deviceStatus) {
        // Any status not listed falls to OFFLINE, which is distinct from the DISCONNECTED given
        // for STATUS_UNCONNECT.
        switch (deviceStatus) {
            case STATUS_UNCONNECT: {
                return UpDeviceConnection.DISCONNECTED;
            }

            case STATUS_CONNECTING: {
                return UpDeviceConnection.CONNECTING;
            }

            case STATUS_CONNECTED: {
                return UpDeviceConnection.CONNECTED;
            }

            case STATUS_READY: {
                return UpDeviceConnection.READY;
            }

            default: {
                return UpDeviceConnection.OFFLINE;
            }
        }
    }


    public static WifiDeviceNetworkType parseNetworkType(uSDKDeviceNetTypeConst networkType) {
        // NET_REMOTE maps to REMOTE and NET_NOUMENON to ONESELF; every other net type counts as
        // LOCAL.
        switch (networkType) {
            case NET_REMOTE: {
                return WifiDeviceNetworkType.REMOTE;
            }

            case NET_NOUMENON: {
                return WifiDeviceNetworkType.ONESELF;
            }

            default: {
                return WifiDeviceNetworkType.LOCAL;
            }
        }
    }


    /**
     * Returns null for a null device, and an empty string stands in for a missing type. For a
     * sub-device, the parent's id and the sub-device number as a decimal string fill the last two
     * fields; a top-level device leaves both null. The three arguments after the type are always
     * null here, and the protocol string equals WifiDeviceToolkit.PROTOCOL.
     */
    public static DeviceBaseInfo createDeviceBaseInfo(uSDKDevice usdkDevice) {
        if (usdkDevice == null) {
            return null;
        }

        String pDeviceId = null;
        String pSubDevId = null;

        String deviceId = usdkDevice.getDeviceId();
        String deviceType = usdkDevice.getType() == null ? "" : usdkDevice.getType().name();

        if (usdkDevice.getParentDevice() != null) {
            pDeviceId = usdkDevice.getParentDevice().getDeviceId();
            pSubDevId = Integer.toString(usdkDevice.getSubDeviceId());
        }

        return new DeviceBaseInfo(
                "haier-usdk", deviceId, usdkDevice.getUplusId(),
                deviceType, null, null, null,
                pDeviceId, pSubDevId);
    }

    public static List<UpDeviceBaseInfo> createDeviceBaseInfoList(Collection<uSDKDevice> usdkDeviceList) {
        List<UpDeviceBaseInfo> deviceBaseInfoList = new ArrayList<>();

        if (usdkDeviceList != null) {
            for (uSDKDevice usdkDevice : usdkDeviceList) {
                DeviceBaseInfo deviceBaseInfo = createDeviceBaseInfo(usdkDevice);
                if (deviceBaseInfo != null) {
                    deviceBaseInfoList.add(deviceBaseInfo);
                }
            }
        }

        return deviceBaseInfoList;
    }


    /**
     * Throws IllegalArgumentException for a device without a parent. Otherwise it joins the
     * device's own id and sub-device number, so id "abc" with number 3 gives "abc-3".
     */
    public static String createSubDevId(uSDKDevice usdkSubDevice) {
        if (usdkSubDevice.getParentDevice() == null) {
            throw new IllegalArgumentException("'" + usdkSubDevice.getDeviceId() + "' is not a SubDev");
        }

        return String.format(Locale.US, SUBDEV_ID_TEMPLATE,
                usdkSubDevice.getDeviceId(), usdkSubDevice.getSubDeviceId());
    }

    /**
     * Cuts at the first underscore only, so "abc_2_x" gives "abc". An id without an underscore
     * comes back unchanged, and a null id throws NullPointerException.
     */
    public static String getParentId(String deviceId) {
        String pDeviceId = deviceId;
        int indexOfUnderline = pDeviceId.indexOf(SUBDEV_UNDER_LINE);
        if (indexOfUnderline >= 0) {
            pDeviceId = pDeviceId.substring(0, indexOfUnderline);
        }

        return pDeviceId;
    }

    /**
     * Returns Integer.MIN_VALUE when there is no hyphen. Otherwise it parses everything after the
     * first hyphen, so "abc-3" gives 3, while "abc-3x" or "abc-" throws NumberFormatException.
     */
    public static int getSubDevNo(String subDevId) {
        int indexOfDevnoConnector = subDevId.indexOf(SUBDEV_NO_CONNECTOR);
        if (indexOfDevnoConnector < 0) {
            return Integer.MIN_VALUE;
        }

        String devnoString = subDevId.substring(indexOfDevnoConnector + 1);
        return Integer.parseInt(devnoString);
    }

    /**
     * The hyphen must follow at least one character, so "a-3" counts as a sub-device id but "-3"
     * does not; blank input returns false.
     */
    public static boolean isSubDevId(String deviceId) {
        return UpDeviceHelper.isNotBlank(deviceId) &&
                deviceId.indexOf(SUBDEV_NO_CONNECTOR) > 0;
    }


    public static DeviceCaution parseDeviceCaution(uSDKDeviceAlarm usdkDeviceAlarm) {
        if (usdkDeviceAlarm == null) {
            return null;
        }

        return new DeviceCaution(
                usdkDeviceAlarm.getName(), usdkDeviceAlarm.getValue(),
                usdkDeviceAlarm.getTimestamp());
    }

    public static List<UpDeviceCaution> parseDeviceCautionList(List<uSDKDeviceAlarm> usdkDeviceAlarmList) {
        List<UpDeviceCaution> deviceCautionList = new ArrayList<>();

        if (usdkDeviceAlarmList != null) {
            for (uSDKDeviceAlarm usdkDeviceAlarm : usdkDeviceAlarmList) {
                DeviceCaution deviceCaution = parseDeviceCaution(usdkDeviceAlarm);
                if (deviceCaution != null) {
                    deviceCautionList.add(deviceCaution);
                }
            }
        }

        return deviceCautionList;
    }


    public static DeviceAttribute parseDeviceAttribute(uSDKDeviceAttribute usdkDeviceAttribute) {
        if (usdkDeviceAttribute == null) {
            return null;
        }

        return new DeviceAttribute(
                usdkDeviceAttribute.getName(),
                usdkDeviceAttribute.getValue());
    }

    public static List<UpDeviceAttribute> parseDeviceAttributeList(Collection<uSDKDeviceAttribute> usdkDeviceAttributeList) {
        List<UpDeviceAttribute> deviceAttributeList = new ArrayList<>();

        if (usdkDeviceAttributeList != null) {
            for (uSDKDeviceAttribute usdkDeviceAttribute : usdkDeviceAttributeList) {
                DeviceAttribute deviceAttribute = parseDeviceAttribute(usdkDeviceAttribute);
                if (deviceAttribute != null) {
                    deviceAttributeList.add(deviceAttribute);
                }
            }
        }

        return deviceAttributeList;
    }


    /**
     * A null or empty name gives null, which createArgumentList drops; the value is passed through
     * even when null or empty.
     */
    public static uSDKArgument createArgument(String attrName, String attrValue) {
        if (TextUtils.isEmpty(attrName)) {
            return null;
        }

        return new uSDKArgument(attrName, attrValue);
    }

    public static List<uSDKArgument> createArgumentList(Map<String, String> attrMap) {
        List<uSDKArgument> usdkArgumentList = new ArrayList<>();

        if (attrMap != null) {
            for (Map.Entry<String, String> attr : attrMap.entrySet()) {
                uSDKArgument usdkArgument = createArgument(attr.getKey(), attr.getValue());
                if (usdkArgument != null) {
                    usdkArgumentList.add(usdkArgument);
                }
            }
        }

        return usdkArgumentList;
    }


    /**
     * Returns null, after printing the stack trace, if the package manager cannot find this app's
     * own package.
     */
    public static String getVersionName(Context context) {
        String versionName = null;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }


    /**
     * Accepts only the hex digits 0-9, a-f and A-F, in any mix of case; null or empty input
     * returns false before the regex runs.
     */
    public static boolean isLetterDigit(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String regex = "^[a-f0-9A-F]+$";
        return str.matches(regex);
    }

    /**
     * 从typeId解析主类型
     *
     * @return 主类型(0-255), 解析失败(-1)
     */
    public static int parseMainTypeCodeFromTypeId(String typeId) {
        // Non-hex input is rejected first, so the later parseInt calls cannot fail on bad digits.
        if (!isLetterDigit(typeId)) {
            return -1;
        }

        // Requiring at least 30 characters keeps every index read by parseTypeIdByte in range.
        if (!UpDeviceHelper.isNotBlank(typeId) || typeId.length() < 30) {
            return -1;
        }

        //00B5 0001 0101 00 00 00 0000 0000
        if (typeId.startsWith("0")) {
            // A leading 0 selects the layout in which the main type spans hex digits 14 to 17. Two
            // 2-digit pieces are combined as (first << 2) + (second >> 6) and masked to 8 bits, so
            // pieces 0x12 and 0xC0 give 72 + 3 = 75.
            return parseTypeIdByte(typeId, 14, 2, 2, 6);
        }

        //B500 0001 0005 01 00 00 0000 0000
        return parseTypeIdByte(typeId, 16, 1, 4, 0);
    }

    /**
     * 从typeId解析子类型
     *
     * @return 次类型(0-255), 解析失败(-1)
     */
    public static int parseMiddleTypeCodeFromTypeId(String typeId) {
        if (!isLetterDigit(typeId)) {
            return -1;
        }

        if (!UpDeviceHelper.isNotBlank(typeId) || typeId.length() < 30) {
            return -1;
        }

        //00B5 0001 0101 00 00 00 0000 0000
        if (typeId.startsWith("0")) {
            // Uses the same combination as the main type, moved two digits right to hex digits 16
            // to 19. For any other first digit, the following return reads digits 18 and 19 as one
            // plain byte.
            return parseTypeIdByte(typeId, 16, 2, 2, 6);
        }

        //B500 0001 0005 01 00 00 0000 0000
        return parseTypeIdByte(typeId, 18, 1, 4, 0);
    }

    // 取两段相邻的十六进制片段，移位拼接后截取低8位
    private static int parseTypeIdByte(String typeId, int start, int length, int shiftLeft, int shiftRight) {
        // start += length advances start inside the first call, so the second piece is read from
        // the digits right after the first. With length 1, a left shift of 4 and a right shift of
        // 0, the two digits form one byte, so "A" and "3" give (10 << 4) + 3 = 163; this is the
        // path for a typeId that does not start with 0.
        int bytePiece1 = Integer.parseInt(typeId.substring(start, start += length), 16);
        int bytePiece2 = Integer.parseInt(typeId.substring(start, start + length), 16);
        // Addition binds tighter than &, so the mask applies to the whole sum and keeps the result
        // between 0 and 255.
        return (bytePiece1 << shiftLeft) + (bytePiece2 >> shiftRight) & 0xff;
    }

}
