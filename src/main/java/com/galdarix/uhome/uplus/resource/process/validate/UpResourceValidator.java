/*
 * Checks a downloaded file against the hash its resource info expects, using a digest algorithm
 * name fixed at construction. `process` sets the inherited state to processing and hashes the
 * download file through the file delegate. It compares that hash with `getHashStr()` of the task's
 * info and sets the state to success or failed. The returned error code is then read from that
 * state. It hashes the download path, which is the same path the transporter renames away from.
 */
package com.galdarix.uhome.uplus.resource.process.validate;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class UpResourceValidator extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceValidator";

    /**
     * This algorithm name is handed unchanged to `calcHash` on every call. A name the platform
     * does not know does not throw out of `process`; it leaves the hash null and is logged.
     */
    private final String algorithm;

    public UpResourceValidator(FileDelegate fileDelegate, String algorithm) {
        super(fileDelegate);
        this.algorithm = algorithm;
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {
        // 2: processing
        setState(2);

        UpResourceInfo info = task.getResourceInfo();
        String fileToValidate = task.getDownloadFile();
        // Both exception branches leave the hash null and only log, so the outcome is decided by
        // the comparison below rather than by an exception escaping the step.
        String actualHashStr;
        try {
            actualHashStr = fileDelegate.calcHash(fileToValidate, algorithm);
        } catch (NoSuchAlgorithmException e) {
            actualHashStr = null;
            UpResourceLog.logger().debug("validate failed: no such algorithm. {}", algorithm);
        } catch (IOException e) {
            actualHashStr = null;
            UpResourceLog.logger().debug("validate failed: io exception. {}", e.getMessage());
        }
        // This expected value comes from the resource info's hash string, which the OMS data
        // source fills from the entry's md5 field.
        String excepetHashStr = info.getHashStr();
        if (UpResourceHelper.equals(actualHashStr, excepetHashStr)) {
            // 10: success
            setState(10);
        } else {
            // 11: failed
            setState(11);
            UpResourceLog.logger().debug("validate failed: actual={}, expect={}", actualHashStr, excepetHashStr);
        }

        // Like the transporter, the result is built from the state, so success and failure both
        // return the task's resource info with the matching error code.
        UpResourceResult.ErrorCode errorCode = getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), getProcessTag(task));
    }
}
