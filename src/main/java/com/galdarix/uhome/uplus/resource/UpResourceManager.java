/*
 * Coordinates local resources: it checks its collaborators, builds the resource directory and
 * repository, and sends list updates, lookups, installs and uninstalls to them. Each install or
 * uninstall builds a fresh processing pipeline (download, MD5 check, extract and transport for
 * installs; presetter, extract and transport for presets; remove for uninstalls), wraps it in an
 * operator and hands that to the task manager or to a batch or preset task. Mutable state is held
 * in atomic fields: the app version and download connection type are read when each request or
 * pipeline is built, and a preset-task reference blocks a second preset run. Most entry points
 * first call checkState, which rejects work while the cleaner reports it is clearing data. The
 * inner Settings class reads and writes the version, the connection type and the repository's
 * update interval.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;
import com.galdarix.uhome.uplus.resource.operate.install.UpResourceInstaller;
import com.galdarix.uhome.uplus.resource.operate.uninstall.UpResourceUninstaller;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessPipeline;
import com.galdarix.uhome.uplus.resource.process.download.UpResourceDownloader;
import com.galdarix.uhome.uplus.resource.process.extract.UpResourceExtractor;
import com.galdarix.uhome.uplus.resource.process.preset.UpResourcePresetter;
import com.galdarix.uhome.uplus.resource.process.remove.UpResourceRemover;
import com.galdarix.uhome.uplus.resource.process.transport.UpResourceTransporter;
import com.galdarix.uhome.uplus.resource.process.validate.UpResourceValidator;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 经过本类的操作，能够获取各种资源和相关动作信息，用于安装、升级和管理资源。
 */

public class UpResourceManager {

    /**
     * View returned by getSettings; it holds a back reference to this manager and reads the atomic
     * fields only when its methods are called.
     */
    private final Settings settings;

    /**
     * Built from the resource directory path; shared by the repository and by every installer and
     * uninstaller this class creates.
     */
    private final UpResourceDirectory directory;
    /**
     * Holds resource records and serves list requests; it is given the scheduler and
     * DEFAULT_RESOURCE_UPDATE_INTERVAL as its starting auto-update interval.
     */
    private final UpResourceRepository repository;

    /**
     * Delegates are kept so they can be passed to the pipeline steps that are built fresh on each
     * install, uninstall or preset call.
     */
    private final FileDelegate fileDelegate;
    private final TimeDelegate timeDelegate;
    private final ConnectionDelegate connectionDelegate;
    private final UpDownloadDelegate downloadDelegate;

    /**
     * Read with get() each time a downloader is constructed, so a change made through Settings
     * only affects pipelines built after it; operators already created keep the value they were
     * given.
     */
    private final AtomicInteger downloadConnType;
    /**
     * One task manager is shared by single installs and uninstalls, batch tasks, preset tasks and
     * the default cleaner.
     */
    private final UpResourceTaskMan taskMan;
    /**
     * Its isCleaning state is what checkState and extractPresetResList consult before they start
     * any work.
     */
    private final UpResourceCleaner cleaner;

    /**
     * Copied into each request condition and each preset task when they are created, so a later
     * setAppVersion does not change requests already sent.
     */
    private final AtomicReference<String> appVersionRef;
    /**
     * Non-null while a preset run is in progress; it is set before execute and cleared by that
     * task's result callback.
     */
    private final AtomicReference<UpResourcePresetTask> presetTaskRef;

    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes; used only as the repository's initial
     * auto-update interval.
     */
    public static final long DEFAULT_RESOURCE_UPDATE_INTERVAL = 10 * 60 * 1000L;

    public static final String VERSION = "2.1.0";

    /**
     * Public entry point; it passes a null cleaner, so the package-private constructor builds the
     * default UpResourceCleanerImpl.
     */
    public UpResourceManager(String appVersion, String resourceDirPath,
            UpResourceDataSource dataSource, UpDatabaseDelegate databaseDelegate,
            FileDelegate fileDelegate, TimeDelegate timeDelegate,
            ConnectionDelegate connectionDelegate, UpDownloadDelegate downloadDelegate,
            UpResourceScheduler scheduler) {
        this(appVersion, resourceDirPath, dataSource, databaseDelegate, fileDelegate, timeDelegate,
                connectionDelegate, downloadDelegate, scheduler, null);
    }

    /**
     * Package-private so a cleaner can be supplied; a null cleaner makes it fall back to the
     * default implementation.
     */
    UpResourceManager(String appVersion, String resourceDirPath,
            UpResourceDataSource dataSource, UpDatabaseDelegate databaseDelegate,
            FileDelegate fileDelegate, TimeDelegate timeDelegate,
            ConnectionDelegate connectionDelegate, UpDownloadDelegate downloadDelegate,
            UpResourceScheduler scheduler, UpResourceCleaner cleaner) {

        // Both strings are checked with UpResourceHelper.isBlank before any field is assigned, so
        // a rejected call builds nothing.
        if (UpResourceHelper.isBlank(appVersion) || UpResourceHelper.isBlank(resourceDirPath)) {
            throw new IllegalArgumentException("The constructor's parameters cannot be NULL.");
        }

        // The cleaner is left out of this check because null is allowed for it and is replaced
        // below.
        if (!UpResourceHelper.noneNull(dataSource, databaseDelegate, fileDelegate, timeDelegate,
                connectionDelegate, downloadDelegate, scheduler)) {
            throw new IllegalArgumentException("The constructor's parameters cannot be NULL.");
        }

        // Settings only stores the reference here; it reads the fields later, when its getters and
        // setters run.
        settings = new Settings(this);

        directory = new UpResourceDirectory(fileDelegate, resourceDirPath);
        // The repository depends on the directory, so the directory must be built first.
        repository = new UpResourceRepository(timeDelegate, directory, dataSource, databaseDelegate,
                scheduler, DEFAULT_RESOURCE_UPDATE_INTERVAL);

        this.fileDelegate = fileDelegate;
        this.timeDelegate = timeDelegate;
        this.connectionDelegate = connectionDelegate;
        this.downloadDelegate = downloadDelegate;

        // default download connection type
        downloadConnType = new AtomicInteger(1);
        // The task manager must exist before the default cleaner, which takes it together with the
        // repository.
        taskMan = new UpResourceTaskMan(scheduler);
        this.cleaner = cleaner != null ? cleaner : new UpResourceCleanerImpl(taskMan, repository);

        // Atomic holders let Settings replace the version and the preset task can be swapped in
        // and cleared, while other methods read the current value with get().
        appVersionRef = new AtomicReference<>(appVersion);
        presetTaskRef = new AtomicReference<>();
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Returns false while cleaning and reports INVALID to the callback, if one is given. Callers
     * then stop and return null or nothing. The generic parameter lets list, single-info and void
     * callbacks all share this check.
     */
    private <ExtraData> boolean checkState(UpResourceResultCallback<ExtraData> callback) {
        if (isCleaning()) {
            if (callback != null) {
                UpResourceResult<ExtraData> result = new UpResourceResult<>(
                        UpResourceResult.ErrorCode.INVALID, null, "不能在清空数据时执行其他操作");
                callback.onResult(result);
            }
            return false;
        }

        return true;
    }

    /********************************************* 资源安装 *****************************************************************/

    public void extractPresetResList(final PresetFileLoader loader,
            final UpResourceListCallback callback) {
        // Two reasons to refuse: clearing is in progress, or a preset run is already active. When
        // both hold, the duplicate-run message is chosen, because presetTaskRef is tested first.
        if (cleaner.isCleaning() || presetTaskRef.get() != null) {
            if (callback != null) {
                String errMsg;
                if (presetTaskRef.get() != null) {
                    errMsg = "当前正在执行预安装资源操作，不能重复启动";
                } else {
                    errMsg = "当前正处于`清空数据`状态，不能进行预安装操作";
                }

                UpResourceResult<List<UpResourceInfo>> result = new UpResourceResult<>(
                        UpResourceResult.ErrorCode.INVALID, null, errMsg);

                callback.onResult(result);
            }

            return;
        }

        // The preset task calls this creator to get operators. The pipeline starts with
        // UpResourcePresetter reading from the loader where a normal install would download and
        // MD5-check, then it extracts and transports the same way as install.
        UpResourceBatchTask.OperatorCreator creator = new UpResourceBatchTask.OperatorCreator() {
            @Override
            public UpResourceOperator createOperator(UpResourceCallback callback,
                    UpResourceListener listener) {
                UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                        .add(new UpResourcePresetter(fileDelegate, loader))
                        .add(new UpResourceExtractor(fileDelegate))
                        .add(new UpResourceTransporter(fileDelegate)).build();
                return new UpResourceInstaller(repository, directory, callback, listener, pipeline);
            }
        };

        // The wrapping result callback forwards to the caller first and then clears presetTaskRef.
        // A caller that starts another preset from inside onResult therefore still finds the old
        // task set and is refused.
        UpResourcePresetTask task = new UpResourcePresetTask(creator, taskMan,
                new UpResourceListCallback() {
                    @Override
                    public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        presetTaskRef.set(null);
                    }
                }, new UpResourceListener() {
            // Progress is only logged here; this method takes no caller listener to forward it to.
            @Override
            public void onProgressChanged(UpResourceInfo info, String procName, int percent) {
                // Builds a key in the form type@name@version for the log line.
                String resKey = info.getType() + "@" + info.getName() + "@" + info.getVersion();
                UpResourceLog.logger().debug("安装预置资源：{}, procName=`{}`, progress={}, {}",
                        resKey, procName, percent, info);
            }
        });

        // The loader serves both as the task's scanner and as the presetter's source; these
        // setters run before execute so the task has everything it needs once it starts.
        task.setScanner(loader);
        task.setFileDelegate(fileDelegate);
        task.setRepository(repository);
        task.setAppVersion(appVersionRef.get());

        // Stored before execute so that a second call made while this one is running is refused by
        // the guard above.
        presetTaskRef.set(task);

        presetTaskRef.get().execute();
    }

    /**
     * Same as the three-argument form with forceRequest false.
     */
    public List<UpResourceInfo> updateCommonResList(UpResourceCondition condition,
            UpResourceListCallback callback) {
        return updateCommonResList(condition, callback, false);
    }

    public List<UpResourceInfo> updateCommonResList(UpResourceCondition condition,
            UpResourceListCallback callback, boolean forceRequest) {
        // While cleaning, the caller gets INVALID through the callback and a null return.
        if (!checkState(callback)) {
            return null;
        }

        // Overwrites the caller's condition object with the current app version and fromFunc 0, so
        // a reused condition is re-tagged on each call.
        condition.setAppVersion(appVersionRef.get());
        condition.setFromFunc(0);

        // Returns whatever requestResourceList gives back right away; the callback receives the
        // outcome of the request.
        return repository.requestResourceList(condition, callback, forceRequest);
    }

    public List<UpResourceInfo> updateDeviceResList(UpResourceCondition.DeviceCondition condition,
            UpResourceListCallback callback) {
        return updateDeviceResList(condition, callback, false);
    }

    /**
     * Same state check as updateCommonResList, but fromFunc is 1 for DEVICE_CONFIG and 2 for every
     * other resource type.
     */
    public List<UpResourceInfo> updateDeviceResList(UpResourceCondition.DeviceCondition condition,
            UpResourceListCallback callback, boolean forceRequest) {
        if (!checkState(callback)) {
            return null;
        }

        condition.setAppVersion(appVersionRef.get());
        // device config resources and other device resources are requested from different sources
        if (condition.getResourceType() == UpResourceType.DEVICE_CONFIG) {
            condition.setFromFunc(1);
        } else {
            condition.setFromFunc(2);
        }

        return repository.requestResourceList(condition, callback, forceRequest);
    }

    /**
     * Returns the task id from taskMan.createOrListen, which can be passed to cancel, or null when
     * checkState refuses the call.
     */
    public String install(final UpResourceInfo info, final UpResourceCallback callback,
            final UpResourceListener listener) {
        if (!checkState(callback)) {
            return null;
        }

        // A new pipeline is built per call. The order is download, MD5 validation against the
        // downloaded file, extract and transport. The connection type is fixed at this moment.
        final UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                .add(new UpResourceDownloader(fileDelegate, timeDelegate, connectionDelegate,
                        downloadDelegate, downloadConnType.get()))
                .add(new UpResourceValidator(fileDelegate, "MD5"))
                .add(new UpResourceExtractor(fileDelegate))
                .add(new UpResourceTransporter(fileDelegate))
                .build();
        // The operator gets the same callback and listener that are passed to the task manager.
        final UpResourceInstaller operator = new UpResourceInstaller(repository, directory,
                callback, listener, pipeline);

        return taskMan.createOrListen(info, operator, callback, listener);
    }

    /**
     * Runs one batch task over infoList. The creator builds a fresh download, MD5, extract and
     * transport pipeline for each operator it is asked for, reading downloadConnType at that
     * moment.
     */
    public void batchInstall(List<UpResourceInfo> infoList, final UpResourceListCallback callback,
            final UpResourceListener listener) {
        if (!checkState(callback)) {
            return;
        }

        final UpResourceBatchTask.OperatorCreator creator =
                new UpResourceBatchTask.OperatorCreator() {
                    @Override
                    public UpResourceOperator createOperator(UpResourceCallback callback,
                            UpResourceListener listener) {
                        UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                                .add(new UpResourceDownloader(fileDelegate, timeDelegate,
                                        connectionDelegate, downloadDelegate, downloadConnType.get()))
                                .add(new UpResourceValidator(fileDelegate, "MD5"))
                                .add(new UpResourceExtractor(fileDelegate))
                                .add(new UpResourceTransporter(fileDelegate))
                                .build();
                        return new UpResourceInstaller(repository, directory, callback, listener,
                                pipeline);
                    }
                };

        // The result wrapper only adds a null check. The progress wrapper logs each step and then
        // forwards it to the caller's listener, if one was given.
        new UpResourceBatchTask(infoList, creator, taskMan, new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, new UpResourceListener() {
            @Override
            public void onProgressChanged(UpResourceInfo info, String procName, int percent) {
                String resKey = info.getType() + "@" + info.getName() + "@" + info.getVersion();
                UpResourceLog.logger().debug("安装资源：{}, procName=`{}`, progress={}, {}",
                        resKey, procName, percent, info);
                if (listener != null) {
                    listener.onProgressChanged(info, procName, percent);
                }
            }
        }).execute();
    }

    /**
     * Uninstall pipeline has a single remover step; no listener is involved, so only the callback
     * reports the outcome. Returns the task id, or null when cleaning.
     */
    public String uninstall(final UpResourceInfo info, final UpResourceCallback callback) {
        if (!checkState(callback)) {
            return null;
        }

        final UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                .add(new UpResourceRemover(fileDelegate))
                .build();

        final UpResourceUninstaller operator = new UpResourceUninstaller(repository, directory,
                callback, null, pipeline);

        return taskMan.createOrListen(info, operator, callback, null);
    }

    /**
     * Batch form of uninstall. Each operator gets its own remover-only pipeline, and progress is
     * logged but not forwarded, since this method takes no listener.
     */
    public void batchUninstall(List<UpResourceInfo> infoList,
            final UpResourceListCallback callback) {
        if (!checkState(callback)) {
            return;
        }

        final UpResourceBatchTask.OperatorCreator creator =
                new UpResourceBatchTask.OperatorCreator() {
                    @Override
                    public UpResourceOperator createOperator(UpResourceCallback callback,
                            UpResourceListener listener) {
                        UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                                .add(new UpResourceRemover(fileDelegate))
                                .build();
                        return new UpResourceUninstaller(repository, directory, callback, listener,
                                pipeline);
                    }
                };

        new UpResourceBatchTask(infoList, creator, taskMan, new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, new UpResourceListener() {
            @Override
            public void onProgressChanged(UpResourceInfo info, String procName, int percent) {
                String resKey = info.getType() + "@" + info.getName() + "@" + info.getVersion();
                UpResourceLog.logger().debug("卸载资源：{}, procName=`{}`, progress={}, {}",
                        resKey, procName, percent, info);
            }
        }).execute();
    }

    /**
     * Not guarded by checkState, so tasks can still be cancelled while data is being cleared.
     */
    public void cancel(String taskId) {
        taskMan.cancel(taskId);
    }

    /**
     * Looks up the id of the task taskMan holds for this info; no cleaning check.
     */
    public String getTaskId(UpResourceInfo info) {
        return taskMan.getTaskId(info);
    }

    /********************************************* 清空状态-清空资源数据 ******************************************************/

    public void cleanLocalData(UpResourceResultCallback<Void> callback) {
        // Handed straight to the cleaner; checkState asks the same cleaner for its isCleaning
        // state.
        cleaner.cleanLocalData(callback);
    }

    public boolean isCleaning() {
        return cleaner.isCleaning();
    }

    /********************************************* 获取资源 *****************************************************************/

    public UpResourceInfo getCommonResource(UpResourceCondition condition,
            final UpResourceSelector selector, final UpResourceCallback callback,
            final UpResourceListener listener) {
        // Gives two answers. The return value comes from the list updateCommonResList returns
        // right away: the selected entry if it is active, otherwise null. The callback gets the
        // outcome after the list request finishes and may trigger an install.
        if (!checkState(callback)) {
            return null;
        }

        // A missing selector is reported as INVALID and nothing is requested.
        if (selector == null) {
            if (callback != null) {
                UpResourceResult<UpResourceInfo> result =
                        new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null,
                                "Missing UpResourceSelector.");
                callback.onResult(result);
            }
            return null;
        }

        // Captured so that the failure message can include the condition that was requested.
        final UpResourceCondition finalCondition = condition;
        final List<UpResourceInfo> list = updateCommonResList(condition, new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                UpResourceInfo info;
                List<UpResourceInfo> list = result.getExtraData();
                if (result.isSuccessful()) {
                    // A successful request with no entries is turned into FAILURE with extra info
                    // "100001", and no selection is tried.
                    if (list == null || list.isEmpty()) {
                        if (callback != null) {
                            UpResourceResult<UpResourceInfo> newResult;
                            newResult = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "100001");
                            callback.onResult(newResult);
                        }
                        return;
                    }
                    info = selector.selectFrom(list);
                } else {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult;
                        newResult = new UpResourceResult<>(result.getErrorCode(), null,
                                "更新资源信息出错：" + result.getExtraInfo() + ", 条件：" + finalCondition);
                        callback.onResult(newResult);
                    }
                    return;
                }

                // Selector returned nothing: FAILURE, with the whole list formatted into the
                // message for diagnosis.
                if (info == null) {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult;
                        newResult = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null,
                                "从列表中筛选信息失败：" + result.getExtraInfo() + ", 列表：" +
                                        UpResourceHelper.formatResStr(list));
                        callback.onResult(newResult);
                    }
                } else if (info.isActive()) {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult =
                                new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, info,
                                        UpResourceHelper.formatResStr(info) + "：资源已安装");
                        callback.onResult(newResult);
                    }
                } else {
                    // An inactive selected entry is installed using the caller's callback and
                    // listener, so the caller later gets the install result. If clearing has
                    // started in the meantime, install reports INVALID and returns a null task id.
                    String taskId = install(info, callback, listener);
                    UpResourceLog.logger().debug("自动更新资源 {}@{}@{} 开始，任务ID=`{}`，Info={}",
                            info.getType(), info.getName(), info.getVersion(), taskId, info);
                }
            }
        });

        // Selection over the list returned right away. For example, if the selector picks an
        // inactive version, null is returned here while the callback path starts installing it.
        final UpResourceInfo info = selector.selectFrom(list);

        return info == null || !info.isActive() ? null : info;
    }

    /**
     * Same flow as getCommonResource, but the list comes from updateDeviceResList and the messages
     * name device resources.
     */
    public UpResourceInfo getDeviceResource(UpResourceCondition.DeviceCondition condition,
            final UpResourceSelector selector, final UpResourceCallback callback,
            final UpResourceListener listener) {
        if (!checkState(callback)) {
            return null;
        }

        if (selector == null) {
            if (callback != null) {
                UpResourceResult<UpResourceInfo> result =
                        new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null,
                                "Missing UpResourceSelector.");
                callback.onResult(result);
            }
            return null;
        }

        // Captured for the failure message, as in the common-resource flow.
        final UpResourceCondition.DeviceCondition finalCondition = condition;
        final List<UpResourceInfo> list = updateDeviceResList(condition, new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                UpResourceInfo info;
                List<UpResourceInfo> list = result.getExtraData();
                if (result.isSuccessful()) {
                    if (list == null || list.isEmpty()) {
                        if (callback != null) {
                            UpResourceResult<UpResourceInfo> newResult;
                            newResult = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "100001");
                            callback.onResult(newResult);
                        }
                        return;
                    }
                    info = selector.selectFrom(list);
                } else  {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult;
                        newResult = new UpResourceResult<>(result.getErrorCode(), null,
                                "更新设备资源信息出错：" + result.getExtraInfo() + ", 条件：" + finalCondition);
                        callback.onResult(newResult);
                    }
                    return;
                }

                if (info == null) {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult;
                        newResult = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null,
                                "从列表中筛选信息失败：" + result.getExtraInfo() + ", 列表：" +
                                        UpResourceHelper.formatResStr(list));
                        callback.onResult(newResult);
                    }
                } else if (info.isActive()) {
                    if (callback != null) {
                        UpResourceResult<UpResourceInfo> newResult;
                        newResult = new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, info,
                                UpResourceHelper.formatResStr(info) + "：资源已安装");
                        callback.onResult(newResult);
                    }
                } else {
                    String taskId = install(info, callback, listener);
                    UpResourceLog.logger().debug("自动更新设备资源 {}@{}@{} 开始，任务ID=`{}`，Info={}",
                            info.getType(), info.getName(), info.getVersion(), taskId, info);
                }
            }
        });

        // Returns the selected entry only when it is already active; an inactive pick leads to
        // null here and an install through the callback path.
        final UpResourceInfo info = selector.selectFrom(list);

        return info == null || !info.isActive() ? null : info;
    }

    /**
     * While cleaning this returns an empty list rather than null, and no error is reported because
     * there is no callback.
     */
    public List<UpResourceInfo> getEntireList(UpResourceFilter filter) {
        if (!checkState(null)) {
            return new ArrayList<>();
        }

        return repository.getEntireList(filter);
    }

    /**
     * Same cleaning rule as getEntireList: an empty list while clearing, otherwise the
     * repository's latest entries that pass the filter.
     */
    public List<UpResourceInfo> getLatestList(UpResourceFilter filter) {
        if (!checkState(null)) {
            return new ArrayList<>();
        }

        return repository.getLatestList(filter);
    }

    /**
     * Returns null both while cleaning and when the repository has no match; only isCleaning tells
     * the two apart.
     */
    public UpResourceInfo getLatestInfo(UpResourceType type, String name) {
        if (!checkState(null)) {
            return null;
        }

        return repository.getLatestInfo(type, name);
    }

    /**
     * Exact lookup by type, name and version, with the same null-while-cleaning rule.
     */
    public UpResourceInfo getResourceInfo(UpResourceType type, String name, String version) {
        if (!checkState(null)) {
            return null;
        }

        return repository.getResourceInfo(type, name, version);
    }

    /********************************************* 其他 *****************************************************************/

    public String getPathByType(UpResourceType resourceType) {
        // Path lookup in the directory; unlike most methods it does not check whether data is
        // being cleared.
        return directory.getResourceFileByType(resourceType);
    }

    /**
     * Collects the type-and-name keys of every active resource, force-requests the full ALL_RES
     * list, keeps only entries whose type and name match an active one, and batch-installs those.
     * An entry of type T and name N is kept in any version whenever some version of T/N is active.
     */
    public void startAutoUpgrade(final UpResourceListCallback callback) {
        UpResourceLog.logger().debug("startAutoUpgrade at {}", System.currentTimeMillis());

        if (!checkState(callback)) {
            UpResourceLog.logger().debug("startAutoUpgrade Failed: cannot upgrade when cleaning resource.");
            return;
        }

        // getEntireList runs checkState again; if clearing starts between the two checks, it
        // returns an empty list and the method stops below.
        List<UpResourceInfo> entireList =
                getEntireList(new UpResourceFilter.ActiveFilter());
        final Set<String> typeAndNameSet = new HashSet<>();
        if (entireList != null) {
            for (UpResourceInfo info : entireList) {
                typeAndNameSet.add(UpResourceHelper.formatTypeName(info));
            }
        }

        // When nothing is active it returns without calling the callback; only a log line records
        // it.
        if (typeAndNameSet.isEmpty()) {
            UpResourceLog.logger().debug("startAutoUpgrade Done: nothing to upgrade.");
            return;
        }

        // forceRequest is true, so this call always asks for a fresh request rather than a cached
        // one.
        UpResourceCondition condition = new UpResourceCondition(UpResourceType.ALL_RES);
        updateCommonResList(condition, new UpResourceListCallback() {
            @Override
            public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                if (result.isSuccessful()) {
                    List<UpResourceInfo> list = UpResourceHelper.filterInfoList(
                            result.getExtraData(), new UpResourceFilter() {
                                @Override
                                public boolean accept(UpResourceInfo info) {
                                    String typeName = UpResourceHelper.formatTypeName(info);
                                    return typeAndNameSet.contains(typeName);
                                }
                            });
                    // The batch gets no listener, so progress is only logged; batchInstall runs
                    // its own checkState and may still refuse.
                    batchInstall(list, callback, null);
                } else if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, true);
    }

    /*********************************************配置*********************************************************************/

    public class Settings {

        /**
         * Back reference to the owning manager; every getter and setter goes through its atomic
         * fields or its repository.
         */
        private final UpResourceManager manager;

        private Settings(UpResourceManager manager) {
            this.manager = manager;
        }

        public String getAppVersion() {
            return manager.appVersionRef.get();
        }

        /**
         * Applies only to conditions and preset tasks created after this call.
         */
        public void setAppVersion(String appVersion) {
            manager.appVersionRef.set(appVersion);
        }

        public int getDownloadPolicy() {
            return manager.downloadConnType.get();
        }

        /**
         * Any value other than 0 or 1 is logged at info level and ignored, so the previous
         * connection type stays in place.
         */
        public void setDownloadPolicy(int type) {
            // only connection types 0 and 1 are supported
            if (type == 0 || type == 1) {
                manager.downloadConnType.set(type);
            } else {
                UpResourceLog.logger().info("ConnectionType=`{}` is not support.", type);
            }
        }

        /**
         * Read from and written to the repository itself; the manager keeps no copy of the
         * interval.
         */
        public long getResourceUpdateInterval() {
            return manager.repository.getAutoUpdateInterval();
        }

        public void setResourceUpdateInterval(long intervalMs) {
            manager.repository.setAutoUpdateInterval(intervalMs);
        }
    }
}
