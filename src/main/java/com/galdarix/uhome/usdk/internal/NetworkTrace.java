/*
 * Periodically pings the host named by the login client ID and the current router, then reports
 * the results to TraceManager as a net trace node. The report also carries network type, Wi-Fi
 * signal and a SIM operator code. setEnabled, onUserLogin and the foreground, connection and
 * network-change listeners all call tryStartLoop. Under lock, tryStartLoop starts one
 * java.util.Timer that runs runLoop at once and then every minute. runLoop stops the timer once
 * canPing fails, and a later tryStartLoop starts it again. Each round builds a
 * NetSituationReporter, which waits for every ping it started and then sends the report on a
 * BackgroundTask.
 */
package com.galdarix.uhome.usdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.ConnectStatus;
import com.galdarix.library.common.network.NetworkChangeCallback;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.common.util.SharedPrefsStore;
import com.galdarix.library.common.util.permissions.PermissionManager;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.usdk.api.ValueContainer;
import com.galdarix.uhome.usdk.api.uSDKPingResult;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ForegroundListener;
import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;
import com.galdarix.uhome.usdk.config.Pinger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkTrace {
    private static class NetworkTraceHolder {
        private static NetworkTrace instance = new NetworkTrace();
    }

    /**
     * Set by onUserLogin and cleared by onUserLogout. It is also the host the gateway pinger
     * targets, and a null or empty value blocks pinging.
     */
    private String loginUserId;
    private boolean enabled;
    /**
     * The cached pinger is reused across rounds as long as the ID it was built for is still in
     * lastGatewayHost.
     */
    private Pinger gatewayPinger;
    private String lastRouterHost;
    private Pinger routerPinger;
    private String lastGatewayHost;
    /**
     * True while a timer is scheduled. It is read and written under lock so that only one timer
     * runs at a time.
     */
    private boolean loopRunning = false;
    /**
     * Replaced with a new Timer on each schedule, because a cancelled java.util.Timer rejects new
     * tasks.
     */
    private Timer pingTimer = new Timer();
    private Object lock = new Object();
    private ForegroundListener connectivityListener;
    private NetworkChangeCallback netChangeListener;
    private PhonePermission phonePermission;
    /**
     * Ping timeout. isFailed also treats any reply time at or above this value as no reply.
     */
    private static final long PING_TIMEOUT_MS = 5000;
    private static final long PING_DELAY_MS = 1000;
    /**
     * Time between loop rounds: 60 * 1000 ms, one minute.
     */
    private static final long PING_INTERVAL_MS = 60 * 1000;
    private static final String TRACE_TAG = "TRACE";
    private static final String NET_TAG = "NET";

    /**
     * Tracks whether READ_PHONE_STATE is usable. A denial is remembered in shared preferences
     * under REFUSED_PERMISSION_KEY, so it survives restarts.
     */
    class PhonePermission {
        String permission;
        boolean required;
        boolean refused;

        PhonePermission(String permission, boolean required) {
            // Without a context the stored denial cannot be read, so the permission starts as not
            // refused.
            if (SdkConfig.getInstance().getContext() == null) {
                refused = false;
            } else {
                refused = SharedPrefsStore.getInstance(SdkConfig.getInstance().getContext()).getBoolean(REFUSED_PERMISSION_KEY, false);
            }
            this.permission = permission;
            this.required = required;
        }

        boolean hasPermission() {
            // Once a required permission is recorded as refused, this returns false without asking
            // the system again. Nothing here ever writes false back.
            if (refused && required) {
                return false;
            }

            Context context = SdkConfig.getInstance().getContext();
            if (context == null) {
                return false;
            }
            // A denial found at check time is stored both in the field and in preferences.
            if (!PermissionManager.getInstance().isPermissionGranted(context,
                    android.Manifest.permission.READ_PHONE_STATE).isGranted()) {
                refused = true;
                SharedPrefsStore.getInstance(context).putBoolean(REFUSED_PERMISSION_KEY, refused);
                return false;
            } else {
                return true;
            }
        }

    }

    private NetworkTrace() {
        // PHONE_STATE_PERMISSION and REFUSED_PERMISSION_KEY are compile-time constants, so they
        // already hold their values here even though they are declared further down.
        phonePermission = new PhonePermission(PHONE_STATE_PERMISSION, true);
        // The listeners are only built here. They are registered when setEnabled first switches
        // tracing on.
        initListeners();
    }

    private void registerListeners() {
        ApiFacade.getInstance().addListener(connectivityListener);
        NetworkMonitorManager.getInstance().addObserver(SdkConfig.getInstance().getContext(), netChangeListener);
    }

    private void unregisterListeners() {
        ApiFacade.getInstance().removeListener(connectivityListener);
        NetworkMonitorManager.getInstance().removeObserver(SdkConfig.getInstance().getContext(), netChangeListener);
    }


    public static NetworkTrace getInstance() {
        return NetworkTraceHolder.instance;
    }

    public void setEnabled(boolean bool) {
        boolean oldEnabled = this.enabled;
        this.enabled = bool;
        // tryStartLoop runs on every call, even when the value is unchanged, so setEnabled(true)
        // can restart a stopped loop. Disabling does not cancel the timer here; the next runLoop
        // round sees canPing fail and stops it.
        tryStartLoop();
        if (oldEnabled == bool) {
            // 状态没有改变
            return;
        }
        // Listeners are added or removed only on a real change, so repeated calls never register
        // them twice.
        if (bool) {
            registerListeners();
        } else {
            unregisterListeners();
        }

        uSDKLogger.d(TRACE_TAG, NET_TAG, "enable:" + bool);
    }

    public void onUserLogin(String clientId) {
        uSDKLogger.d(TRACE_TAG, NET_TAG, "user login " + clientId);
        this.loginUserId = clientId;
        tryStartLoop();
    }

    public void onUserLogout() {
        // Only the ID is cleared. A running timer stops at its next round, when canPing fails.
        this.loginUserId = null;
    }

    private void cancelTimer() {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
    }

    /**
     * Cancels any previous timer first. The new one runs the task at once (delay 0) and then every
     * PING_INTERVAL_MS.
     */
    private void schedule(TimerTask timerTask) {
        cancelTimer();
        pingTimer = new Timer();
        pingTimer.schedule(timerTask, 0, PING_INTERVAL_MS);
    }

    private void tryStartLoop() {
        // Both checks and the flag update happen under lock, so two concurrent callers cannot
        // start two timers.
        synchronized (lock){
            if (!canPing()) {
                return;
            }
            if (loopRunning) {
                return;
            }
            loopRunning = true;
            schedule(new TimerTask() {
                @Override
                public void run() {
                    runLoop();
                }
            });
        }
    }

    /**
     * Runs on the Timer thread. Only the canPing check is under lock; building the pingers and
     * pinging happen after the lock is released.
     */
    private void runLoop() {
        synchronized (lock){
            if (!canPing()) {
                // Cancelling inside its own task lets this run finish but stops further rounds.
                // Clearing loopRunning lets the next tryStartLoop schedule a new timer.
                if (loopRunning) {
                    // 不能ping时停止循环定时器
                    cancelTimer();
                }
                loopRunning = false;
                return;
            }
        }
        uSDKLogger.d(TRACE_TAG, NET_TAG, "loop once ...");
        Pinger gatewayPinger = buildGatewayPinger();
        Pinger routerPinger = buildRouterPinger();
        // The token is read once per round. flushIfReady skips the report when it is empty.
        final NetSituationReporter reporter = new NetSituationReporter(SdkConfig.getInstance().getToken());
        // Without a gateway pinger the round ends with no ping and no report, even if a router
        // pinger exists.
        if (gatewayPinger == null) {
            // 还没有绑定账号
            return;
        }
        // The pending count is set before either ping starts, so a fast first result cannot bring
        // it to zero while the second ping is still due. It is 1 with the gateway only and 2 with
        // the router too.
        reporter.addPending();
        if (routerPinger != null) {
            reporter.addPending();
        }
        gatewayPinger.ping(new Pinger.PingListener() {
            @Override
            public void onResults(List<uSDKPingResult> results) {
                uSDKLogger.d(TRACE_TAG, NET_TAG, "ping gateway success");
                // Only the first entry of the result list is used. An error passes null, which
                // sendReport turns into its default values.
                reporter.onGatewayResult(results.get(0));
            }

            @Override
            public void onError(String errMsg) {
                uSDKLogger.d(TRACE_TAG, NET_TAG, "ping gateway fail!");
                reporter.onGatewayResult(null);
            }

            @Override
            public void onAverageDelay(double aveDelayMs) {

            }
        });
        if (routerPinger != null) {
            routerPinger.ping(new Pinger.PingListener() {
                @Override
                public void onResults(List<uSDKPingResult> results) {
                    uSDKLogger.d(TRACE_TAG, NET_TAG, "ping router success");
                    reporter.onRouterResult(results.get(0));
                }

                @Override
                public void onError(String errMsg) {
                    uSDKLogger.d(TRACE_TAG, NET_TAG, "ping router fail!!");
                    reporter.onRouterResult(null);
                }

                @Override
                public void onAverageDelay(double aveDelayMs) {

                }
            });
        }
    }

    /**
     * Returns the cached pinger while the login ID is unchanged and builds a new one when it
     * changes, for example after a different user logs in. An empty ID clears the cache and
     * returns null.
     */
    private Pinger buildGatewayPinger() {
        String loginUserId = this.loginUserId;
        if (TextUtils.isEmpty(loginUserId)) {
            lastGatewayHost = null;
            gatewayPinger = null;
            return null;
        }
        if (!TextUtils.equals(lastGatewayHost, loginUserId)) {
            lastGatewayHost = loginUserId;
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add(lastGatewayHost);
            gatewayPinger = new Pinger.Builder()
                    .setPacketParams(1, 64).setTimeout(PING_TIMEOUT_MS)
                    .setInterval(PING_DELAY_MS).setHosts(hosts)
                    .setVerbose(false).build();
        }
        return gatewayPinger;
    }

    /**
     * Same caching as buildGatewayPinger, keyed on the router IP from NetworkUtils. With no router
     * IP the round runs without a router ping.
     */
    private Pinger buildRouterPinger() {
        String routerIp = NetworkUtils.getRouterIp(SdkConfig.getInstance().getContext());
        if (TextUtils.isEmpty(routerIp)) {
            lastRouterHost = null;
            routerPinger = null;
            return null;
        }
        if (!TextUtils.equals(routerIp, lastRouterHost)) {
            lastRouterHost = routerIp;
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add(lastRouterHost);
            routerPinger = new Pinger.Builder()
                    .setPacketParams(4, 64).setTimeout(PING_TIMEOUT_MS)
                    .setInterval(PING_DELAY_MS).setHosts(hosts)
                    .setVerbose(false).build();
        }
        return routerPinger;
    }

    /**
     * All three must hold: tracing enabled, a non-empty login ID, and isNetworkAvailable.
     */
    private boolean canPing() {
        if (!enabled) {
            return false;
        }
        if (TextUtils.isEmpty(loginUserId)) {
            return false;
        }
        return isNetworkAvailable();
    }

    /**
     * Returns true only while the app is in the foreground and the screen is on. The two trackers
     * are the only things checked.
     */
    private boolean isNetworkAvailable() {
        return ForegroundTracker.getInstance().isForeground() && SystemEventReceiver.getInstance().isScreenOn();
    }

    /**
     * The loop is restarted when the app returns to the foreground or the network comes back.
     * Losing either does nothing here, because runLoop stops the timer itself.
     */
    private void initListeners() {
        connectivityListener = new ForegroundListener() {
            @Override
            public void onForegroundChanged(boolean foreground) {
                if (foreground) {
                    NetworkTrace.this.tryStartLoop();
                }
            }

            @Override
            public void onNetworkStateChanged(boolean network) {
                if (network) {
                    NetworkTrace.this.tryStartLoop();
                }
            }
        };
        netChangeListener = this::onNetworkChanged;
    }

    private void onNetworkChanged(ConnectStatus connectStatus) {
        // A change that reports the AP enabled or the network available also tries to start the
        // loop.
        if (connectStatus.isApEnabled() || connectStatus.isAvailable()) {
            tryStartLoop();
        }
    }

    /**
     * 获取网络类型。
     * 返回值对应  {@link NetSituationReporter#TYPE_UNKNOWN} ，{@link NetSituationReporter#TYPE_WIFI}
     */
    private int getNetworkType(Context context) {
        // Returns -1 with no active network and TYPE_WIFI (1) for Wi-Fi. For mobile it returns the
        // telephony type plus 2 (13 becomes 15; 0 stays 0). Any other connection gets its raw
        // ConnectivityManager type. The shift puts every known mobile value at 3 or above, clear
        // of TYPE_UNKNOWN and TYPE_WIFI.
        int netType = NetSituationReporter.TYPE_UNKNOWN;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivity != null) {
            networkInfo = connectivity.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 已知的移动网络类型整体偏移2
                netType = getTelephonyNetworkType(context);
                if (netType != 0) {
                    netType += 2;
                }

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetSituationReporter.TYPE_WIFI;
            } else {
                netType = networkInfo.getType();
            }
        } else {
            netType = -1;
        }

        return netType;
    }

    private int getTelephonyNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkType();
        }
        // 0 when there is no TelephonyManager, so getNetworkType leaves it unshifted as
        // TYPE_UNKNOWN.
        return 0;

    }

    @SuppressWarnings("all")
    private static final String PHONE_STATE_PERMISSION = android.Manifest.permission.READ_PHONE_STATE;

    // 根据IMSI中的网络代码返回运营商编号，未知时为0
    @SuppressLint("MissingPermission")
    private int getSimOperator(Context context) {
        // Returns 0 in each of these cases: no context, missing permission, null IMSI, an IMSI not
        // starting with "460", an unlisted code, or any exception.
        if (null == context) {
            return 0;
        }
        if (!phonePermission.hasPermission()) {
            uSDKLogger.i("TRACE", "NET", "missing permission so return unknown code " +
                    "from getSimOperatorName");
            return 0;
        }

        TelephonyManager telManager = null;
        try {
            telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telManager.getSubscriberId();
            if (null == imsi) {
                return 0;
            } else if (imsi.startsWith("460")) {
                // If the IMSI is shorter than five characters, substring throws and code stays "",
                // so the switch falls to default and returns 0.
                String code = "";
                try {
                    code = imsi.substring(3, 5);
                } catch (StringIndexOutOfBoundsException e) {
                    uSDKLogger.w("imsi substring excp -> %s", e);
                }
                // Characters four and five choose the result. For example, an IMSI whose code is
                // "09" returns 2.
                switch (code) {
                    case "00":
                    case "02":
                    case "04":
                    case "07":
                        return 1;
                    case "01":
                    case "09":
                    case "06":
                        return 2;
                    case "11":
                    case "05":
                    case "03":
                        return 3;
                    default:
                        return 0;
                }
            }
        } catch (Exception e) {
            uSDKLogger.w("getSimOperatorName excp -> %s", e);
            return 0;
        }
        return 0;
    }


    /**
     * 汇总网关与路由器的ping结果，并上报网络状况
     */
    private class NetSituationReporter {
        private static final int TYPE_UNKNOWN = 0;
        private static final int TYPE_WIFI = 1;

        /**
         * Sentinel for an RSSI that could not be read. readWifiRssi returns it only when there is
         * no context, and sendReport then leaves out the dbm key.
         */
        private static final int NO_RSSI = 9527;
        private String token;

        /**
         * Number of pings still awaited. Each result callback decrements it through flushIfReady.
         */
        private int pendingCount = 0;
        private uSDKPingResult gatewayResult;
        private uSDKPingResult routerResult;

        private NetSituationReporter(String token) {
            this.token = token;
        }

        private void onGatewayResult(uSDKPingResult uSDKPingResult) {
            this.gatewayResult = uSDKPingResult;
            flushIfReady();
        }

        private void onRouterResult(uSDKPingResult uSDKPingResult) {
            this.routerResult = uSDKPingResult;
            flushIfReady();
        }

        private void addPending() {
            pendingCount++;
        }

        /**
         * A result counts as failed when it is null, when it has no per-sequence values, or when
         * no non-null value is below PING_TIMEOUT_MS. For example, values {1: 5000.0, 2: 37.5} do
         * not fail, because 37.5 < 5000.
         */
        private boolean isFailed(uSDKPingResult result) {
            if (result == null) {
                return true;
            }
            boolean failed = true;
            Map<Integer, ValueContainer> ret2Value = result.getSequenceNumber2Result();
            if (ret2Value == null || ret2Value.isEmpty()) {
                return true;
            }
            for (Map.Entry<Integer, ValueContainer> entry : ret2Value.entrySet()) {
                ValueContainer value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value.getDoubleValue() < PING_TIMEOUT_MS) {
                    failed = false;
                    break;
                }
            }
            return failed;

        }

        /**
         * synchronized so that the decrement and the test happen as one step if the two results
         * arrive on different threads. The report goes out only after the last awaited result, on
         * a BackgroundTask.
         */
        private synchronized void flushIfReady() {
            pendingCount--;
            if (pendingCount > 0) {
                return;
            }
            if (TextUtils.isEmpty(token)) {
                uSDKLogger.d("TRACE", "NET", "try send trace with null token so " +
                        "return direct");
                return;
            }
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    sendReport();
                    return null;
                }
            }.execute();

        }

        /**
         * Report keys: ntype is the network type, dbm the Wi-Fi RSSI and sp the SIM operator code.
         * its and ilost are the gateway's average time and lost count, ats and alost the same for
         * the router, and tk is the token.
         */
        private void sendReport() {
            HashMap<String, String> situations = new HashMap<>();
            situations.put("ntype", String.valueOf(getNetworkType(SdkConfig.getInstance().getContext())));
            int rssi = readWifiRssi();
            if (rssi != NO_RSSI) {
                situations.put("dbm", String.valueOf(rssi));
            }
            situations.put("sp", String.valueOf(getSimOperator(SdkConfig.getInstance().getContext())));
            // Defaults used when the gateway result is null: its "-1" and ilost "1".
            String its = "-1";
            String ilost = "1";
            if (gatewayResult != null) {
                its = isFailed(gatewayResult) ? "-1" : String.valueOf(gatewayResult.getAverageTimeCost());
                // Lost means sent minus received: 4 sent and 3 received gives "1". A send count of
                // 0 is reported as "1" lost instead of 0.
                ilost = String.valueOf(gatewayResult.getSendCount() - gatewayResult.getReceiveCount());
                if (gatewayResult.getSendCount() == 0) {
                    ilost = "1";
                }
            }
            situations.put("its", its);
            situations.put("ilost", ilost);
            // The router defaults are its "-1" and alost "4". Unlike the gateway, a zero send
            // count is not replaced.
            its = "-1";
            ilost = "4";
            if (routerResult != null) {
                its = isFailed(routerResult) ? "-1" : String.valueOf(routerResult.getAverageTimeCost());
                ilost = String.valueOf(routerResult.getSendCount() - routerResult.getReceiveCount());
            }
            situations.put("ats", its);
            situations.put("alost", ilost);
            uSDKLogger.d(TRACE_TAG, NET_TAG, "send netSituation " + situations.toString());
            // The token is added after the log line, so it never appears in the debug output.
            situations.put("tk", token);
            TraceManager.getInstance().addNetNode(situations);

        }

        private int readWifiRssi() {
            Context context = SdkConfig.getInstance().getContext();
            if (context == null) {
                return NO_RSSI;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo;
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            } else {
                wifiInfo = null;
            }
            // With no WifiManager or connection info the value is 0, which is reported as dbm 0
            // rather than left out.
            int rssi = wifiInfo != null ? wifiInfo.getRssi() : 0;
            uSDKLogger.d(TRACE_TAG, NET_TAG, "wifi rssi：" + rssi);
            return rssi;
        }
    }

    /**
     * Preference key under which the phone-state denial is stored.
     */
    private static final String REFUSED_PERMISSION_KEY = "isRefusedPermission";
}
