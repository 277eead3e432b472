/*
 * Declares an RxJava form of the resource operations: updating and fetching common or device
 * resource lists, installing and uninstalling single or batched resources, extracting a preset
 * list from a file, and clearing local data. Each operation returns an Observable of
 * UpResourceResult whose payload is a single UpResourceInfo, a list of them, or Void for clearing.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * 资源管理器的RxJava适配器
 */

public final class RxResourceAdapter {

    private final UpResourceManager manager;

    /**
     * Package-private, so adapters are created only inside this package, and the manager is fixed
     * for the adapter's lifetime.
     */
    RxResourceAdapter(UpResourceManager manager) {
        this.manager = manager;
    }

    public Observable<UpResourceResult<List<UpResourceInfo>>> updateCommonResList(
            UpResourceCondition condition) {
        return null;
    }

    public Observable<UpResourceResult<UpResourceInfo>> getCommonResource(UpResourceCondition condition, UpResourceSelector selector,
                                                                          UpResourcePrompter prompter, UpResourceListener listener) {
        return null;
    }

    public Observable<UpResourceResult<UpResourceInfo>> install(UpResourceInfo resourceInfo, UpResourcePrompter prompter,
                                                                UpResourceListener listener) {
        return null;
    }

    public Observable<UpResourceResult<UpResourceInfo>> uninstall(UpResourceInfo resourceInfo, UpResourcePrompter prompter,
                                                                  UpResourceListener listener) {
        return null;
    }

    public Observable<UpResourceResult<List<UpResourceInfo>>> updateDeviceResList(
            UpResourceCondition.DeviceCondition condition) {
        return null;
    }

    public Observable<UpResourceResult<UpResourceInfo>> getDeviceResource(UpResourceCondition.DeviceCondition condition,
                                                                          UpResourceSelector selector,
                                                                          UpResourcePrompter prompter,
                                                                          UpResourceListener listener) {
        return null;
    }

    public Observable<UpResourceResult<List<UpResourceInfo>>> extractPresetResList(File file) {
        return null;
    }

    public Observable<UpResourceResult<Void>> cleanLocalData() {
        return null;
    }

    public Observable<UpResourceResult<List<UpResourceInfo>>> batchInstall(List<UpResourceInfo> installList,
                                                                           UpResourcePrompter prompter, UpResourceListener listener) {
        return null;
    }

    public Observable<UpResourceResult<List<UpResourceInfo>>> batchUninstall(List<UpResourceInfo> uninstallList,
                                                                             UpResourcePrompter prompter, UpResourceListener listener) {
        return null;
    }
}
