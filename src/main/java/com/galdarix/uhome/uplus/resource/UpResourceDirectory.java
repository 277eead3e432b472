/*
 * Maps resource metadata to file-system paths under a root that can be changed at runtime.
 * Finished files go into a per-type subdirectory whose name comes from typeToName. Downloads go
 * into a Temp subdirectory and carry a ".tmp" suffix. File names are "name@version"; device-config
 * names also have "/" replaced by "_" and end with ".signed.json". The directory getters create a
 * missing folder through the FileDelegate before returning its path, and clean() deletes the whole
 * root through the same delegate.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * the resource directory manager
 */
public class UpResourceDirectory implements UpResourceCleanable {

    private final FileDelegate fileDelegate;

    /**
     * Not final: changing it moves every path built afterwards, while paths already returned still
     * point at the old root.
     */
    private String resourceRootFile;

    private static final String DIR_TEMP = "Temp";
    private static final String DIR_HTML = "H5ResPkg";
    private static final String DIR_REACT_NATIVE = "ReactNative";
    private static final String DIR_DEVICE_CONFIG = "DeviceConfig";
    private static final String DIR_API_CLOUD = "ApiCloud";
    private static final String SUFFIX_CONFIG_FILE = ".signed.json";
    private static final String SUFFIX_TEMP_FILE = ".tmp";

    /**
     * Types with no entry here, such as ALL_RES, fall back to DIR_TEMP in getDirNameByType.
     */
    private final Map<UpResourceType, String> typeToName = new HashMap<UpResourceType, String>(3);

    { initTypeToName(); }

    /**
     * Called from the instance initializer, which runs before the constructor body, so the map is
     * filled for every instance.
     */
    private void initTypeToName() {
        typeToName.put(UpResourceType.HTML, DIR_HTML);
        typeToName.put(UpResourceType.REACT_NATIVE, DIR_REACT_NATIVE);
        typeToName.put(UpResourceType.DEVICE_CONFIG, DIR_DEVICE_CONFIG);
        typeToName.put(UpResourceType.API_CLOUD, DIR_API_CLOUD);
    }

    UpResourceDirectory(FileDelegate fileDelegate, String resourceRootFile) {
        this.fileDelegate = fileDelegate;
        this.resourceRootFile = resourceRootFile;
    }

    public FileDelegate getFileDelegate() {
        return fileDelegate;
    }

    public String getResourceRootFile() {
        return resourceRootFile;
    }

    public void setResourceRootFile(String resourceRootFile) {
        this.resourceRootFile = resourceRootFile;
    }

    public String getDownloadFileByInfo(UpResourceInfo resourceInfo) {
        String directory = getResourceTempFile();
        String filename = genResourceFilename(resourceInfo);
        return directory + FileDelegate.SEPARATOR + filename + SUFFIX_TEMP_FILE;
    }

    public String getResourceFileByInfo(UpResourceInfo resourceInfo) {
        // A type missing from typeToName resolves to the Temp folder, the same folder used for
        // downloads, but the name has no ".tmp" suffix.
        UpResourceType type = UpResourceType.fromText(resourceInfo.getType());
        String directory = getResourceFileByType(type);
        String filename = genResourceFilename(resourceInfo);
        return directory + FileDelegate.SEPARATOR + filename;
    }

    private String genResourceFilename(UpResourceInfo resourceInfo) {
        UpResourceType type = UpResourceType.fromText(resourceInfo.getType());

        // Switching on a null enum throws NullPointerException, so a type text that fromText
        // cannot resolve to a constant fails here.
        switch (type) {

            case DEVICE_CONFIG:
                return genConfigFilename(resourceInfo.getName(), resourceInfo.getVersion());

            default:
                return genCommonFilename(resourceInfo.getName(), resourceInfo.getVersion());
        }
    }

    private String genCommonFilename(String name, String version) {
        return name + "@" + version;
    }

    private String genConfigFilename(String name, String version) {
        String result = genCommonFilename(name, version);
        if (UpResourceHelper.isNotBlank(result)) {
            result = result.replaceAll("/", "_");
        }
        return result + SUFFIX_CONFIG_FILE;
    }

    public String getResourceTempFile() {
        String filename = resourceRootFile + FileDelegate.SEPARATOR + DIR_TEMP;

        // The folder is also rebuilt when a plain file occupies the path. A failed mkdirs is only
        // logged at debug, and the path is returned anyway, so writes into it can still fail
        // later.
        if (!fileDelegate.exists(filename) || !fileDelegate.isDirectory(filename)) {
            boolean success = fileDelegate.mkdirs(filename);
            UpResourceLog.logger().debug("创建资源临时文件夹{}: {}", success ? "成功" : "失败", filename);
        }

        return filename;
    }

    public String getResourceFileByType(UpResourceType type) {

        String rootPath = resourceRootFile;
        String dirName = getDirNameByType(type);

        String filename = rootPath + FileDelegate.SEPARATOR + dirName;

        // Same create-if-missing rule as the Temp folder: a failed mkdirs is only logged, and the
        // path is still returned.
        if (!fileDelegate.exists(filename) || !fileDelegate.isDirectory(filename)) {
            boolean success = fileDelegate.mkdirs(filename);
            UpResourceLog.logger().debug("创建资源文件夹{}: {}", success ? "成功" : "失败", filename);
        }
        return filename;
    }

    private String getDirNameByType(UpResourceType type) {
        String result = typeToName.get(type);
        // An empty or whitespace-only mapped name also falls back to Temp.
        return UpResourceHelper.isBlank(result) ? DIR_TEMP : result;
    }

    @Override
    public boolean clean() throws Exception {
        // Removes the root together with the Temp folder and every type folder; the return value
        // is whatever the delegate reports.
        return fileDelegate.delete(resourceRootFile);
    }

}
