/*
 * Runs one operation over a list of resources and reports a single combined result. execute
 * removes duplicates, then for each resource gets a fresh operator from the OperatorCreator and
 * hands it to the task manager; all of them share one internal callback. That callback cancels
 * every prompt and records each result in an insertion-ordered map. Once the map holds one entry
 * per listed resource, checkDone reports SUCCESS only if every entry succeeded, and FAILURE
 * otherwise. The list must be set through the constructor or setInfoList before execute runs.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 批任务
 */

class UpResourceBatchTask {

    private final UpResourceTaskMan taskMan;

    private final OperatorCreator creator;

    private List<UpResourceInfo> infoList;

    private UpResourceListCallback callback;

    private UpResourceListener listener;

    /**
     * Keyed by the resource that each result carries as extra data. Every read and write
     * synchronizes on this map.
     */
    private final Map<UpResourceInfo, UpResourceResult<UpResourceInfo>> results;

    UpResourceBatchTask(OperatorCreator creator, UpResourceTaskMan taskMan,
                        UpResourceListCallback callback, UpResourceListener listener) {
        this(null, creator, taskMan, callback, listener);
    }

    UpResourceBatchTask(List<UpResourceInfo> infoList, OperatorCreator creator, UpResourceTaskMan taskMan,
                        UpResourceListCallback callback, UpResourceListener listener) {
        this.infoList = infoList;
        this.creator = creator;
        this.taskMan = taskMan;
        this.callback = callback;
        this.listener = listener;
        this.results = new LinkedHashMap<>();
    }

    void setInfoList(List<UpResourceInfo> list) {
        this.infoList = list;
    }

    UpResourceListCallback getCallback() {
        return callback;
    }

    void execute() {
        // A null or empty list fails at once with a null payload, and no sub-task is started.
        if (infoList == null || infoList.isEmpty()) {
            UpResourceResult<List<UpResourceInfo>> result = new UpResourceResult<>(
                    UpResourceResult.ErrorCode.FAILURE, null, "缺少需要处理的资源列表");
            callback.onResult(result);
            return;
        }
        // A repeated resource runs once, so its result is not reported twice.
        infoList = new ArrayList<>(new LinkedHashSet<>(infoList));
        // 每一个都执行
        for (UpResourceInfo info : infoList) {
            // Each resource gets its own operator, but all of them share resourceCallback, so
            // every result feeds the same map.
            UpResourceOperator operator = creator.createOperator(resourceCallback, listener);
            final String ret = taskMan.createOrListen(info, operator, resourceCallback, listener);
            UpResourceLog.logger().debug("批处理：{} -> 子任务ID=`{}`", info, ret);
        }
    }

    public interface OperatorCreator {
        UpResourceOperator createOperator(UpResourceCallback callback, UpResourceListener listener);
    }

    /**
     * A field initializer, so it is set before the constructor body runs and is non-null by the
     * time execute uses it.
     */
    private UpResourceCallback resourceCallback = new UpResourceCallback() {

        @Override
        public void onPrompt(UpResourcePrompter.PromptAction action) {
            // 统一取消
            action.cancel();
        }

        // Results are keyed by their extra data, so a second result for the same resource replaces
        // the first one and does not raise the count.
        @Override
        public void onResult(UpResourceResult<UpResourceInfo> result) {
            final UpResourceInfo info = result.getExtraData();
            synchronized (results) {
                results.put(info, result);
            }
            checkDone();
        }
    };

    private void checkDone() {
        synchronized (results) {
            // The batch is done only when the result count equals the list size (execute has left
            // each resource in the list once).
            if (results.size() != infoList.size()) {
                // 没完成
                return;
            }
            // Example: for resources a, b and c where only b fails, the result is FAILURE, the
            // payload is all three, and extra is "type@b@version->reason, ".
            boolean success = true;
            String extra = "";
            for (UpResourceResult<UpResourceInfo> result : results.values()) {
                if (!result.isSuccessful()) {
                    success = false;
                    final UpResourceInfo info = result.getExtraData();
                    final String name = info.getType() + "@" + info.getName() + "@" + info.getVersion();
                    extra += name + "->" + result.getExtraInfo() + ", ";
                }
            }
            // The payload lists resources in the order their results arrived, not in the input
            // order.
            ArrayList<UpResourceInfo> resultList = new ArrayList<>(results.keySet());
            UpResourceResult<List<UpResourceInfo>> result = new UpResourceResult<>(
                    success ? UpResourceResult.ErrorCode.SUCCESS : UpResourceResult.ErrorCode.FAILURE,
                    resultList, extra);
            // Called while the results lock is held.
            callback.onResult(result);
        }
    }
}
