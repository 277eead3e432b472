/*
 * Runs the SDK lifecycle as a process-wide singleton. init stores the application context, app id
 * and key, then starts the API facade listening. startSDK checks the area and features, then a
 * background task starts the session, device search, wifi and gateway search and the config
 * listener, and waits on a latch for their reports. The state held in an AtomicReference drives
 * side effects: reaching STATE_STARTED registers the foreground and network listeners, and falling
 * back to STATE_UNSTART removes them. stopSDK stops the same modules and waits the same way. init
 * must run first, or a start fails with ERR_USDK_NOT_CALL_INIT.
 */
package com.galdarix.uhome.usdk.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.ManifestUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.search.model.SearchDeviceManager;
import com.galdarix.uhome.search.service.NetworkSearchService;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;
import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ForegroundListener;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.internal.DelegatingCallback;
import com.galdarix.uhome.usdk.internal.DnsTrace;
import com.galdarix.uhome.usdk.internal.NetworkTrace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class uSDKManager {

    public static final int IDC_AREA_CHINA = 0;    //地址配置，国内
    public static final int IDC_AREA_NORTH_AMERICA = 1;  //地址配置，北美
    public static final int IDC_AREA_EUROPE = 2;   //地址配置，欧洲
    public static final int IDC_AREA_SOUTHEAST_ASIA = 3;      //地址配置，东南亚

    /**
     * Number of module reports startSdk waits for; a start that collects fewer than this within
     * the wait is reported as ERR_USDK_TIMEOUT.
     */
    private static final int STARTUP_MODULE_COUNT = 4;

    @Deprecated
    public static final int SDK_FEATURE_DEFAULT = uSDKFeature.TRACE_DNS.mask;
    @Deprecated
    public static final int SDK_FEATURE_TRACE = uSDKFeature.TRACE.mask;
    @Deprecated
    public static final int SDK_FEATURE_TRACE_DNS = uSDKFeature.TRACE_DNS.mask;
    @Deprecated
    public static final int SDK_FEATURE_TRACE_NET_SITUATION = uSDKFeature.TRACE_NET_SITUATION.mask;
    /**
     * disable all features
     */
    public static final int SDK_FEATURE_NONE = uSDKFeature.NONE.mask;

    /**
     * This is the only feature bit applyFeatures tests; in the China area it switches on the HTTP
     * DNS manager.
     */
    public static final int SDK_FEATURE_SAFE_DNS = uSDKFeature.SAFE_DNS.mask;


    private ForegroundListener systemListener;

    /**
     * Feature mask last accepted by applyFeatures; volatile so getFeatures on another thread sees
     * the latest write from the start path.
     */
    private volatile int features;

    private IuSDKManagerListener managerListener;

    /**
     * Lifecycle state. It starts as STATE_UNSTART, is STATE_STARTING while startSdk runs, and
     * changes only through setState.
     */
    private AtomicReference<uSDKState> state = new AtomicReference<>(uSDKState.STATE_UNSTART);

    private uSDKManager() {
        SessionState.getInstance().update(1, "Phone", "5.7.1", "20200709215550");
    }

    /**
     * Instance holder for singleton manager.
     */
    private static class InstanceHolder {
        /**
         * The holder idiom creates the instance lazily on the first getSingleInstance call, and
         * class initialization makes that creation happen once across threads.
         */
        private static uSDKManager instance = new uSDKManager();
    }

    /**
     * Gets single instance.
     *
     * @return the single instance
     */
    public static uSDKManager getSingleInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Loads the hot patch class by reflection and calls its start(Context). A missing class, a
     * failed construction or an exception thrown by start is logged as a warning and yields false,
     * so init can continue without it.
     */
    private boolean startHotPatch(Context context) {
        try {
            Class<?> patchClass = Class.forName("com.galdarix.uhome.usdk.hotpatch.HotPatch");
            Object patch = patchClass.newInstance();
            Method patchMethod = patchClass.getMethod("start", Context.class);
            patchMethod.invoke(patch, context);
            return true;
        } catch (ClassNotFoundException e) {
            uSDKLogger.w("startHotPatch get ClassNotFoundException:%s", e.getMessage());
        } catch (IllegalAccessException e) {
            uSDKLogger.w("startHotPatch get IllegalAccessException:%s", e.getMessage());
        } catch (InstantiationException e) {
            uSDKLogger.w("startHotPatch get InstantiationException:%s", e.getMessage());
        } catch (NoSuchMethodException e) {
            uSDKLogger.w("startHotPatch get NoSuchMethodException:%s", e.getMessage());
        } catch (InvocationTargetException e) {
            uSDKLogger.w("startHotPatch get InvocationTargetException:%s", e.getMessage());
        }
        return false;
    }

    public uSDKErrorConst init(Context context) {
        // Only an Application context is accepted; an Activity or Service context returns
        // ERR_USDK_INVALID_PARAM before anything is stored.
        if (!(context instanceof Application)) {
            uSDKLogger.e("uSDK init error, the context is not application Context!");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
        if (!startHotPatch(context)) {
            uSDKLogger.w("uSDK init warn, startHotPatch false");
        }

        uSDKLogger.init(SessionState.getInstance().getUserId(), 1, ApiFacade.getInstance().getSessionToken());
        // The stored context is what startSdk later checks to tell whether init has run.
        SdkConfig.getInstance().setContext(context);
        // Copies the device profiles and module upgrade packages that ship with the app into the
        // SDK's folder.
        SdkBaseService.getInstance().init();
        // Manifest meta values APP_ID and APP_KEY are the defaults, with APP_KEY stored through
        // setUserId; non-empty appID or appKey from start options overwrite them in startSDK.
        SdkConfig.getInstance().setAppId(ManifestUtil.getMetaString(context, "APP_ID"));
        SdkConfig.getInstance().setUserId(ManifestUtil.getMetaString(context, "APP_KEY"));

        uSDKLogger.d("sdk start init,version is %s", getuSDKVersion());
        // The listening result is mapped to a uSDKErrorConst for the caller; startSdk separately
        // checks the facade's last error before it starts any module.
        return uSDKErrorConst.getErrorConst(ApiFacade.getInstance().startListening());
    }


    /**
     * Register the system listener, which stops searching in the background
     * and starts it again in the foreground when wifi or a wifi hotspot is on.
     */
    private void registerSystemListener() {
        // The listener is created once and reused, so the same object reaches removeListener in
        // unregisterSystemListener; each registration adds it to ApiFacade again.
        if (systemListener == null) {
            systemListener = new ForegroundListener() {
                @Override
                public void onForegroundChanged(final boolean isForeground) {
                    // Foreground changes are handed to the main thread, so search start and stop
                    // run there whatever thread reports the change.
                    MainThreadExecutor.getInstance().runOnMainThread(() ->
                        handleForegroundChange(isForeground));
                }

                private void handleForegroundChange(boolean isForeground) {
                    if (!isForeground) { // 在后台时,立即停止搜索
                        NetworkSearchService.getInstance().stop(null);
                    } else if (NetworkUtils.getNetworkType(SdkConfig.getInstance().getContext()) == 1
                            || NetworkUtils.isWifiApEnabled(SdkConfig.getInstance().getContext())) {
                        // In the foreground, search restarts only when getNetworkType returns 1 or
                        // the wifi hotspot is on; otherwise nothing changes.
                        NetworkSearchService.getInstance().start(null);
                    }
                }
            };
        }
        ApiFacade.getInstance().addListener(systemListener);
    }

    private void unregisterSystemListener() {
        // Reached when the state drops to STATE_UNSTART before any start has succeeded, for
        // example on a first failed startSdk; only an error is logged.
        if (systemListener == null) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
            return;
        }
        ApiFacade.getInstance().removeListener(systemListener);
    }


    /**
     * get the version.
     *
     * @return version
     */
    public String getuSDKVersion() {
        // Joins the session token, an underscore and the first 10 characters of the refresh token;
        // substring throws StringIndexOutOfBoundsException for a refresh token shorter than 10
        // characters.
        return ApiFacade.getInstance().getSessionToken() + "_" + ApiFacade.getInstance().getRefreshToken().substring(0, 10);
    }

    /**
     * get the release date.
     *
     * @return release date
     */
    public String getuReleaseDate() {
        // Returns the whole refresh token, whose first 10 characters getuSDKVersion uses.
        return ApiFacade.getInstance().getRefreshToken();
    }

    /**
     * start the sdk modules and wait for their results.
     *
     * @return the start result
     */
    private synchronized uSDKError startSdk() {
        // Runs on the BackgroundTask thread from startSDK and blocks it for up to 7 seconds; it is
        // synchronized with stopSdkInternal, so a start and a stop never overlap on this instance.
        final Context ctx = SdkConfig.getInstance().getContext();
        if (ctx == null) {
            uSDKLogger.e("uSDK start error, not call init");
            return uSDKErrorConst.ERR_USDK_NOT_CALL_INIT.toError();
        }
        // A repeated start after success returns OK without restarting modules, though the area
        // and features applied by startSDK still took effect.
        if (getSDKState() == uSDKState.STATE_STARTED) {
            return uSDKErrorConst.RET_USDK_OK.toError();
        }
        // STATE_STARTING triggers no listener changes in onStateChanged.
        setState(uSDKState.STATE_STARTING);

        // Released again in stopSdkInternal, or in markStartFailed when the start fails.
        NetworkUtils.acquireMulticastLock(ctx);

        // add notifier
        CallbackDispatcher.getInstance().addListener(new AsyncListenerNotifier());

        // A non-OK last error from the facade aborts the start before any module runs; its code is
        // mapped to ErrorConst and then to uSDKErrorConst, and markStartFailed releases the
        // multicast lock acquired just above.
        uSDKError startError = ApiFacade.getInstance().getLastError();
        if (!startError.matches(ErrorConst.RET_USDK_OK)) {
            uSDKLogger.e("init start server fail!!!");
            markStartFailed(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(startError.getCode())));
            return startError;
        }

        // CopyOnWriteArrayList because module callbacks may add results from other threads while
        // this thread reads the list after the wait.
        final List<ErrorConst> results = new CopyOnWriteArrayList<>();
        // Each module report counts down once; await returns as soon as STARTUP_MODULE_COUNT
        // reports have arrived, or after 7 seconds.
        final CountDownLatch signalLatch = new CountDownLatch(STARTUP_MODULE_COUNT);

        // Modules that report an ErrorConst share this callback; those taking an ICallback use
        // fakeCallback below, which maps a failure code back to an ErrorConst.
        final ErrorCallback errorCallback = errorConst -> onModuleStarted(results, signalLatch, errorConst);

        ICallback<Void> fakeCallback = new ICallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("start startModule : <%s> ", uSDKErrorConst.RET_USDK_OK.toError());
                results.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("start startModule : <%s> ", error);
                results.add(ErrorConst.getErrorConstById(error.getCode()));
                signalLatch.countDown();
            }
        };
        //启动会话。
        ApiFacade.getInstance().submitRequest(errorCallback);

        SearchDeviceManager.getInstance().startSearch(errorCallback);

        // Add wifi(lan) search
        DeviceSearcher.getInstance().startWifiSearch(fakeCallback);
        DeviceSearcher.getInstance().startGatewaySearch(fakeCallback);
        ConfigFacade.getInstance().addConfigListener(errorCallback);

        // Obtains the device manager singleton; the returned object is not used here.
        uSDKDeviceManager.getSingleInstance();

        try {
            // The logged boolean is false when the wait ran out before the count reached zero.
            uSDKLogger.d("tryStartSDK await count reached zero ? %s", signalLatch.await(7, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            // Restores the interrupt flag; the result count is then checked exactly as after a
            // timeout.
            Thread.currentThread().interrupt();
        }

        // Example: with only 3 reports after 7 seconds, 3 < 4, so the start ends as
        // ERR_USDK_TIMEOUT, the lock is released and the state returns to STATE_UNSTART.
        if (results.size() < STARTUP_MODULE_COUNT) {
            uSDKLogger.e("start usdk fail error ,errorConsts.size() =  " + results.size());
            uSDKErrorConst usdkec = uSDKErrorConst.ERR_USDK_TIMEOUT;
            markStartFailed(usdkec);
            return usdkec.toError();
        }

        // The first non-OK report in arrival order decides the returned error; OK reports before
        // it are passed over.
        for (final ErrorConst ec : results) {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("start usdk fail error : " + ec.toString());
                final uSDKErrorConst errorConst = uSDKErrorConst.getErrorConst(ec);
                markStartFailed(errorConst);
                return errorConst.toError();
            }
        }

        uSDKLogger.d("start usdk success");

        uSDKErrorConst usdkec = uSDKErrorConst.RET_USDK_OK;
        // markStarted sets STATE_STARTED, which registers the foreground and network listeners
        // through onStateChanged.
        markStarted();

        // The smart listener is registered only if the session is already connected at this
        // moment.
        if (SessionState.getInstance().isConnected()) {
            uSDKDeviceManager.getSingleInstance().registerSmartListener();
        }

        return usdkec.toError();
    }

    /**
     * Logs one module report, appends it and counts the latch down; all modules that report an
     * ErrorConst share it.
     */
    private static void onModuleStarted(List<ErrorConst> results, CountDownLatch signalLatch, ErrorConst ec) {
        uSDKLogger.d("start startModule : <%s> ", ec);

        results.add(ec);
        signalLatch.countDown();
    }

    /**
     * 查询uSDK是否已经启动。
     *
     * @return 返回uSDK启动状态，true表示已经启动，false表示未启动。
     */
    public boolean isStarted() {
        return uSDKState.STATE_STARTED == getSDKState();
    }

    /**
     * start SDK.
     *
     * @param callback the callback, can be null
     * @deprecated called {@link #startSDK(uSDKStartOptions, ICallback)}
     */
    @Deprecated
    public void startSDK(final IuSDKCallback callback) {
        // Legacy start that requests SAFE_DNS, with the China area set in the overload below.
        startSDK(SDK_FEATURE_SAFE_DNS, callback);
    }


    /**
     * start the service.
     *
     * @param features the flags of features, could be {@link #SDK_FEATURE_NONE}
     *                 or {@link #SDK_FEATURE_DEFAULT} or be combined
     *                 by bitwise OR. <br>
     *                 example: {@code SDK_FEATURE_TRACE_DNS |
     *                 SDK_FEATURE_TRACE_NET_SITUATION }
     * @param callback the callback, can be null
     * @deprecated called {@link #startSDK(uSDKStartOptions, ICallback)}
     */
    @Deprecated
    public void startSDK(final int features, final IuSDKCallback callback) {
        // The area is always China here, so applyFeatures accepts any feature mask passed in.
        uSDKStartOptions options = new uSDKStartOptions.Builder()
                .setArea(IDC_AREA_CHINA)
                .setFeatures(features)
                .build();

        startSDK(options, new ICallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                if (callback == null) {
                    return;
                }

                callback.onCallback(uSDKErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback == null) {
                    return;
                }

                // Converts the numeric error code back into the legacy uSDKErrorConst that
                // IuSDKCallback expects.
                final uSDKErrorConst errorConst = uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode()));
                callback.onCallback(errorConst);
            }
        });
    }

    /**
     * 启动uSDK。
     *
     * @param options  开启参数
     * @param callback 启动结果回调
     */
    @ExportedApi
    public void startSDK(final uSDKStartOptions options, final ICallback<Void> callback) {
        // Each check below reports through callback and returns before anything starts.
        if (options == null) {
            uSDKLogger.e("startSDK with null uSDKStartOptions");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // setArea returns false for an area it rejects. The area is stored before applyFeatures,
        // which reads it back from SdkConfig, and it stays stored if the features check then
        // fails.
        if (!SdkConfig.getInstance().setArea(options.getArea())) {
            uSDKLogger.e("startSDK with illegal area");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Example: area IDC_AREA_EUROPE with SDK_FEATURE_SAFE_DNS fails here with
        // ERR_USDK_FEATURE_NOT_SUPPORT; the same area with SDK_FEATURE_NONE passes.
        if (!applyFeatures(options.getFeatures())) {
            uSDKLogger.e("feature not support");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_FEATURE_NOT_SUPPORT.toError());
            return;
        }

        // A null or empty appID keeps the manifest value stored in init; the appKey below follows
        // the same rule.
        if (!TextUtils.isEmpty(options.getAppID())) {
            SdkConfig.getInstance().setAppId(options.getAppID());
        }

        if (!TextUtils.isEmpty(options.getAppKey())) {
            SdkConfig.getInstance().setUserId(options.getAppKey());
        }

        uSDKLogger.d("startSDK with options :" + options);

        // startSdk can block for up to 7 seconds, so it runs off the calling thread; onPostExecute
        // turns an OK result into onSuccess and anything else into onFailure.
        new BackgroundTask<Void, Void, uSDKError>() {

            @Override
            protected uSDKError doInBackground(Void... voidx) {
                return startSdk();
            }

            @Override
            protected void onPostExecute(uSDKError result) {
                if (result.matches(ErrorConst.RET_USDK_OK)) {
                    CallbackUtils.successCallback(callback, (Void) null);
                } else {
                    CallbackUtils.failureCallback(callback, result);
                }
            }

        }.execute();
    }


    private void markStarted() {
        setState(uSDKState.STATE_STARTED);
        uSDKLogger.d(String.format("uSDK start ok, version is %s, Release date is %s ClientId is %s", getuSDKVersion(), ApiFacade.getInstance().getRefreshToken(), SdkConfig.getInstance().getClientId()));
    }

    private void markStartFailed(uSDKErrorConst usdkec) {
        // Releases the multicast lock acquired in startSdk; setting STATE_UNSTART then unregisters
        // the listeners.
        NetworkUtils.releaseMulticastLock();
        setState(uSDKState.STATE_UNSTART);
        uSDKLogger.d("uSDK start failed, result is " + usdkec);
    }

    /**
     * Synchronized with startSdk; it asks the modules to stop, then waits up to 7 seconds for
     * their reports.
     */
    private synchronized uSDKErrorConst stopSdkInternal() {
        uSDKLogger.d("stop sdk now!");
        // When not started, it reports OK without touching any module.
        if (!getSingleInstance().isStarted()) {
            uSDKLogger.e("sdk is not start so stopSDK OK!!");
            return uSDKErrorConst.RET_USDK_OK;
        }

        // The dispatcher and the multicast lock are released before the modules stop, and they
        // stay released even if the stop later times out or fails.
        CallbackDispatcher.getInstance().shutdown();

        NetworkUtils.releaseMulticastLock();

        final List<ErrorConst> results = new CopyOnWriteArrayList<>();
        // Five reports are expected, one for each of the five calls below that receive a callback.
        final CountDownLatch signalLatch = new CountDownLatch(5);

        final ErrorCallback errorCallback = errorConst -> onModuleStopped(results, signalLatch, errorConst);

        final ICallback<Void> fakeCallback = new ICallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                //正常完成
                results.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError error) {
                //非法完成/完成失败
                results.add(ErrorConst.getErrorConstById(error.getCode()));
                signalLatch.countDown();
            }
        };

        DeviceSearcher.getInstance().stopWifiSearch(fakeCallback);
        DeviceSearcher.getInstance().stopGatewaySearch(fakeCallback);
        uSDKDeviceManager.getSingleInstance().disconnectToCloud(new DelegatingCallback<>(fakeCallback));
        ConfigFacade.getInstance().removeConfigListener(errorCallback);
        ConfigFacade.getInstance().cancelConfig();
        ConfigFacade.getInstance().addBindListener(errorCallback);

        try {
            uSDKLogger.d("stopSDK await count reached zero ? %s", signalLatch.await(7, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            Thread.currentThread().interrupt();
        }

        // Device manager resources are released whether or not every module reported in time.
        uSDKDeviceManager.getSingleInstance().releaseResources();

        // Only 4 of the 5 expected reports are required. Fewer means timeout, and the state stays
        // STATE_STARTED, so a later stopSDK runs the whole stop again.
        if (results.size() < 4) {
            return uSDKErrorConst.ERR_USDK_TIMEOUT;
        }

        // Any non-OK report returns that error with the state still STATE_STARTED.
        for (final ErrorConst ec : results) {
            if (ec != ErrorConst.RET_USDK_OK) {
                return uSDKErrorConst.getErrorConst(ec);
            }
        }

        // Only a complete stop with every report OK reaches STATE_UNSTART, which unregisters the
        // listeners.
        setState(uSDKState.STATE_UNSTART);
        return uSDKErrorConst.RET_USDK_OK;
    }

    // every stop result counts as success
    private static void onModuleStopped(List<ErrorConst> results, CountDownLatch signalLatch, ErrorConst ec) {
        results.add(ErrorConst.RET_USDK_OK);
        signalLatch.countDown();
    }

    /**
     * Stop the SDK.
     *
     * @param callback the callback, can be null
     */
    public void stopSDK(final IuSDKCallback callback) {
        // stopSdkInternal can block for up to 7 seconds, so it runs in a BackgroundTask; a null
        // callback only produces a log line.
        new BackgroundTask<Void, Void, uSDKErrorConst>() {
            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return stopSdkInternal();
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.i("stopSDK callback is null");
                }
            }
        }.execute();
    }


    /**
     * The state is stored before its side effects run, so getSDKState already returns the new
     * value while onStateChanged works.
     */
    protected void setState(uSDKState newState) {
        uSDKLogger.d("setState to :" + newState.name());
        state.set(newState);
        onStateChanged(newState);
    }

    // 状态STATE_STARTED后启动
    private void onStateChanged(uSDKState newState) {
        // STATE_STARTING matches neither branch and changes nothing.
        if (newState == uSDKState.STATE_STARTED) {
            registerSystemListener();
            NetworkSearchService.getInstance().registerNetworkListener();
        } else if (newState == uSDKState.STATE_UNSTART) {
            unregisterSystemListener();
            NetworkSearchService.getInstance().unregisterNetworkListener();
        }
    }

    /**
     * Gets sdk state.
     *
     * @return the sdk state
     */
    public uSDKState getSDKState() {
        return state.get();
    }

    /**
     * 初始化日志系统
     *
     * @param level    日志级别
     * @param callback 接口回调
     *                 错误码
     *                 ERR_USDK_UNSTARTED SDK未启动
     *                 ERR_USDK_INVALID_PARAM 日志级别为空
     */
    public void initLog(final uSDKLogLevelConst level, boolean isOpen, final IuSDKCallback callback) {
        // The level is checked before the started state, so a null level reports
        // ERR_USDK_INVALID_PARAM even when the SDK is not started.
        if (level == null) {
            uSDKLogger.e("InitLog error,level can not be null!");
            com.galdarix.uhome.usdk.config.CallbackUtils.notifyCallback(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        if (!isStarted()) {
            uSDKLogger.e("InitLog error, sdk not started!");
            com.galdarix.uhome.usdk.config.CallbackUtils.notifyCallback(callback, uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        uSDKLogger.d("InitLog to %s", level);

        // The local logger level changes at once, before the service call reports back, and a
        // service failure does not undo it.
        uSDKLogger.setLogLevel(level.getLevelId());

        // The service's ErrorConst result is mapped to uSDKErrorConst and passed to callback
        // through notifyCallback.
        final ErrorCallback errorCallback = ec -> notifyCallback(callback, ec);

        SdkBaseService.getInstance().setLogLevel(level.getLevelId(), errorCallback);
    }

    private static void notifyCallback(IuSDKCallback callback, ErrorConst ec) {
        com.galdarix.uhome.usdk.config.CallbackUtils.notifyCallback(callback, uSDKErrorConst.getErrorConst(ec));
    }


    /**
     * 设置appclientid
     *
     * @param clientId The app client id
     */
    @ExportedApi
    public void setClientId(String clientId) {
        SdkConfig.getInstance().setAppClientId(clientId);
    }

    /**
     * 获取appclientid
     *
     * @param context The context.
     * @return The app client id
     */
    @Deprecated
    public String getClientId(Context context) {
        return getClientId();
    }

    /**
     * 获取appclientid
     *
     * @return The app client id
     */
    public String getClientId() {
        return SdkConfig.getInstance().getAppClientId();
    }

    /**
     * 代理回调
     *
     * @param uSDKManagerListener 回调对象
     */
    public void setManagerListener(IuSDKManagerListener uSDKManagerListener) {
        uSDKLogger.d("setManagerListener <%s>", uSDKManagerListener);
        this.managerListener = uSDKManagerListener;
    }

    public IuSDKManagerListener getManagerListener() {
        return this.managerListener;
    }

    /**
     * 设置配文服务器地址
     *
     * @param serverUrl config server url
     * @return 设置结果
     */
    @Deprecated
    public uSDKErrorConst setProfileServiceUrl(String serverUrl) {
        // SdkConfig's result is mapped to the returned uSDKErrorConst.
        return uSDKErrorConst.getErrorConst(SdkConfig.getInstance()
                .setProfileServiceUrl(serverUrl));
    }

    /**
     * Only logs a warning; features are set by the start options.
     *
     * @param features ignored
     * @deprecated use {@link #startSDK(uSDKStartOptions, ICallback)}
     */
    @Deprecated
    public void enableFeatures(int features) {
        uSDKLogger.w("call Deprecated fun<enableFeatures>，please use the \"startSDK(uSDKStartOptions options, ICallback<Void> callback)\" ");
    }

    /**
     * Called from startSDK after setArea. Outside the China area only SDK_FEATURE_NONE is
     * accepted; the stored mask is then NONE and every trace below is turned off.
     */
    private boolean applyFeatures(int features) {
        boolean foreignArea;

        uSDKLogger.i("features set to " + features);

        foreignArea = SdkConfig.getInstance().getArea() != IDC_AREA_CHINA;
        if (foreignArea) {
            if (features != SDK_FEATURE_NONE) {
                uSDKLogger.w("not support any features out of china");
                return false;
            }
            this.features = SDK_FEATURE_NONE;
        } else {
            // In the China area any mask is stored as given, and the tracing below is enabled
            // whichever bits are set.
            this.features = features;
        }

        // HTTP DNS is on only in the China area with the SAFE_DNS bit set; any mask without that
        // bit turns it off, even in China.
        com.galdarix.library.okhttp.dns.HttpDnsManager.getInstance().setEnabled(!foreignArea && ((this.features & uSDKFeature.SAFE_DNS.mask) != 0));

        // Node, Di, DNS and network tracing follow only the area, never the feature mask.
        TraceManager.getInstance().setNodeEnabled(!foreignArea);
        TraceManager.getInstance().setDiEnabled(!foreignArea);

        DnsTrace.getInstance().setEnabled(!foreignArea);
        NetworkTrace.getInstance().setEnabled(!foreignArea);

        return true;
    }

    /**
     * Get the enabled features.
     *
     * @return the features
     */
    public int getFeatures() {
        return this.features;
    }

}
