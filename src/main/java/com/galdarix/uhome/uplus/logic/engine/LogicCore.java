/*
 * Keeps one device's attribute and caution state in line with its configuration, and turns
 * requested attribute changes into device commands. Device reports enter through updateAttributes
 * and updateCautions. Each report resets the attributes to their declared rules, stores the values
 * in display form and then applies the configured modifiers. Requests are collected either by
 * cacheCommands (validation only) or by calculate (which also runs modifiers on a scratch copy)
 * into one pending DeviceCommand kept in deviceCommandRef, with attributeCacheMap holding the
 * values set for it. prepareDeviceCommand then applies constraints, group commands and splitters
 * to produce the queue to send, and clearDeviceCommand discards the pending state.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.logic.common.CommonHelper;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Action;
import com.galdarix.uhome.uplus.logic.model.AdditionalCommands;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.Constraint;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.model.GroupCommand;
import com.galdarix.uhome.uplus.logic.model.Modifier;
import com.galdarix.uhome.uplus.logic.model.Splitter;
import com.galdarix.uhome.uplus.logic.model.ValueRange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The live attribute map, the caution state and the cancel caution are read and written inside
 * synchronized(deviceConfig). The pending command and attributeCacheMap are used without that
 * lock.
 */
class LogicCore {

    /**
     * Working copies of the declared attributes, keyed by attribute name. They are created by
     * cloning in resetAttributeMap, so changing one never touches the declaration in deviceConfig.
     */
    private final Map<String, Attribute> attributeMap = new HashMap<>();
    /**
     * Declared cautions by name, stored as the config's own objects. Lookups hand out clones so
     * that setTime on a reported caution never alters a declaration.
     */
    private final Map<String, Caution> declaredCautions = new HashMap<>();
    /**
     * Clones of the cautions in the latest report, each carrying its report time. This list is
     * what modifier triggers are matched against.
     */
    private final List<Caution> cautionList = new ArrayList<>();
    private UpDeviceConnection connection = UpDeviceConnection.DISCONNECTED;
    /**
     * True while cautionList is non-empty after the cancel-caution rule has been applied in
     * updateWarningState.
     */
    private AtomicBoolean warning = new AtomicBoolean();

    /**
     * Attributes touched by the pending command, keyed by name, each holding its requested value
     * plus any modifier results. Conversions and later validation read this map first, before the
     * live map.
     */
    private final Map<String, Attribute> attributeCacheMap = new HashMap<>();
    /**
     * The pending command being assembled. Null means nothing is pending, and the next command
     * then starts a fresh one.
     */
    private final AtomicReference<DeviceCommand> deviceCommandRef = new AtomicReference<>();

    private final DeviceConfig deviceConfig;
    private final LogicEngineBroker engineBroker;
    /**
     * The first declared caution whose isClear() is true. When the device reports it, all active
     * cautions are dropped.
     */
    private Caution cautionCancel;

    /**
     * Both live structures must be filled before any report or request arrives, because every
     * lookup reads attributeMap and declaredCautions.
     */
    LogicCore(DeviceConfig deviceConfig, LogicEngineBroker engineBroker) {
        this.deviceConfig = deviceConfig;
        this.engineBroker = engineBroker;
        resetAttributeMap();
        resetCautionList();
    }

    DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    Attribute getAttributeByName(String attributeName) {
        synchronized(deviceConfig) {
            return attributeMap.get(attributeName);
        }
    }

    /**
     * Returns a clone of the declared attribute with this exact name, or null if there is none or
     * cloning fails. It is the last fallback after the cache and the live map.
     */
    Attribute getInitAttrByName(String attributeName) {
        Attribute attribute = null;
        try {
            for (Attribute attribute1 : deviceConfig.getAttributes()) {
                if (CommonHelper.equals(attribute1.getName(), attributeName)) {
                    attribute = attribute1.clone();
                    break;
                }
            }
        }catch(CloneNotSupportedException e){
            Log.logger().error(e.getMessage(), e);
        }
        return attribute;
    }

    /**
     * Clones only the declared attributes that are visible. A clone failure stops the loop and
     * returns what was collected so far.
     */
    List<Attribute> getInitAttrList(){
        List<Attribute> list = new ArrayList<>();
        try {
            for (Attribute attribute : deviceConfig.getAttributes()) {
                if (attribute.isVisible()) {
                    list.add(attribute.clone());
                }
            }
        }catch(CloneNotSupportedException e){
            Log.logger().error(e.getMessage(), e);
        }
        return list;
    }

    /**
     * A clone failure ends the loop early, and the partly filled list is returned.
     */
    List<Caution> getInitCautionList(){
        List<Caution> list = new ArrayList<>();
        try {
            for (Caution caution : deviceConfig.getCautions()) {
                list.add(caution.clone());
            }
        }catch(CloneNotSupportedException e){
            Log.logger().error(e.getMessage(), e);
        }
        return list;
    }

    List<GroupCommand> getInitGroupCommands(){
        List<GroupCommand> list = new ArrayList<>();
        try {
            for (GroupCommand groupCommand : deviceConfig.getGroupCommands()) {
                list.add(groupCommand.clone());
            }
        }catch(CloneNotSupportedException e){
            Log.logger().error(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Matches report names that are device codes rather than attribute names. If several
     * attributes list the same code, the one met first in HashMap order wins.
     */
    private Attribute getAttributeByCode(String attrCode){
        synchronized(deviceConfig) {
            for (Attribute attribute : attributeMap.values()) {
                if (CommonHelper.contains(attribute.getCode(), attrCode)) {
                    return attribute;
                }
            }
            return null;
        }
    }

    /**
     * The list is a new one, but it holds the same attribute objects as the live map.
     */
    List<Attribute> getAttributeList() {
        synchronized (deviceConfig) {
            return new ArrayList<>(attributeMap.values());
        }
    }

    List<Caution> getCautionList() {
        synchronized (deviceConfig) {
            return new ArrayList<>(cautionList);
        }
    }

    private Caution getClonedCautionByName(String cautionName) {
        synchronized (deviceConfig) {
            return LogicEngineUtils.clone(declaredCautions.get(cautionName));
        }
    }

    private Caution getClonedCautionByCode(String cautionCode) {
        synchronized (deviceConfig) {
            for (Caution caution : declaredCautions.values()) {
                if (caution == null) {
                    continue;
                }
                if (CommonHelper.equals(caution.getCode(), cautionCode)) {
                    return LogicEngineUtils.clone(caution);
                }
            }
            return null;
        }
    }

    boolean isWarning() {
        return warning.get();
    }

    UpDeviceConnection getConnection() {
        return connection;
    }

    private void setConnection(UpDeviceConnection connection) {
        this.connection = connection;
    }

    void updateConnection(UpDeviceConnection connection) {
        setConnection(connection);
    }

    /**
     * The reported value is compared with item codes first and item data second, so a code takes
     * priority. For example, an item with code "1" and data "on" turns a report of "1" into "on".
     */
    private ValueRange.DataItem chooseDataItem(ValueRange valueRange, String value) {

        for (ValueRange.DataItem dataItem : valueRange.getDataList()) {
            if (dataItem != null && CommonHelper.equals(dataItem.getCode(), value)) {
                return dataItem;
            }
        }
        for (ValueRange.DataItem dataItem : valueRange.getDataList()) {
            if (dataItem != null && CommonHelper.equals(dataItem.getData(), value)) {
                return dataItem;
            }
        }
        return null;
    }

    /**
     * Returns the largest digit count among the values (BigDecimal.precision, so 12.5 counts as
     * 3), or -1 when called with none. The caller uses it as the division scale.
     */
    private int precision(BigDecimal... values) {
        int precision = -1;
        for (BigDecimal value : values) {
            precision = Math.max(precision, value.precision());
        }
        return precision;
    }

    /**
     * Converts a raw device number into its display value, using display = (raw - c) / k with k
     * defaulting to 1 and c to 0. The result is kept within minValue..maxValue of the step range.
     */
    private String transformToDisplay(ValueRange valueRange, String value) {
        ValueRange.DataStep dataStep = valueRange.getDataStep();
        ValueRange.Transform transform = dataStep.getTransform();
        String fallback = dataStep.getFallback();
        BigDecimal minResult = new BigDecimal(dataStep.getMinValue());
        BigDecimal maxResult = new BigDecimal(dataStep.getMaxValue());
        BigDecimal result;
        if (transform != null) {
            Log.logger().trace("LogicCore transformToDisplay: transform != null,data={}", value);
            BigDecimal step = new BigDecimal(dataStep.getStep());
            BigDecimal data = new BigDecimal(value);
            // Worked case: min "0", max "30", step "0.5" and raw "250" give digit counts 1, 2, 1
            // and 3, so the scale is 3. With k "10", 250/10 is 25.000, which is returned as "25".
            int r = precision(minResult, maxResult, step, data);
            BigDecimal k = transform.getK() != null ? new BigDecimal(transform.getK()) : new BigDecimal(1);
            BigDecimal c = transform.getC() != null ? new BigDecimal(transform.getC()) : new BigDecimal(0);
            result = data.subtract(c).divide(k, r, RoundingMode.HALF_UP);
            boolean contains = ValueRangeUtils.contains(minResult, maxResult,result);
            // Continuing the example, a raw "400" gives 40.000, which is above 30. A configured
            // fallback string is returned unchanged; otherwise the value is clamped to 30.
            if (!contains) {
                if(fallback != null){
                    return fallback;
                }
                result = result.min(maxResult).max(minResult);
            }
        } else {
            // Without a transform, the raw number is only clamped to the range, and the fallback
            // is ignored.
            Log.logger().trace("LogicCore transformToDisplay: transform = null,data={}", value);
            result = new BigDecimal(value);
            boolean contains = ValueRangeUtils.contains(minResult, maxResult,result);
            if (!contains) {
                result = result.min(maxResult).max(minResult);
            }
        }
        // Stripping trailing zeros and using plain notation keeps "25.000" as "25" and stops large
        // values from turning into exponent form.
        return result.stripTrailingZeros().toPlainString();
    }

    /**
     * The reverse of transformToDisplay: raw = display * k + c. Values without a transform pass
     * through unchanged.
     */
    private String transformForActual(ValueRange valueRange, String value) {
        ValueRange.DataStep dataStep = valueRange.getDataStep();
        ValueRange.Transform transform = dataStep.getTransform();
        String fallback = dataStep.getFallback();
        if (transform != null) {
            BigDecimal minResult = new BigDecimal(dataStep.getMinValue());
            BigDecimal maxResult = new BigDecimal(dataStep.getMaxValue());
            BigDecimal data = new BigDecimal(value);
            boolean contains = ValueRangeUtils.contains(minResult, maxResult,data);
            // A display value outside the range is replaced by converting the fallback string
            // instead. The range test is made on the display value, before the multiplication.
            if(!contains && fallback != null){
                return transformForActual(valueRange, fallback);
            }
            BigDecimal k = transform.getK() != null ? new BigDecimal(transform.getK()) : new BigDecimal(1);
            BigDecimal c = transform.getC() != null ? new BigDecimal(transform.getC()) : new BigDecimal(0);
            // With k "10" and c "0", a display value of "25" becomes "250". No rounding or
            // clamping is done on this side.
            BigDecimal result = data.multiply(k).add(c);
            return result.stripTrailingZeros().toPlainString();
        }
        return value;
    }

    /**
     * Handles a device report, all under the config lock. The steps are: restore the declared
     * rules, expand split attributes, store each value, run the modifiers, and then store the
     * reported values again. The returned result lists both the stored attributes and those
     * changed by modifiers.
     */
    CalcLogicResult updateAttributes(List<UpDeviceAttribute> attrList) {
        synchronized (deviceConfig) {
            // Modifier effects from earlier reports are undone first, so that each report starts
            // from the declared default, range and writability.
            resetAttributeLogic(deviceConfig.getAttributes(), attributeMap);
            // This appends the split part attributes to the caller's attrList, so the loop below
            // and refreshModifiedAttributes also see the parts.
            handleAttrSplit(attrList);
            int visibleCount = 0;
            List<Attribute> changedAttrs = new ArrayList<>();
            for (UpDeviceAttribute upDeviceAttribute : attrList) {
                String attrName = upDeviceAttribute.name();
                Attribute attribute = getAttributeByName(attrName);
                Log.logger().trace("LogicCore updateAttributes: deviceAttribute name={},value={}",
                        attrName,upDeviceAttribute.value());
                if(attribute == null){
                    Log.logger().trace("LogicCore updateAttributes: attribute = null");
                    attribute = getAttributeByCode(attrName);
                }
                if(attribute != null){
                    Log.logger().trace("LogicCore updateAttributes: attribute != null");
                    boolean b = updateAttrValue(attribute, upDeviceAttribute.value());
                    if(b) {
                        changedAttrs.add(attribute);
                        if (attribute.isVisible()) {
                            visibleCount++;
                        }
                    }
                }
            }
            // Modifiers are matched against the values just stored. Their visible count covers
            // only the attributes they changed.
            CalcLogicResult result = processModifyingLogic(attributeMap, cautionList);
            result.getChangedAttrSet().addAll(changedAttrs);
            // Adds the visible attributes that were stored from the report to the visible count
            // from the modifiers.
            result.setVisibleAttrCount(result.getVisibleAttrCount() + visibleCount);
            // Modifiers may have swapped value ranges. Storing the reported values again converts
            // them under the ranges now in force.
            refreshModifiedAttributes(attrList,result.getChangedAttrSet());
            return result;
        }
    }

    private void refreshModifiedAttributes(List<UpDeviceAttribute> attrList,
                                           Set<Attribute> changedAttrSet) {
        if(changedAttrSet == null){
            return;
        }
        for (UpDeviceAttribute upDeviceAttribute : attrList) {
            String attrName = upDeviceAttribute.name();
            Attribute attribute = getAttributeByName(attrName);
            Log.logger().trace("LogicCore refreshModifiedAttributes: deviceAttribute name={},value={}",
                    attrName,upDeviceAttribute.value());
            if(attribute == null){
                Log.logger().trace("LogicCore refreshModifiedAttributes: attribute = null");
                attribute = getAttributeByCode(attrName);
            }
            if(attribute != null){
                Log.logger().trace("LogicCore refreshModifiedAttributes: attribute != null");
                updateAttrValue(attribute, upDeviceAttribute.value());
            }
        }
    }

    /**
     * Stores a reported value in display form and returns whether anything was written; it does
     * not compare with the old value. LIST values are mapped to item data, STEP values are
     * converted with transformToDisplay, and other types are stored as received.
     */
    private boolean updateAttrValue(Attribute attribute, String value) {
        // An unreadable attribute always has its value cleared, and this counts as a change.
        if (!attribute.isReadable()) {
            attribute.setValue(null);
            return true;
        }
        ValueRange valueRange = attribute.getValueRange();
        if (valueRange.getType() == ValueRange.Type.LIST) {
            Log.logger().trace("LogicCore updateAttributes: ValueRange.Type.LIST");
            if (CommonHelper.isBlank(value)) {
                Log.logger().trace("LogicCore updateAttributes: value is null");
                return false;
            }
            // A LIST value that matches no item is stored exactly as reported.
            ValueRange.DataItem dataItem = chooseDataItem(valueRange, value);
            if (dataItem != null) {
                value = dataItem.getData();
            }
        } else if (valueRange.getType() == ValueRange.Type.STEP) {
            Log.logger().trace("LogicCore updateAttributes: ValueRange.Type.STEP");
            if (CommonHelper.isBlank(value) || !CommonHelper.isNumeric(value)) {
                Log.logger().trace("LogicCore updateAttributes: invalid value={}", value);
                return false;
            }
            Log.logger().trace("LogicCore updateAttributes: value={}", value);
            value = transformToDisplay(valueRange, value);
        }
        attribute.setValue(value);
        return true;
    }

    /**
     * Expands a reported combined attribute into its part attributes. For example, a splitter for
     * device attribute "x" with separator "," and attrNames [a, b] turns x = "1,2" into a = "1"
     * and b = "2".
     */
    private void handleAttrSplit(List<UpDeviceAttribute> attrList) {
        List<Splitter> splitters = deviceConfig.getSplitters();
        if (splitters == null) {
            Log.logger().debug("handleAttrSplit, 未配置需要拆分的属性，无需解析");
            return;
        }
        // Splitters are keyed by their device attribute name. If two splitters share a name, the
        // later one replaces the earlier.
        Map<String, Splitter> mapSplitterMap = new HashMap<>();
        for (Splitter splitter : splitters) {
            mapSplitterMap.put(splitter.getDeviceAttrName(), splitter);
        }
        ArrayList<UpDeviceAttribute> list = new ArrayList<>();
        for (UpDeviceAttribute upDeviceAttribute : attrList) {
            String attrKey = upDeviceAttribute.name();
            String attrValue = upDeviceAttribute.value();
            if (mapSplitterMap.size() == 0 || mapSplitterMap.get(attrKey) == null) {
                continue;
            }
            handleAttrSplitEvaluation(mapSplitterMap, attrKey, attrValue, list);
        }
        // The parts are added only after the loop, so they are not themselves checked for
        // splitting during this pass.
        attrList.addAll(list);
    }

    /**
     * The separator is used as a String.split regular expression, and split drops trailing empty
     * strings. "1," therefore yields one element, which fails the length check below.
     */
    private void handleAttrSplitEvaluation(Map<String, Splitter> mapSplitterMap,
                                           String attrKey, String attrValue, ArrayList<UpDeviceAttribute> list) {
        Splitter splitter = mapSplitterMap.get(attrKey);
        if (attrKey.equals(splitter.getDeviceAttrName())) {
            String separator = splitter.getSeparator();
            List<String> attrNames = splitter.getAttrNames();
            String[] split = null;
            if (attrValue != null) {
                split = attrValue.split(separator);
            }
            Log.logger().debug("handleAttrSplit, 拆分内容：attrKey = {}, attrValue = {}, separator is [{}] ", attrKey, attrValue, separator);
            // The number of parts must equal the number of configured attrNames. If not, the
            // attribute is left unsplit and a warning is logged.
            if (attrNames == null || split == null || attrNames.size() != split.length) {
                Log.logger().warn("handleAttrSplit, 拆分器中配置的attrNames长度与上报的属性值拆分的结果数组长度不一致, 无法拆分该属性");
                return;
            }
            for (int i = 0; i < attrNames.size(); i++) {
                String itemKey = attrNames.get(i);
                String itemValue = split[i];
                Log.logger().debug("handleAttrSplit, 拆分结果：itemKey = {}, itemValue = {}, {}:{}",
                        itemKey, itemValue, itemKey, itemValue);
                list.add(new DeviceAttribute(itemKey, itemValue));
            }
        }
    }

    /**
     * Replaces the whole active caution set with the report's cautions. Names that match no
     * declared caution, by name or by code, are ignored. The modifiers are then run against the
     * new set.
     */
    CalcLogicResult updateCautions(List<UpDeviceCaution> cautionUpList) {
        synchronized (deviceConfig) {
            cautionList.clear();
            // Attribute rules are reset here as well, because modifier triggers may depend on
            // cautions, and rules from a previous caution state must not stay in place.
            resetAttributeLogic(deviceConfig.getAttributes(), attributeMap);
            for (UpDeviceCaution cautionUp : cautionUpList) {
                String cautionName = cautionUp.name();
                Caution caution = getClonedCautionByName(cautionName);
                if (caution == null) {
                    caution = getClonedCautionByCode(cautionName);
                }
                if (caution != null) {
                    // The time is set on a clone, so the shared declaration keeps no report time.
                    caution.setTime(cautionUp.time());
                    cautionList.add(caution);
                }
            }
            // This must run before the modifiers, because it may empty cautionList when the cancel
            // caution is present.
            updateWarningState();
            return processModifyingLogic(attributeMap, cautionList);
        }
    }

    /**
     * If any active caution equals the cancel caution, every active caution is cleared, the cancel
     * caution included. For example, a report of [overheat, cancel] leaves the list empty and
     * warning false.
     */
    private void updateWarningState() {
        boolean b = false;
        for (Caution caution : cautionList) {
            b = caution.equals(cautionCancel);
            if (b) {
                break;
            }
        }
        if (b) {
            cautionList.clear();
        }
        warning.set(!cautionList.isEmpty());
    }

    /**
     * Builds a scratch name-to-attribute map from LogicEngineUtils.clone of each live attribute.
     * Attributes whose clone returns null are left out.
     */
    private Map<String, Attribute> cloneAttributeMap() {
        Map<String, Attribute> map = new HashMap<>();
        synchronized (deviceConfig) {
            for (Attribute attribute : attributeMap.values()) {
                Attribute cloned = LogicEngineUtils.clone(attribute);
                if (cloned != null) {
                    map.put(cloned.getName(), cloned);
                }
            }
            return map;
        }
    }

    /**
     * The map is keyed by declared name. A clone failure stops the loop, and the map then holds
     * only the attributes processed before it.
     */
    private void resetAttributeMap() {
        List<Attribute> attributeDeclarations = deviceConfig.getAttributes();
        synchronized (deviceConfig) {
            attributeMap.clear();

            try {
                for (Attribute attributeDeclaration : attributeDeclarations) {
                    String name = attributeDeclaration.getName();
                    Attribute attribute = attributeDeclaration.clone();
                    attributeMap.put(name, attribute);
                }
            }catch(CloneNotSupportedException e){
                Log.logger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Only the first declared caution with isClear() set becomes the cancel caution; any later
     * ones are plain cautions.
     */
    private void resetCautionList() {
        synchronized (deviceConfig) {
            cautionList.clear();
            declaredCautions.clear();
            cautionCancel = null;
            for (Caution declaredCaution : deviceConfig.getCautions()) {
                declaredCautions.put(declaredCaution.getName(), declaredCaution);
                if (cautionCancel == null && declaredCaution.isClear()) {
                    cautionCancel = declaredCaution;
                }
            }

        }
    }

    /**
     * Runs every configured modifier in sorted order against the given attributes and cautions.
     * Each matched modifier applies its actions in turn. The result lists every attribute those
     * actions touched, and the count of the visible ones among them.
     */
    private CalcLogicResult processModifyingLogic(Map<String, Attribute> attrMap, List<Caution> cautions) {
        CalcLogicResult result = new CalcLogicResult(UpDeviceResult.ErrorCode.SUCCESS, "修正逻辑处理成功。");

        List<Modifier> modifierList = deviceConfig.getModifiers();
        // Sorts the list returned by getModifiers in place, so the declared ordering decides which
        // action wins when two modifiers rewrite the same field.
        Collections.sort(modifierList);
        for (Modifier modifier : modifierList) {
            boolean matched = ConditionMatcher.match(modifier.getTrigger(), attrMap, cautions);
            if (matched) {
                List<Action> actions = modifier.getActions();
                List<Attribute> attributeList = performActions(actions, attrMap);
                result.getChangedAttrSet().addAll(attributeList);
            }
        }
        int count = 0;
        for (Attribute attribute : result.getChangedAttrSet()) {
            if (attribute.isVisible()) {
                count++;
            }
        }
        result.setVisibleAttrCount(count);
        return result;
    }

    /**
     * Restores the declared default value, value range and writability on the live attributes.
     * Declarations with no live attribute of the same name are skipped, and so are null arguments.
     */
    private void resetAttributeLogic(List<Attribute> attributeDeclarations, Map<String, Attribute> attrMap) {
        if (attributeDeclarations == null || attrMap == null) {
            return;
        }

        for (Attribute attributeDeclaration : attributeDeclarations) {
            String name = attributeDeclaration.getName();
            Attribute attribute = attrMap.get(name);
            if (attribute == null) {
                continue;
            }

            attribute.setDefaultValue(attributeDeclaration.getDefaultValue());
            changeValueRange(attribute, attributeDeclaration.getValueRange());
            attribute.setWritable(attributeDeclaration.isWritable());
        }
    }

    /**
     * Switches an attribute to a new value range. When the current range is STEP and the device
     * holds a numeric raw value, the display value is first recomputed from the device's raw value
     * under the new range. For example, raw "250" with a new k of 5 shows "50".
     */
    private void changeValueRange(Attribute attribute, ValueRange valueRange){
        if (!attribute.isReadable()) {
            attribute.setValue(null);
            return;
        }

        // The raw value comes from the broker's latest device report, not from the display value
        // stored on the attribute, so the conversion always starts from device units.
        String currentValue = getActualValue(attribute);
        ValueRange valueRange1 = attribute.getValueRange();
        if (!CommonHelper.isBlank(currentValue) && valueRange1.getType() == ValueRange.Type.STEP) {
            if (CommonHelper.isNumeric(currentValue)) {
                Log.logger().debug("LogicCore changeValueRange CommonHelper.isBlank: currentValue={}", currentValue);
                String actualValue = getActualValue(attribute);
                if (CommonHelper.isBlank(actualValue)) {
                    Log.logger().debug("LogicCore changeValueRange CommonHelper.isBlank: actualValue={}", actualValue);
                    actualValue = transformForActual(valueRange1, currentValue);
                }
                Log.logger().debug("LogicCore changeValueRange:actualValue={}", actualValue);
                String attrValue = transformToDisplay(valueRange, actualValue);
                attribute.setValue(attrValue);
            }
        }
        // The range is replaced in every readable case, including LIST ranges and attributes with
        // no device value.
        attribute.setValueRange(valueRange);
    }

    /**
     * Gets the raw reported value: each configured code is looked up through the broker until a
     * non-blank value is found. With no codes, the attribute's own name is looked up instead.
     */
    private String getActualValue(Attribute attribute) {
        String currentValue = null;
        String[] attrCodes = attribute.getCode();
        if (attrCodes != null && attrCodes.length > 0) {
            for (String attrCode : attrCodes) {
                UpDeviceAttribute deviceAttribute = engineBroker.getDeviceAttributeByName(attrCode);
                if (deviceAttribute != null) {
                    currentValue = deviceAttribute.value();
                }
                if (!CommonHelper.isBlank(currentValue)) {
                    break;
                }
            }
        } else {
            String attrName = attribute.getName();
            UpDeviceAttribute deviceAttribute = engineBroker.getDeviceAttributeByName(attrName);
            if (deviceAttribute != null) {
                currentValue = deviceAttribute.value();
            }
        }
        return currentValue;
    }

    /**
     * Attributes named by an action but missing from the map are left out of the returned list.
     */
    private List<Attribute> performActions(List<Action> actions, Map<String, Attribute> attrMap) {
        List<Attribute> list = new ArrayList<>();
        for (Action action : actions) {
            Attribute attribute = performAction(action, attrMap);
            if (attribute != null) {
                list.add(attribute);
            }
        }
        return list;
    }

    /**
     * rewriteFields selects which parts to overwrite: "D" sets the default, "V" the value range
     * (via changeValueRange) and "W" the writability. A found attribute is returned even when no
     * flag matches.
     */
    private Attribute performAction(Action action, Map<String, Attribute> attrMap) {
        Attribute attribute = attrMap.get(action.getName());
        if (attribute != null) {
            String flag = action.getRewriteFields();
            if (flag.contains("D")) {
                attribute.setDefaultValue(action.getDefaultValue());
            }
            if (flag.contains("V")) {
                changeValueRange(attribute, action.getValueRange());
            }
            if (flag.contains("W")) {
                attribute.setWritable(action.getWritable());
            }
        }
        return attribute;
    }

    /**
     * Validates and caches a batch of commands without running the modifiers. It stops at the
     * first failing command and returns false; commands cached before that one stay pending.
     */
    boolean cacheCommands(List<Command> commands, boolean clearFirst) {
        if (commands == null || commands.isEmpty()) {
            Log.logger().info("{}，指令列表不能为空。", engineBroker.getEnginePrefix());
            return false;
        }

        // getAndSet(false) hands clearFirst only to the first command, so the rest of the batch
        // merges into it instead of wiping it.
        AtomicBoolean b = new AtomicBoolean(clearFirst);
        // The snapshot is taken once for the whole batch, so every command is checked against the
        // attribute state from before the batch.
        Map<String, Attribute> originAttrMap = cloneAttributeMap();

        boolean result = false;
        for (Command command : commands) {
            result = cacheCommand(originAttrMap, command, b.getAndSet(false));
            if (!result) {
                Log.logger().info("{}，指令['{}']运算异常。", engineBroker.getEnginePrefix(), command);
                break;
            }
        }
        return result;
    }

    /**
     * A null command or a command without a name is rejected before any pending state is cleared.
     */
    private boolean cacheCommand(Map<String, Attribute> originAttrMap, Command command, boolean clearFirst) {
        if (command == null || command.getName() == null) {
            Log.logger().info("{}，指令不能为空。 command={}", engineBroker.getEnginePrefix(), command);
            return false;
        }

        if (clearFirst) {
            clearDeviceCommand();
        }
        // A null reference means the command starts a fresh pending command; otherwise it must
        // merge into the existing one.
        DeviceCommand deviceCommand = deviceCommandRef.get();
        boolean b;
        if (deviceCommand == null) {
            deviceCommand = new DeviceCommand();
            deviceCommandRef.set(deviceCommand);
            b = cacheFreshCommand(deviceCommand, originAttrMap, command);
        } else {
            b = cacheExistCommand(deviceCommand, originAttrMap, command);
        }
        return b;
    }

    /**
     * 指令的缓存中没有任何历史指令记录
     */
    private boolean cacheFreshCommand(DeviceCommand deviceCommand, Map<String, Attribute> originAttrMap, Command command) {
        // 获取属性的声明（注意：声明是配置文件中配置的属性，其中内容是该属性的初始逻辑）
        String attrName = command.getName();
        // Lookup order is the batch snapshot first, then the declaration. The snapshot reflects
        // the current modifier rules, such as a writability switched off.
        Attribute attribute = originAttrMap.get(attrName);
        if (attribute == null) {
            attribute = getInitAttrByName(attrName);
        }
//        参数校验：属性是否存在，命令的value值是否正确
        boolean b = validateCommand(attribute, command, true);

        if (b) {
            deviceCommand.putAttribute(attrName, command.getValue());
            // An operation type without "I" cannot be sent on its own. A group command must then
            // exist whose attribute list matches this single attribute, and its name is recorded
            // on the pending command.
            if (!attribute.getOperationType().contains("I")) {
                List<String> attrNameList = new ArrayList<>();
                attrNameList.add(command.getName());
                GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), attrNameList);
                if (groupCommand == null) {
                    Log.logger().info("{}，属性的操作类型为组命令，但未找到组命令配置，请检查配置文件是否正确。 " +
                            "command={}, attribute={}", engineBroker.getEnginePrefix(), command, attribute);
                    return false;
                }
                deviceCommand.setGroupName(groupCommand.getName());
            }
        }

        return b;
    }

    /**
     * 指令的缓存中已经存在历史指令记录，需要将命令的内容合并到历史指令中
     */
    private boolean cacheExistCommand(DeviceCommand deviceCommand, Map<String, Attribute> originAttrMap,
                                      Command command) {

        // 获取属性的声明（注意：声明是配置文件中配置的属性，其中内容是该属性的初始逻辑）
        String attrName = command.getName();
        // Same lookup order as for a fresh command: the batch snapshot first, then the
        // declaration.
        Attribute attribute = originAttrMap.get(attrName);
        if (attribute == null) {
            attribute = getInitAttrByName(attrName);
        }

        //        参数校验：属性是否存在，命令的value值是否正确
        boolean b = validateCommand(attribute, command, true);

        if (b) {
            Set<String> attrNameSet = deviceCommand.getAttrNameSet();
            List<String> attrNameList = new ArrayList<>(attrNameSet);
            attrNameList.add(attrName);
            // The names already pending plus the new one must be covered together by one group
            // command. Failing that, they must belong to one splitter, in which case no group name
            // is set.
            GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), attrNameList);
            if (groupCommand == null) {
                Splitter splitter = searchSplitter(attrNameList);
                if (splitter != null) {
                    deviceCommand.putAttribute(attrName, command.getValue());
                    return true;
                }
                Log.logger().info("{}，已存在缓存指令 deviceCommand={}，且不能与当前指令合并为组命令。 " +
                        "command={}, attribute={}", engineBroker.getEnginePrefix(), deviceCommand, command, attribute);
                return false;
            }

            deviceCommand.setGroupName(groupCommand.getName());
            deviceCommand.putAttribute(attrName, command.getValue());
        }
        return b;
    }

    /**
     * Checks, in order: that the attribute exists, that its operation type contains "I" or "G",
     * that the value lies in its current range, and, when enableWritable is set, that it is
     * writable. Each failure is logged and returns false.
     */
    private boolean validateCommand(Attribute attribute, Command command, boolean enableWritable) {
        if (attribute == null) {
            Log.logger().info("{}，设置的属性不存在。 command={}", engineBroker.getEnginePrefix(), command);
            return false;
        }

        String opType = attribute.getOperationType();
        if (CommonHelper.isBlank(opType) || !(opType.contains("I") || opType.contains("G"))) {
            Log.logger().info("{}，设置的属性缺少操作类型。 command={}, attribute={}", engineBroker.getEnginePrefix(), command, attribute);
            return false;
        }

        if (!ValueRangeUtils.contains(attribute.getValueRange(), command.getValue())) {
            Log.logger().info("{}，设置的属性值已超出当前取值范围。 command={}, attribute={}", engineBroker.getEnginePrefix(), command, attribute);
            return false;
        }

        if (enableWritable && !attribute.isWritable()) {
            Log.logger().info("{}，设置的属性不可写。 command={}, attribute={}", engineBroker.getEnginePrefix(), command, attribute);
            return false;
        }

        return true;
    }

    /**
     * Adds a command to the pending one that operate then sends.
     */
    CalcLogicResult calculate(Command command, boolean clearFirst) {
        // With clearFirst, both the pending command and attributeCacheMap are discarded before
        // this command is applied.
        if (clearFirst) {
            clearDeviceCommand();
        }
        return calculate(deviceCommandRef, command);
    }

    /**
     * Takes the reference as a parameter so prepareDeviceCommand can build commands in a local
     * reference while still sharing attributeCacheMap with the pending command.
     */
    private CalcLogicResult calculate(AtomicReference<DeviceCommand> deviceCommandRef, Command command) {
        DeviceCommand deviceCommand = deviceCommandRef.get();
        CalcLogicResult calcLogicResult;
        if (deviceCommand == null) {
            deviceCommand = new DeviceCommand();
            deviceCommandRef.set(deviceCommand);
            // 计算指令的业务
            calcLogicResult = calculateFreshCommand(deviceCommand, command);
        } else {
            calcLogicResult = calculateExistCommand(deviceCommand, command);
        }
        return calcLogicResult;
    }

    /**
     * 指令的缓存中没有任何历史指令记录
     */
    private CalcLogicResult calculateFreshCommand(DeviceCommand deviceCommand, Command command) {
        Attribute newAttr;
        newAttr = validateAndClone(command);

        // A failed lookup, validation or clone is reported as INVALID, and nothing is cached for
        // it.
        if (newAttr == null) {
            return new CalcLogicResult(UpDeviceResult.ErrorCode.INVALID,
                    engineBroker.getEnginePrefix() + "：设置属性查找，校验或复制出错。 command=" + command);
        }

        // The requested value is cached before the group check, so it overrides the live value in
        // the scratch map built below.
        attributeCacheMap.put(newAttr.getName(), newAttr);

        // Same rule as in cacheFreshCommand: an attribute without "I" needs a group command whose
        // attribute list matches this attribute alone. Otherwise the result is FAILURE.
        if (!newAttr.getOperationType().contains("I")) {
            List<String> attrNameList = new ArrayList<>();
            attrNameList.add(command.getName());
            GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), attrNameList);
            if (groupCommand == null) {
                return new CalcLogicResult(UpDeviceResult.ErrorCode.FAILURE,
                        engineBroker.getEnginePrefix()
                                + "：属性的操作类型为组命令，但未找到组命令配置，请检查配置文件是否正确。 "
                                + "command=" + command + ", attribute=" + newAttr);
            }
            deviceCommand.setGroupName(groupCommand.getName());
        }
        deviceCommand.putAttribute(newAttr.getName(), newAttr.getValue());
        // The modifiers run on clones of the live attributes overlaid with the cached requested
        // values, so the live attributeMap keeps the device's reported state.
        Map<String, Attribute> attrMap = cloneAttributeMap();
        attrMap.putAll(attributeCacheMap);
        CalcLogicResult calcLogicResult = processModifyingLogic(attrMap, cautionList);

        return mergeLogicResult(calcLogicResult);
    }

    /**
     * Merges a command into the pending one. It is accepted when a group command covers all the
     * pending names plus the new one, or when one splitter covers them all. Otherwise the result
     * is FAILURE and neither the cache nor the pending command changes.
     */
    private CalcLogicResult calculateExistCommand(DeviceCommand deviceCommand, Command command) {
        Attribute newAttr = validateAndClone(command);

        if (newAttr == null) {
            return new CalcLogicResult(UpDeviceResult.ErrorCode.INVALID,
                    engineBroker.getEnginePrefix() + "：设置属性查找，校验或复制出错。 command=" + command);
        }

        Set<String> attrNameSet = deviceCommand.getAttrNameSet();
        List<String> attrNameList = new ArrayList<>(attrNameSet);
        attrNameList.add(command.getName());
        GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByAttrList(deviceConfig.getGroupCommands(), attrNameList);
        if (groupCommand == null) {
            Splitter splitter = searchSplitter(attrNameList);
            if (splitter != null) {
                // The splitter case stores the value without a group name, so it is later sent as
                // a single command and merged by handleAttrMerge.
                attributeCacheMap.put(newAttr.getName(), newAttr);

                deviceCommand.putAttribute(newAttr.getName(), newAttr.getValue());
            } else {
                return new CalcLogicResult(UpDeviceResult.ErrorCode.FAILURE,
                        engineBroker.getEnginePrefix() + "已存在缓存指令 deviceCommand=" + deviceCommand
                                + "，且不能与当前指令合并为组命令。 command=" + command + ", attribute=" + newAttr);
            }
        } else {
            attributeCacheMap.put(newAttr.getName(), newAttr);

            deviceCommand.setGroupName(groupCommand.getName());
            deviceCommand.putAttribute(newAttr.getName(), newAttr.getValue());
        }

        // The modifiers are re-run over the whole accumulated cache each time, so a later command
        // can change the results of an earlier one.
        Map<String, Attribute> attrMap = cloneAttributeMap();
        attrMap.putAll(attributeCacheMap);
        CalcLogicResult calcLogicResult = processModifyingLogic(attrMap, cautionList);

        return mergeLogicResult(calcLogicResult);
    }

    /**
     * Finds the attribute (cache first, then live, then declaration), validates the command value
     * against it, and returns a clone carrying the new value. Any failure returns null.
     */
    private Attribute validateAndClone(Command command) {
        // Checking the cache first means a second command for the same attribute is validated
        // against the range and writability left by the previous command's modifiers.
        Attribute attr = attributeCacheMap.get(command.getName());
        if (attr == null) {
            attr = getAttributeByName(command.getName());
        }

        if (attr == null) {
            attr = getInitAttrByName(command.getName());
        }

        //        参数校验：属性是否存在，命令的value值是否正确
        boolean b = validateCommand(attr, command, command.isManual());
        // Writability is enforced only for commands whose isManual() is true.
        if (!b) {
            return null;
        }
        // The value is set on a clone, so neither the live attribute nor an earlier cached one is
        // changed.
        attr = LogicEngineUtils.clone(attr);
        if (attr != null) {
            attr.setValue(command.getValue());
        }
        return attr;
    }

    /**
     * On success, modifier-changed attributes are added to the cache only under names not already
     * cached, so requested values win over modifier results. The new result then lists every
     * cached attribute.
     */
    private CalcLogicResult mergeLogicResult(CalcLogicResult result) {
        if (result.isSuccessful()) {
            for (Attribute attr : result.getChangedAttrSet()) {
                if (attributeCacheMap.containsKey(attr.getName())) {
                    continue;
                }
                attributeCacheMap.put(attr.getName(), attr);
            }
            result = new CalcLogicResult(UpDeviceResult.ErrorCode.SUCCESS,
                    engineBroker.getEnginePrefix() + "：下发属性计算完成。");
            result.getChangedAttrSet().addAll(attributeCacheMap.values());
        }
        return result;
    }

    /**
     * Returns the first splitter whose attrNames contain every given name, or null when none do or
     * none are configured.
     */
    private Splitter searchSplitter(List<String> attrNameList) {
        List<Splitter> splitters = deviceConfig.getSplitters();
        if (splitters == null || splitters.isEmpty()) {
            return null;
        }

        for (Splitter splitter : splitters) {
            if (splitter == null) {
                continue;
            }
            if (splitter.getAttrNames().containsAll(attrNameList)) {
                return splitter;
            }
        }
        return null;
    }

    /**
     * Turns the pending command into the queue of device commands to send. A matching constraint
     * may add commands, and the combined set can then split into several commands. Throws when
     * nothing is pending. The pending state itself is left in place.
     */
    Queue<DeviceCommand> prepareDeviceCommand() {
        DeviceCommand deviceCommand = deviceCommandRef.get();
        if (deviceCommand == null) {
            throw new NullPointerException(engineBroker.getEnginePrefix() + "：指令为空");
        }

        DeviceCommand finalDeviceCommand;
        // Constraints are tested in sorted order against the pending command, and only the first
        // match contributes additional commands.
        AdditionalCommands additionalCommands = searchMatchedConstraint(deviceCommand);
        Queue<DeviceCommand> deviceCommandQueue = new LinkedList<>();
        if (additionalCommands == null) {
            finalDeviceCommand = processStandardCommand(deviceCommand);
            deviceCommandQueue.offer(finalDeviceCommand);
        } else {
            // A local reference, so rebuilding the commands does not replace deviceCommandRef. The
            // calls still add to the shared attributeCacheMap.
            AtomicReference<DeviceCommand> deviceCommandRef = new AtomicReference<>();
            // 把队列中的所有指令（上一步）和附加指令拼起来，重新计算指令结果。
            List<Command> commandList = mergeAdditionalCommands(deviceCommand, additionalCommands);
            // The index only advances on success. A command that cannot merge closes the current
            // batch and is retried as the first command of a fresh one. For example, with [A, B,
            // C] where A and B share a group but C fits neither, the loop emits {A, B} and then
            // {C}.
            for (int i = 0; i < commandList.size(); ) {
                Command command = commandList.get(i);
                CalcLogicResult logicResult = calculate(deviceCommandRef, command);
                if (logicResult.isSuccessful()) {
                    i++;
                    if (i != commandList.size()) {
                        continue;
                    }
                }

                // getAndSet(null) closes the batch, so the next calculate call starts a fresh
                // command.
                deviceCommand = deviceCommandRef.getAndSet(null);
                // An empty batch means even a fresh command failed (bad value or no group for it).
                // Retrying would fail the same way, so an exception is thrown.
                if (deviceCommand.attributes().isEmpty()) {
                    throw new RuntimeException(engineBroker.getEnginePrefix()
                            + " 使用附加指令补全控制逻辑后，重新计算指令失败： " + logicResult.getExtraData());
                }
                finalDeviceCommand = processStandardCommand(deviceCommand);
                deviceCommandQueue.offer(finalDeviceCommand);
            }
        }

        // After group and standard conversion, the split part attributes are joined back into
        // their combined device attribute.
        return handleAttrMerge(deviceCommandQueue);
    }

    /**
     * Joins the split part values in each queued command into one device attribute. For a splitter
     * "x" with [a, b] and separator ",", a command {a: "1"} while b's live value is "2" becomes
     * {x: "1,2"}. The parts are removed afterwards.
     */
    private Queue<DeviceCommand> handleAttrMerge(Queue<DeviceCommand> deviceCommandQueue) {

        List<Splitter> splitters = deviceConfig.getSplitters();

        if (splitters == null || splitters.isEmpty()) {
            Log.logger().debug("mergeSplitterAttr, 未配置需要拆分的属性，无需解析");
            return deviceCommandQueue;
        }

        // Each part name maps to its splitter. A command can therefore be matched through any one
        // of its parts.
        Map<String, Splitter> splitterMap = obtainMapSplitterMap(splitters);

        // With two or more commands, part values spread over several non-group commands are first
        // gathered into one command.
        Queue<DeviceCommand> queue = trimCommandQueue(deviceCommandQueue, splitterMap);

        for (DeviceCommand deviceCommand : queue) {
            Set<String> handledKeySet = new LinkedHashSet<>();
            Map<String, String> attrMap = deviceCommand.attributes();
            // Iterates over a copy of the keys, because putAttribute adds the combined attribute
            // to the same command inside the loop.
            Set<String> keySet = new LinkedHashSet<>(attrMap.keySet());
            for (String attrKey : keySet) {
                if (handledKeySet.contains(attrKey)) {
                    continue;
                }
                if (!splitterMap.containsKey(attrKey)) {
                    continue;
                }
                Splitter splitter = splitterMap.get(attrKey);
                List<String> attrNameList = splitter.getAttrNames();
                // Parts missing from the command are filled from the live value, or else the
                // default, in device form.
                Map<String, String> backupValueMap = getBackupValueMap(attrNameList);
                String mergeValue = mergeAttrValue(attrNameList, attrMap, backupValueMap, splitter.getSeparator());
                deviceCommand.putAttribute(splitter.getDeviceAttrName(), mergeValue);
                handledKeySet.addAll(attrNameList);
            }
            // Removes the part names through the map returned by attributes() once all splitters
            // are done, so a part shared by later checks is still readable until then.
            for (String attrKey : handledKeySet) {
                attrMap.remove(attrKey);
            }
        }

        return queue;
    }

    /**
     * Rebuilds the queue so that each non-group command touching a splitter takes in the missing
     * part values from later non-group commands. The commands it draws from are then left out. For
     * example, [{a: "1"}, {b: "2"}] with splitter [a, b] becomes [{a: "1", b: "2"}].
     */
    private Queue<DeviceCommand> trimCommandQueue(Queue<DeviceCommand> deviceCommandQueue,
                                                  Map<String, Splitter> splitterMap) {
        // One or zero commands leave nothing to combine.
        if (deviceCommandQueue.size() < 2) {
            return deviceCommandQueue;
        }
        Set<DeviceCommand> combinedSet = new HashSet<>();
        Queue<DeviceCommand> queue = new LinkedList<>();
        for (DeviceCommand deviceCommand : deviceCommandQueue) {
            if (combinedSet.contains(deviceCommand)) {
                continue;
            }
            // Group commands are kept unchanged and are never used as sources of part values.
            if (UpDeviceHelper.isNotBlank(deviceCommand.getGroupName())) {
                queue.add(deviceCommand);
                combinedSet.add(deviceCommand);
                continue;
            }
            Splitter matchedSplitter = null;
            for (String attrName : deviceCommand.getAttributes().keySet()) {
                Splitter splitter = splitterMap.get(attrName);
                if (splitter != null) {
                    matchedSplitter = splitter;
                    break;
                }
            }
            // Only the first splitter found among the command's attributes is completed.
            if (matchedSplitter != null) {
                completeSplitCommand(deviceCommand, matchedSplitter, deviceCommandQueue, combinedSet);
            }
            queue.add(deviceCommand);
            combinedSet.add(deviceCommand);
        }
        return queue;
    }

    /**
     * Copies into deviceCommand the values for this splitter's parts that it lacks, taking them
     * from queued non-group commands not yet combined. Each command drawn from is added to set,
     * which leaves it out of the trimmed queue.
     */
    private void completeSplitCommand(DeviceCommand deviceCommand, Splitter splitter,
                                      Queue<DeviceCommand> queue, Set<DeviceCommand> set) {
        Set<String> attrNameSet = deviceCommand.getAttrNameSet();
        List<String> splitterAttrNames = splitter.getAttrNames();
        Set<String> cachedNames = new HashSet<>();
        // The part names the command still lacks. If there are none, the command is already
        // complete and no other command is taken.
        for (String attrName : splitterAttrNames) {
            if (attrNameSet.contains(attrName)) {
                continue;
            }
            cachedNames.add(attrName);
        }
        if (cachedNames.isEmpty()) {
            return;
        }
        for (DeviceCommand dCommand : queue) {
            if (set.contains(dCommand)) {
                continue;
            }
            if (UpDeviceHelper.isNotBlank(dCommand.getGroupName())) {
                continue;
            }

            Map<String, String> attributes = dCommand.getAttributes();
            for (String attrName : attributes.keySet()) {
                // A source command is marked combined as soon as one of its values is copied, so
                // its other entries are not queued on their own.
                if (cachedNames.contains(attrName) && !attrNameSet.contains(attrName)) {
                    deviceCommand.putAttribute(attrName, attributes.get(attrName));
                    set.add(dCommand);
                }
            }
        }
    }

    /**
     * A part name listed by two splitters maps to the later one. Null splitters and blank names
     * are skipped.
     */
    private Map<String, Splitter> obtainMapSplitterMap(List<Splitter> splitters) {
        Map<String, Splitter> splitterMap = new HashMap<>();
        for (Splitter splitter : splitters) {
            if (splitter == null) {
                continue;
            }
            for (String attrName : splitter.getAttrNames()) {
                if (CommonHelper.isBlank(attrName)) {
                    continue;
                }
                splitterMap.put(attrName, splitter);
            }
        }
        return splitterMap;
    }

    /**
     * Joins the part values in attrNames order, taking command values before backup values. Null
     * values are skipped with no separator, so parts [a, b, c] with b missing give "1,3".
     */
    private String mergeAttrValue(List<String> attrNameList, Map<String, String> attrMap,
                                  Map<String, String> backupValueMap, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String attrName : attrNameList) {
            String attrValue;
            if (attrMap.containsKey(attrName)) {
                attrValue = attrMap.get(attrName);
            } else {
                attrValue = backupValueMap.get(attrName);
            }
            if (attrValue != null) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(attrValue);
            }

        }
        return builder.toString();
    }

    /**
     * Backup values for parts come from the live attribute (or the declaration), using its value
     * or else its default. They are converted to device form and keyed by the converted name.
     */
    private Map<String,String> getBackupValueMap(List<String> attrNameList) {
        Map<String, String> map = new HashMap<>();
        for (String attrName : attrNameList) {
            Attribute attr = getAttributeByName(attrName);
            if (attr == null) {
                attr = getInitAttrByName(attrName);
            }
            if (attr == null) {
                continue;
            }
            Command command = convertCommand(attr, attr.getValue() != null
                    ? attr.getValue() : attr.getDefaultValue());
            map.put(command.getName(), command.getValue());
        }
        return map;
    }

    /**
     * Returns the additional commands of the first constraint, in sorted order, whose pending
     * condition matches the command. Returns null when no constraints are configured or none
     * match.
     */
    private AdditionalCommands searchMatchedConstraint(DeviceCommand deviceCommand) {
        List<Constraint> constraintList = deviceConfig.getConstraints();
        if (constraintList == null) {
            return null;
        }
        // Sorts the list returned by getConstraints in place before matching.
        Collections.sort(constraintList);
        for (Constraint constraint : constraintList) {
            boolean matched = ConditionMatcher.match(constraint.getPendingCondition(),
                    deviceCommand, engineBroker);
            if (matched) {
                return constraint.getAdditionalCommands();
            }
        }
        return null;
    }

    /**
     * Lists the pending attributes as commands, then combines them with the constraint's commands
     * according to its merge type. REPLACE drops the pending values, PREPEND puts the extra
     * commands first, and APPEND puts them last.
     */
    private List<Command> mergeAdditionalCommands(DeviceCommand deviceCommand, AdditionalCommands additionalCommands) {
        List<Command> cachedCommands = new ArrayList<>();
        Map<String, String> attributes = deviceCommand.getAttributes();
        for (Map.Entry<String, String> stringStringEntry : attributes.entrySet()) {
            cachedCommands.add(new Command(stringStringEntry.getKey(), stringStringEntry.getValue()));
        }
        List<Command> additionalCommandList = new ArrayList<>();
        if (additionalCommands.getCommands() != null) {
            for (Command command : additionalCommands.getCommands()) {
                // The extra commands are built with a third argument of false, and
                // validateAndClone checks writability only for commands whose isManual() is true.
                additionalCommandList.add(new Command(command.getName(), command.getValue(), false));
            }
        }
        List<Command> commandList = new ArrayList<>();
        switch (additionalCommands.getMergeType()) {
            case REPLACE:
                commandList.addAll(additionalCommandList);
                break;
            case PREPEND:
                commandList.addAll(additionalCommandList);
                commandList.addAll(cachedCommands);
                break;
            case APPEND:
                commandList.addAll(cachedCommands);
                commandList.addAll(additionalCommandList);
                break;
            // Any other merge type keeps only the pending commands and ignores the extra ones.
            default:
                commandList.addAll(cachedCommands);
                break;
        }
        return commandList;
    }

    /**
     * Builds the command to send: it resolves the group, picks the attribute names to send and
     * converts each value to device form.
     */
    private DeviceCommand processStandardCommand(DeviceCommand deviceCommand) {
        DeviceCommand finalDeviceCommand = new DeviceCommand();
        Map<String, String> attributes = deviceCommand.getAttributes();
        GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByName(
                deviceConfig.getGroupCommands(), deviceCommand.getGroupName());
        List<String> attrNameList;
        if (groupCommand == null) {
            attrNameList = new ArrayList<>(attributes.keySet());
            // Without a group, there must be exactly one attribute, or a splitter must cover all
            // of them; otherwise an exception is thrown.
            if (attributes.size() != 1 && searchSplitter(attrNameList) == null) {
                throw new RuntimeException(engineBroker.getEnginePrefix()
                        + "：单命令模式，多个参数异常。 deviceCommand=" + deviceCommand);
            }
        } else {
            // The group's code is sent when configured; otherwise the group's name is sent.
            if (groupCommand.getCode() != null) {
                finalDeviceCommand.setGroupName(groupCommand.getCode());
            } else {
                finalDeviceCommand.setGroupName(groupCommand.getName());
            }

            // A group always sends its full attribute list. Members that were not requested are
            // filled in by convertAttributeCommands from cached, live or default values.
            attrNameList = groupCommand.getAttrNameList();
        }

        // 将属性值转为上云阶段的值
        finalDeviceCommand.putAttributes(convertAttributeCommands(attrNameList, attributes));
        return finalDeviceCommand;
    }

    /**
     * Builds a one-attribute command for the given value without touching the pending state.
     * Returns null if the attribute is unknown, has no operation type, or the value is out of
     * range. Writability is not checked here.
     */
    DeviceCommand prepareQueryCommand(String attrName, String attrValue) {
        Attribute attribute = getAttributeByName(attrName);
        String groupName = null;
        if (attribute == null) {
            Log.logger().info("prepareQueryCommand： failed，无法获取指定的属性'{}'", attrName);
            return null;
        }

        // Only blank is rejected here; unlike validateCommand, the type need not contain "I" or
        // "G".
        if (CommonHelper.isBlank(attribute.getOperationType())) {
            Log.logger().info("prepareQueryCommand： failed，下发属性'{}'不可写，或缺少操作类型，attribute={}", attrName, attribute);
            return null;
        }

        if (!ValueRangeUtils.contains(attribute.getValueRange(), attrValue)) {
            Log.logger().info("prepareQueryCommand： failed，下发属性'{}'的值'{}'超出取值范围", attrName, attrValue);
            return null;
        }

        // 检查是否能够以单命令下发属性
        if (!attribute.getOperationType().contains("I")) {
            List<String> attrNameList = new ArrayList<>();
            attrNameList.add(attrName);

            GroupCommand groupCommand = LogicEngineUtils.getGroupCommandByAttrList(
                    deviceConfig.getGroupCommands(), attrNameList);
            if (groupCommand == null) {
                Log.logger().info("prepareQueryCommand： failed，不能以单命令下发属性'{}'", attrName);
                return null;
            }
            groupName = groupCommand.getName();
        }

        // The name and value are converted to device form, the same as for a sent command.
        Command newCommand = convertCommand(attribute, attrValue);
        //组包
        DeviceCommand deviceCommand = new DeviceCommand();
        // The group name stays null for "I" attributes. Unlike processStandardCommand, the group's
        // name is used even when it has a code.
        deviceCommand.setGroupName(groupName);
        deviceCommand.putAttribute(newCommand.getName(), newCommand.getValue());
        return deviceCommand;
    }

    /**
     * Converts each name in the list to its device name and value. The attribute is looked up in
     * the cache, then the live map, then the declaration. The value is the requested one if
     * present, otherwise the attribute's value, otherwise its default.
     */
    private Map<String, String> convertAttributeCommands(List<String> attrNameList, Map<String, String> attributes) {
        Map<String, String> map = new HashMap<>();
        for (String attrName : attrNameList) {
            Attribute attribute = attributeCacheMap.get(attrName);
            if (attribute == null) {
                attribute = getAttributeByName(attrName);
            }
            if (attribute == null) {
                attribute = getInitAttrByName(attrName);
            }
            String attrValue = attributes.get(attrName);
            if (attrValue == null) {
                attrValue = attribute.getValue() != null ? attribute.getValue() : attribute.getDefaultValue();
            }
            Command command = convertCommand(attribute, attrValue);
            map.put(command.getName(), command.getValue());
        }
        return map;
    }

    /**
     * Gives the device-side name and value for an attribute value. The name defaults to the first
     * code, or the attribute name when there are no codes.
     */
    private Command convertCommand(Attribute attribute, String attrValue) {
        String[] attributeCodes = attribute.getCode();
        String attrName = attributeCodes != null && attributeCodes.length > 0 ? attributeCodes[0] : attribute.getName();
        ValueRange valueRange = attribute.getValueRange();
        // For LIST ranges, the matching item is the one LogicEngineUtils.getDataItem returns, and
        // its position comes from getDataItemIndex.
        if (ValueRange.Type.LIST == valueRange.getType()) {
            ValueRange.DataItem[] itemList = valueRange.getDataList();
            ValueRange.DataItem item = LogicEngineUtils.getDataItem(itemList, attrValue);
            int index = LogicEngineUtils.getDataItemIndex(itemList, item);
            if (item != null) {
                // With several codes, the item's position picks the code to send. With codes [p0,
                // p1] and the value matching the second item, p1 is sent. Positions past the end
                // of the code list keep the first code.
                if (attributeCodes != null && attributeCodes.length > 1 && index < attributeCodes.length) {
                    attrName = attributeCodes[index];
                }
                // The item's code is sent in preference to its data. A value with no matching item
                // is sent unchanged.
                attrValue = item.getCode() != null ? item.getCode() : item.getData();
            }
        } else if (ValueRange.Type.STEP == valueRange.getType()) {
            // STEP values are converted back with raw = display * k + c. Other types are sent
            // unchanged.
            attrValue = transformForActual(valueRange, attrValue);
        }

        return new Command(attrName, attrValue);
    }

    /**
     * The pending command and the cache are cleared together, because the cached values feed
     * validation and conversion of the next command.
     */
    void clearDeviceCommand() {
        deviceCommandRef.set(null);
        attributeCacheMap.clear();
    }

}
