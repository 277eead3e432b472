/*
 * Forwards each prompt and each result to every callback held by the UpResourceHolder base, so a
 * group of callbacks can be passed where one UpResourceCallback is expected. All callbacks receive
 * the same PromptAction and result objects, and the constructor starts the group with one
 * callback.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * 可当作单个回调对象使用的持有器
 */

public class UpResourceCallbackHolder extends UpResourceHolder<UpResourceCallback>
        implements UpResourceCallback {

    public UpResourceCallbackHolder(UpResourceCallback callback) {
        append(callback);
    }

    @Override
    public void onPrompt(UpResourcePrompter.PromptAction action) {
        UpResourceLog.logger().debug("onPrompt: action={}", action);
        for (UpResourceCallback callback : getAll()) {
            callback.onPrompt(action);
        }
    }

    @Override
    public void onResult(UpResourceResult<UpResourceInfo> result) {
        UpResourceLog.logger().debug("result={}", result);
        for (UpResourceCallback callback : getAll()) {
            callback.onResult(result);
        }
    }
}
