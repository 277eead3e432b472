/*
 * Wraps the native SDK bridge in one lazily created singleton. start and uninit switch the native
 * library on and off, both guarded by one atomic flag, so uninit reaches native code only after a
 * start whose native init returned OK. init creates the SDK and OTA directories and copies bundled
 * asset files into them on background tasks. startModule, setLogLevel and getProtocolType each
 * build a request carrying nativeBridge and send it through RequestSender with the default
 * timeout. A static handler then turns the typed response into an ErrorCallback or ICallback
 * result.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.base.util.ContextUtil;
import com.galdarix.uhome.usdk.base.util.RespErrorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK Base业务service类，包装native调用，库初始化，设置日志级别和查询Profile handle.
 * 
 */
public class SdkBaseService {    
    /**
     * Every request built below is given this sender, and start, uninit and getProfileHandle call
     * it directly.
     */
    protected NativeRequestSender nativeBridge = NativeRequestSender.getInstance();
    /**
     * Set to true by start before native init runs, cleared when that init fails or by uninit;
     * shared by both so their calls stay paired.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private uSDKError error;

    
    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the instance is
     * created lazily and exactly once even under concurrent calls.
     */
    public static SdkBaseService getInstance() {
        return SingletonHolder.instance;
    }
    
    private static class SingletonHolder {
        private static SdkBaseService instance = new SdkBaseService();
    }
    
    // Prevent external clients from creating instance
    protected SdkBaseService() {
    }
    
    public uSDKError start() {
        // The flag flips to true before initNative runs, so only the first of several repeated or
        // concurrent start calls reaches native code. Every later call returns OK at once, unless
        // that init failed and cleared the flag again.
        if (!this.started.compareAndSet(false, true)) {
            uSDKLogger.d("SDKBaseService start server is already start so return ok");
            return ErrorConst.RET_USDK_OK.toError();
        }
        
        uSDKLogger.d("SDKBaseService start");
        int ret = this.nativeBridge.initNative();
        uSDKLogger.d("SDKBaseService start : ret %d", ret);
        
        // Stored so getError can report it later; a start that returns early above leaves the
        // stored value unchanged.
        error = ErrorConst.getErrorConstById(ret).toError();
        if (ret != ErrorConst.RET_USDK_OK.getErrorId()) {
            // Clearing the flag lets a later start try native init again instead of returning OK
            // without calling it.
            this.started.set(false);
        }
        return error;
    }

    /**
     * The result of the native init() that the last start() reaching native code got; null before any start.
     */
    public uSDKError getError() {
        return error;
    }
    
    
    // 库初始化
    public ErrorConst init() {
        // Calls no native code and returns OK even when a directory cannot be created. Both
        // helpers read the context from SdkConfig, so setContext must run first. Copying happens
        // on background tasks, so files may still be missing when init returns.
        uSDKLogger.d("SDKBaseService init");
        
        prepareSdkDir(SdkConfig.getInstance().getContext());
        prepareOtaDir(SdkConfig.getInstance().getContext());
        uSDKLogger.d("SDKBaseService init : ret ");
        return ErrorConst.RET_USDK_OK;
    }
    
    // 库逆初始化
    public ErrorConst uninit() {
        // Only one of several concurrent uninit calls passes; if start never succeeded, this
        // returns OK without a native call. The flag is cleared before uninitNative runs and is
        // not restored if it fails.
        if (!this.started.compareAndSet(true, false)) {
            uSDKLogger.d("SDKBaseService start server is already stop so return ok");
            return ErrorConst.RET_USDK_OK;
        }
        
        uSDKLogger.d("SDKBaseService unInit");
        int ret = this.nativeBridge.uninitNative();
        uSDKLogger.d("SDKBaseService unInit : ret %d", ret);
        
        return ErrorConst.getErrorConstById(ret);
    }
    
    private void prepareSdkDir(final Context context) {
        File sdkPath = ContextUtil.getSdkDir(context);
        // An existing directory is reused; if mkdirs fails, the asset copy for this directory is
        // skipped entirely.
        if (!sdkPath.exists()) {
            if (!sdkPath.mkdirs()) {
                uSDKLogger.e("create SDK file dir failed");
                return;
            }
        }
        
        // copy profile files
        BackgroundTask.executeRunnable(() -> runCopyProfiles(context));
    }
    
    private void runCopyProfiles(Context context) {
        // 拷贝assets中的文件到sdk指定的文件夹
        copyProfileAssets(context);
    }

    private void prepareOtaDir(final Context context) {
        // The subdirectory name must match the asset folder listed in copyOtaAssets, since files
        // are copied flat from one to the other.
        File otaPath = ContextUtil.getSdkSubDir(context, "ota_pkg");
        if (!otaPath.exists()) {
            if (!otaPath.mkdirs()) {
                uSDKLogger.e("create SDK OTA file dir failed");
                return;
            }
        }

        // copy ota files
        BackgroundTask.executeRunnable(() -> runCopyOtaFiles(context));

    }

    private void runCopyOtaFiles(Context context) {
        copyOtaAssets(context);
    }
    
    private void copyProfileAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        File desFile = ContextUtil.getSdkDir(context);
        
        try {
            // Every entry of this asset folder is copied into the SDK root. An IOException while
            // listing stops this folder only; a failing single file is handled inside
            // copyAssetFile, so the others still get copied.
            String[] fileNames = assetManager.list("com.galdarix.uhome.usdk");
            if (null == fileNames) {
                return;
            }
            
            for (String fileName : fileNames) {
                copyAssetFile(assetManager, desFile, "com.galdarix.uhome.usdk", fileName);
            }
        }
        catch (IOException e) {
            uSDKLogger.w("copyProFile error -> %s", e);
        }
    }

    
    private void copyOtaAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        File desFile = ContextUtil.getSdkSubDir(context, "ota_pkg");

        try {
            // Same scheme as the profile copy, but the source and target are both named ota_pkg.
            String[] fileNames = assetManager.list("ota_pkg");
            if (null == fileNames) {
                return;
            }
            for (String fileName : fileNames) {
                copyAssetFile(assetManager, desFile, "ota_pkg", fileName);
            }
        }catch (IOException e) {
            uSDKLogger.w("copyOTAFile error -> %s", e);
        }
    }
    
    private void copyAssetFile(AssetManager assetManager, File desFile, String parent, String fileName) {
        File desSubFile = new File(desFile, fileName);
        // Only missing files are copied. An existing file is never overwritten, even if the asset
        // in the app package has changed.
        if (desSubFile.exists()) {
            uSDKLogger.d("copy file:%s done, file already exists", fileName);
            return;
        }
        
        uSDKLogger.d("begin to copy file:%s", fileName);
        // The asset path is parent/fileName inside the APK assets; try-with-resources closes both
        // streams even when reading or writing fails.
        try (InputStream is = assetManager.open(String.format("%s/%s", parent, fileName));
             OutputStream fileOutputStream = new FileOutputStream(desSubFile)){

            // Copies in 512-byte chunks; a 1300-byte file is read as 512, 512 and 276 bytes, and
            // then -1 ends the loop.
            byte[] buf = new byte[512];
            int len;
            while ((len = is.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            uSDKLogger.d("copy file:%s done.", desSubFile.getAbsolutePath());
        } catch(Exception exp) {
            uSDKLogger.w("copy  Exception exp:%e", exp);
            // Deleting the partial file matters because the existence check above would otherwise
            // treat a truncated copy as done on the next init.
            desSubFile.delete();
        }
    }
    
    // start module
    public void startModule(final ErrorCallback callback) {
        // Client id, profile URL and save path come from SdkConfig. getSdkPath appends "/" to the
        // root path set by setContext, so the context must be set before this call.
        ModuleStartReq req = new ModuleStartReq();
        req.setClientId(SdkConfig.getInstance().getClientId());
        req.setProfileUrl(SdkConfig.getInstance().getProfileServiceUrl());
        req.setProfileSavePath(SdkConfig.getInstance().getSdkPath());
        req.setNativeSender(this.nativeBridge);
        
        RequestSender.getInstance().sendWithDefaultTimeout(req, (resp) -> onModuleStarted(callback, resp));
    }

    
    private static void onModuleStarted(ErrorCallback callback, BasicResp resp) {
        
        // The response is cast to the type this request produces, and its errNo is mapped to an
        // ErrorConst that reaches the callback whether the call succeeded or failed.
        ModuleStartResp startResp = (ModuleStartResp)resp;
        
        CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(startResp.getErrNo()));
    }
    
    // set log level
    public void setLogLevel(int logLevel, final ErrorCallback callback) {
        SetLogLevelReq req = new SetLogLevelReq();
        // The level goes to native code unchecked; no range is enforced here.
        req.setLogLevel(logLevel);
        req.setNativeSender(this.nativeBridge);
        
        RequestSender.getInstance().sendWithDefaultTimeout(req, (resp) -> onLogLevelSet(callback, resp));
    }
    
    
    
    private static void onLogLevelSet(ErrorCallback callback, BasicResp resp) {
        
        SetLogLevelResp setLogLevelResp = (SetLogLevelResp)resp;
        
        CallbackUtils.simpleCallback(callback, ErrorConst.getErrorConstById(setLogLevelResp.getErrNo()));
    }
    
    public long getProfileHandle() {
        uSDKLogger.d("SDKBaseService getProfileHandle");
        // A synchronous native call whose handle is returned as is; it does not check whether
        // start succeeded.
        long handle = this.nativeBridge.getProfileHandle();
        uSDKLogger.d("SDKBaseService getProfileHandle : handle %d", handle);
        return handle;
    }
    
    // get device protocol type
    public void getProtocolType(String uplusId, final ICallback<AppProtocolType> callback) {
        // A null or blank id fails the callback at once, and no request is sent.
        if (StringUtil.isNullOrBlank(uplusId)) {
            uSDKLogger.w("getProtocolType uplusId is null");
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID.toError());
            return;
        }
        
        DeviceGetProtocolTypeReq req = new DeviceGetProtocolTypeReq();
        req.setUplusId(uplusId);
        req.setNativeSender(this.nativeBridge);
        
        RequestSender.getInstance().sendWithDefaultTimeout(req, (resp) -> onProtocolTypeResp(callback, resp));
        
    }
    
    private static void onProtocolTypeResp(ICallback callback, BasicResp resp) {
        
        DeviceGetProtocolTypeResp protTypeResp = (DeviceGetProtocolTypeResp)resp;
        if (resp.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
            // A protocol type of 1 yields APP_PROT_STD; any other value, 0 included, yields
            // APP_PROT_SIXID.
            CallbackUtils.successCallback(callback, protTypeResp.getDeviceProtocolType() == 1 ? AppProtocolType.APP_PROT_STD : AppProtocolType.APP_PROT_SIXID);
        }
        else {
            // Any non-OK errNo is turned into a uSDKError by RespErrorUtils rather than by
            // ErrorConst lookup.
            CallbackUtils.failureCallback(callback, RespErrorUtils.toError(resp));
        }
    }
}
