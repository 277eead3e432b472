package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpResourcePresetTask extends UpResourceBatchTask {

    /**
     * Only names ending in this suffix are treated as presets, and the part before its first
     * occurrence is what gets split into type, name and version.
     */
    private static final String FILE_SUFFIX = ".zip";

    /**
     * The three ARG keys name the entries of the map built by parseFilename, in filename order.
     */
    private static final String ARG_TYPE = "res-type";

    private static final String ARG_NAME = "res-name";

    private static final String ARG_VERSION = "res-version";

    /**
     * Anchored at both ends, so "1.2.3" passes while "1.2", "v1.2.3" and "1.2.3-beta" are
     * rejected.
     */
    private static Pattern versionPattern = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");

    private PresetFileLoader scanner;

    private FileDelegate fileDelegate;

    private UpResourceRepository repository;

    private String appVersion;

    UpResourcePresetTask(OperatorCreator creator,
                         UpResourceTaskMan taskMan,
                         UpResourceListCallback callback,
                         UpResourceListener listener) {
        super(creator, taskMan, callback, listener);
    }

    public void setScanner(PresetFileLoader scanner) {
        this.scanner = scanner;
    }

    public void setFileDelegate(FileDelegate fileDelegate) {
        this.fileDelegate = fileDelegate;
    }

    public void setRepository(UpResourceRepository repository) {
        this.repository = repository;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Scans, filters and registers the presets, stores them as this batch's list, and only then
     * runs the batch work in the superclass.
     */
    @Override
    void execute() {
        try {
            List<String> presetList = scanner.scanPresetFilenameList();
            if (null == presetList) {
                invokePresetResult(UpResourceResult.ErrorCode.FAILURE, "扫描文件列表失败", getCallback());
                return;
            }

            List<UpResourceInfo> presetInfoList = detectPresetInfo(presetList);
            if (presetInfoList.isEmpty()) {
                invokePresetResult(UpResourceResult.ErrorCode.SUCCESS, "没有需要安装的预置资源", getCallback());
                return;
            }

            // Registration results are only logged, so a database failure here does not stop the
            // batch from running with the detected list.
            presetInfoRelations(presetInfoList);
            setInfoList(presetInfoList);

        } catch (Exception e) {
            UpResourceLog.logger().warn("scanPresetFileList Failed: " + e.getMessage(), e);
            invokePresetResult(UpResourceResult.ErrorCode.FAILURE, e.getMessage(), getCallback());
            return;
        }
        // Reached only when the try block finishes without returning or throwing, so each early
        // exit skips the batch work.
        super.execute();
    }

    /**
     * Returns an empty list, never null, for null or empty input; names that are not zips, do not
     * parse, have an excluded type or fail the version check are skipped without a report.
     */
    private List<UpResourceInfo> detectPresetInfo(List<String> filenames) {
        List<UpResourceInfo> infoList = new ArrayList<>();

        if (null != filenames && !filenames.isEmpty()) {
            for (String filename : filenames) {
                if (!isPresetFile(filename)) {
                    continue;
                }

                UpResourceInfo info = createPresetInfo(filename);
                if (null != info && isVersionValid(info.getVersion())) {
                    infoList.add(info);
                }
            }
        }

        return infoList;
    }

    private boolean isPresetFile(String filename) {
        return UpResourceHelper.isNotBlank(filename) && filename.endsWith(FILE_SUFFIX);
    }

    private Map<String, String> parseFilename(String filename) {
        if (!isPresetFile(filename)) {
            return Collections.emptyMap();
        }

        int pos = filename.indexOf(FILE_SUFFIX);
        String fileBody = filename.substring(0, pos);
        String[] args = fileBody.split("@");
        if (null == args || args.length != 3) {
            return Collections.emptyMap();
        }

        Map<String, String> mapping = new LinkedHashMap<>(3);
        mapping.put(ARG_TYPE, args[0]);
        mapping.put(ARG_NAME, args[1]);
        mapping.put(ARG_VERSION, args[2]);
        return mapping;
    }

    /**
     * Returns null for unparseable names, unknown types and DEVICE_CONFIG; the link is set to the
     * scanned filename itself.
     */
    private UpResourceInfo createPresetInfo(String filename) {
        Map<String, String> mapping = parseFilename(filename);
        if (mapping.isEmpty()) {
            return null;
        }

        UpResourceType type = UpResourceType.fromText(mapping.get(ARG_TYPE));
        if (type == null || type == UpResourceType.DEVICE_CONFIG) {
            return null;
        }

        UpResourceInfo info = new UpResourceInfo();
        info.setFileDelegate(fileDelegate);

        info.setType(type.getText());
        info.setName(mapping.get(ARG_NAME));
        info.setVersion(mapping.get(ARG_VERSION));
        info.setLink(filename);

        return info;
    }

    /**
     * Registers the whole list once under the ALL_RES condition and then once more per type, so a
     * lookup by all resources or by a single type finds the presets. Each condition uses fromFunc
     * 0 and the current app version.
     */
    private void presetInfoRelations(List<UpResourceInfo> presetInfoList) {
        UpResourceCondition allCondition = new UpResourceCondition(UpResourceType.ALL_RES);
        allCondition.setAppVersion(appVersion);
        allCondition.setFromFunc(0);

        boolean result = repository.presetResourceList(allCondition, presetInfoList);
        UpResourceLog.logger().debug("添加预置资源查询条件：type={}, result={}", UpResourceType.ALL_RES, result);

        Map<String, List<UpResourceInfo>> relations = new HashMap<>();
        for (UpResourceInfo info : presetInfoList) {
            String type = info.getType();
            List<UpResourceInfo> list = relations.get(type);
            if (null == list) {
                list = new ArrayList<>();
                relations.put(type, list);
            }
            // Duplicate filtering relies on UpResourceInfo's equals; the per-type map is a
            // HashMap, so the order in which types are registered is not fixed.
            if (!list.contains(info)) {
                list.add(info);
            }
        }

        Set<Map.Entry<String, List<UpResourceInfo>>> entries = relations.entrySet();
        for (Map.Entry<String, List<UpResourceInfo>> entry : entries) {
            UpResourceType type = UpResourceType.fromText(entry.getKey());
            if (null == type) {
                continue;
            }

            UpResourceCondition condition = new UpResourceCondition(type);
            condition.setAppVersion(appVersion);
            condition.setFromFunc(0);

            result = repository.presetResourceList(condition, entry.getValue());
            UpResourceLog.logger().debug("添加预置资源查询条件：type={}, result={}", type, result);
        }
    }

    /**
     * Sends a result with null data; a null callback means the outcome is dropped silently.
     */
    private void invokePresetResult(UpResourceResult.ErrorCode code, String msg,
                                    UpResourceListCallback callback) {
        if (null != callback) {
            callback.onResult(new UpResourceResult<List<UpResourceInfo>>(code, null, msg));
        }
    }

    /**
     * With the pattern anchored, find() only succeeds when the whole string matches.
     */
    private boolean isVersionValid(String version) {
        Matcher matcher = versionPattern.matcher(version);
        return matcher.find();
    }
}
