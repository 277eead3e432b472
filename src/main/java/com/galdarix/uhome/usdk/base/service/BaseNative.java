/*
 * Base for the native bridge. Native code calls callback with a Base64 payload, which is decoded,
 * logged under the subclass's module names and passed to the registered PackageReceiver.
 */
package com.galdarix.uhome.usdk.base.service;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.protocol.PackageReceiver;

public abstract class BaseNative {

  static {
    // Loads the native library when the class is first initialized, before any subclass instance
    // can call its native methods.
    System.loadLibrary("all-in-one");
  }

  private PackageReceiver mPackageReceive;

  public void setUserPackageReceive(PackageReceiver packageReceive) {
    mPackageReceive = packageReceive;
  }

  protected String getLogMainModule() {
    return null;
  }

  protected String getLogSubModule() {
    return null;
  }

  public void callback(String payLoad) {
    String result = null;

    try {
      // A null payload or invalid Base64 throws; the exception is logged and result stays null.
      // The decoded bytes are read with the platform default charset.
      result = new String(Base64.decode(payLoad.getBytes(), Base64.NO_WRAP));
    } catch (Exception e) {
      uSDKLogger.e("ignore");
    }

    // Empty or undecodable payloads are dropped without reaching the receiver.
    if (TextUtils.isEmpty(result)) {
      return;
    }

    uSDKLogger.d(getLogMainModule(), getLogSubModule(), "%s get msg:%s", this.getClass().getSimpleName(), result);
    if (mPackageReceive != null) {
      mPackageReceive.onReceive(result);
    }
  }

}
