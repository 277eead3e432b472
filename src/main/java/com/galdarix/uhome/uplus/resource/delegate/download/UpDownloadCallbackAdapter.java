package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * Receives the events of one download; each does nothing unless overridden.
 */
public class UpDownloadCallbackAdapter {

    public void onTaskStart(UpDownloadHandle handle) {
    }

    public void onProgressChanged(UpDownloadHandle handle, int progress) {
    }

    public void onTaskSuccess(UpDownloadHandle handle) {
    }

    public void onTaskFailure(UpDownloadHandle handle, Throwable error) {
    }

    public void onTaskCancel(UpDownloadHandle handle) {
    }
}
