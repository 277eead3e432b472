/*
 * Static entry point of the analytics SDK. It keeps session, app-use, timed-event, channel and tag
 * state in static fields, and it forwards events, durations, locations and exceptions to
 * AnalyticsSender, or stores them in TraceStorage for later batch upload. prepareSdk must run
 * first, and it runs setup in a fixed order: manifest config, logger, report policy with its batch
 * timer, then the crash handler. The session id lives in AnalyticsConfig as a millisecond
 * timestamp string. The session_save_time preference records the last activity, and
 * isSessionExpired uses it to decide whether beginAppUse must send a fresh app start. Under the
 * realtime policy, a PeriodicTask on mainHandler regularly drains the cached batches.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.uhome.analytics.model.ClientInfo;
import com.galdarix.uhome.analytics.model.GlobalConfig;
import com.galdarix.uhome.analytics.model.ReportRequest;
import com.galdarix.uhome.analytics.storage.EventItem;
import com.galdarix.uhome.analytics.storage.TraceStorage;
import com.galdarix.uhome.analytics.util.AppUtils;
import com.galdarix.uhome.analytics.util.DeviceUtils2;
import com.galdarix.library.common.util.SharedPrefsStore;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics;
import com.galdarix.uhome.uAnalytics.LogLevel;
import com.galdarix.uhome.uAnalytics.PolicyConst;
import com.zalteno.library.common.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsFacade {

    /**
     * Holds a PolicyConst ordinal. setReportPolicy only replaces it with the BATCH or REALTIME
     * ordinal.
     */
    public static int reportPolicy = 1;
    /**
     * Changed only by scheduleBatchTimer, and only when the requested interval is at least
     * minBatchInterval. For example, 60 is accepted, while 3 keeps the previous value.
     */
    private static int batchIntervalSeconds = 30;

    /**
     * This is not the session returned by getSessionId. refreshSessionId sets it to the current
     * formatted time, and it serves as the start time of the t_app_use duration.
     */
    private static String sessionId;
    /**
     * Activity name recorded by beginAppUse. A non-null value means an app-use span is open;
     * endAppUse sets it back to null.
     */
    private static String appUseSource;
    /**
     * Written into each stored EventItem as its uid. sendBatchData walks the stored uids one by
     * one.
     */
    private static String customTag = "";
    /**
     * Lazily filled from manifest meta-data by getChannel while it is empty.
     */
    private static String channel;

    private static double latitude, longitude;
    private static PeriodicTask batchTimer;
    /**
     * Set under GlobalConfig.writeLock in collectAutoLocation and cleared only by the location
     * callbacks, so only one automatic lookup runs at a time.
     */
    private static boolean locating;

    /**
     * Milliseconds. It is compared against intervalSeconds * 1000 in scheduleBatchTimer.
     */
    public static final Long minBatchInterval = 5 * 1000L; // mills second

    private static Handler mainHandler;

    /**
     * Maps an event id to its formatted start time. beginTimedEvent adds entries, endTimedEvent
     * removes them, and flushTimedEvent only reads them.
     */
    private static Map<String, String> durationStarts;

    static {
        // Bound to the Looper of the thread that first loads this class, or to the main Looper if
        // that thread has none. The batch timer runs on that Looper's thread.
        mainHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        durationStarts = new HashMap<>();
    }


    /**
     * Passes the module name straight to the sender, while saveThrowable stores the exception
     * locally with an empty module.
     */
    public static void saveErrorLog(final Context context, final String module, final Throwable throwable) {
        AnalyticsSender.sendExceptionData(context, module, throwable);
    }


    /**
     * 保存异常
     *
     * @param context
     * @param throwable
     */
    public static void saveThrowable(Context context, Throwable throwable) {
        // Builds the ExceptionData message and stores it with cmd 1005 instead of sending it, so
        // it is uploaded by a later batch send. CrashHandler2 calls this just before it kills the
        // process. Nothing is stored if no session exists yet.
        if (context == null || throwable == null) {
            Logger2.warning("save throwable with context=" + context + " throwable=" + throwable);
            return;
        }
        MessageAnalytics.ExceptionData exceptionData =
                MessageBuilder.buildExceptionData(throwable, "", context).build();
        saveToDatabase(context, exceptionData.toByteArray(), 1005);
        AppUtils.logProtobufMessage(exceptionData);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> eventMap, int flag) {
        if (TextUtils.isEmpty(eventId)) {
            Logger2.error("trying to deal with an illegal event");
            return;
        }
        // e_app_start is reserved: sendAppStart emits it through AnalyticsSender itself.
        if ("e_app_start".equals(eventId)) {
            Logger2.error("event id error, e_app_start don't need to be called by the app developer");
            return;
        }
        // Starts a session on demand, so the ReportRequest always carries a session id.
        if (getSessionId() == null) {
            startNewSession(context);
        }
        AnalyticsSender.sendEventData(context, new ReportRequest(eventId, eventMap, getSessionId(), flag, context));
    }

    public static void endAppUse(Context context) {
        // Only an open span is sent. The duration runs from the sessionId field (the app-use
        // start) to now, and clearing appUseSource makes a second call do nothing.
        if (appUseSource != null) {
            AnalyticsSender.sendEventDuration(context,
                    new ClientInfo("t_app_use", 1003, sessionId, AppUtils.formatNow(), appUseSource, context));
            saveSessionTime(context);
            appUseSource = null;
        }
    }

    public static void sendAppUseNow(Context context) {
        // Sends an interim app-use duration with the cache flag set but leaves appUseSource open,
        // so a later endAppUse still reports the full span.
        AnalyticsSender.sendEventDurationWithCache(context,
                new ClientInfo("t_app_use", 1003, sessionId, AppUtils.formatNow(), appUseSource, context), true);
        saveSessionTime(context);
    }

    public static void beginAppUse(Context context) {
        // When there is no session, or the app has been idle longer than
        // GlobalConfig.reportInterval, sendAppStart opens a new session and flushes the cache.
        // Only after that are the activity name and the start time recorded.
        if (isSessionExpired(context)) {
            sendAppStart(context);
        }
        appUseSource = AppUtils.getActivityName(context);
        refreshSessionId(context);
    }

    /**
     * Ensures a config session exists, then resets only the app-use start time. The config session
     * id itself is left unchanged.
     */
    public static void refreshSessionId(Context context) {
        if (getSessionId() == null) {
            startNewSession(context);
        }
        sessionId = AppUtils.formatNow();
    }

    public static void sendBatchData(Context context) {
        Logger2.debug("send Batch data!");
        ArrayList<String> uids =
                TraceStorage.getInstance(context).getUids();
        // The loop has no body. It stops at the first uid whose send returns false, leaving the
        // remaining uids for a later run.
        for (int i = 0; i < uids.size() && AnalyticsSender.sendBatchData(context, uids.get(i)); ++i);
    }


    public static void beginTimedEvent(Context context, String eventId, String eventLabel) {
        if (TextUtils.isEmpty(eventId)) {
            Logger2.error("trying to deal with an illegal duration event");
            return;
        }
        String startTime = AppUtils.formatNow();
        // eventLabel is ignored here; the label passed to endTimedEvent is what gets sent.
        // Beginning the same id twice replaces the first start time.
        durationStarts.put(eventId, startTime);
    }

    public static void endTimedEvent(Context context, String eventId, String eventLabel) {
        if (TextUtils.isEmpty(eventId)) {
            Logger2.error("trying to deal with an illegal duration event");
            return;
        }
        String startTime = durationStarts.get(eventId);
        if (startTime == null) {
            Logger2.error("try to deal with duration event end before event start");
            return;
        }
        String endTime = AppUtils.formatNow();

        AnalyticsSender.sendEventDuration(context,
                new ClientInfo(eventId, 1003, startTime, endTime, eventLabel, context));
        // Removed only after sending, so a second end for the same id logs an error and returns.
        durationStarts.remove(eventId);
    }

    public static void flushTimedEvent(Context context, String eventId, String eventLabel) {
        // There is no empty-id check here, and a missing start is skipped silently. The entry is
        // kept, so endTimedEvent still closes it afterwards.
        String startTime = durationStarts.get(eventId);
        if (startTime == null) {
            return;
        }
        String endTime = AppUtils.formatNow();
        AnalyticsSender.sendEventDurationWithCache(context,
                new ClientInfo(eventId, 1003, startTime, endTime, eventLabel, context), true);
    }


    /**
     * Synchronized on the class. Stored events need a session because EventItem keeps it as a
     * long. For example, the session "1563443984000" parses to 1563443984000L, while a non-numeric
     * session is logged and the event is dropped.
     */
    public synchronized static void saveToDatabase(Context context, byte[] contentData,
                                                   int cmd) {
        String session = getSessionId();
        if (session == null) {
            Logger2.warning("saveDatabase with null session");
            return;
        }

        try {
            EventItem eventItem = new EventItem();
            eventItem.setSession(Long.parseLong(session));
            eventItem.setContentData(contentData);
            eventItem.setCmd(cmd);
            String customTag = getCustomTag();
            // A null tag is stored as an empty uid.
            eventItem.setUid(customTag == null ? "" : customTag);
            TraceStorage.getInstance(context).insertEvent(eventItem);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger2.error("parse session with %s fail" + session);
            return;
        }
        Logger2.debug("saveDatabase:" + session);
    }

    public static void flushAll(Context context) {
        // flushTimedEvent does not change the map, so iterating its keys while flushing is fine.
        // Each open event is sent with an empty label.
        Iterator<String> iterator = durationStarts.keySet().iterator();
        while (iterator.hasNext()) {
            String nextEvent = iterator.next();
            flushTimedEvent(context, nextEvent, "");
        }
        if (appUseSource != null) {
            sendAppUseNow(context);
        }
    }

    /**
     * 设置SDK版本
     *
     * @param context
     * @param sdkVersion
     */
    public static void setSdkVersion(Context context, String sdkVersion) {
        // Persisted under u_sdk_ver; nothing in this class reads it back.
        SharedPrefsStore.getInstance(context).putString("u_sdk_ver", sdkVersion);
    }

    public static void setCustomTag(Context context, String tag) {
        // context is unused. The tag applies only to events saved after this call.
        customTag = tag;
    }

    /**
     * 应用请求到的上报策略
     *
     * @param context            必备参数(上下文)
     * @param posted             上报策略, 实时或被动
     * @param intervalSeconds    被动上报间隔, 单位秒
     */
    public static void applyReportSettings(Context context, int posted, int intervalSeconds) {
        Logger2.debug("reportType:" + posted);
        // The policy is stored first, then the timer is rebuilt. The timer step acts on posted
        // even when setReportPolicy rejected it, so any existing timer is cancelled either way.
        setReportPolicy(context, posted);
        scheduleBatchTimer(context, posted, intervalSeconds);
    }

    /**
     * 设置上报策略
     *
     * @param context 必备参数(上下文)
     * @param posted  上报策略
     */
    public static void setReportPolicy(Context context, int posted) {
        // Any value other than the BATCH or REALTIME ordinal is ignored, leaving both the field
        // and the stored preference unchanged.
        if (posted == PolicyConst.UANALYTICS_BATCH.ordinal() || posted == PolicyConst.UANALYTICS_REALTIME.ordinal()) {
            reportPolicy = posted;
            synchronized (GlobalConfig.sessionLock) {
                SharedPrefsStore.getInstance(context).putInt("local_report_policy", posted);
            }
        }
    }

    /**
     * 开始被动上报定时器
     *
     * @param context         必备参数(上下文)
     * @param posted          上报策略
     * @param intervalSeconds 被动上报间隔, 单位秒
     */
    public static void scheduleBatchTimer(final Context context, int posted, int intervalSeconds) {
        // For example, 30 gives 30000 ≥ 5000 and is accepted, while 4 gives 4000 and is rejected.
        // Zero and negative values are rejected as well.
        if (intervalSeconds * 1000L >= minBatchInterval) {
            batchIntervalSeconds = intervalSeconds;
        }
        if (batchTimer != null) {
            // The pending run is cancelled first, so at most one timer chain is posted on
            // mainHandler.
            mainHandler.removeCallbacks(batchTimer);
            batchTimer = null;
        }
        // Only the realtime policy gets a timer. Under the batch policy, cached data goes out in
        // sendAppStart.
        if (posted == PolicyConst.UANALYTICS_REALTIME.ordinal()) {
            // The period is captured here, so a later interval change only takes effect after
            // rescheduling.
            batchTimer = new PeriodicTask(mainHandler, batchIntervalSeconds * 1000L) {

                @Override
                public boolean execute() {
                    // A false result only makes PeriodicTask log. Catching the exception matters,
                    // because an exception escaping execute would skip the repost and end the
                    // chain.
                    try {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Logger2.debug("network error, do not send batch data!");
                            return false;
                        }
                        Logger2.debug("real time policy send batch data...");
                        sendBatchData(context);
                        Logger2.debug("real time policy send batch data finish");
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }
            };
            // start posts the task immediately, so the first batch send happens without waiting a
            // full period.
            batchTimer.start();
        }
    }

    public static void collectAutoLocation(final Context context) {
        // The lock together with the flag lets only one location request be in flight. The
        // callbacks run later, outside the lock.
        synchronized (GlobalConfig.writeLock) {

            if (locating) {
                Logger2.warning("automatic location information process is being executed!");
                return;
            }
            locating = true;
            LocationHelper locationHelper = new LocationHelper();
            locationHelper.requestLocation(context, new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(Location location) {
                    // Coordinates are sent as "lat:lon"; a failed lookup is reported as "0:0".
                    String ll = location.getLatitude() + ":" + location.getLongitude();
                    AnalyticsSender.sendLocationData(context, "auto", ll);
                    locating = false;
                    Logger2.debug("get location success");
                }

                @Override
                public void onFail() {
                    AnalyticsSender.sendLocationData(context, "auto", "0:0");
                    locating = false;
                    Logger2.warning("get location fail");
                }
            });
        }
    }

    private static void sendAppStart(Context context) {
        Logger2.debug("send appStart");
        // The session is replaced before the cached batches are sent and before the start event is
        // emitted.
        startNewSession(context);
        // when e_app_start event is send, start sending data already cached
        sendBatchData(context);
        // if this is the first time to start app then send first start event
        if (SharedPrefsStore.getInstance(context).getBoolean("app_first_start", true)) {
            AnalyticsSender.sendFirstStartData(context);
            SharedPrefsStore.getInstance(context).putBoolean("app_first_start", false);
        } else {
            AnalyticsSender.sendStartData(context);
        }
    }

    private static final void initCrashHandler(Context context) {
        CrashHandler2.enableCatchFromPrefs(context);
    }

    private static void configureLogger() {
        // getBuildFlag always returns 5, so this early return is never taken.
        if (getBuildFlag() != 5) {
            return;
        }
        String versionInfo = "3.1.8_20190718173944";
        if (versionInfo != null) {
            // Takes the part of the string before the first underscore as Logger2.version. The
            // underscore must have at least two characters before it.
            int versionIndex = versionInfo.indexOf("_");
            if (versionIndex > 1 && versionIndex < versionInfo.length()) {
                Logger2.version = versionInfo.substring(0, versionIndex);
            }
        }
        // 2: info level
        Logger2.logLevel = 2;
        Logger2.appName = "uAnalytics";
        Logger2.info("uAnalytics version is " + versionInfo);
    }

    private static void loadPolicy(Context context) {
        // The default is realtime. Setting the U_ANALYTICS_POLICY meta-data to "send_restart",
        // ignoring case and surrounding spaces, selects batch; both use a 30 second interval.
        int defaultPolicy = PolicyConst.UANALYTICS_REALTIME.ordinal();
        String meta = AppUtils.getMetaDataString(context, "U_ANALYTICS_POLICY");
        if (!TextUtils.isEmpty(meta) &&
                meta.toLowerCase().trim().equals("send_restart"))
            defaultPolicy = PolicyConst.UANALYTICS_BATCH.ordinal();
        applyReportSettings(context, defaultPolicy, 30);
        TraceReporter.getInstance().startEscapedFishCatcher(context);
    }

    private static void initConfig(Context context) {
        AnalyticsConfig config = AnalyticsConfig.getInstance();
        config.setContext(context);
        // The app id and key come from manifest meta-data, and the agent is the device MAC address
        // from DeviceUtils2.
        config.setAppId(AppUtils.getMetaDataString(context, "U_ANALYTICS_APPID"));
        config.setAppKey(AppUtils.getMetaDataString(context, "U_ANALYTICS_APPKEY"));
        config.setAgent(DeviceUtils2.getMacAddress(context));
        config.isConfigured();
    }

    public static void prepareSdk(Context context) {
        Logger2.debug("prepare uAnalytics");
        // The config is loaded before the policy and the crash handler, because the later steps
        // read the app id and the stored preferences.
        initConfig(context);
        configureLogger();
        loadPolicy(context);
        initCrashHandler(context);
    }

    /**
     * 设置渠道
     *
     * @param channel
     */
    public static void setChannel(String channel) {
        AnalyticsFacade.channel = channel;
    }


    /**
     * 设置日志级别
     *
     * @param logLevel
     */
    public static void setLogLevel(LogLevel logLevel) {
        // A null level only logs. None of the branches below match null, so the log level stays as
        // it was.
        if (logLevel == null) {
            Logger2.info("setLogLevel with null so do nothing");
        }
        if (getBuildFlag() != 5) {
            return;
        }
        // Maps to Logger2 numeric levels: DEBUG 1, INFO 2, WARNING 4, ERROR 8, NONE 16.
        if (logLevel == LogLevel.DEBUG) {
            Logger2.logLevel = 1;
        } else if (logLevel == LogLevel.INFO) {
            Logger2.logLevel = 2;
        } else if (logLevel == LogLevel.ERROR) {
            Logger2.logLevel = 8;
        } else if (logLevel == LogLevel.WARNING) {
            Logger2.logLevel = 4;
        } else if (logLevel == LogLevel.NONE) {
            Logger2.logLevel = 16;
        }
    }


    public static void trackEventMap(Context context, String eventId, HashMap<String, String> properties) {
        TraceReporter.getInstance().onTraceEvent(context, eventId, properties);
    }

    public static String getChannel(Context context) {
        // A non-empty value is cached. An empty meta-data result is looked up again on every call.
        if (TextUtils.isEmpty(channel)) {
            channel = AppUtils.getMetaDataString(context, "U_ANALYTICS_CHANNEL");
        }
        return channel;
    }

    public static void reportLocation(Context context, double latitude, double longitude) {
        // If either coordinate is exactly 0, nothing is sent. For example, (31.2, 0) is dropped.
        if (latitude != 0 && longitude != 0) {
            String ll = latitude + ":" + longitude;
            AnalyticsSender.sendLocationData(context, "manual", ll);
        }
    }

    protected static synchronized boolean isSessionExpired(Context context) {
        boolean result = false;
        // Also expired when the preference is missing, because the default 0 makes the elapsed
        // time the full current epoch time.
        if (getSessionId() == null) {
            result = true;
        } else if (System.currentTimeMillis() -
                SharedPrefsStore.getInstance(context).getLong("session_save_time", 0L) > GlobalConfig.reportInterval) {
            result = true;
        }
        return result;
    }

    public static String startNewSession(Context context) {
        // The session id is the current epoch millisecond count as a decimal string, which is what
        // saveToDatabase parses.
        setSessionId(System.currentTimeMillis());
        saveSessionTime(context);
        return getSessionId();
    }

    private static void saveSessionTime(Context context) {
        // Updated on session start, endAppUse and sendAppUseNow, and read by isSessionExpired.
        SharedPrefsStore.getInstance(context).putLong("session_save_time", System.currentTimeMillis());
    }

    public static String getSessionId() {
        return AnalyticsConfig.getInstance().getSession();
    }

    public static void setSessionId(Long session) {
        AnalyticsConfig.getInstance().setSession("" + session);
    }

    public static String getCustomTag() {
        return customTag;
    }


    private static int getBuildFlag() {
        return 5;
    }
}
