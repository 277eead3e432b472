/*
 * Produces a per-device client id, keeps it across several stores, and exposes device identifiers
 * such as IMEI, Android ID and MAC address. getClientId keeps the id in a static field. On first
 * use it looks the id up in a chain of stores and falls back to generating a new hash; below API
 * 23 it uses an older chain. The found id is uppercased and written back to the internal file, and
 * to external storage until such a write succeeds, at most once per process as guarded by an
 * atomic flag. MAC lookup picks a strategy by API level and falls through several sources in turn.
 */
package com.galdarix.library.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public class ClientIdUtil {

    /**
     * Relative path used under both the app files dir and external storage root; File(parent,
     * child) resolves the leading slash against the parent, so both stores share the same layout.
     */
    private static final String configPath = "/.dciduPlus/.dcidConfig";
    /**
     * Settings.System key under which the id is read on every API level and written only on the
     * pre-API-23 path.
     */
    private static final String settingsKey = "dcid.uplus.com";
    /**
     * Preference key remembering whether the external-file copy was ever written, so later
     * processes skip that write once it has succeeded.
     */
    private static final String persistSuccessKey = "isPersistClient2ExternalSuccess";

    /**
     * Shared source for randomDigits.
     */
    private static SecureRandom random = new SecureRandom();
    /**
     * Set on the first cacheClientId call and never reset, so persistence runs at most once per
     * process.
     */
    private static AtomicBoolean persistRunning = new AtomicBoolean(false);
    /**
     * Process-wide memo of the uppercased id; it is filled only when resolution yields a non-empty
     * id.
     */
    private static String cachedClientId;

    private ClientIdUtil() {
    }

    /**
     * get clientId which length is 16
     */
    public static String getShortClientId(Context context) {
        // Expects at least 16 characters. An id longer than 24, such as a 32-char hex digest,
        // yields characters 8 to 23; otherwise the first 16.
        String dcid = getClientId(context);
        if (dcid.length() > 24) {
            return dcid.substring(8, 24);
        } else {
            return dcid.substring(0, 16);
        }
    }

    /**
     * get new clientId
     */
    public static String getNewClientId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }

        String dcid = getClientId(context);
        String packageName = context.getPackageName();
        // Salting with the package name gives each app on the same device a different id derived
        // from the same base id.
        String newClientId = Encrypt.md5(dcid + "_" + packageName);

        uSDKLogger.d("getNewClientId dcid:<%s> & newClientId:<%s>", dcid, newClientId);
        return newClientId;
    }

    /**
     * get clientId
     */
    public static String getClientId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }

        // A non-empty memo short-circuits all storage reads.
        String dcid = cachedClientId;

        if (TextUtils.isEmpty(dcid)) {
            // Below API 23 the older settings/external chain is used; from 23 on the internal file
            // is checked first and ids are validated.
            dcid = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? resolveLegacyClientId(context) : resolveClientId(context);
            if (!TextUtils.isEmpty(dcid)) {
                // Uppercasing happens before both memo and persistence, so stored copies written
                // from here are uppercase.
                dcid = dcid.toUpperCase();
                cachedClientId = dcid;
                // Only the first call per process reaches the actual writes; see cacheClientId.
                cacheClientId(context, dcid);
            } else {
                uSDKLogger.e("get client id fail!!!");
                // An empty result is not memoized, so the next call retries resolution.
                dcid = "";
            }
        } else {
            uSDKLogger.d("get client id from RAM");
        }

        return dcid;
    }

    private static boolean isValidClientId(Context context, String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return false;
        }

        // When the serial is not usable, an id equal to the serial-derived hash is treated as bad,
        // which pushes resolution on to the next store or to a fresh UUID id.
        if (!isSerialUsable(context)) {
            String dcid = buildSerialId();
            uSDKLogger.d("bad dcid show:" + dcid);
            if (clientId.equals(dcid)) {
                uSDKLogger.d(" dcid<%s> equal to serial way, so is bad dcid", clientId);
                return false;
            }
        }

        return true;
    }

    private static void cacheClientId(Context context, String id) {
        // compareAndSet lets exactly one caller per process persist, even with concurrent callers.
        if (persistRunning.compareAndSet(false, true)) {
            // The internal copy is rewritten on every process's first call, whatever store the id
            // came from.
            saveToInternalFile(context, id);

            boolean persistSuccess = SharedPrefsStore.getInstance(context).getBoolean(persistSuccessKey, false);
            if (!persistSuccess) {
                // The flag stores the write result, so a failed external write (no permission, I/O
                // error) is retried in a later process.
                SharedPrefsStore.getInstance(context).putBoolean(persistSuccessKey, saveToExternalFile(context, id));
            }
        }
    }

    /**
     * Stores are checked in order: internal file, Settings.System, external file. The first valid
     * id wins; otherwise a new UUID-based id is made. Persisting is left to getClientId.
     */
    private static String resolveClientId(Context context) {
        // internal file cache
        String dcid = readCachedClientId(context);

        if (isValidClientId(context, dcid)) {
            uSDKLogger.d("found cached clientId；%s", dcid);
            return dcid;
        }

        // system setting
        dcid = readSettingsClientId(context);
        if (isValidClientId(context, dcid)) {
            uSDKLogger.d("found old clientId in settings；%s", dcid);
            return dcid;
        }

        // external file
        dcid = readExternalClientId(context);
        if (isValidClientId(context, dcid)) {
            uSDKLogger.d("found old clientId in sdcard；%s", dcid);
            return dcid;
        }

        dcid = generateUuidClientId(context);
        uSDKLogger.d("generate new clientId；%s", dcid);

        return dcid;
    }

    /**
     * from internal file
     */
    private static String readCachedClientId(Context context) {
        File configFile = new File(context.getFilesDir(), configPath);

        // A missing file gives "", which isValidClientId rejects.
        if (configFile.exists()) {
            return readLineFromFile(configFile);
        }

        return "";
    }

    /**
     * write dcid to dst file
     */
    private static boolean writeClientIdToFile(final File dstFile, final String id) {
        // Returns false rather than throwing for every failure, including exceptions that
        // writeLineToFile rethrows as IllegalStateException.
        if (dstFile == null) {
            uSDKLogger.e("saveDeviceId with null file!!");
            return false;
        }

        try {
            // make sure parent dir exists
            File parentDir = dstFile.getParentFile();
            // A null parent, or a parent that is absent and cannot be created, aborts before any
            // file is touched.
            if (parentDir == null || (!parentDir.exists() && !parentDir.mkdirs())) {
                uSDKLogger.e("getDCID Error,saveDeviceId mkdir error");
                return false;
            }
            if (!dstFile.exists() && !dstFile.createNewFile()) {
                uSDKLogger.e("getDCID Error,saveDeviceId create file error");
                return false;
            }
            writeLineToFile(dstFile, id);
            uSDKLogger.d("write dcid to %s success", dstFile.getAbsolutePath());
            return true;
        } catch (Exception ex) {
            uSDKLogger.w("saveDeviceId get Excp %s", ex);
        }

        return false;
    }

    /**
     * save to internal dir
     */
    private static boolean saveToInternalFile(Context context, final String id) {
        File writeDstFile = new File(context.getFilesDir(), configPath);
        return writeClientIdToFile(writeDstFile, id);
    }

    /**
     * save to external dir
     */
    private static boolean saveToExternalFile(Context context, final String id) {
        // check write external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            // Storage access errors are caught and reported as a false result.
            File writeDstFile = new File(Environment.getExternalStorageDirectory(), configPath);
            return writeClientIdToFile(writeDstFile, id);
        } catch (Exception ex) {
            uSDKLogger.w("saveDeviceId get Excp %s", ex);
        }

        return false;
    }

    /**
     * serial way: hash of serial and build info
     */
    private static String buildSerialId() {
        // Deterministic for a device: the same build fields always give the same hash, which is
        // why isValidClientId can recompute and compare it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(Build.SERIAL);
        buffer.append(Build.BOARD);
        buffer.append(Build.BRAND);
        buffer.append(Build.DEVICE);
        buffer.append(Build.HARDWARE);
        buffer.append(Build.MANUFACTURER);
        buffer.append(Build.PRODUCT);
        buffer.append(Build.MODEL);

        return Encrypt.md5(buffer.toString().toUpperCase());
    }

    /**
     * uuid way
     */
    private static String generateUuidId() {
        // A random UUID plus the current time, uppercased and hashed, so each call gives a new
        // value.
        StringBuffer buffer = new StringBuffer();
        buffer.append(UUID.randomUUID().toString());
        buffer.append(System.currentTimeMillis());

        return Encrypt.md5(buffer.toString().toUpperCase());
    }

    private static String generateUuidClientId(Context context) {
        uSDKLogger.d("make clientId with uuid way");
        String id = generateUuidId();

        return id;
    }

    /**
     * whether serial is usable: SDK up to 28 and targetSdkVersion up to 27
     */
    @SuppressWarnings("deprecation")
    private static boolean isSerialUsable(Context context) {
        // A null context is reported as unusable rather than throwing.
        if (context == null) {
            return false;
        }

        // Serial-based ids are considered usable only on SDK 28 or lower and with targetSdkVersion
        // 27 or lower.
        if (Build.VERSION.SDK_INT > 28) {
            uSDKLogger.d("version SDK_INT is %d so unusable serial", Build.VERSION.SDK_INT);
            return false;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return false;
        }

        if (applicationInfo.targetSdkVersion > 27) {
            uSDKLogger.d("targetSdkVersion is %d so unusable serial", applicationInfo.targetSdkVersion);
            return false;
        }

        return true;
    }

    /**
     * read id from System setting
     */
    private static String readSettingsClientId(Context context) {
        // Returns null when the key is absent; callers test with TextUtils.isEmpty, which covers
        // both null and "".
        String dcid = Settings.System.getString(context.getContentResolver(), settingsKey);
        return dcid;
    }

    /**
     * read id from configPath of external file
     */
    private static String readExternalClientId(Context context) {
        // check read external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            uSDKLogger.d("found old clientId in sdcard fail permission forbid");
            return "";
        }

        try {
            File configFile = new File(Environment.getExternalStorageDirectory(), configPath);

            if (configFile.exists()) {
                // readLineFromFile already maps read failures to ""; the catch covers errors from
                // resolving the storage root.
                return readLineFromFile(configFile);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Pre-API-23 chain with no validity check: Settings.System, then external file, then a new id.
     * Each source found is copied back into the earlier stores so later lookups hit Settings
     * first.
     */
    private static String resolveLegacyClientId(Context context) {
        // system setting
        String dcid = readSettingsClientId(context);
        if (!TextUtils.isEmpty(dcid)) {
            uSDKLogger.d("setting file dcid is " + dcid);
            return dcid;
        }

        // external file
        dcid = readExternalClientId(context);
        if (!TextUtils.isEmpty(dcid)) {
            uSDKLogger.d("local file dcid is " + dcid);
            // An id recovered from external storage is copied into Settings.System.
            writeSettingsClientId(context, dcid);
            return dcid;
        }

        dcid = generateNewClientId(context);
        // A new id is saved to both external file and settings; getClientId later also writes the
        // internal file.
        saveToExternalFile(context, dcid);
        writeSettingsClientId(context, dcid);
        return dcid;
    }

    /**
     * write id to system setting
     */
    private static void writeSettingsClientId(Context context, String clientId) {
        Settings.System.putString(context.getContentResolver(), settingsKey, clientId);
    }

    private static String generateNewClientId(Context context) {
        StringBuilder builder = new StringBuilder();
        // IMEI may be null or empty, for example without phone permission; the device fingerprint
        // is used instead.
        String imei = getImei(context);
        builder.append(TextUtils.isEmpty(imei) ? buildDeviceFingerprint() : imei);
        // StringBuilder.append(null) appends the text "null", so a missing Android ID still
        // contributes fixed text.
        builder.append(getAndroidId(context));
        builder.append(UUID.randomUUID().toString());
        // randomDigits(4) has no zero digit, so the divisor is 1111 to 9999 and never zero. For
        // example, 1000000 % 1234 = 460. The remainder is below 9999, so the int cast cannot
        // overflow.
        long stamp = System.currentTimeMillis() % Integer.parseInt(randomDigits(4));
        builder.append((int) stamp);

        return Encrypt.md5(builder.toString());
    }

    /**
     * 获取设备信息拼接的指纹
     */
    private static String buildDeviceFingerprint() {
        // Twelve build fields each contribute one digit (the last digit of their length), then
        // three random digits, giving 15 characters. For example, lengths 7, 12 and 5 give "725".
        String fp = "";
        fp += reduceDigit(Build.BOARD.length());
        fp += reduceDigit(Build.BOOTLOADER.length());
        fp += reduceDigit(Build.BRAND.length());
        fp += reduceDigit(Build.CPU_ABI.length());
        fp += reduceDigit(Build.DEVICE.length());
        fp += reduceDigit(Build.DISPLAY.length());
        fp += reduceDigit(Build.HARDWARE.length());
        fp += reduceDigit(Build.MANUFACTURER.length());
        fp += reduceDigit(Build.MODEL.length());
        fp += reduceDigit(Build.PRODUCT.length());
        fp += reduceDigit(Build.CPU_ABI2.length());
        fp += reduceDigit(Build.ID.length());
        fp += randomDigits(3);
        return fp;
    }

    private static int reduceDigit(int num) {
        // Keeps only the last decimal digit of a two-or-more-digit number: 17 gives 7, 123 gives
        // 3, and 9 stays 9.
        if (num >= 10 && num != 0) {
            return num % 10;
        } else {
            return num;
        }
    }

    private static String randomDigits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // nextInt(9) + 1 gives digits 1 to 9 only, so the result never contains '0' and parses
            // to a non-zero number.
            builder.append(random.nextInt(9) + 1);
        }
        return builder.toString();
    }

    /**
     * get IMEI
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imeiNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return null;
            // getImei is used from API 26, getDeviceId before that; a SecurityException from
            // missing permission is caught and null is returned.
            imeiNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        } catch (Exception ex) {
            uSDKLogger.e("Read IMEI failed: %s", ex);
        }
        return imeiNumber;
    }

    /**
     * get android_id
     */
    public static String getAndroidId(Context context) {
        // May return null when the value is not available.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * get names of interfaces with a non-loopback IPv4 address
     */
    public static List<String> getAvailableInterfaces() {
        List<String> availableInterfaces = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> netList = NetworkInterface.getNetworkInterfaces();
            while (netList.hasMoreElements()) {
                NetworkInterface netInterface = netList.nextElement();
                Enumeration<InetAddress> ips = netInterface.getInetAddresses();
                // Each non-loopback IPv4 address adds the interface name once, so an interface
                // with two such addresses appears twice.
                while (ips.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) ips.nextElement();
                    // IPv6 addresses are skipped; only IPv4 decides whether an interface counts.
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    String ip = inetAddress.getHostAddress();
                    uSDKLogger.d("getAvailableNetInterface interface: " + netInterface.getName() + "address: " + ip);
                    if (!"127.0.0.1".equals(ip)) {
                        availableInterfaces.add(netInterface.getName());
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException ends the scan and the names collected so far are returned.
            uSDKLogger.w("getAvailableNetInterface get Excp %s", ex);
        }

        uSDKLogger.d("availableInterfaces: " + availableInterfaces.toString());

        return availableInterfaces;
    }

    public static String getMacAddress(Context context) {
        // 如果是6.0以下，直接通过wifimanager获取
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getMacFromWifiInfo(context);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getWlanMacAddress();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each source is called once to test for emptiness and again to return its value.
            if (!TextUtils.isEmpty(getMacFromInetAddress())) {
                return getMacFromInetAddress();
            }
            if (!TextUtils.isEmpty(getMacFromInterfaces())) {
                return getMacFromInterfaces();
            }
            return getMacFromBusybox();
        }
        return null;
    }

    public static String getMacFromWifiInfo(Context mContext) {
        if (mContext == null)
            return "";

        // Every failure path, including missing ACCESS_WIFI_STATE, yields "" rather than null.
        if (isWifiStateAuthorized(mContext)) {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                if (wifi == null) {
                    return "";
                }
                WifiInfo info = wifi.getConnectionInfo();
                if (info == null) {
                    return "";
                }
                return info.getMacAddress();
            } catch (Exception ex) {
                uSDKLogger.e("getLocalMacAddressFromWifiInfo error<%s>", ex.toString());
                return "";
            }
        }

        return "";
    }

    private static boolean isWifiStateAuthorized(Context context) {
        // checkCallingOrSelfPermission also accepts the permission when held by the calling
        // process during IPC.
        boolean ret = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        if (ret) {
            uSDKLogger.e("isAccessWifiStateAuthorized: access wifi state is enabled");
        }
        return ret;
    }

    public static String getWlanMacAddress() {
        String mac = "";
        String line;
        String macSearchStr = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            // The loop condition is always true; the body reads only the first line of the command
            // output and then leaves.
            for (; null != macSearchStr; ) {
                line = input.readLine();
                if (line == null) {
                    break;
                }
                // The wlan0 value is trimmed but not uppercased, unlike the eth0 fallback below.
                mac = line.trim();
                break;
            }
        } catch (Exception ex) {
            uSDKLogger.e("getMacAddress exception<%s>", ex.toString());
        } finally {
            closeProcess(input, process);
        }
        if (mac == null || "".equals(mac)) {
            // fall back to the eth0 address
            try {
                // The first 17 characters cover a colon-separated MAC such as "AA:BB:CC:DD:EE:FF".
                // A shorter file makes substring throw, which is caught and leaves mac as "".
                mac = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception ex) {
                uSDKLogger.e("getMacAddress exception<%s>", ex.toString());
            }
        }
        return mac;
    }

    /**
     * Closes the reader before destroying the process; each step is skipped when null, and a close
     * failure is only logged.
     */
    private static void closeProcess(Reader reader, Process process) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception ex) {
                uSDKLogger.w("close reader getExcp %s", ex);
            }
        }
        if (process != null) {
            process.destroy();
        }
    }

    private static String readFileText(String path) throws Exception {
        FileReader in = new FileReader(path);
        String s = readAllChars(in);
        in.close();
        return s;
    }

    private static String readAllChars(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int numChars = reader.read(buffer);
        // read returns -1 at end of stream, which ends the loop; every chunk read is appended in
        // order.
        while (numChars >= 0) {
            sb.append(buffer, 0, numChars);
            numChars = reader.read(buffer);
        }
        return sb.toString();
    }

    public static String getMacFromInetAddress() {
        String mac = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Any failure, including no local IPv4 address or no hardware address, lands in the
            // catch and null is returned.
            byte[] macBytes = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            for (int i = 0; i < macBytes.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                String s = Integer.toHexString(macBytes[i] & 0xFF);
                // `0 + s` is string concatenation, padding one hex digit to two: byte 0x0A gives
                // "a", then "0a", and finally "0A" after uppercasing.
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            mac = sb.toString().toUpperCase();
        } catch (Exception ex) {
            uSDKLogger.w("getMacAddress get Excp %s", ex);
        }
        return mac;
    }

    /**
     * Returns the first non-loopback address whose text has no colon, which in practice is an IPv4
     * address, or null if none is found.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && !ip.getHostAddress().contains(":"))
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException ex) {
            uSDKLogger.w("getLocalInetAddress get Excp %s", ex);
        }
        return ip;
    }

    public static String getMacFromInterfaces() {
        String macSerial = null;
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException ex) {
            uSDKLogger.w("getNetworkInterfaces get Excp %s", ex);
        }
        if (null == networkInterfaces)
            return null;
        // Takes the first interface, in enumeration order, with a non-empty hardware address;
        // interfaces that throw are logged and skipped.
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface ni = networkInterfaces.nextElement();
            try {
                byte[] macAddress = ni.getHardwareAddress();
                macSerial = formatMacBytes(macAddress);
                if (null != macSerial) {
                    break;
                }
            } catch (SocketException ex) {
                uSDKLogger.w("getHardwareAddress get Excp %s", ex);
            }
        }
        return macSerial;
    }

    private static String formatMacBytes(byte[] mac) {
        if (null == mac || 0 == mac.length)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // Formatter treats a negative byte as unsigned, so (byte) 0xFF prints "FF". For
            // example {0x00, 0x1A, 0xFF} gives "00:1A:FF:" before the trailing colon is removed.
            sb.append(String.format("%02X:", b));
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getMacFromBusybox() {
        String result = execCommandLine("busybox ifconfig", "HWaddr");
        if (null == result) {
            return "网络异常";
        }
        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // Takes text from just after "HWaddr" up to, but not including, the last character of
            // the line, so any leading space after the marker is kept.
            String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            return Mac;
        }
        // Without the marker the text is returned unchanged: the joined output lines, or "" if the
        // command could not run.
        return result;
    }

    private static String execCommandLine(String cmd, String keyStr) {
        StringBuilder sb = new StringBuilder();
        String readLine = "";
        BufferedReader responseReader = null;
        Process exeCmd = null;
        try {
            exeCmd = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(exeCmd.getInputStream());
            responseReader = new BufferedReader(ir);
            // Lines are scanned until one contains keyStr; non-matching lines are appended with no
            // separator between them.
            while ((readLine = responseReader.readLine()) != null) {
                if (readLine.contains(keyStr)) {
                    break;
                } else {
                    sb.append(readLine);
                }
            }
            // throws when no line matched; the collected output is then returned
            sb = new StringBuilder(readLine);
        } catch (Exception ex) {
            uSDKLogger.w("callCmd getExcp %s", ex);
        } finally {
            closeProcess(responseReader, exeCmd);
        }
        return sb.toString();
    }

    /**
     * 从路径的文件中读取一行
     */
    private static String readLineFromFile(File filePath) {
        String result = null;
        try (FileInputStream in = new FileInputStream(filePath)) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                result = reader.readLine();
            }
        } catch (Exception ex) {
            uSDKLogger.w("readFileOneLine getExcp %s", ex);
        }

        // A missing, unreadable or empty file all give "", never null.
        return result == null ? "" : result;
    }

    /**
     * 写入id到文件
     */
    private static void writeLineToFile(File file, String id) {
        // FileOutputStream truncates the file, so the id replaces any earlier content; no line
        // terminator is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out))) {
                writer.write(id);
                writer.flush();
            }
        } catch (Exception ex) {
            uSDKLogger.w("writeOneLineToFile getExcp %s", ex);
            // Failures are rethrown unchecked so writeClientIdToFile's catch reports them as a
            // false result.
            throw new IllegalStateException(ex);
        }
    }
}
