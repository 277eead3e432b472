/*
 * Runs a resource download through a download delegate, first checking connectivity and the
 * download policy against the current connection type. When either check fails, the downloader
 * suspends itself (state 1) and hands the prompter a PromptAction carrying this processor, so the
 * prompter can resume or cancel it. process then polls once a second until isFinished reports
 * true. While suspended it watches the prompt timeout; otherwise it re-checks and, once the checks
 * pass, creates and starts exactly one download handle. ResourceDownloadListener turns delegate
 * callbacks into states, and cancel, process and the listener share the state, handle and tempFile
 * under this object's lock.
 */
package com.galdarix.uhome.uplus.resource.process.download;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadCallbackAdapter;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadHandle;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

public class UpResourceDownloader extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceDownloader";

    /**
     * Prompt timeout in milliseconds (30 * 1000 = 30000). It is measured against timeDelegate's
     * clock from the moment of the latest prompt.
     */
    public static final long DEFAULT_PROMPT_TIMEOUT = 30*1000;          //提示超时时间，默认30s

    /**
     * Action identifiers put into each PromptAction so the prompter can tell a missing connection
     * from a policy mismatch.
     */
    public static final String ACTION_NO_CONNECTION = "no_connection";
    public static final String ACTION_NETWORK_TYPE_MISMATCH = "network_type_mismatch";

    private final TimeDelegate timeDelegate;
    private final ConnectionDelegate connectionDelegate;
    private final UpDownloadDelegate downloadDelegate;

    /**
     * Compared against connectionDelegate.getConnectionType(): a policy greater than the type
     * counts as a mismatch. The mismatch prompt's resume resets it to 0.
     */
    private int downloadPolicy;                         //下载策略
    private long promptTimeout;                         //提示超时时间

    /**
     * Both are set only inside process when the download starts. handle stays null until then,
     * which is how process knows a download still has to be created.
     */
    private String tempFile;
    private UpDownloadHandle handle;

    public UpResourceDownloader(FileDelegate fileDelegate, TimeDelegate timeDelegate,
                                ConnectionDelegate connectionDelegate,
                                UpDownloadDelegate downloadDelegate, int downloadPolicy) {
        this(fileDelegate, timeDelegate, connectionDelegate,
                downloadDelegate, downloadPolicy, DEFAULT_PROMPT_TIMEOUT);
    }

    public UpResourceDownloader(FileDelegate fileDelegate, TimeDelegate timeDelegate,
                                ConnectionDelegate connectionDelegate,
                                UpDownloadDelegate downloadDelegate, int downloadPolicy, long promptTimeout) {
        super(fileDelegate);
        this.timeDelegate = timeDelegate;
        this.connectionDelegate = connectionDelegate;
        this.downloadDelegate = downloadDelegate;
        this.downloadPolicy = downloadPolicy;
        this.promptTimeout = promptTimeout;
    }

    //获取下载策略
    public int getDownloadPolicy() {
        return this.downloadPolicy;
    }

    //设置下载策略
    public void setDownloadPolicy(int downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public synchronized boolean cancel() {
        if (this.isFinished()) {
            return false;
        }

        if (this.handle != null) {
            this.downloadDelegate.cancel(this.handle);           //取消handle
        }

        this.setState(12);        //设置下载取消状态

        return true;
    }

    @Override
    public void resume() {
        this.setState(2);
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter,
                                                    UpResourceListener listener) {

        // -1 means no prompt has been shown yet, so the timeout test below cannot fire before a
        // first prompt.
        long promptTime = -1;

        //explicitly check connection and resolve by Prompter, do nothing on Connected
        if (this.checkOrPromptIssue(task, prompter)) {
            promptTime = this.timeDelegate.currentTimeMillis();
        }

        while (!this.isFinished()) {
            if (this.getState() == 1) {//挂起状态
                this.sleepOneSecond();//step over current loop

                // Example: prompt at 1000 ms and promptTimeout 30000; at 31000 ms the elapsed time
                // equals 30000, so the state becomes 13.
                if (promptTime > 0 && this.timeDelegate.currentTimeMillis() - promptTime >= promptTimeout) {
                    this.setState(13);//提示超时
                }
            } else if (!this.isFinished() && this.handle == null) {
                // Issues are checked again after a resume, because the prompter may resume without
                // the network having changed. A fresh prompt restarts the timeout clock.
                if (this.checkOrPromptIssue(task, prompter)) {
                    promptTime = this.timeDelegate.currentTimeMillis();
                } else {
                    // isFinished is re-read under the lock because a cancel may land between the
                    // check above and here; without it a cancelled downloader could still start a
                    // download.
                    synchronized (this) {
                        if (!this.isFinished()) {
                            final UpResourceInfo resourceInfo = task.getResourceInfo();
                            this.tempFile = task.getDownloadFile();
                            // The target file is split into parent directory and filename for the
                            // delegate. The listener receives this downloader so its callbacks can
                            // drive the loop's state.
                            this.handle = this.downloadDelegate.create(resourceInfo.getLink(),
                                    this.fileDelegate.getParentPath(tempFile), this.fileDelegate.getFilename(tempFile),
                                    new ResourceDownloadListener(resourceInfo, this, listener));
                            this.downloadDelegate.start(this.handle);
                        }
                    }
                }
            } else {
                // Reached while a download handle is running: the loop just waits for listener
                // callbacks to finish it.
                this.sleepOneSecond();//step over current loop
            }
        }

        // The final state is turned into the result's error code by the base class.
        final UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        return new UpResourceResult<>(errorCode, task.getResourceInfo(), this.getProcessTag(task));
    }

    /**
     * Returns true when it has suspended the downloader and prompted, and false when the download
     * may proceed.
     */
    private boolean checkOrPromptIssue(UpResourceTask task, UpResourcePrompter prompter) {
        if (!this.connectionDelegate.isAvailable()) {
            // State 1 is set before onPrompt because the prompter may resume or cancel
            // synchronously; setting it afterwards would overwrite that decision.
            this.setState(1);//挂起, before the prompter may resume or cancel at once
            prompter.onPrompt(new UpResourcePrompter.PromptAction(ACTION_NO_CONNECTION, task, this));
            return true;
        }

        // Example: a policy of 2 with a connection type of 1 gives 2 > 1, which counts as a
        // mismatch.
        if (this.downloadPolicy > this.connectionDelegate.getConnectionType()) {
            this.setState(1);//挂起
            prompter.onPrompt(new UpResourcePrompter.PromptAction(ACTION_NETWORK_TYPE_MISMATCH, task, this) {
                @Override
                public void resume() {
                    // Accepting the mismatch drops the policy to 0, so the comparison no longer
                    // trips for any non-negative connection type, and then the base resume runs.
                    if (this.processor instanceof UpResourceDownloader) {
                        ((UpResourceDownloader) this.processor).setDownloadPolicy(0);
                    }
                    super.resume();
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public void recycle() {
        // Deletes the partially or fully downloaded temp file if one was assigned and exists. The
        // deletion is logged only when it succeeds.
        if (UpResourceHelper.isNotBlank(this.tempFile) && this.fileDelegate.exists(this.tempFile)) {
            if (this.fileDelegate.delete(this.tempFile)) {//delete temporary file
                UpResourceLog.logger().debug("download temporary file['{}'] has been deleted.", this.tempFile);
            }
        }

        if (this.handle != null) {
            UpResourceLog.logger().debug("download record handle['{}'] has been removed.", this.handle.getLink());
        }
    }

    /**
     * An interrupt is logged and swallowed, so it does not end the polling loop.
     */
    private void sleepOneSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            UpResourceLog.error(e);
        }
    }

    /**
     * Bridges download delegate callbacks to this downloader's state and to the optional
     * UpResourceListener. The listener may be null, so every forward is guarded.
     */
    private class ResourceDownloadListener extends UpDownloadCallbackAdapter {
        private final UpResourceInfo resourceInfo;
        private final UpResourceDownloader downloader;
        private final UpResourceListener listener;

        ResourceDownloadListener(UpResourceInfo resourceInfo,
                                 UpResourceDownloader downloader,
                                 UpResourceListener listener) {
            this.resourceInfo = resourceInfo;
            this.downloader = downloader;
            this.listener = listener;
        }

        @Override
        public void onTaskStart(UpDownloadHandle handle) {
            super.onTaskStart(handle);

            // A real start moves the state to 2, the same value resume sets.
            this.downloader.setState(2);
        }

        @Override
        public void onProgressChanged(UpDownloadHandle handle, int progress) {
            super.onProgressChanged(handle, progress);

            if (this.listener != null) {
                this.listener.onProgressChanged(this.resourceInfo, TAG, progress);
            }
        }

        @Override
        public void onTaskSuccess(UpDownloadHandle handle) {
            super.onTaskSuccess(handle);

            if (this.listener != null) {
                // 100 is reported explicitly on success so listeners see completion even if the
                // last progress event was lower.
                this.listener.onProgressChanged(this.resourceInfo, TAG, 100);
            }

            // Success and failure take the downloader's lock so they cannot interleave with cancel
            // or the start block.
            synchronized (this.downloader) {
                this.downloader.setState(10);
            }
        }

        @Override
        public void onTaskFailure(UpDownloadHandle handle, Throwable error) {
            super.onTaskFailure(handle, error);

            synchronized (this.downloader) {
                this.downloader.setState(11);
            }
        }

        @Override
        public void onTaskCancel(UpDownloadHandle handle) {
            super.onTaskCancel(handle);

            // A delegate-side cancellation ends in the same state 12 that cancel() sets.
            this.downloader.setState(12);
        }
    }

}
