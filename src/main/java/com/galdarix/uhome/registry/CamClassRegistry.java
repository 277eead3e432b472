/*
 * Maps short keys to fully qualified camera class names and loads those classes by reflection, so
 * they are resolved by name at run time. getEntranceClass loads the class stored under "manager".
 */
package com.galdarix.uhome.registry;

import java.util.HashMap;
import java.util.Map;

public final class CamClassRegistry {

    private static final Map<String, String> classNames = new HashMap<String, String>();

    static {
        classNames.put("manager", "com.galdarix.uhome.cam.HCDevManager");
        classNames.put("hCResult", "com.galdarix.uhome.cam.model.HCResult");
        classNames.put("hCDevice", "com.galdarix.uhome.cam.model.HCDevice");
        classNames.put("deviceCallback", "com.galdarix.uhome.cam.interfaces.IHCBindDeviceCallback");
        classNames.put("ihcCallback", "com.galdarix.uhome.cam.interfaces.IHCCallback");
        classNames.put("errorResult", "com.galdarix.uhome.cam.constant.ErrorResult");
    }

    private CamClassRegistry() {
    }

    public static Class<?> loadClass(final String className) throws ClassNotFoundException {
        // For an unknown key, get returns null, and Class.forName(null) then throws
        // NullPointerException rather than ClassNotFoundException.
        return Class.forName(classNames.get(className));
    }

    public static Class<?> getEntranceClass() {
        try {
            return loadClass("manager");
        } catch (ClassNotFoundException e) {
            // Returns null when the class is absent, so callers must check the result before use.
            System.err.println("getEntranceClass:can not found manager class in classpath.");
            return null;
        }
    }
}
