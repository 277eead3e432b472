/*
 * Plain data holder for one stored resource-list request, with an id and creation and update times
 * beside the request fields. toString leaves out createTime, so a logged query shows when it was
 * last updated but not when it was made.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * A stored request for a resource list: app version, condition text and source (fromFunc).
 */
public class UpResourceQuery {

    /**
     * Boxed, so it can be null until an id is set.
     */
    private Long id;
    private long createTime;
    private long updateTime;
    private String appVersion;
    private String condition;
    /**
     * An int code for the request's source; its values are not defined in this class.
     */
    private int fromFunc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getFromFunc() {
        return fromFunc;
    }

    public void setFromFunc(int fromFunc) {
        this.fromFunc = fromFunc;
    }

    @Override
    public String toString() {
        return "UpResourceQuery{id=" + id + ", appVersion='" + appVersion + "', condition='" + condition
                + "', fromFunc=" + fromFunc + ", updateTime=" + updateTime + "}";
    }
}
