/*
 * Contract for wiping local resource data and checking whether a wipe is running.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 资源清理器接口
 */

public interface UpResourceCleaner {

    boolean isCleaning();

    void cleanLocalData(UpResourceResultCallback<Void> callback);
}
