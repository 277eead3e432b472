/*
 * Matches a device's model and type id against configuration file names supplied by a subclass.
 * The subclass also supplies the file suffix and turns a matched name into the returned path.
 * reload rebuilds the name set with the suffix stripped, and find searches only that set, so
 * nothing is found before reload runs. Both methods lock the instance, so a lookup never sees a
 * half-built set.
 */
package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 装置配置信息查找器.
 *
 * <p>支持动态重载.</p>
 */
public abstract class DeviceConfigFinder {

    private final Map<Set<String>, String> fullMatchMap = new HashMap<>();
    private final Map<Set<String>, String> partMatchMap = new HashMap<>();
    /**
     * A TreeSet, so names iterate in sorted order; this decides which name wins the endsWith
     * fallback in findByTypeId.
     */
    private final Set<String> fileNameSet = new TreeSet<>();

    protected boolean hasConfigFileSuffix() {
        return !CommonHelper.isBlank(getConfigFileSuffix());
    }

    /**
     * Clears first, so a null name array leaves the finder empty rather than keeping the old
     * names.
     */
    public synchronized void reload() {
        fullMatchMap.clear();
        partMatchMap.clear();
        fileNameSet.clear();
        String[] fileNames = getConfigFileNames();
        if (fileNames == null) {
            return;
        }
        for (String originFileName : fileNames) {
            if (CommonHelper.isBlank(originFileName)) {
                continue;
            }
            String fileName = formatFileName(originFileName);
            fileNameSet.add(fileName);
        }
    }

    /**
     * Logs the raw names from the subclass, not the stripped set, and does so without taking the
     * lock.
     */
    public void dumpFileList() {
        Log.logger().debug("dumpFileList: {}", getClass().getSimpleName());
        String[] fileNames = getConfigFileNames();
        if (fileNames != null) {
            for (String name : fileNames) {
                String logName = concatFileName(name);
                Log.logger().debug("config file: {}", logName);
            }
        }
    }

    private String formatFileName(String originFileName) {
        String fileName = originFileName;
        if (hasConfigFileSuffix()) {
            // 截除后缀, 注意这里使用 `lastIndexOf`.
            int extIndex = originFileName.lastIndexOf(getConfigFileSuffix());
            if (extIndex > 0) {
                fileName = originFileName.substring(0, extIndex);
            }
        }
        return fileName;
    }

    public String find(UpDeviceBaseInfo deviceBaseInfo) {
        if (deviceBaseInfo == null) {
            return null;
        }
        return find(deviceBaseInfo.model(), deviceBaseInfo.typeId());
    }

    /**
     * A slash in the model stands as an underscore in file names.
     */
    public synchronized String find(String model, String typeId) {
        if (!CommonHelper.isBlank(model)) {
            model = model.replaceAll("/", "_");
        }
        String fileName;
        // With only one of the two keys known, the combined name can't be built, so the lookup
        // goes straight to the single-key search.
        if (CommonHelper.isBlank(model) || CommonHelper.isBlank(typeId)) {
            fileName = findByModelOrTypeId(model, typeId);
        } else {
            fileName = findByModelAndTypeId(model, typeId);
        }
        // Runs even when no name matched, so concatFileName receives null and decides what the
        // caller gets.
        return concatFileName(fileName);
    }

    /**
     * 尝试同时以model和typeId来查找.
     */
    private String findByModelAndTypeId(String model, String typeId) {
        // For model "A/B" (already turned into "A_B") and typeId "123", the search tries exact
        // "A_B@123", then exact "A_B", then exact "123". Last, it takes the first sorted name
        // ending in "123", such as "X123".
        String modelAndTypeId = model + "@" + typeId;
        for (String fileName : fileNameSet) {
            if (fileName.equals(modelAndTypeId)) {
                return fileName;
            }
        }
        return findByModelOrTypeId(model, typeId);
    }

    /**
     * 尝试以model或typeId查找.
     */
    private String findByModelOrTypeId(String model, String typeId) {
        String modelConfig = findByModel(model);
        if (!CommonHelper.isBlank(modelConfig)) {
            return modelConfig;
        }
        return findByTypeId(typeId);
    }

    /**
     * 以model查找.
     */
    private String findByModel(String model) {
        if (CommonHelper.isBlank(model)) {
            return null;
        }
        for (String fileName : fileNameSet) {
            if (fileName.equals(model)) {
                return fileName;
            }
        }
        return null;
    }

    /**
     * 以typeId查找.
     */
    private String findByTypeId(String typeId) {
        if (CommonHelper.isBlank(typeId)) {
            return null;
        }
        for (String fileName : fileNameSet) {
            if (fileName.equals(typeId)) {
                return fileName;
            }
        }
        // The suffix match runs only after every exact match fails, so an exact "123" beats
        // "X123".
        for (String fileName : fileNameSet) {
            if (fileName.endsWith(typeId)) {
                return fileName;
            }
        }
        return null;
    }

    protected abstract String[] getConfigFileNames();

    protected abstract String getConfigFileSuffix();

    protected abstract String concatFileName(String name);
}
