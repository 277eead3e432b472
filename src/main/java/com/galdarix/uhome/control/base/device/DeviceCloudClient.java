/*
 * Sends authenticated HTTPS calls through uAccount's custom-request channel to the cloud host
 * named by SdkConfig. They read a device's network quality and fetch, invalidate or list device
 * tokens (dcd). Each request method checks its inputs and builds a CustomReqInfo carrying the
 * caller's token. Its listener moves every outcome, including input errors, onto the main thread
 * through MainThreadExecutor before calling the caller's callback. Network quality results go
 * through a correction step driven by netQualityRules, a table built once in the singleton's
 * private constructor, and are then bucketed into a SignalStrength.
 */
package com.galdarix.uhome.control.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.JsonParser;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.base.api.CommandCallback;
import com.galdarix.uhome.control.base.api.DeviceTokenCallback;
import com.galdarix.uhome.control.base.api.DeviceTokenInfoCallback;
import com.galdarix.uhome.control.base.api.SignalStrength;
import com.galdarix.uhome.control.base.json.DeviceNetQualityDto;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.control.base.json.DeviceTokenInfoList;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备云端接口的Client
 */
public class DeviceCloudClient {

  /**
   * 接口返回成功码
   */
  private static final String RET_CODE_OK = "00000";

  /** 获取设备dcd信息 */
  private static final String URL_DCD_AUTH = "/uds/v1/protected/dcd/auth";

  /** 获取设备dcd列表 */
  private static final String URL_DCD_LIST = "/uds/v1/protected/dcd/list";

  /** 失效设备dcd */
  private static final String URL_DCD_INVALID = "/uds/v1/protected/dcd/invalid";

  /** 获取设备网络质量 */
  private static final String URL_DEVICE_NET_QUALITY = "/uds/v1/protected/{deviceId}/deviceNetQuality";

  private static final String[] WIFI_NET_TYPES = {
      "wifi"
  };
  private static final String[] HARDWARE_TYPES = {
      "H",
      "G",
      "R"
  };

  /**
   * Correction table that getCorrectedStrength scans in order; the first row matching both the
   * hardware key and the software type wins. It is filled only in the constructor and is only read
   * afterwards.
   */
  private ArrayList<NetQualityRule> netQualityRules;

  /**
   * The holder class is initialised on the first call here, so the single instance and its rule
   * table are created lazily and only once.
   */
  public static DeviceCloudClient getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private DeviceCloudClient() {
    // One list is shared by both R_1.0.00 rows: a device reporting exactly version 2.5.00 is
    // corrected even though that version is above those rows' minimum.
    ArrayList<String> ERDAS = new ArrayList<>(1);
    ERDAS.add("2.5.00");

    netQualityRules = new ArrayList<>();
    netQualityRules.add(new NetQualityRule("R_1.0.00", "eSDK_WIFI_AC", "2.3.30", ERDAS));
    netQualityRules.add(new NetQualityRule("R_1.0.00", "UDISCOVERY_UWT", "2.3.30", ERDAS));
    // Rows with a null compatible list correct only versions below their minimum.
    netQualityRules.add(new NetQualityRule("R_3.0.00", "UHOME_SUNING_AC", "2.3.13", null));
    netQualityRules.add(new NetQualityRule("R_3.0.00", "UHOME_SUNING_UWT", "2.3.13", null));
    netQualityRules.add(new NetQualityRule("R_3.0.00", "UHOME_HILINK_AC", "2.3.06", null));
    netQualityRules.add(new NetQualityRule("R_3.0.00", "UHOME_JOYLINK_UWT", "2.3.12", null));
  }

  /**
   * 请求设备网络质量
   *
   * @param context 上下文
   * @param deviceId 设备ID
   * @param callback 网络质量回调
   */
  protected void requestDeviceNetQuality(final Context context, final String token, final String deviceId, final CommandCallback callback) {
    // 参数检查
    if (context == null || token == null || deviceId == null) {
      // The error follows the first null found: a null context gives ERR_USDK_NOT_CALL_INIT,
      // otherwise a null token gives the connect-to-gateway error, and a null deviceId on its own
      // falls through to ERR_INTERNAL.
      ErrorConst errorConst = ErrorConst.ERR_INTERNAL;
      if (context == null) {
        errorConst = ErrorConst.ERR_USDK_NOT_CALL_INIT;
      } else if (token == null) {
        errorConst = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
      }
      final ErrorConst finalErrorConst = errorConst;
      // Input errors also go through MainThreadExecutor, so the callback is reached the same way
      // as for network results.
      MainThreadExecutor.getInstance().runOnMainThread(() -> reportNetQualityError(callback, finalErrorConst));
      return;
    }
    // 构建URL
    final String url = "https://" + SdkConfig.getInstance().getUwsHost() +
        URL_DEVICE_NET_QUALITY.replace("{deviceId}", deviceId);
    // GET with an empty body. The deviceId replaces the path placeholder, e.g. "d1" gives
    // "/uds/v1/protected/d1/deviceNetQuality" after the host.
    CustomReqInfo customReqInfo = new CustomReqInfo();
    customReqInfo.setToken(token);
    customReqInfo.setUrl(url);
    customReqInfo.setRequestType(HttpRequestType.GET);
    customReqInfo.setBody(new HashMap<>());
    customReqInfo.setHttps(true);
    // 发送接口调用
    uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo, new IAccountListener() {
      // Expects the success payload to be the raw response text and casts it to String.
      @Override
      public void onResponseSuccess(final Object object) {
        // 处理正常响应
        handleBody((String) object);
      }

      // Parsing moves to the main thread together with the callback, so the JSON work and the
      // result delivery both happen there.
      public void handleBody(final String result) {
        // 结束回调
        MainThreadExecutor.getInstance().runOnMainThread(() -> parseNetQuality(result, callback));
      }

      // Reads the "deviceNetQualityDto" member, turns it back into text and binds it to
      // DeviceNetQualityDto. An empty body gives ERR_INTERNAL, a missing net type gives
      // ERR_USDK_DEVICE_NOT_GET_NETQUALITY, and a net type of "unknown" gives
      // ERR_USDK_DEVICE_NOT_NETQUALITY. Any exception gives ERR_INTERNAL, including those thrown
      // for null DTO fields or unparsable versions during correction. Only the success path
      // returns a level and a strength; the other paths pass null and 0.
      private void parseNetQuality(final String jsonStr, final CommandCallback callback) {
        // 检查数据为空
        if (TextUtils.isEmpty(jsonStr)) {
          callback.onDeviceNetQualityGet(ErrorConst.ERR_INTERNAL, null, 0);
          return;
        }
        // 解析数据
        try {
          JsonObject jsonObject = JsonParser.parseObject(jsonStr);
          String deviceNetQualityStr = jsonObject.get("deviceNetQualityDto").toString();
          DeviceNetQualityDto dto = JsonParser.parseAs(deviceNetQualityStr, DeviceNetQualityDto.class);
          // 检查数据为空
          if (dto == null || TextUtils.isEmpty(dto.getNetType())) {
            callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY, null, 0);
            return;
          }
          // 未知网络类型，不产生信号强度
          if (!isNetQualityKnown(dto)) {
            callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY, null, 0);
            return;
          }
          // Correction runs before bucketing, so the level thresholds apply to the corrected
          // number, not to the reported one.
          int strength = getCorrectedStrength(dto);
          SignalStrength signalStrength = toSignalLevel(strength);
          // 返回网络质量成功
          callback.onDeviceNetQualityGet(ErrorConst.RET_USDK_OK, signalStrength, strength);
        } catch (Exception e) {
          uSDKLogger.w("requestDeviceNetQuality excp -> %s", e);
          // 返回网络质量异常
          callback.onDeviceNetQualityGet(ErrorConst.ERR_INTERNAL, null, 0);
        }
      }

      // Server-side failure and HTTP failure both end in ERR_USDK_CLOUD_COMMON_ERROR, so the
      // caller cannot tell them apart.
      @Override
      public void onResponseFailed(final RespCommonModel respCommonModel) {
        // 接口返回服务器异常
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithCloudError(callback));
      }

      private void failWithCloudError(final CommandCallback callback) {
        // 返回网络质量服务器接口错误
        callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
      }

      @Override
      public void onHttpError(RespCommonModel respCommonModel) {
        // 外网异常请求失败
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithHttpError(callback));
      }

      private void failWithHttpError(final CommandCallback callback) {
        // 返回网络质量服务器其他错误
        callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
      }
    });
  }

  /**
   * Shared by the input checks of requestDeviceNetQuality; it reports no level and a strength of
   * 0.
   */
  private static void reportNetQualityError(final CommandCallback callback, final ErrorConst errorConst) {
    callback.onDeviceNetQualityGet(errorConst, null, 0);
  }

  /**
   * 网络类型已知，能产生信号强度时才返回true
   *
   * @param netQualityDto
   * @return
   */
  private boolean isNetQualityKnown(DeviceNetQualityDto netQualityDto) throws Exception {
    // Throws instead of returning false on null input, and callers rely on their surrounding catch
    // to turn that into ERR_INTERNAL. The test against "unknown" ignores case, so "Unknown" and
    // "UNKNOWN" are also rejected.
    if (netQualityDto == null) {
      throw new Exception("null deviceNetQualityDto");
    }
    if (netQualityDto.getNetType() == null) {
      throw new Exception("null deviceNetQualityDto item");
    }
    return !netQualityDto.getNetType().equalsIgnoreCase("unknown");
  }

  /**
   * 网络质量转信号级别
   *
   * @param approxStrength
   * @return
   */
  private SignalStrength toSignalLevel(int approxStrength) {
    // Upper bounds are inclusive: 20 and anything lower, including 0 and negatives, is WEAK; 21 to
    // 30 is MIDDLE; 31 to 40 is GOOD; 41 or more is STRONG.
    if (approxStrength <= 20) {
      return SignalStrength.WEAK;
    }
    if (approxStrength <= 30) {
      return SignalStrength.MIDDLE;
    }
    if (approxStrength <= 40) {
      return SignalStrength.GOOD;
    }
    return SignalStrength.STRONG;
  }

  /**
   * 获取网络信号强度
   *
   * @param netQualityDto 网络质量
   * @return 网络信号强度
   */
  private int getCorrectedStrength(DeviceNetQualityDto netQualityDto) throws Exception {
    // 参数检查
    if (netQualityDto == null) {
      throw new Exception("null deviceNetQualityDto");
    }
    // All four fields must be present even when the hardware type alone would skip correction; a
    // null one throws, and the caller reports ERR_INTERNAL.
    if (netQualityDto.getHardwareType() == null || netQualityDto.getSoftwareType() == null ||
        netQualityDto.getSoftwareVers() == null || netQualityDto.getHardwareVers() == null) {
      throw new Exception("null deviceNetQualityDto item");
    }
    // 只有R开头的硬件类型才需要矫正
    if (!netQualityDto.getHardwareType().startsWith("R")) {
      return netQualityDto.getStrength();
    }
    // 1. 选择匹配的矫正数据
    NetQualityRule netQualityRule = null;
    // The key is the type, an underscore and the hardware version, e.g. type "R" with version
    // "1.0.00" gives "R_1.0.00". Both the key and the software type must match a row exactly as
    // strings.
    for (NetQualityRule rule : netQualityRules) {
      if (rule.hardwareKey.equals(netQualityDto.getHardwareType() + "_" + netQualityDto.getHardwareVers()) &&
          rule.softwareType.equals(netQualityDto.getSoftwareType())) {
        netQualityRule = rule;
        break;
      }
    }
    // 2. 没有找到矫正数据，不矫正
    if (netQualityRule == null) {
      return netQualityDto.getStrength();
    }
    // 3. 版本是否需要矫正
    /**
     * 满足一个条件，就需要矫正：
     * * 软件版本小于最小的软件版本；
     * * 在兼容的软件版本之中
     */
    boolean needsCorrect = false;
    // 小于最小的软件版本
    long curVersion = versionToNumber(netQualityDto.getSoftwareVers());
    long minVersion = versionToNumber(netQualityRule.minSoftwareVersion);
    if (curVersion < minVersion) {
      needsCorrect = true;
    } else {
      // 在兼容的软件版本之中
      if (netQualityRule.compatibleVersions != null) {
        // Listed versions match only by exact string, so "2.5.0" does not match "2.5.00", although
        // both convert to 2005000.
        for (String version : netQualityRule.compatibleVersions) {
          if (version.equals(netQualityDto.getSoftwareVers())) {
            needsCorrect = true;
            break;
          }
        }
      }
    }
    // 4. 不需要矫正，直接返回
    if (!needsCorrect) {
      return netQualityDto.getStrength();
    }
    // 5. 矫正网络强度
    int correctedStrength = remapStrength(netQualityDto.getStrength());
    uSDKLogger.d("correctionStrength effect %d to %d", netQualityDto.getStrength(), correctedStrength);
    // 6. 返回矫正的强度
    return correctedStrength;
  }

  /**
   * Converts a dotted version into one number, giving each part a base-1000 position from the
   * right, e.g. "2.3.30" gives 30 + 3*1000 + 2*1000000 = 2003030. A null or empty string gives 0,
   * which is below every rule minimum. A part that is not a number makes Long.parseLong throw.
   * Versions with fewer parts give smaller numbers, e.g. "2.3" gives 2003.
   */
  private long versionToNumber(String strV) throws Exception {
    if (TextUtils.isEmpty(strV)) {
      return 0;
    }
    String[] array1 = strV.split("\\.");
    if (array1.length == 0) {
      throw new Exception("split softwareVers fail!!!");
    }
    long ret = 0;
    long weight = 1;
    for (int i = array1.length - 1; i >= 0; i--) {
      long value = Long.parseLong(array1[i]);
      ret += value * weight;
      weight *= 1000;
    }
    return ret;
  }

  /**
   * One row of the correction table; an inner class tied to the client instance, whose
   * package-visible fields getCorrectedStrength reads directly.
   */
  protected class NetQualityRule {
    /**
     * Hardware type and hardware version joined by an underscore, matching the key built in
     * getCorrectedStrength.
     */
    String hardwareKey;

    String softwareType;

    String minSoftwareVersion;

    /**
     * Exact version strings that are corrected even at or above minSoftwareVersion; null means
     * none.
     */
    ArrayList<String> compatibleVersions;

    protected NetQualityRule(String hardwareKey, String softwareType, String minSoftwareVersion, ArrayList<String> compatibleVersions) {
      this.hardwareKey = hardwareKey;
      this.softwareType = softwareType;
      this.minSoftwareVersion = minSoftwareVersion;
      this.compatibleVersions = compatibleVersions;
    }

  }

  /**
   * Java class initialisation creates INSTANCE once, on first use through getInstance, without
   * explicit locking.
   */
  private static class SingletonHolder {
    private static DeviceCloudClient INSTANCE = new DeviceCloudClient();
  }

  /**
   * Failure is signalled with ERR_INTERNAL and an empty token string.
   */
  private static void reportTokenError(final DeviceTokenCallback callback) {
    callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
  }

  /**
   * 请求设备dcd
   *
   * @param context 上下文
   * @param deviceId 设备ID
   * @param callback dcd回调
   */
  protected void requestDeviceToken(final Context context, final String token, final String deviceId, final DeviceTokenCallback callback) {
    // 参数检查
    if (context == null || token == null || deviceId == null) {
      // Unlike the net quality request, every missing input here maps to the same ERR_INTERNAL.
      MainThreadExecutor.getInstance().runOnMainThread(() -> reportTokenError(callback));
      return;
    }
    // 构建URL
    final String url = "https://" + SdkConfig.getInstance().getUwsHost() + URL_DCD_AUTH;
    // POST whose body carries only the deviceId, e.g. {"deviceId": "d1"}, with the caller's token
    // for authorisation.
    CustomReqInfo customReqInfo = new CustomReqInfo();
    customReqInfo.setToken(token);
    customReqInfo.setUrl(url);
    customReqInfo.setRequestType(HttpRequestType.POST);
    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("deviceId", deviceId);
    customReqInfo.setBody(hashMap);
    customReqInfo.setHttps(true);
    // 发送接口调用
    uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo, new IAccountListener() {
      @Override
      public void onResponseSuccess(final Object object) {
        // 处理正常响应
        handleBody((String) object);
      }

      public void handleBody(final String result) {
        // 结束回调
        MainThreadExecutor.getInstance().runOnMainThread(() -> parseToken(result, callback));
      }

      // A body whose "retCode" equals "00000" yields RET_USDK_OK and the "deviceToken" value. Any
      // other code is logged and yields ERR_USDK_CLOUD_COMMON_ERROR. An empty body, or any
      // exception while parsing, yields ERR_INTERNAL. Every failure passes an empty token string.
      private void parseToken(final String str, final DeviceTokenCallback callback) {
        // 检查数据为空
        if (TextUtils.isEmpty(str)) {
          callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
          return;
        }
        // 解析数据
        try {
          JsonObject jsonObject = JsonParser.parseObject(str);
          // 检查返回码
          if (jsonObject.getString("retCode").equals(RET_CODE_OK)) {
            // 解析数据成功
            String dcd = jsonObject.getString("deviceToken");
            // 返回dcd响应数据
            callback.onDeviceTokenGet(ErrorConst.RET_USDK_OK, dcd);
          } else {
            // 解析数据错误
            uSDKLogger.e("requestDeviceToken error<%s>", jsonObject.toString());
            // 返回dcd错误
            callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
          }
        } catch (Exception e) {
          uSDKLogger.w("requestDeviceToken excp -> %s", e);
          // 返回dcd异常
          callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
        }
      }

      // The failure model is logged here on the listener's thread, and the error is then reported
      // on the main thread.
      @Override
      public void onResponseFailed(final RespCommonModel respCommonModel) {
        // 接口返回服务器异常
        uSDKLogger.e("requestDeviceToken onResponseFailed<%s>", respCommonModel.toString());
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithCloudError(callback));
      }

      private void failWithCloudError(final DeviceTokenCallback callback) {
        // 返回dcd服务器接口错误
        callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
      }

      @Override
      public void onHttpError(RespCommonModel respCommonModel) {
        // 外网异常请求失败
        uSDKLogger.e("requestDeviceToken onHttpError<%s>", respCommonModel.toString());
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithHttpError(callback));
      }

      private void failWithHttpError(final DeviceTokenCallback callback) {
        // 返回dcd服务器其他错误
        callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
      }
    });
  }

  /**
   * Used for any missing input of requestInvalidDeviceToken.
   */
  private static void reportInvalidError(final ErrorCallback callback) {
    callback.onCallback(ErrorConst.ERR_INTERNAL);
  }

  /**
   * 设备 DCD 失效
   *
   * @param context 上下文
   * @param deviceId 设备ID
   * @param callback dcd 失效回调
   */
  public void requestInvalidDeviceToken(final Context context, final String token, final String deviceId, final ErrorCallback callback) {
    // 参数检查
    if (context == null || token == null || deviceId == null) {
      MainThreadExecutor.getInstance().runOnMainThread(() -> reportInvalidError(callback));
      return;
    }
    // 构建URL
    final String url = "https://" + SdkConfig.getInstance().getUwsHost() + URL_DCD_INVALID;
    // Sends the same POST body as the token request, but to the invalidation path.
    CustomReqInfo customReqInfo = new CustomReqInfo();
    customReqInfo.setToken(token);
    customReqInfo.setUrl(url);
    customReqInfo.setRequestType(HttpRequestType.POST);
    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("deviceId", deviceId);
    customReqInfo.setBody(hashMap);
    customReqInfo.setHttps(true);
    uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo, new IAccountListener() {
      @Override
      public void onResponseSuccess(final Object object) {
        // 处理正常响应
        handleBody((String) object);
      }

      public void handleBody(final String result) {
        // 结束回调
        MainThreadExecutor.getInstance().runOnMainThread(() -> parseInvalidResult(result, callback));
      }

      // Success needs "retCode" equal to "00000" in the body. Any other code gives
      // ERR_USDK_CLOUD_COMMON_ERROR, and an empty body or a parse exception gives ERR_INTERNAL.
      private void parseInvalidResult(final String jsonStr, final ErrorCallback callback) {
        // 检查数据为空
        if (TextUtils.isEmpty(jsonStr)) {
          callback.onCallback(ErrorConst.ERR_INTERNAL);
          return;
        }
        // 解析数据
        try {
          JsonObject jsonObject = JsonParser.parseObject(jsonStr);
          // 检查返回码
          if (jsonObject.getString("retCode").equals(RET_CODE_OK)) {
            // 返回dcd失效操作成功
            callback.onCallback(ErrorConst.RET_USDK_OK);
          } else {
            // 返回dcd失效异常
            callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
          }
        } catch (Exception e) {
          uSDKLogger.w("requestInvalidDeviceToken excp -> %s", e);
          // 返回dcd失效异常
          callback.onCallback(ErrorConst.ERR_INTERNAL);
        }
      }

      // The retCode is read before the switch to the main thread, so the lambda captures only that
      // string.
      @Override
      public void onResponseFailed(final RespCommonModel respCommonModel) {
        String retCode = respCommonModel.getRetCode();
        uSDKLogger.e("requestInvalidDeviceToken onResponseFailed<%s>", respCommonModel.toString());
        MainThreadExecutor.getInstance().runOnMainThread(() -> checkRetCode(retCode, callback));
      }

      private void checkRetCode(final String retCode, final ErrorCallback callback) {
        // A failed response carrying this code is still reported as RET_USDK_OK; any other code is
        // a cloud error.
        if (retCode.equals("D00020")) {
          callback.onCallback(ErrorConst.RET_USDK_OK);
        } else {
          callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
        }
      }

      @Override
      public void onHttpError(RespCommonModel respCommonModel) {
        uSDKLogger.e("requestInvalidDeviceToken onHttpError<%s>", respCommonModel.toString());
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithHttpError(callback));
      }

      private void failWithHttpError(final ErrorCallback callback) {
        // 返回dcd失效服务器其他错误
        callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
      }
    });
  }

  /**
   * The only method here that reports missing input as ERR_USDK_INVALID_PARAM rather than
   * ERR_INTERNAL.
   */
  private static void reportTokenListError(final DeviceTokenInfoCallback callback) {
    callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_INVALID_PARAM, null);
  }

  /**
   * 获取设备dcd列表
   *
   * @param context 上下文
   * @param callback dcd列表回调
   */
  public void requestDeviceTokenList(final Context context, final String token, final DeviceTokenInfoCallback callback) {
    // 参数检查
    if (context == null || token == null) {
      MainThreadExecutor.getInstance().runOnMainThread(() -> reportTokenListError(callback));
      return;
    }
    // token 不写入日志
    uSDKLogger.i("token:***");
    // 构建URL
    final String url = "https://" + SdkConfig.getInstance().getUwsHost() + URL_DCD_LIST;
    // POST with an empty body: the list is selected by the caller's token alone, and no deviceId
    // is sent.
    CustomReqInfo customReqInfo = new CustomReqInfo();
    customReqInfo.setToken(token);
    customReqInfo.setUrl(url);
    customReqInfo.setRequestType(HttpRequestType.POST);
    customReqInfo.setBody(new HashMap<>());
    customReqInfo.setHttps(true);
    // 发送接口调用
    uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo, new IAccountListener() {
      @Override
      public void onResponseSuccess(final Object object) {
        // 处理正常响应
        handleBody((String) object);
      }

      public void handleBody(final String result) {
        // 结束回调
        MainThreadExecutor.getInstance().runOnMainThread(() -> parseTokenList(result, callback));
      }

      // Binds the whole body to DeviceTokenInfoList. The array is read before the code check but
      // is handed over only when "retCode" is "00000"; otherwise the error goes out with null.
      private void parseTokenList(final String jsonStr, final DeviceTokenInfoCallback callback) {
        // 检查数据为空
        if (TextUtils.isEmpty(jsonStr)) {
          callback.onDeviceTokenInfoList(ErrorConst.ERR_INTERNAL, null);
          return;
        }
        // 解析数据
        try {
          DeviceTokenInfoList tokenInfoList = JsonParser.parseAs(jsonStr, DeviceTokenInfoList.class);
          DeviceTokenInfo[] tokenList = tokenInfoList.getTokenList();
          // 检查返回码
          if (tokenInfoList.getRetCode().equals(RET_CODE_OK)) {
            // 返回dcd列表成功
            callback.onDeviceTokenInfoList(ErrorConst.RET_USDK_OK, tokenList);
          } else {
            // 返回dcd列表服务器错误
            callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
          }
        } catch (Exception e) {
          uSDKLogger.w("requestDeviceTokenInfoList excp -> %s", e);
          // 返回dcd异常
          callback.onDeviceTokenInfoList(ErrorConst.ERR_INTERNAL, null);
        }
      }

      // As with net quality, server and HTTP failures both yield ERR_USDK_CLOUD_COMMON_ERROR with
      // a null list.
      @Override
      public void onResponseFailed(final RespCommonModel respCommonModel) {
        // 接口返回服务器异常
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithCloudError(callback));
      }

      private void failWithCloudError(final DeviceTokenInfoCallback callback) {
        // 返回dcd服务器接口错误
        callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
      }

      @Override
      public void onHttpError(RespCommonModel respCommonModel) {
        // 外网异常请求失败
        MainThreadExecutor.getInstance().runOnMainThread(() -> failWithHttpError(callback));
      }

      private void failWithHttpError(final DeviceTokenInfoCallback callback) {
        // 返回dcd服务器其他错误
        callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
      }
    });
  }

  // 获取网络信号强度
  private int remapStrength(int strength) {
    // Maps a reported strength through a linear step and then a piecewise table. For whole inputs,
    // 58 and below give 4, 59 to 102 rise from 5 to 42, and 103 and above give 0. Examples: 60
    // gives (-80*0.7+95)*1.111 = 43.33, then 1 + 5 = 6; 80 gives 58.88, then 25; 100 gives 74.44,
    // then 41.
    double transStrength = ((double) (strength - 140) * 0.7 + 95) * 1.111;
    int finalVal = 0;
    if (transStrength < 42) {
      finalVal = 4;
    } else if (transStrength >= 42 && transStrength < 52) {
      // Between 42 and 52 the slope is 1.5, so this band spans 5 to 19. The next two bands
      // continue from 19 by subtracting 33.
      finalVal = (int) ((3 * (transStrength - 42)) / 2) + 5;
    } else if (transStrength >= 52 && transStrength < 64) {
      finalVal = (int) transStrength - 33;
    } else if (transStrength >= 64 && transStrength < 76) {
      finalVal = (int) transStrength - 33;
    } else {
      finalVal = 0;
    }
    return finalVal;
  }
}
