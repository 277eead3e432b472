/*
 * Callbacks over one download record's life: start, pause, cancel, failure with its cause, success
 * and progress changes.
 */
package com.galdarix.uhome.uplus.downloader;

/**
 * The events of one download record.
 */
public interface UpDownloadListener {

    void onTaskStart(UpDownloadRecord record);

    void onTaskPause(UpDownloadRecord record);

    void onTaskCancel(UpDownloadRecord record);

    void onTaskFailure(UpDownloadRecord record, Throwable e);

    void onTaskSuccess(UpDownloadRecord record);

    void onProgressChanged(UpDownloadRecord record, int progress);
}
