/*
 * Moves a downloaded resource file to its final resource path by renaming it, and replaces any
 * file already at that path. `process` sets the inherited state to processing, deletes an existing
 * destination, then renames the download file. It sets the state to success or failed from the
 * rename result alone. The returned result's error code is read from that state, so each
 * `setState` call has to come before `getErrorCodeFromState`.
 */
package com.galdarix.uhome.uplus.resource.process.transport;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

public class UpResourceTransporter extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceTransporter";

    public UpResourceTransporter(FileDelegate fileDelegate) {
        super(fileDelegate);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {
        // 2: processing
        setState(2);

        String downloadPath = task.getDownloadFile();
        String destinationPath = task.getResourceFile();

        // The rename target must not already exist, so a file left there is removed first. The
        // delete result is only logged and not checked, so the step continues to the rename either
        // way.
        boolean destinationExists = fileDelegate.exists(destinationPath);
        if (destinationExists) {
            UpResourceLog.logger().debug("resource file='{}' is exists, delete first.", destinationPath);
            boolean deleted = fileDelegate.delete(destinationPath);
            UpResourceLog.logger().debug("resource file='{}' is exists, delete={}.", destinationPath, deleted);
        }

        // The rename result alone decides the outcome. For example, when the download file is
        // missing, the rename returns false and the state becomes 11.
        boolean transported = fileDelegate.rename(downloadPath, destinationPath);
        if (transported) {
            // 10: success
            setState(10);
        } else {
            // 11: failed
            setState(11);
            UpResourceLog.logger().debug("transport failed: from={}, to={}", downloadPath, destinationPath);
        }

        // The error code is derived from the state set just above. The result always carries the
        // task's resource info and its process tag, whether the step succeeded or failed.
        UpResourceResult.ErrorCode errorCode = getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), getProcessTag(task));
    }
}
