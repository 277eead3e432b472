/*
 * Keeps two static registries: protocol key names mapped to the incoming classes that parse them,
 * and request classes mapped to their expected response classes. parser turns JSON text into
 * incoming objects by looking up its top-level key. BasicReq uses getResponseClass and
 * createResponseByErrorConst to check replies and to build error replies, and handleInComing
 * dispatches a parsed object. The static blocks pre-register the module start, log level and
 * protocol type pairs and the bluetooth state notify.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.Json;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;
import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议处理类
 * <ol>
 *   <li>注册协议，管理所有的协议(resp，notify)</li>
 * </ol>
 */
public class ProtocolProcessor {

  /**
   * Guards the HashSet values of PROTOCOL_MAPPING, which the concurrent map does not protect.
   */
  private static final Object locker = new Object();

  /**
   * One key can map to several classes, and parser builds one object per class.
   */
  private static final Map<String, Set<Class<? extends InComing>>> PROTOCOL_MAPPING = new ConcurrentHashMap<>();

  static {
    registerProtocol("module_start_resp", ModuleStartResp.class);
    registerProtocol("set_log_level_resp", SetLogLevelResp.class);
    registerProtocol("device_get_protocol_type_resp", DeviceGetProtocolTypeResp.class);

    //notify
    registerProtocol("bluetooth_state_notify", BluetoothStateChangedNotify.class);
  }

  private static final Map<Class, Class> REQUEST_RESPONSE_MAPPING = new ConcurrentHashMap<>();

  static {
    registerProtocolChecker(ModuleStartReq.class, ModuleStartResp.class);
    registerProtocolChecker(SetLogLevelReq.class, SetLogLevelResp.class);
    registerProtocolChecker(DeviceGetProtocolTypeReq.class, DeviceGetProtocolTypeResp.class);
  }

  /**
   * Registering the same class twice has no effect because the value is a set.
   */
  public static void registerProtocol(String protocol, Class<? extends InComing> clazz) {
    Set<Class<? extends InComing>> classSet = PROTOCOL_MAPPING.get(protocol);
    if (classSet == null) {
      classSet = new HashSet<>();
      PROTOCOL_MAPPING.put(protocol, classSet);
    }
    synchronized (locker) {
      classSet.add(clazz);
    }
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate it while other threads register.
   */
  private static Set<Class<? extends InComing>> getProtocolSet(String protocol) {
    Set<Class<? extends InComing>> classSet = PROTOCOL_MAPPING.get(protocol);
    if (classSet == null) {
      return null;
    }
    synchronized (locker) {
      return new HashSet<>(classSet);
    }
  }


  /**
   * Reverse lookup by class identity across every registered set; it returns null for an
   * unregistered class.
   */
  public static String getProtocol(Class<? extends InComing> classP) {
    for (String protocol : PROTOCOL_MAPPING.keySet()) {
      Set<Class<? extends InComing>> classSet = PROTOCOL_MAPPING.get(protocol);
      if (classSet == null) {
        continue;
      }
      for (Class<? extends InComing> incomingClass : classSet) {
        if (incomingClass == classP) {
          return protocol;
        }
      }
    }
    return null;
  }

  public static void registerProtocolChecker(Class req, Class resp) {
    REQUEST_RESPONSE_MAPPING.put(req, resp);
  }

  /**
   * Request classes with no mapping yield BasicResp.class, so BasicReq then expects a plain
   * BasicResp.
   */
  public static Class<BasicResp> getResponseClass(Class req) {
    Class cls = REQUEST_RESPONSE_MAPPING.get(req);
    if (cls == null) {
      return BasicResp.class;
    }
    return cls;
  }

  /**
   * Expects a JSON object whose top-level key names the protocol, e.g.
   * {"module_start_resp":{...}}. The value under that key is parsed once for each class registered
   * for the key.
   */
  public static List<InComing> parser(String text) throws JSONException {
    JSONObject respJson = new JSONObject(text);
    Iterator<String> keys = respJson.keys();

    while (keys.hasNext()) {
      String key = keys.next();
      String value = respJson.getString(key);
      Set<Class<? extends InComing>> classSet = getProtocolSet(key);
      List<InComing> incomings = new ArrayList<>();
      if (classSet != null) {
        for (Class<? extends InComing> cls : classSet) {
          InComing incoming = Json.parseObject(value, cls);
          incomings.add(incoming);
        }
      }
      // Only the first key from the iterator is examined. An unregistered key gives an empty list,
      // and an object with no keys gives null.
      return incomings;
    }

    return null;
  }


  @SuppressWarnings("unchecked")
  public static BasicResp createResponseByErrorConst(Class<BasicResp> cls, ErrorConst errorConst)
          throws IllegalAccessException, InstantiationException {
    BasicResp response;
    // A null class gives a plain BasicResp. Any other class needs an accessible no-arg
    // constructor, or newInstance throws to the caller.
    if (cls == null) {
      response = new BasicResp();
    } else {
      response = cls.newInstance();
    }

    // A null error becomes ERR_INTERNAL, so errNo is always set.
    if (errorConst == null) {
      errorConst = ErrorConst.ERR_INTERNAL;
    }
    response.setErrNo(errorConst.getErrorId());

    return response;
  }

  /**
   * A null input, for example from a failed parse, is logged instead of dispatched.
   */
  public static void handleInComing(InComing inComing) {
    if (inComing == null) {
      uSDKLogger.e("parse inComing json failed,inComing is null");
    } else {
      inComing.handle();
    }
  }
}
