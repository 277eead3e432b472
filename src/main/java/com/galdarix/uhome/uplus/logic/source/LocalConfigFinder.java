/*
 * Lists and locates JSON config files across one or two local folders for the base finder. Each
 * constructor sets the folder array before calling reload, so getConfigFileNames already sees
 * rootPaths. concatFileName maps a bare name back to a full path, searching the folders in the
 * same order as the listing.
 */
package com.galdarix.uhome.uplus.logic.source;

import com.galdarix.uhome.uplus.logic.common.CommonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds config files ("*.json") in one or two local folders; the first folder wins when both hold
 * the same name.
 */
public class LocalConfigFinder extends DeviceConfigFinder {

    private static final String SUFFIX = ".json";

    private final String[] rootPaths;

    public LocalConfigFinder(String rootPath) {
        this.rootPaths = new String[]{rootPath};
        reload();
    }

    public LocalConfigFinder(String prodDirPath, String tsmpDevicePath) {
        this.rootPaths = new String[]{prodDirPath, tsmpDevicePath};
        reload();
    }

    @Override
    protected String[] getConfigFileNames() {
        List<String> names = new ArrayList<>();
        for (String rootPath : rootPaths) {
            // A blank path, or a folder whose list() returns null because it is missing or
            // unreadable, is skipped rather than failing.
            String[] list = CommonHelper.isBlank(rootPath) ? null : new File(rootPath).list();
            if (list != null) {
                for (String name : list) {
                    // Names are kept with their .json suffix, and names.contains drops one already
                    // seen in an earlier folder.
                    if (name.endsWith(SUFFIX) && !names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    protected String getConfigFileSuffix() {
        return SUFFIX;
    }

    @Override
    protected String concatFileName(String name) {
        if (CommonHelper.isBlank(name)) {
            return null;
        }
        for (String rootPath : rootPaths) {
            if (CommonHelper.isBlank(rootPath)) {
                continue;
            }
            // The name arrives without the suffix, so "abc" looks for abc.json in each folder in
            // turn.
            File file = new File(rootPath, name + SUFFIX);
            if (file.isFile()) {
                return file.getPath();
            }
        }
        return null;
    }
}
