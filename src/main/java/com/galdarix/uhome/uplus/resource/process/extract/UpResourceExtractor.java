/*
 * Turns a downloaded archive into the resource file by unzipping it next to the archive, except
 * for device-config resources, which are accepted unchanged. On a successful unzip the task's
 * download file is repointed to the extracted output, so the next processor reads that. The output
 * path is kept so recycle can delete it afterwards.
 */
package com.galdarix.uhome.uplus.resource.process.extract;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

/**
 * 资源解压操作器。
 */
public class UpResourceExtractor extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceExtractor";

    /**
     * Set only once doExtract has validated the source; it stays null otherwise, and recycle then
     * deletes nothing.
     */
    private String targetFile;

    public UpResourceExtractor(FileDelegate fileDelegate) {
        super(fileDelegate);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter,
                                                    UpResourceListener listener) {
        this.setState(2);//设置开始解压状态

        // Resources whose type text equals DEVICE_CONFIG's skip unzipping and succeed directly
        // with state 10.
        final boolean isDZ = UpResourceHelper.equals(
                task.getResourceInfo().getType(), UpResourceType.DEVICE_CONFIG.getText());

        if (isDZ) {
            this.setState(10);//no need to extract '*.dz' file
        } else {
            // doExtract's boolean maps to state 10 on success and 11 on failure.
            this.setState(this.doExtract(task) ? 10 : 11);//文件解压并设置解压状态
        }

        final UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), this.getProcessTag(task));
    }

    @Override
    public void recycle() {
        // This path is also the task's renewed download file, so anything that reads that path
        // must do so before recycle runs.
        if (this.targetFile != null && this.fileDelegate.exists(this.targetFile)) {//delete temporary file
            if (this.fileDelegate.delete(this.targetFile)) {
                UpResourceLog.logger().debug("extract temporary file['{}'] has been deleted.", this.targetFile);
            }
        }
    }

    private boolean doExtract(UpResourceTask task) {
        final String sourceFile = task.getDownloadFile();
        // A blank path, a missing path or a path that is not a regular file each fail without
        // touching targetFile.
        if (UpResourceHelper.isBlank(sourceFile)) return false;
        if (!this.fileDelegate.exists(sourceFile)) return false;
        if (!this.fileDelegate.isFile(sourceFile)) return false;

        final String targetPath = this.fileDelegate.getParentPath(sourceFile);
        final String resFilename = this.fileDelegate.getFilename(task.getResourceFile());
        // Example: download file "/a/b/x.zip" and resource file "/c/res" give targetFile "/a/b" +
        // SEPARATOR + "res".
        this.targetFile = targetPath + FileDelegate.SEPARATOR + resFilename;

        if (this.fileDelegate.unzip(sourceFile, this.targetFile)) {
            task.setDownloadFile(this.targetFile);//need to renew the DownloadFile value for next process
            return true;
        }

        return false;
    }
}
