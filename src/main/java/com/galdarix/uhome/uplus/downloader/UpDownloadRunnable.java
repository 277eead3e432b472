/*
 * Performs one HTTP GET download into the record's target file on a pool thread, reporting start,
 * progress and the final outcome to a listener. cancel and run coordinate through the record's
 * state: both lock the record for the check-and-set at the start, and the copy loop checks the
 * state after each chunk so it can stop early. After a cancel no success or failure event is sent,
 * because cancel has already reported onTaskCancel.
 */
package com.galdarix.uhome.uplus.downloader;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class UpDownloadRunnable implements Runnable {

    private final OkHttpClient client;
    private final UpDownloadRecord record;
    private final UpDownloadListener listener;

    UpDownloadRunnable(OkHttpClient client, UpDownloadRecord record, UpDownloadListener listener) {
        this.client = client;
        this.record = record;
        this.listener = listener;
    }

    /**
     * May be called from any thread; the cancel event goes out at once, even while run is still
     * copying, and run stops after the chunk it is on.
     */
    void cancel() {
        synchronized (record) {
            record.setState(UpDownloadRecord.STATE_CANCEL);
        }
        listener.onTaskCancel(record);
    }

    boolean isCanceled() {
        return record.getState() == UpDownloadRecord.STATE_CANCEL;
    }

    @Override
    public void run() {
        synchronized (record) {
            // A record canceled before a pool thread picked it up returns here without sending any
            // event.
            if (record.getState() == UpDownloadRecord.STATE_CANCEL) {
                UpDownloader.logger().info("{} is already canceled.", record);
                return;
            }
            record.setState(UpDownloadRecord.STATE_RUNNING);
        }
        listener.onTaskStart(record);

        // targetUri must be an absolute file: URI, because the File(URI) constructor rejects other
        // forms with IllegalArgumentException.
        File file = new File(URI.create(record.getTargetUri()));
        Request request = new Request.Builder().get().url(record.getSourceUri()).build();
        Call call = client.newCall(request);
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException(response.message());
            }
            String contentLength = response.header("Content-Length");
            String contentType = response.header("Content-Type");
            // A missing or non-numeric Content-Length makes parseLong throw, which is handled by
            // the failure path below.
            long totalSize = Long.parseLong(contentLength);
            record.setSourceSize(totalSize);
            if (TextUtils.isEmpty(record.getMimeType())) {
                record.setMimeType(contentType);
            }

            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[256 * 1024];
            long totalRead = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                totalRead += count;
                record.setTargetSize(totalRead);
                // Rounded percent of bytes written: 128 KiB read out of a 512 KiB total gives 25.
                int progress = (int) Math.round((double) totalRead / totalSize * 100.0);
                listener.onProgressChanged(record, progress);
                if (isCanceled()) {
                    break;
                }
            }

            out.flush();
            // A loop that broke because of a cancel skips the success event here.
            if (!isCanceled()) {
                record.setState(UpDownloadRecord.STATE_SUCCESS);
                listener.onTaskSuccess(record);
            }
        } catch (Exception e) {
            UpDownloader.logger().error(e.getMessage(), e);
            // An error that follows a cancel is only logged, because the cancel event has already
            // been sent.
            if (!isCanceled()) {
                record.setState(UpDownloadRecord.STATE_FAILURE);
                listener.onTaskFailure(record, e);
            }
        } finally {
            // Each resource that was opened is closed, and close errors are logged only at trace
            // level.
            closeQuietly(in);
            closeQuietly(out);
            closeQuietly(response);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                UpDownloader.logger().trace(e.getMessage(), e);
            }
        }
    }
}
