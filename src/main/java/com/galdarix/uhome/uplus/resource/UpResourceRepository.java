/*
 * Keeps local resource records and their query rules in a database, refreshes them from a remote
 * data source, and can wipe all local data. A query rule is the triple fromFunc, appVersion and
 * combined condition, stored with an update time; requestResourceList answers from the database at
 * once and refreshes in the background unless that time is within autoUpdateInterval. Preset
 * registration writes rule times of 0 so those rules always count as stale. While a clean is
 * running, requestResourceList reports FAILURE instead of reading. Most entry points are
 * synchronized on the repository instance, and every returned record gets the directory's file
 * delegate attached.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSource;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class UpResourceRepository {

    private final TimeDelegate timeDelegate;

    private final UpResourceDirectory directory;

    private final UpResourceDataSource dataSource;

    private final UpDatabaseDelegate databaseDelegate;

    private final UpResourceScheduler scheduler;

    /**
     * Set for the duration of a clean; checked by requestResourceList and by tryCleanData to
     * refuse overlapping work.
     */
    private final AtomicBoolean cleaning;

    /**
     * Compared against the difference of timeDelegate milliseconds, so it is in the same unit;
     * zero or less disables the freshness shortcut and every request refreshes remotely.
     */
    private final AtomicLong autoUpdateInterval;

    UpResourceRepository(TimeDelegate timeDelegate,
                         UpResourceDirectory directory,
                         UpResourceDataSource dataSource,
                         UpDatabaseDelegate databaseDelegate,
                         UpResourceScheduler scheduler,
                         long autoUpdate) {
        this.timeDelegate = timeDelegate;
        this.directory = directory;
        this.dataSource = dataSource;
        this.databaseDelegate = databaseDelegate;
        this.scheduler = scheduler;

        this.cleaning = new AtomicBoolean(false);
        this.autoUpdateInterval = new AtomicLong(autoUpdate);
    }

    boolean isCleaning() {
        return cleaning.get();
    }

    public long getAutoUpdateInterval() {
        return autoUpdateInterval.get();
    }

    public void setAutoUpdateInterval(long autoUpdateInterval) {
        this.autoUpdateInterval.set(autoUpdateInterval);
    }

    /**
     * The synchronized lock covers only setting up the subscription; the clean itself runs later
     * on the io scheduler and the result is delivered on the ui scheduler.
     */
    synchronized void cleanLocalData(final UpResourceResultCallback<Void> callback) {
        tryCleanData().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe(new Consumer<UpResourceResult<Void>>() {
            @Override
            public void accept(UpResourceResult<Void> result) throws Exception {
                UpResourceLog.logger().debug("清空本地资源数据结果：{}", result);

                if (null != callback) {
                    callback.onResult(result);
                }
            }
        });
    }

    private Observable<UpResourceResult<Void>> tryCleanData() {
        return Observable.create(new ObservableOnSubscribe<UpResourceResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<UpResourceResult<Void>> emitter) throws Exception {
                UpResourceResult<Void> ret;

                // Only the caller that flips the flag from false to true cleans; a concurrent
                // attempt gets FAILURE immediately without touching data.
                if (cleaning.compareAndSet(false, true)) {
                    boolean succeed = false;
                    long startTime = System.currentTimeMillis();
                    UpResourceLog.logger().debug("开始清空本地资源数据：{}", startTime);

                    try {
                        UpResourceLog.logger().debug("清空本地数据库...");
                        // The database is emptied before the directory; if emptyAllData throws,
                        // the directory clean is skipped and succeed stays false, so the result is
                        // FAILURE.
                        databaseDelegate.emptyAllData();
                        UpResourceLog.logger().debug("清空本地数据库...完成");

                        UpResourceLog.logger().debug("清空本地数据存储根目录...");
                        succeed = directory.clean();
                        UpResourceLog.logger().debug("清空本地数据存储根目录...{}", succeed ? "完成" : "出错");

                    } catch (Exception e) {
                        UpResourceLog.logger().warn("空本地资源数据出现异常：" + e.getMessage(), e);

                    } finally {
                        // Cleared in finally so an exception cannot leave requests locked out
                        // permanently.
                        cleaning.set(false);
                    }

                    long timeCost = System.currentTimeMillis() - startTime;
                    UpResourceLog.logger().debug("完成清空本地资源数据：{}，耗时：{}", startTime, timeCost);

                    // Success is decided only by the directory clean result, since emptyAllData
                    // returns nothing.
                    ret = succeed ?
                            createResult(UpResourceResult.ErrorCode.SUCCESS, null, "清空本地资源数据成功") :
                            createResult(UpResourceResult.ErrorCode.FAILURE, null, "清空本地资源数据失败");

                } else {
                    ret = createResult(UpResourceResult.ErrorCode.FAILURE, null, "当前正在执行`清空本地数据`操作，不能重复启动此操作！");
                }

                emitter.onNext(ret);
                emitter.onComplete();
            }
        });
    }

    /**
     * Returns the cached list synchronously (empty, not null, when nothing is stored) and null
     * only while cleaning. Example: interval 600000, stored update time 1000, now 300000 gives
     * 299000 < 600000, so the callback gets the cached list and no remote call is made; at now
     * 700000 the rule is stale and the callback later receives the remote list instead.
     * forceUpdate always takes the remote path.
     */
    synchronized List<UpResourceInfo> requestResourceList(final UpResourceCondition condition,
                                                          final UpResourceListCallback callback,
                                                          boolean forceUpdate) {
        if (isCleaning()) {
            notifyWrongStateResult(callback);
            return null;
        }

        final UpResourceQuery exist = databaseDelegate.searchResourceQuery(
                condition.getFromFunc(), condition.getAppVersion(), condition.combine());

        // true when the stored query is still fresh enough to skip a remote update
        boolean autoUpdate = !forceUpdate && null != exist && autoUpdateInterval.get() > 0
                && (timeDelegate.currentTimeMillis() - exist.getUpdateTime()) < autoUpdateInterval.get();

        // When no rule is stored, an unsaved query built from the condition is used; nothing is
        // written to the database at this point.
        final UpResourceQuery query = null != exist ? exist : createQuery(condition);
        List<UpResourceInfo> infoList = databaseDelegate.searchResourceList(query);
        infoList = initFileDelegate(infoList);
        if (null == infoList) {
            infoList = Collections.emptyList();
        }

        if (!autoUpdate) {
            updateInfoListInBackground(condition, query, callback);
        } else if (null != callback) {
            callback.onResult(new UpResourceResult<>(
                    UpResourceResult.ErrorCode.SUCCESS, infoList));
        }
        return infoList;
    }

    /**
     * Fetches the remote list on the io scheduler and stores it with updateMatchingRule. There is
     * no observeOn here, so unlike cleanLocalData the callback is not moved to the ui scheduler. A
     * database failure still passes the remote list with FAILURE; a remote error passes FAILURE
     * with null data and the error message.
     */
    private void updateInfoListInBackground(UpResourceCondition condition,
                                            final UpResourceQuery query,
                                            final UpResourceListCallback callback) {
        final Observable<List<UpResourceInfo>> obs = dataSource.getResList(condition);
        obs.subscribeOn(scheduler.io()).subscribe(new Consumer<List<UpResourceInfo>>() {
            @Override
            public void accept(List<UpResourceInfo> infoList) throws Exception {
                UpResourceLog.logger().debug("getResList SUCCESS: {}", infoList);

                boolean result = updateMatchingRule(query, infoList);
                UpResourceLog.logger().debug("getResList SUCCESS: update DB result: {}", result);

                if (null != callback) {
                    UpResourceResult<List<UpResourceInfo>> ret = result ?
                            createResult(UpResourceResult.ErrorCode.SUCCESS, infoList) :
                            createResult(UpResourceResult.ErrorCode.FAILURE, infoList, "更新数据库失败");
                    callback.onResult(ret);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                UpResourceLog.logger().warn("getResList FAILURE:" + e.getMessage(), e);

                if (null != callback) {
                    UpResourceResult<List<UpResourceInfo>> ret = createResult(e);
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * Reads all stored records, attaches file delegates and applies the filter through
     * UpResourceHelper.
     */
    synchronized List<UpResourceInfo> getEntireList(UpResourceFilter filter) {
        List<UpResourceInfo> infoList = databaseDelegate.searchResourceList(null, null);
        infoList = initFileDelegate(infoList);
        return UpResourceHelper.filterInfoList(infoList, filter);
    }

    /**
     * Same read as getEntireList, but reduces the list to latest versions before filtering.
     */
    synchronized List<UpResourceInfo> getLatestList(UpResourceFilter filter) {
        List<UpResourceInfo> infoList = databaseDelegate.searchResourceList(null, null);
        infoList = initFileDelegate(infoList);
        infoList = UpResourceHelper.filterByLatestVersion(infoList);
        return UpResourceHelper.filterInfoList(infoList, filter);
    }

    /**
     * A null type is passed as a null type text; the first entry of the latest-version list is
     * returned, or null when the list is empty.
     */
    synchronized UpResourceInfo getLatestInfo(UpResourceType type, String name) {
        String typeText = null != type ? type.getText() : null;
        List<UpResourceInfo> infoList = databaseDelegate.searchResourceList(typeText, name);
        infoList = initFileDelegate(infoList);
        infoList = UpResourceHelper.filterByLatestVersion(infoList);
        return infoList.isEmpty() ? null : infoList.get(0);
    }

    /**
     * Returns null without querying for a null or ALL_RES type or a blank name or version, since a
     * single record is looked up by all three.
     */
    synchronized UpResourceInfo getResourceInfo(UpResourceType type, String name, String version) {
        if (null == type || type == UpResourceType.ALL_RES
                || UpResourceHelper.isBlank(name)
                || UpResourceHelper.isBlank(version)) {
            return null;
        }
        UpResourceInfo info = databaseDelegate.searchResourceInfo(type.getText(), name, version);
        return initFileDelegate(info);
    }

    /**
     * Builds an in-memory rule from the condition; it has no stored times and is not persisted.
     */
    private UpResourceQuery createQuery(UpResourceCondition condition) {
        UpResourceQuery query = new UpResourceQuery();
        query.setFromFunc(condition.getFromFunc());
        query.setAppVersion(condition.getAppVersion());
        query.setCondition(condition.combine());
        return query;
    }

    /**
     * The message comes from the throwable and may be null.
     */
    private <ExtraData> UpResourceResult<ExtraData> createResult(Throwable e) {
        return createResult(UpResourceResult.ErrorCode.FAILURE, null, e.getMessage());
    }

    private <ExtraData> UpResourceResult<ExtraData> createResult(UpResourceResult.ErrorCode code,
                                                                 ExtraData data) {
        return createResult(code, data, null);
    }

    private <ExtraData> UpResourceResult<ExtraData> createResult(UpResourceResult.ErrorCode code,
                                                                 ExtraData data, String message) {
        return new UpResourceResult<>(code, data, message);
    }

    /**
     * Does nothing for a null callback; otherwise reports FAILURE telling the caller a clean is in
     * progress.
     */
    private <ExtraData> void notifyWrongStateResult(UpResourceResultCallback<ExtraData> callback) {
        if (null == callback) {
            return;
        }
        callback.onResult(createResult(UpResourceResult.ErrorCode.FAILURE, null, "当前正在执行`清空本地数据`操作，请稍后重试！"));
    }

    /**
     * Entry point for preset registration: wraps the condition in a rule and stores the list under
     * it.
     */
    synchronized boolean presetResourceList(UpResourceCondition condition, List<UpResourceInfo> infoList) {
        return presetMatchingRule(createQuery(condition), infoList);
    }

    /**
     * An empty or null list returns true without writing. The rule is stored with time 0, so a
     * later requestResourceList for the same rule finds it stale and refreshes remotely. Unlike
     * updateMatchingRule this runs without beginTransaction, so each database call stands on its
     * own.
     */
    private synchronized boolean presetMatchingRule(UpResourceQuery query, List<UpResourceInfo> infoList) {
        if (null == infoList || infoList.isEmpty()) {
            return true;
        }

        UpResourceQuery dbQuery = insertOrUpdateCondition(query.getAppVersion(), query.getCondition(),
                query.getFromFunc(), true);
        if (null == dbQuery) {
            return false;
        }

        boolean result = true;
        for (UpResourceInfo info : infoList) {
            // The preset flag of 1 reaches the database only when the record is newly inserted;
            // for an existing record the stored flag is kept and copied back into info by
            // insertOrUpdateResource.
            info.setPreset(1);
            if (null == insertOrUpdateResource(info)) {
                result = false;
                break;
            }
        }

        // Existing relations of the rule are deleted before the new ones are inserted, so the rule
        // ends up pointing at exactly this list.
        if (result && databaseDelegate.deleteRelation(dbQuery)) {
            for (UpResourceInfo info : infoList) {
                if (!databaseDelegate.insertRelation(dbQuery, info)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * <p>更新资源记录</p>
     *
     * @param info 资源对象
     * @return true：更新成功；false：更新失败.
     */
    public synchronized boolean updateResourceInfo(UpResourceInfo info) {
        return databaseDelegate.updateResourceInfo(info);
    }

    /**
     * <p>更新匹配规则</p>
     * <p>一个匹配规则的表示：<br>
     * <tt>appVersion</tt> + <tt>condition</tt> + <tt>fromFunc</tt></p>
     * <p>表示版本为<tt>appVersion</tt>，查询条件为<tt>condition</tt>，<br>
     * 查询接口类型为<tt>fromFunc</tt>的所有条件的集合。</p>
     *
     * @param query    资源查询条件
     * @param infoList 更新的资源列表
     * @return true：更新成功，或无更新数据（等同于更新成功）。
     * false：更新失败。
     */
    private synchronized boolean updateMatchingRule(UpResourceQuery query, List<UpResourceInfo> infoList) {
        try {
            // All writes below share one transaction, committed only if setTransactionSuccessful
            // is reached before endTransaction in finally.
            databaseDelegate.beginTransaction();

            if (null == infoList) {
                return databaseDelegate.deleteRelation(query);
            }

            // preset is false, so the rule's update time becomes now and the rule counts as fresh
            // for the next autoUpdateInterval.
            UpResourceQuery dbQuery = insertOrUpdateCondition(query.getAppVersion(), query.getCondition(),
                    query.getFromFunc(), false);
            if (null == dbQuery) {
                return false;
            }

            boolean result = true;
            for (UpResourceInfo info : infoList) {
                if (null == insertOrUpdateResource(info)) {
                    result = false;
                    break;
                }
            }

            // Relations are replaced only after every record was written; stopping at the first
            // failed record leaves the transaction unmarked.
            if (!result || !databaseDelegate.deleteRelation(dbQuery)) {
                return false;
            }
            for (UpResourceInfo info : infoList) {
                if (!databaseDelegate.insertRelation(dbQuery, info)) {
                    return false;
                }
            }

            // Only this path marks the transaction successful; each return false path and any
            // exception end it without the mark.
            databaseDelegate.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            UpResourceLog.logger().warn("updateMatchingRule FAILURE:" + e.getMessage(), e);
            return false;

        } finally {
            databaseDelegate.endTransaction();
        }
    }

    /**
     * Looks the rule up by fromFunc, appVersion and condition; a new rule gets creation and update
     * time, an existing one only a new update time, both 0 when preset. The row is read back after
     * the write so the caller gets the stored rule, and null is returned when the write fails.
     */
    private UpResourceQuery insertOrUpdateCondition(String appVersion, String condition,
                                                    int fromFunc, boolean preset) {
        UpResourceQuery dbQuery = databaseDelegate.searchResourceQuery(fromFunc, appVersion, condition);

        boolean result = true;
        if (null == dbQuery) {
            dbQuery = new UpResourceQuery();
            dbQuery.setCreateTime(preset ? 0L : timeDelegate.currentTimeMillis());
            dbQuery.setUpdateTime(preset ? 0L : timeDelegate.currentTimeMillis());
            dbQuery.setAppVersion(appVersion);
            dbQuery.setCondition(condition);
            dbQuery.setFromFunc(fromFunc);

            result = databaseDelegate.insertResourceQuery(dbQuery);
        } else {
            dbQuery.setUpdateTime(preset ? 0L : timeDelegate.currentTimeMillis());
            result = databaseDelegate.updateResourceQuery(dbQuery);
        }

        return result ? databaseDelegate.searchResourceQuery(fromFunc, appVersion, condition) : null;
    }

    /**
     * Keyed by type, name and version. A new record gets creation and update time now and is
     * inserted; an existing one gets a new update time and keeps its other stored fields unless
     * the link or hash changed. The stored row is then read back and its id, path, preset flag and
     * times are copied into info, so the caller's object mirrors the database. Returns null when
     * an insert fails or nothing is found afterwards.
     */
    private UpResourceInfo insertOrUpdateResource(UpResourceInfo info) {
        boolean result = false;
        long currentTime = timeDelegate.currentTimeMillis();

        UpResourceInfo dbInfo = databaseDelegate.searchResourceInfo(info.getType(), info.getName(), info.getVersion());
        if (null == dbInfo) {
            info.setUpdateTime(currentTime);
            info.setCreateTime(currentTime);
            result = databaseDelegate.insertResourceInfo(info);

            UpResourceLog.logger().debug("插入资源记录：result={}, {}", result, info);

        } else {
            dbInfo.setUpdateTime(currentTime);
            if (!UpResourceHelper.equals(info.getLink(), dbInfo.getLink())
                    || !UpResourceHelper.equals(info.getHashStr(), dbInfo.getHashStr())) {
                dbInfo.setLink(info.getLink());
                dbInfo.setHashStr(info.getHashStr());
                // A new link or hash means the file at the old path no longer matches, so the path
                // is cleared.
                dbInfo.setPath(null);
            }

            result = databaseDelegate.updateResourceInfo(dbInfo);
            UpResourceLog.logger().debug("更新资源记录：result={}, {}", result, dbInfo);
        }

        if (result) {
            dbInfo = databaseDelegate.searchResourceInfo(info.getType(), info.getName(), info.getVersion());
        }

        if (null == dbInfo) {
            return null;
        }

        info.setId(dbInfo.getId());
        info.setPath(dbInfo.getPath());
        info.setPreset(dbInfo.getPreset());
        info.setCreateTime(dbInfo.getCreateTime());
        info.setUpdateTime(dbInfo.getUpdateTime());

        UpResourceLog.logger().debug("合并资源记录：res={}", info);

        return initFileDelegate(info);
    }

    /**
     * Null-tolerant; updates the records in place and returns the same list.
     */
    private List<UpResourceInfo> initFileDelegate(List<UpResourceInfo> infoList) {
        if (null != infoList) {
            for (UpResourceInfo info : infoList) {
                initFileDelegate(info);
            }
        }
        return infoList;
    }

    /**
     * Replaces any delegate already set, such as the one attached by the preset task, with the
     * directory's delegate.
     */
    private UpResourceInfo initFileDelegate(UpResourceInfo info) {
        if (null != info) {
            info.setFileDelegate(directory.getFileDelegate());
        }
        return info;
    }
}
