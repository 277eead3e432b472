/*
 * Holds one resource: server fields (name, type, version, link, hash, model, typeId, prodNo,
 * typeCode) and local bookkeeping (id, timestamps, install path, preset). Identity is type, name
 * and version only. Two infos that differ in path, link or id are therefore equal and hash alike,
 * which matters in sets and maps. isActive combines the path with an optional FileDelegate check,
 * so an info without a delegate relies on its path text alone.
 */
package com.galdarix.uhome.uplus.resource.domain;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;

import java.util.Arrays;

/**
 * One resource as the server lists it, with where it is installed (path) once it is.
 */
public class UpResourceInfo {

    /**
     * Boxed, so it can be null until an id is set.
     */
    private Long id;
    private long createTime;
    private long updateTime;
    /**
     * Read by isActive; a blank value makes the resource inactive.
     */
    private String path;
    private int preset;
    private String name;
    private String type;
    private String version;
    private String link;
    private String hashStr;
    private String model;
    private String typeId;
    private String prodNo;
    private String typeCode;

    /**
     * Left out of equals, hashCode and toString; only isActive uses it.
     */
    private FileDelegate fileDelegate;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPreset() {
        return preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHashStr() {
        return hashStr;
    }

    public void setHashStr(String hashStr) {
        this.hashStr = hashStr;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setFileDelegate(FileDelegate fileDelegate) {
        this.fileDelegate = fileDelegate;
    }

    /**
     * Installed: it has a path and, when a file delegate is attached, the file is still there.
     */
    public boolean isActive() {
        // With a delegate attached, a path "/a/res" counts as active only if /a/res exists. A
        // blank path is inactive whatever the delegate says.
        return UpResourceHelper.isNotBlank(path) && (fileDelegate == null || fileDelegate.exists(path));
    }

    /**
     * One resource is one type, name and version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpResourceInfo)) return false;
        UpResourceInfo that = (UpResourceInfo) o;
        // Uses the same three fields as hashCode, so equal infos always have equal hashes.
        return UpResourceHelper.equals(type, that.type) && UpResourceHelper.equals(name, that.name)
                && UpResourceHelper.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode counts a null element as 0, so infos with missing fields still hash
        // without error.
        return Arrays.hashCode(new Object[] {type, name, version});
    }

    @Override
    public String toString() {
        // Shows every stored field except the two timestamps and the file delegate.
        return "UpResourceInfo{id=" + id + ", type='" + type + "', name='" + name + "', version='" + version
                + "', link='" + link + "', hashStr='" + hashStr + "', path='" + path + "', preset=" + preset
                + ", model='" + model + "', typeId='" + typeId + "', prodNo='" + prodNo + "', typeCode='" + typeCode + "'}";
    }
}
