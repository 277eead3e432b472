/*
 * Installs a resource. Unless its info is already active, it sets the task's download file and
 * resource file paths from the directory, runs the processor, and on success stores the resource
 * file as the info's path and saves the info through the repository. The processor's result is
 * returned, replaced by FAILURE when that save fails.
 */
package com.galdarix.uhome.uplus.resource.operate.install;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceDirectory;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

/**
 * Resource Install Operator
 */
public class UpResourceInstaller extends UpResourceOperator {

    private static final String TAG = UpResourceInstaller.class.getSimpleName();

    public UpResourceInstaller(UpResourceRepository repository, UpResourceDirectory directory,
                               UpResourceCallback callback, UpResourceListener listener, UpResourceProcessor processor) {
        super(repository, directory, callback, listener, processor);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> operate(UpResourceTask task) {

        // Kept in the field so that later cancel, resume and formatInfo() calls refer to this
        // task's resource.
        resourceInfo = task.getResourceInfo();

        // 资源已激活，忽略安装流程
        if (resourceInfo.isActive()) {
            // Returns SUCCESS at once, without setting paths on the task, running the processor or
            // touching the repository.
            return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, resourceInfo, formatInfo(resourceInfo) + "已安装");
        }

        // 下载包本地路径
        task.setDownloadFile(directory.getDownloadFileByInfo(resourceInfo));

        // 资源安装文件路径
        String resourceFile = directory.getResourceFileByInfo(resourceInfo);

        // 资源安装文件路径
        task.setResourceFile(resourceFile);

        // Both paths are set on the task before this call, so they are in place while the
        // processor runs.
        UpResourceResult<UpResourceInfo> result = processor.process(task, callback, listener);

        if (result.isSuccessful()) {
            // 资源已安装(更新资源信息到存储)
            resourceInfo.setPath(resourceFile);
            boolean updated = repository.updateResourceInfo(resourceInfo);
            if (!updated) {
                // Processing has already succeeded, but the result becomes FAILURE because the
                // stored info could not be updated.
                result = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, resourceInfo, formatInfo(resourceInfo) + "更新本地数据库失败");
            }
        }

        return result;
    }

    @Override
    public void cancel() {
        // Does nothing if operate has not run yet; the log line is written only when the processor
        // reports that the cancel succeeded.
        if (resourceInfo != null && processor.cancel()) {
            UpResourceLog.logger().debug(formatInfo(resourceInfo) + "取消安装");
        }
    }

    @Override
    public void resume() {
        if (resourceInfo != null) {
            processor.resume();
        }
    }
}
