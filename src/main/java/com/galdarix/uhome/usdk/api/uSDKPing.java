/*
 * Runs one ping round against a list of hosts for SDK callers, and only while the SDK is started.
 * pingWithURLs builds a PingTool for the hosts, starts it and turns its error messages and results
 * into IuSDKResultCallback calls. stopPing stops the most recent PingTool if it is still running.
 * Both methods share the mPingClient field, which each ping call replaces.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.PingResult;
import com.galdarix.library.common.network.PingTool;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;

public class uSDKPing {

    private com.galdarix.uhome.usdk.api.dispatch.CallbackDispatcher<List<uSDKPingResult>> callbackActuator;
    /**
     * PingTool from the latest pingWithURLs call; stopPing acts only on this one.
     */
    private PingTool mPingClient;

    /**
     * Packets sent per host and their size, passed to setCountAndPacketSize on every ping.
     */
    private int pingPkgCount = 3;
    private int pingPkgLength = 64;

    /**
     * Instance holder for singleton manager.
     */
    private static class InstanceHolder {
        private static uSDKPing instance = new uSDKPing();
    }

    /**
     * Gets single instance.
     *
     * @return the single instance
     */
    public static uSDKPing getInstance() {
        return InstanceHolder.instance;
    }

    private uSDKPing() {
    }

    /**
     * Returns once the ping has started, and results arrive later through the listener. When the
     * SDK is not started, a non-null callback gets ERR_USDK_UNSTARTED and nothing is pinged.
     */
    public synchronized void pingWithURLs(List<String> urls,
                                          final IuSDKResultCallback<List<uSDKPingResult>> callback) {
        // Created per call, so results from one call never mix with another's.
        final List<uSDKPingResult> results = new ArrayList<>();
        if (!uSDKManager.getSingleInstance().isStarted()) {
            if (null != callback) {
                callback.onFail(uSDKErrorConst.ERR_USDK_UNSTARTED);
            }
            return;
        }
        callbackActuator = new com.galdarix.uhome.usdk.api.dispatch.CallbackDispatcher<>(new ICallback<List<uSDKPingResult>>() {
            @Override
            public void onSuccess(List<uSDKPingResult> data) {
                if (null != callback) {
                    callback.onSuccess(data);
                } else {
                    uSDKLogger.w("callback is null");
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (null != callback) {
                    callback.onFail(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                } else {
                    uSDKLogger.w("callback is null");
                }
            }
        });

        // Timeout value 5000, pingPkgCount packets of pingPkgLength each per host, and a single
        // run without repeat.
        mPingClient = new PingTool.PingOptions()
                .setHosts(urls)
                .setTimeout(5 * 1000L)
                .setCountAndPacketSize(pingPkgCount, pingPkgLength)
                .setRepeat(false).build();
        mPingClient.start(new PingTool.PingListener() {
                              @Override
                              public void onProgress(double progress) {
                              }

                              @Override
                              public void onError(String message) {
                                  // The message string picks the code, ignoring case: "in ping"
                                  // gives ERR_USDK_PING_IS_IN_WORKING, "ping stop" gives
                                  // ERR_USDK_PING_IS_STOPED, and anything else gives ERR_INTERNAL.
                                  if ("in ping".equalsIgnoreCase(message)) {
                                      if (null != callback) {
                                          callback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_IN_WORKING);
                                      }
                                  } else if ("ping stop".equalsIgnoreCase(message)) {
                                      if (null != callback) {
                                          callback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
                                      }
                                  } else if (null != callback) {
                                      // A failed run ("ping fail") or any other error ends the
                                      // call as an internal error.
                                      callback.onFail(uSDKErrorConst.ERR_INTERNAL);
                                  }
                              }

                              @Override
                              public void onResults(List<PingResult> pingResults) {
                                  uSDKPingResult uSDKresult = null;
                                  // Each PingResult is wrapped by reference, not copied, and all
                                  // are delivered at once through onSuccess; an empty list still
                                  // produces onSuccess with no entries.
                                  for (PingResult result : pingResults) {
                                      uSDKresult = new uSDKPingResult(result);
                                      results.add(uSDKresult);
                                  }
                                  if (null != callback) {
                                      callback.onSuccess(results);
                                  }
                              }
                          }

        );

    }

    /**
     * 停止ping服务
     */
    public void stopPing(IuSDKCallback acallback) {

        // The started check applies only with a non-null callback; with a null one, the method
        // goes on and may still stop a running ping.
        if (!uSDKManager.getSingleInstance().isStarted() && null != acallback) {
            acallback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        if (null != mPingClient && mPingClient.isRunning()) {
            mPingClient.stop("ping stop"); // 采用ping stop，在异常返回中区分指出是主动停止引起的
            if (null != acallback) {
                // The stopPing caller gets ERR_USDK_PING_IS_STOPED when a run was actually
                // stopped, and RET_USDK_OK only when nothing was running.
                acallback.onCallback(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
            }
            return;
        } else if (null != acallback) {
            acallback.onCallback(uSDKErrorConst.RET_USDK_OK);
            return;
        }
    }
}
