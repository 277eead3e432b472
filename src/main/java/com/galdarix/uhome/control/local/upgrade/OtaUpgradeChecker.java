/*
 * Decides whether a device module should get a firmware upgrade and, if so, to which version and
 * file. A static block fills an exclude list of uplus ids and three lookup maps, keyed by hardware
 * version followed by the e_-prefixed software version. checkUpgradeState validates both versions,
 * normalizes the software version to start with e_, requires one of two software types and rejects
 * excluded ids. It then picks a map by device category and looks up the combined key. A hit is
 * returned in an OtaInfoWrapper with needOta set, and any rejection or miss returns an empty
 * wrapper.
 */
package com.galdarix.uhome.control.local.upgrade;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.ota.OtaInfo;
import com.galdarix.uhome.control.local.ota.OtaInfoWrapper;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe：根据设备硬件版本和软件版本，检查是否需要升级；需要则返回带升级信息的 OtaInfoWrapper，不需要则返回空的 OtaInfoWrapper
 */
public class OtaUpgradeChecker {

    // 模块类型
    public final static String UWT_SOFTWARE_TYPE = "UDISCOVERY_UWT";
    private final static String WIFI_AC_SOFTWARE_TYPE = "eSDK_WIFI_AC";

    //自定义排除列表
    private static final List<String> EXCLUDE_LIST = new ArrayList<>(20);

    // 版本文件匹配
    private static final Map<String, OtaInfo> AC_FIRMWARE_MAP = new HashMap<>(8); // 空调机
    /**
     * Each key is the hardware version directly followed by the software version: R_4.0.00 plus
     * e_2.6.00 gives R_4.0.00e_2.6.00, and lookups must build the key the same way.
     */
    private static final Map<String, OtaInfo> WASHER_FIRMWARE_MAP = new HashMap<>(2); // 衣物处理机
    private static final Map<String, OtaInfo> GENERAL_FIRMWARE_MAP = new HashMap<>(10); // 通用机


    /**
     * 固件基本信息
     */
    private final static String VERSION_2_7_01 = "e_2.7.01";
    private final static String VERSION_2_7_02 = "e_2.7.02";
    private final static String VERSION_2_6_90 = "e_2.6.90";
    private final static String VERSION_2_6_30 = "e_2.6.30";

    private final static String FIRMWARE_8710B_AC_2_6_90 = "uplug8710BNAC4.4.10_R_4.0.00_ota_e_2.6.90.bin";
    private final static String FIRMWARE_8710B_GP_2_7_01 = "uPlug8710BNGP4.5.0_R_4.0.00_ota_all_e_2.7.01.bin";
    private final static String FIRMWARE_8710B_GP_2_7_02 = "uPlug8710BNGP4.5.0_R_4.0.00_ota_all_e_2.7.02.bin";
    private final static String FIRMWARE_8711AF_AC_2_6_30 = "uPlug8711AF_AC3.5.0_R_1.0.00_ota_e_2.6.30.bin";
    private final static String FIRMWARE_8711AF_GP_2_6_30 = "uPlug8711AF_GP3.5.0_R_1.0.00_ota_e_2.6.30.bin";

    /**
     * A software version under 6 characters or a hardware version under 3 counts as unusable and
     * yields an empty wrapper.
     */
    private final static int MIN_SOFTWARE_VERSION_LENGTH = 6;

    private final static int MIN_HARDWARE_VERSION_LENGTH = 3;

    static {
        // Static initializers run in textual order, so this block sees the collections already
        // created; placed above their declarations, the init methods would hit null.
        initExcludeList();
        initAcFirmwareMap();
        initWasherFirmwareMap();
        initGeneralFirmwareMap();
    }

    private static void initExcludeList() {
        EXCLUDE_LIST.add("111c120024000810040100318001350000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001350000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001180000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001180000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001450000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000990000000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000990000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000994500000000000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318000994500000001000000000000000000000000");
        EXCLUDE_LIST.add("111c120024000810040100318001380000000000000000000000000000000000");

        EXCLUDE_LIST.add("111c120024000810050101818000284100000000000000000000000000000000");
        EXCLUDE_LIST.add("201c80c70c50031c1102e4b10d06924de1158d66e6e5b852931d670f6c0b1740");
        EXCLUDE_LIST.add("2054a00039044b142105b777deda920000003547291855cb3b68db04e6cb6740");
        EXCLUDE_LIST.add("2054a0d610c6d21034012579020e18000000536ac509026f6264c86537688840");
        EXCLUDE_LIST.add("111c1200240008100d8101504018000000000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004300000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004400000000000000000000000000000000");
        EXCLUDE_LIST.add("111c1200240008100d8101504018004500000000000000000000000000000000");
        EXCLUDE_LIST.add("201c1200240008100d12f71c4094f300000080e384181627a2904f4940b24240");
        EXCLUDE_LIST.add("01c12002400081034080000000100000");
    }

    private static void initAcFirmwareMap() {
        // Several keys share one OtaInfo object. For example, R_4.0.00e_2.6.10 and
        // R_4.0.00e_2.6.21 both lead to target e_2.6.90.
        OtaInfo info2 = new OtaInfo(VERSION_2_6_90, FIRMWARE_8710B_AC_2_6_90);
        OtaInfo info3 = new OtaInfo(VERSION_2_6_30, FIRMWARE_8711AF_AC_2_6_30);

        AC_FIRMWARE_MAP.put("R_4.0.00" + "e_2.5.11", info2);
        AC_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.01", info2);
        AC_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.10", info2);
        AC_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.21", info2);

        AC_FIRMWARE_MAP.put("R_1.0.00" + "e_2.3.21", info3);
        AC_FIRMWARE_MAP.put("R_1.0.00" + "e_2.5.01", info3);
        AC_FIRMWARE_MAP.put("R_1.0.00" + "e_2.5.11", info3);
        AC_FIRMWARE_MAP.put("R_1.0.00" + "e_2.5.13", info3);
    }

    private static void initWasherFirmwareMap() {
        // The same R_4.0.00 keys lead washers to e_2.7.02, while the general map sends them to
        // e_2.7.01.
        OtaInfo info1 = new OtaInfo(VERSION_2_7_02, FIRMWARE_8710B_GP_2_7_02);
        WASHER_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.00", info1);
        WASHER_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.12", info1);
    }

    private static void initGeneralFirmwareMap() {
        // 4.0.00
        OtaInfo info1 = new OtaInfo(VERSION_2_7_01, FIRMWARE_8710B_GP_2_7_01);
        OtaInfo info3 = new OtaInfo(VERSION_2_6_30, FIRMWARE_8711AF_GP_2_6_30);

        GENERAL_FIRMWARE_MAP.put("R_4.0.00" + "e_2.5.12", info1);
        GENERAL_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.00", info1);
        GENERAL_FIRMWARE_MAP.put("R_4.0.00" + "e_2.6.12", info1);
        GENERAL_FIRMWARE_MAP.put("R_4.0.00" + "e_2.7.00", info1);

        // 1.0.00
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.3.12", info3);
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.3.31", info3);
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.3.32", info3);
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.3.40", info3);
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.6.00", info3);
        GENERAL_FIRMWARE_MAP.put("R_1.0.00" + "e_2.6.01", info3);
    }

    /**
     * uplusId is only checked against the exclude list, and verHard is placed before the
     * normalized verSoft to form the lookup key.
     */
    public static OtaInfoWrapper checkUpgradeState(String uplusId, DeviceCategory type, String verHard, String verSoft, String software) {
        uSDKLogger.d("[ota] checkUpgradeState : verHard = " + verHard + ", verSoft = " + verSoft
                + ", type = " + type + ", softwareType = " + software);

        // 1. check hardware and software versions
        if (TextUtils.isEmpty(verHard) || verHard.length() < MIN_HARDWARE_VERSION_LENGTH) {

            uSDKLogger.e("verHardware:" + verHard);
            return new OtaInfoWrapper();
        }

        // The length check runs before prefixing, so the 6-character 2.6.00 passes and becomes
        // e_2.6.00.
        if (verSoft == null || verSoft.length() < MIN_SOFTWARE_VERSION_LENGTH) {

            uSDKLogger.e("verSoft:" + verSoft);
            return new OtaInfoWrapper();
        }

        // Normalizing means a bare 2.6.10 and e_2.6.10 produce the same key.
        if (!verSoft.startsWith(VERSION_PREFIX)) {
            verSoft = VERSION_PREFIX + verSoft;
        }

        // 2. check software type
        if (!UWT_SOFTWARE_TYPE.equals(software) && !WIFI_AC_SOFTWARE_TYPE.equals(software)) {
            uSDKLogger.e("softwareType:" + software);
            return new OtaInfoWrapper();
        }


        // 3. check exclude list
        if (EXCLUDE_LIST.contains(uplusId)) {
            uSDKLogger.d("uplusID in EXCLUDE_LIST excluded uplusID = %s", uplusId);
            return new OtaInfoWrapper();
        }

        OtaInfo otaInfo;
        // 4. check categories
        if (type == null) {
            // A missing category falls back to the general map, as the default branch does.
            otaInfo = GENERAL_FIRMWARE_MAP.get(verHard + verSoft);
        } else {
            // Only the category picks the map. For example, SPLIT_AIRCONDITION with R_1.0.00 and
            // 2.5.01 looks up R_1.0.00e_2.5.01 in the AC map and gets target e_2.6.30.
            switch (type) {
                case DISH_WASHING_MACHINE:
                case DRYER:
                case DRYER_DEVICE:
                    {
                    // Dish washers and dryers return the empty wrapper before any map lookup.
                    uSDKLogger.d("ota check: dryer or dish_washing_machine not match!");
                    return new OtaInfoWrapper();
                }

                case SHOE_WASHER:
                case PULSATOR_WASHING_MACHINE:
                case DRUM_WASHING_MACHINE:
                    otaInfo = WASHER_FIRMWARE_MAP.get(verHard + verSoft);
                    break;

                case PACKAGE_AIRCONDITION:
                case WINDOW_AIR_CONDITIONER:
                case SPLIT_AIRCONDITION:
                case COMMERCIAL_AIRCONDITION:
                    otaInfo = AC_FIRMWARE_MAP.get(verHard + verSoft);
                    break;

                default:
                    otaInfo = GENERAL_FIRMWARE_MAP.get(verHard + verSoft);
                    break;
            }
        }

        // A key missing from the chosen map, such as R_4.0.00e_2.6.90 for an air conditioner,
        // returns the empty wrapper with needOta false.
        return otaInfo == null ? new OtaInfoWrapper() : new OtaInfoWrapper(otaInfo);
    }

    /**
     * Declared after its use, but as a compile-time constant it is inlined, so its position has no
     * effect.
     */
    private static final String VERSION_PREFIX = "e_";
}
