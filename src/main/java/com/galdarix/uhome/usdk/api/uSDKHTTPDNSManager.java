/*
 * Resolves a domain name to IP addresses with an HTTP DNS resolver inside a BackgroundTask and
 * reports the outcome through an IuSDKResultCallback. One shared instance owns one resolver;
 * lookup checks the domain, runs the resolver and maps a failed or empty result to
 * ERR_USDK_HTTP_DNS_ERROR.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

@ExportedApi
public class uSDKHTTPDNSManager {

    com.galdarix.library.okhttp.dns.HttpDnsResolver dnsResolver = new com.galdarix.library.okhttp.dns.HttpDnsResolver();

    /**
     * The instance is created when getInstance first touches SingletonHolder, and class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static uSDKHTTPDNSManager instance = new uSDKHTTPDNSManager();
    }

    private uSDKHTTPDNSManager() {
    }

    public static uSDKHTTPDNSManager getInstance() {
        return SingletonHolder.instance;
    }

    private boolean isNotEmpty(String para) {
        return !TextUtils.isEmpty(para);
    }

    /**
     * Use http dns to lookup the IP address.
     *
     * @param domain   domain name.
     * @param callback resultCallback
     */
    @ExportedApi
    public void lookup(String domain, IuSDKResultCallback<List<InetAddress>> callback) {
        if (!isNotEmpty(domain)) {
            // A null or empty domain is still answered asynchronously, posted to the main thread
            // with ERR_USDK_INVALID_PARAM, and no background task starts.
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyInvalidParam(callback));
            return;
        }

        new BackgroundTask<Void, Void, List<InetAddress>>(-2) {
            @Override
            protected List<InetAddress> doInBackground(Void... params) {
                try {
                    return dnsResolver.lookup(domain);
                } catch (UnknownHostException e) {
                    uSDKLogger.w("lookup excp -> %s", e);
                    // Returning null sends the failure on to onPostExecute, where it is reported
                    // as ERR_USDK_HTTP_DNS_ERROR just like an empty list.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<InetAddress> result) {
                // A null callback is accepted: the lookup still runs and its result is dropped
                // after a log line.
                if (callback == null) {
                    uSDKLogger.i("lookupIp callback is null,so give up this callback.");
                    return;
                }

                if (CollectionUtil.isNullOrEmpty(result)) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_HTTP_DNS_ERROR);
                } else {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    private static void notifyInvalidParam(IuSDKResultCallback callback) {
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }
}
