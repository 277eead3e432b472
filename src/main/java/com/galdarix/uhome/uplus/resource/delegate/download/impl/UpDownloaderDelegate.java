/*
 * Adapts UpDownloader to UpDownloadDelegate. create builds a Handle, asks the downloader for a
 * record, and forwards each record event to the callback with that handle, so callers only ever
 * see the Handle. Because records are queued on creation, start does nothing. cancel removes the
 * record from the downloader. Pause events are dropped. A handle whose record came back null has
 * already been reported as failed, and cancelling it does nothing.
 */
package com.galdarix.uhome.uplus.resource.delegate.download.impl;

import android.content.Context;
import android.net.Uri;

import com.galdarix.uhome.uplus.downloader.UpDownloadListener;
import com.galdarix.uhome.uplus.downloader.UpDownloadRecord;
import com.galdarix.uhome.uplus.downloader.UpDownloader;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadCallbackAdapter;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadHandle;

import java.io.File;

/**
 * Downloads through UpDownloader, whose records start as soon as they are created.
 */
public class UpDownloaderDelegate implements UpDownloadDelegate {

    private final UpDownloader downloader;

    public UpDownloaderDelegate(Context context) {
        downloader = UpDownloader.initialize(context);
    }

    @Override
    public UpDownloadHandle create(String link, String dirPath, String fileName, UpDownloadCallbackAdapter callback) {
        // The handle is built first so that the listener below can capture it; its record is
        // filled in once createRecord returns.
        final Handle handle = new Handle(link);
        handle.record = downloader.createRecord(Uri.parse(link), new File(dirPath), fileName, null, new UpDownloadListener() {
            @Override
            public void onTaskStart(UpDownloadRecord record) {
                callback.onTaskStart(handle);
            }

            @Override
            public void onTaskPause(UpDownloadRecord record) {
            }

            @Override
            public void onTaskCancel(UpDownloadRecord record) {
                callback.onTaskCancel(handle);
            }

            @Override
            public void onTaskFailure(UpDownloadRecord record, Throwable e) {
                callback.onTaskFailure(handle, e);
            }

            @Override
            public void onTaskSuccess(UpDownloadRecord record) {
                callback.onTaskSuccess(handle);
            }

            @Override
            public void onProgressChanged(UpDownloadRecord record, int progress) {
                callback.onProgressChanged(handle, progress);
            }
        });
        // This failure is reported synchronously, before create returns, so the callback can run
        // before the caller holds the handle.
        if (handle.record == null) {
            // refused: the same file is being downloaded already
            callback.onTaskFailure(handle, new IllegalStateException("download refused: " + link));
        }
        return handle;
    }

    @Override
    public void start(UpDownloadHandle handle) {
        // createRecord has queued it already
    }

    @Override
    public void cancel(UpDownloadHandle handle) {
        // The cast only holds for handles made by this delegate's create; any other handle throws
        // ClassCastException.
        UpDownloadRecord record = ((Handle) handle).record;
        if (record != null) {
            downloader.removeRecord(record);
        }
    }

    private static class Handle implements UpDownloadHandle {
        private final String link;
        private UpDownloadRecord record;

        Handle(String link) {
            this.link = link;
        }

        @Override
        public String getLink() {
            return link;
        }
    }
}
