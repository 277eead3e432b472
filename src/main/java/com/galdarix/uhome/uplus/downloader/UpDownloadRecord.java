/*
 * Mutable, serializable description of one download: source URI, target file URI, sizes, MIME type
 * and a state code. Two records are equal when their source and target URIs match, so the
 * manager's sets and maps treat such records as the same job whatever their state or sizes.
 */
package com.galdarix.uhome.uplus.downloader;

import java.io.Serializable;

/**
 * 下载文件意图
 */
public class UpDownloadRecord implements Serializable {

    /**
     * In-progress states: created, queued, downloading and paused.
     */
    public static final int STATE_CREATE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSE = 3;

    /**
     * End states begin at 10, kept apart from the in-progress codes below it.
     */
    public static final int STATE_SUCCESS = 10;
    public static final int STATE_FAILURE = 11;
    public static final int STATE_CANCEL = 12;
    /**
     * 资源远程地址
     */
    private String sourceUri;
    /**
     * 资源远程大小
     */
    private long sourceSize;
    /**
     * 资源远程类型
     */
    private String mimeType;
    /**
     * 下载时状态
     */
    private int state;
    /**
     * 资源归档地址
     */
    private String targetUri;
    /**
     * 已下载资源大小
     */
    private long targetSize;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public void setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public long getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(long targetSize) {
        this.targetSize = targetSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UpDownloadRecord that = (UpDownloadRecord) o;

        return sourceUri.equals(that.sourceUri)
                && targetUri.equals(that.targetUri);
    }

    @Override
    public int hashCode() {
        int result = sourceUri.hashCode();
        result = 31 * result + targetUri.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UpDownloadRecord{" +
                "state=" + state +
                ", sourceUri='" + sourceUri + '\'' +
                '}';
    }
}
