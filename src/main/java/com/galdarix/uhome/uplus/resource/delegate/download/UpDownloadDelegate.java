package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * Downloads a link into dirPath/fileName and reports to the callback.
 */
public interface UpDownloadDelegate {

    UpDownloadHandle create(String link, String dirPath, String fileName, UpDownloadCallbackAdapter callback);

    void start(UpDownloadHandle handle);

    void cancel(UpDownloadHandle handle);
}
