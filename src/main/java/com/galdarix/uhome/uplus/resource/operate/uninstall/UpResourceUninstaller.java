/*
 * Uninstalls a resource. Unless its info is already inactive, it runs the processor on the task,
 * and on success clears the info's path and saves the info through the repository; if that save
 * fails, the result becomes FAILURE. Unlike the installer, it sets no file paths on the task and
 * never cancels or resumes its processor.
 */
package com.galdarix.uhome.uplus.resource.operate.uninstall;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceDirectory;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

/**
 * Resource Uninstall Operator
 */
public class UpResourceUninstaller extends UpResourceOperator {

    private static final String TAG = UpResourceUninstaller.class.getSimpleName();

    public UpResourceUninstaller(UpResourceRepository repository, UpResourceDirectory directory,
                               UpResourceCallback callback, UpResourceListener listener, UpResourceProcessor processor) {
        super(repository, directory, callback, listener, processor);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> operate(UpResourceTask task) {

        resourceInfo = task.getResourceInfo();

        // 资源未激活，忽略卸载流程
        if (!resourceInfo.isActive()) {
            // Returns SUCCESS at once, without running the processor or touching the repository.
            return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, resourceInfo, formatInfo(resourceInfo) + "未安装");
        }

        UpResourceResult<UpResourceInfo> result = processor.process(task, callback, listener);

        if (result.isSuccessful()) {
            // 资源未安装(更新资源信息到存储)
            resourceInfo.setPath(null);
            // A null path is what gets saved for an uninstalled resource, the counterpart of the
            // installer saving the resource file path.
            boolean updated = repository.updateResourceInfo(resourceInfo);
            if (!updated) {
                result = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, resourceInfo, formatInfo(resourceInfo) + "更新本地数据库失败");
            }
        }

        return result;
    }

    /**
     * Both cancel and resume are empty, so calling them has no effect on an uninstall in progress.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void resume() {

    }

}
