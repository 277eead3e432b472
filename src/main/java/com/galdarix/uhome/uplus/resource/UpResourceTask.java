/*
 * Holds one resource job: a random identifier, the resource info it works on, the download and
 * extracted file paths, and the operator that does the work. execute passes the task itself to the
 * operator, so the operator can read the info and fill in the file paths. cancel and resume only
 * forward to that operator. Equality rests on the identifier alone.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;

import java.util.UUID;

public class UpResourceTask {

    private final String taskId;

    private UpResourceInfo resourceInfo;

    private String resourceFile; // 解压文件

    private String downloadFile; // 下载文件

    private final UpResourceOperator operator;

    public UpResourceTask(final UpResourceInfo resourceInfo, final UpResourceOperator operator) {
        // A fresh random UUID for each construction means two tasks built for the same resource
        // info are never equal, because equals and hashCode compare only this value.
        this.taskId = UUID.randomUUID().toString();
        this.resourceInfo = resourceInfo;
        this.operator = operator;
    }

    public String getTaskId() {
        return taskId;
    }

    public UpResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(UpResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public UpResourceOperator getOperator() {
        return operator;
    }

    public String getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(String downloadFile) {
        this.downloadFile = downloadFile;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    /**
     * Package-private and synchronous from the caller's side: it returns whatever the operator's
     * operate produces, on the calling thread.
     */
    UpResourceResult<UpResourceInfo> execute() {
        return operator.operate(this);
    }

    public void cancel() {
        operator.cancel();
    }

    public void resume() {
        operator.resume();
    }

    @Override
    public String toString() {
        return "UpResourceTask{" +
                "taskId='" + taskId + '\'' +
                ", name='" + resourceInfo.getName() + '\'' +
                ", type='" + resourceInfo.getType() + '\'' +
                ", version=" + resourceInfo.getVersion() +
                ", link='" + resourceInfo.getLink() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpResourceTask that = (UpResourceTask) o;

        return taskId.equals(that.taskId);
    }

    @Override
    public int hashCode() {
        return taskId.hashCode();
    }
}
