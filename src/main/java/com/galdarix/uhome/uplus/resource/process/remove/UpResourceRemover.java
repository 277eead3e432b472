/*
 * Deletes a resource's stored file, located by the resource info's path, and reports the result. A
 * blank path fails at once with state 11 without ever entering the started state. Otherwise the
 * result of the file delegate's delete maps to state 10 or 11.
 */
package com.galdarix.uhome.uplus.resource.process.remove;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

public class UpResourceRemover extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceRemover";

    public UpResourceRemover(FileDelegate fileDelegate) {
        super(fileDelegate);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter,
                                                    UpResourceListener listener) {
        final String location = task.getResourceInfo().getPath();

        // A blank path is treated as a failure rather than skipped, so callers get an error result
        // instead of a silent success.
        if (UpResourceHelper.isBlank(location)) {//目标文件为空
            this.setState(11);//设置删除失败状态
        } else {
            this.setState(2);//设置开始删除状态
            // Only the delete's boolean decides success; nothing checks beforehand whether the
            // path exists.
            this.setState(this.fileDelegate.delete(location) ? 10 : 11);//文件删除并设置删除状态
        }

        // The error code comes from whichever state was set last, 10 or 11.
        final UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), this.getProcessTag(task));
    }
}
