/*
 * Common base for operations that run one resource task. Subclasses implement operate, which
 * records the task's resource info and hands the task to the shared processor, and cancel and
 * resume, which forward to that processor. The caller supplies the repository, directory and
 * processor. The raw callback and listener are wrapped in holders here, and those holders are what
 * the getters expose and what subclasses pass to the processor. formatInfo builds the text used in
 * result messages and logs.
 */
package com.galdarix.uhome.uplus.resource.operate;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCallbackHolder;
import com.galdarix.uhome.uplus.resource.UpResourceDirectory;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceListenerHolder;
import com.galdarix.uhome.uplus.resource.UpResourceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

public abstract class UpResourceOperator {

    protected final UpResourceRepository repository;

    protected final UpResourceDirectory directory;

    protected final UpResourceCallbackHolder callback;

    protected final UpResourceListenerHolder listener;

    protected final UpResourceProcessor processor;

    /**
     * Set by operate from the task and null until operate first runs; formatInfo() and the
     * subclasses' cancel and resume check it for null.
     */
    protected UpResourceInfo resourceInfo;

    public UpResourceOperator(UpResourceRepository repository, UpResourceDirectory directory,
                              UpResourceCallback callback, UpResourceListener listener, UpResourceProcessor processor) {
        this.repository = repository;
        this.directory = directory;
        this.callback = new UpResourceCallbackHolder(callback);
        this.listener = new UpResourceListenerHolder(listener);
        this.processor = processor;
    }

    public UpResourceCallbackHolder getCallback() {
        return callback;
    }

    public UpResourceListenerHolder getListener() {
        return listener;
    }

    /**
     * 获取操作名称
     * @return 操作名称
     */
    public abstract String name();

    /**
     * 取消操作
     */
    public abstract void cancel();

    /**
     * 恢复操作
     */
    public abstract void resume();

    /**
     * 执行任务操作
     * @param task UpResourceTask
     * @return UpResourceResult
     */
    public abstract UpResourceResult<UpResourceInfo> operate(UpResourceTask task);

    protected String formatInfo(UpResourceInfo info) {
        // Builds "<type>资源(<name> -> <version>)" from the info; subclasses append a status phrase
        // to this text.
        return String.format("%s资源(%s -> %s)", info.getType(), info.getName(), info.getVersion());
    }

    public String formatInfo() {
        return resourceInfo != null ? formatInfo(resourceInfo) : "Missing UpResourceInfo!";
    }
}
