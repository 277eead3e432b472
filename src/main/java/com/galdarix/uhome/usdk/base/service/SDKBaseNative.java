/*
 * Concrete native bridge that declares the JNI entry points for init, teardown, sending requests
 * and the profile handle, plus a static host-name lookup.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.okhttp.dns.HttpDnsResolver;

import java.net.InetAddress;
import java.util.List;

public final class SDKBaseNative extends BaseNative {

  /**
   * One resolver shared by every lookup.
   */
  private static HttpDnsResolver DNS = new HttpDnsResolver();

  protected SDKBaseNative(){}

  public native long getProfileHandle();

  public native int init();

  public native int unInit();

  public native int sendRequest(String content);

  public static native void bleSearchLogOutSpin();

  public static String resolveIpByName(String name) {
    try {
      List<InetAddress> list = DNS.lookup(name);
      if (list == null) return null;
      // Uses the first address from the HTTP DNS resolver. A null list gives null, while an empty
      // list throws and goes to the fallback below.
      return list.get(0).getHostAddress();
    } catch (Exception e) {
      uSDKLogger.e("resolveIpByName Exception: " + e.toString());
      // Any lookup failure falls back to NetworkUtils' own resolution of the same name.
      return NetworkUtils.resolveIpByName(name);
    }
  }

}
