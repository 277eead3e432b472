package com.galdarix.uhome.uplus.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Which package each bundle (a module's name, such as "MAIN" or "device") keeps its data under.
 * The app fills the map at start.
 */
public class UpBundlePolicy {

    private static final UpBundlePolicy INSTANCE = new UpBundlePolicy();

    private final Map<String, String> bundlePackageMap = new HashMap<>();

    public static UpBundlePolicy getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a bundle the map does not name.
     */
    String getPackageName(String bundle) {
        return bundlePackageMap.get(bundle);
    }
}
