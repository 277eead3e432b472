/*
 * Produces a resource's download file from a preset bundled source rather than the network. It
 * opens the preset through the loader using the resource's link and writes the stream to the
 * task's download file. Any exception during opening or writing is logged and reported as state
 * 11; completion sets state 10.
 */
package com.galdarix.uhome.uplus.resource.process.preset;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

import java.io.InputStream;

public class UpResourcePresetter extends UpResourceProcessorBase {

    private static final String TAG = "UpResourcePresetter";

    private final PresetFileLoader loader;

    public UpResourcePresetter(FileDelegate fileDelegate, PresetFileLoader loader) {
        super(fileDelegate);
        this.loader = loader;
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter,
                                                    UpResourceListener listener) {
        // State 2 is set first so the state reads as started while the copy runs.
        this.setState(2);//设置开始状态

        final UpResourceInfo resourceInfo = task.getResourceInfo();
        final String downloadFile = task.getDownloadFile();

        try {
            // The resource link is used as the preset key, not fetched over the network.
            final InputStream input = this.loader.openPresetFile(resourceInfo.getLink());
            this.fileDelegate.writeTo(input, downloadFile);
            this.setState(10);
        } catch (Exception e) {
            UpResourceLog.logger().warn("copy preset file failed: " + e.getMessage(), e);
            this.setState(11);
        }

        // The base class turns the final state into the error code returned with the resource
        // info.
        final UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), this.getProcessTag(task));
    }

}
