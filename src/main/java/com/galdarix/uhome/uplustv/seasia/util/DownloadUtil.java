/*
 * Downloads one URL into a local file on its own thread, resuming from whatever bytes the file
 * already holds. downloadFileByBreakpoint builds and starts a DownloadFileThread. Its run method
 * first reads the content length, then reopens the connection with a Range request starting at the
 * file's length, appending chunks and reporting whole-percent progress. Pause, resume and cancel
 * only set the volatile status and fire their callback; the download thread checks that status
 * between steps and then sleeps, continues, or closes its streams and returns. A cancel leaves the
 * partial file in place, so a later call with the same path continues from it.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtil {


    private static final String TAG = DownloadUtil.class.getSimpleName();
    public static final int TYPE_DOWNLOAD_START = 999;
    public static final int TYPE_DOWNLOAD_PROGRESS = 998;
    public static final int TYPE_DOWNLOAD_FINISH = 997;
    public static final int TYPE_DOWNLOAD_CANCEL = 996;
    public static final int TYPE_DOWNLOAD_EXCEPTION = 995;
    public static final int TYPE_DOWNLOAD_PAUSE = 994;
    public static final int TYPE_DOWNLOAD_RESUME = 993;
    private static DownloadUtil instance;

    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public enum Status {
        START, PAUSE, RESUME, CANCEL, FINISH, EXCEPTION,
    }

    /**
     * Returns the thread already started so the caller can pause, resume, cancel or query it;
     * nothing is validated here, and bad arguments make the thread end silently.
     */
    public DownloadFileThread downloadFileByBreakpoint(String downloadUrlStr, String saveFileDir, String saveFileName,
                                                       DownloadCallBack downloadCallBack) {


        DownloadFileThread downloadFileThread = new DownloadFileThread(downloadUrlStr, saveFileDir, saveFileName, downloadCallBack);
        downloadFileThread.start();
        return downloadFileThread;
    }

    public interface DownloadCallBack {
        /**
         * called when notifying the user of the progress.
         *
         * @param progress progress
         */
        void onDownloadProgressChanged(int progress);

        void onDownloadStart();

        void onDownloadFinish();

        void onDownloadCancel();

        void onDownloadPause();

        void onDownloadResume();

        void onDownloadException();
    }

    /**
     * Start, progress, finish and exception callbacks run on this thread, while pause, resume and
     * cancel callbacks run on whichever thread calls those methods.
     */
    public class DownloadFileThread extends Thread {
        private static final int BUFFER_SIZE = 2 * 1024;
        private String downloadUrlStr;
        private String saveFileDir;
        private String saveFileName;
        /**
         * startPosition is the byte count already in the file, endPosition the server's content
         * length, curPosition the next byte to write; only the download thread touches them.
         */
        private long startPosition;
        private long endPosition;
        private long curPosition;
        /**
         * Volatile because the control methods write it from other threads while the loop reads
         * it; it stays null until run passes its argument check.
         */
        private volatile Status currentStatus;
        private DownloadCallBack downloadCallBack;

        public DownloadFileThread(String downloadUrlStr, String saveFileDir, String saveFileName,
                                  DownloadCallBack downloadCallBack) {
            this.downloadUrlStr = downloadUrlStr;
            this.saveFileDir = saveFileDir;
            this.saveFileName = saveFileName;
            this.downloadCallBack = downloadCallBack;

        }

        public void pauseDownload() {
            currentStatus = Status.PAUSE;
            downloadCallBack.onDownloadPause();
        }

        public void resumeDownload() {
            currentStatus = Status.RESUME;
            downloadCallBack.onDownloadResume();
        }

        public void cancelDownload() {
            currentStatus = Status.CANCEL;
            downloadCallBack.onDownloadCancel();
        }

        public boolean isCanceled() {
            return Status.CANCEL == currentStatus;
        }

        /**
         * Blocks the download thread, checking once a second, until the status leaves PAUSE; an
         * interrupt is printed and the wait goes on, so only resume or cancel ends it.
         */
        public void operationPause() {
            // 如果操作是暂停就循环
            while (Status.PAUSE == currentStatus) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public Status getStatus() {
            return currentStatus;
        }

        @Override
        public void run() {
            // With any argument empty or no callback, the thread ends without a callback and the
            // status stays null.
            if ((TextUtils.isEmpty(downloadUrlStr)) ||
                    TextUtils.isEmpty(saveFileDir) ||
                    TextUtils.isEmpty(saveFileName) ||
                    downloadCallBack == null) {
                return;
            }

            currentStatus = Status.START;
            downloadCallBack.onDownloadStart();

            RandomAccessFile mRandomAccessFile = null;
            BufferedInputStream bis = null;
            // set once the data stream is being opened; failures before that skip the "small" cleanup
            boolean reading = false;

            try {
                File directoryFile = new File(saveFileDir);
                if (directoryFile == null || !directoryFile.exists() || !directoryFile.isDirectory()) {
                    directoryFile.mkdirs();
                }

                String saveFilePath;
                if (!saveFileDir.endsWith("/")) {
                    saveFilePath = saveFileDir + "/" + saveFileName;
                } else {
                    saveFilePath = saveFileDir + saveFileName;
                }
                File saveFile = new File(saveFilePath);
                if (saveFile == null || !saveFile.exists()) {
                    saveFile.createNewFile();
                }

                // This first connection only supplies the content length and is then disconnected;
                // the bytes come from a second connection below.
                URLConnection connection = new URL(downloadUrlStr).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setAllowUserInteraction(true);
                operationPause();
                if (Status.CANCEL == currentStatus) {
                    return;
                }

                endPosition = connection.getContentLength();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                // getContentLength gives -1 when the server sends no length, and resuming needs a
                // known end, so that case goes to the exception path.
                if (endPosition < 0) {
                    throw new IOException("content length unknown");
                }
                operationPause();
                if (Status.CANCEL == currentStatus) {
                    return;
                }

                mRandomAccessFile = new RandomAccessFile(saveFile, "rw");
                startPosition = mRandomAccessFile.length();
                // A file as long as the reported content, or longer, is recreated empty. Example:
                // a 1,000-byte leftover for a 1,000-byte resource restarts at 0 instead of
                // requesting an empty range.
                if (startPosition >= endPosition) {
                    mRandomAccessFile.close();
                    saveFile.delete();
                    saveFile.createNewFile();
                    mRandomAccessFile = new RandomAccessFile(saveFile, "rw");
                    startPosition = 0L;
                }
                // Whole percent already on disk, e.g. 512,000 of 1,024,000 bytes gives 50,
                // reported before any new bytes arrive.
                int lastProgress = (int) (startPosition * 100 / endPosition);
                downloadCallBack.onDownloadProgressChanged(lastProgress);
                operationPause();
                if (Status.CANCEL == currentStatus) {
                    mRandomAccessFile.close();
                    return;
                }


                connection = new URL(downloadUrlStr).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setAllowUserInteraction(true);
                // Requests bytes from the current file length onward, and the seek below writes
                // them at that same offset, so the file grows from where the last attempt stopped.
                connection.setRequestProperty("RANGE", "bytes=" + startPosition + "-" + endPosition);
                connection.setRequestProperty("Connection", "Keep-Alive");
                curPosition = startPosition;
                mRandomAccessFile.seek(curPosition);
                operationPause();
                if (Status.CANCEL == currentStatus) {
                    mRandomAccessFile.close();
                    return;
                }

                reading = true;
                bis = new BufferedInputStream(connection.getInputStream());
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                // Stops when the reported length is reached; a stream that ends early ends in
                // onDownloadException.
                while (curPosition < endPosition) {
                    // Cancel is checked before and after each read, so a cancel that arrives
                    // during a blocking read drops that chunk instead of writing it.
                    operationPause();
                    if (Status.CANCEL == currentStatus) {
                        bis.close();
                        mRandomAccessFile.close();
                        return;
                    }

                    len = bis.read(buf, 0, BUFFER_SIZE);
                    operationPause();
                    if (Status.CANCEL == currentStatus) {
                        bis.close();
                        mRandomAccessFile.close();
                        return;
                    }

                    if (-1 == len) {
                        throw new IOException("stream ended early");
                    }

                    mRandomAccessFile.write(buf, 0, len);
                    curPosition = curPosition + len;

                    // Progress is reported only when the whole percent grows: with 2,048-byte
                    // reads of a 1,000,000-byte file, each read adds about 0.2 percent, so roughly
                    // every fifth read fires the callback.
                    int nowProgress = (int) (curPosition * 100 / endPosition);
                    if (nowProgress > lastProgress) {
                        lastProgress = nowProgress;
                        downloadCallBack.onDownloadProgressChanged(lastProgress);
                    }
                }
                // Reached only once the byte count hits the reported length; FINISH is set before
                // the callback, so a status query from inside it sees it.
                bis.close();
                mRandomAccessFile.close();
                currentStatus = Status.FINISH;
                downloadCallBack.onDownloadFinish();
            } catch (Exception e) {
                Exception error = e;
                // Once reading has started, both streams are closed and the error is reported
                // here. If a close throws, that exception replaces the logged one, and control
                // falls to the separate close steps below, each of which absorbs its own failure.
                if (reading) {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                        mRandomAccessFile.close();
                        Log.e(TAG, "[run] small Exception" + (e.getStackTrace() != null ? e.getStackTrace().toString() : null));
                        currentStatus = Status.EXCEPTION;
                        downloadCallBack.onDownloadException();
                        return;
                    } catch (Exception ex) {
                        error = ex;
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ioException) {
                        Log.e(TAG, "[run] bis.close exception:" + (ioException.getStackTrace() != null ? ioException.getStackTrace().toString() : null));
                    }
                }
                if (mRandomAccessFile != null) {
                    try {
                        mRandomAccessFile.close();
                    } catch (IOException ioException) {
                        Log.e(TAG, "[run] mRandomAccessFile.close exception" + (ioException.getStackTrace() != null ? ioException.getStackTrace().toString() : null));
                    }
                }

                // Whichever branch is taken, the catch block ends with status EXCEPTION followed
                // by onDownloadException.
                Log.e(TAG, "[run] big Exception:" + (error.getStackTrace() != null ? error.getStackTrace().toString() : null));
                currentStatus = Status.EXCEPTION;
                downloadCallBack.onDownloadException();
            }
        }
    }
}
