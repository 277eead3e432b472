/*
 * Holds a flat record of device command keys, their values, support flags and lookup tables, many
 * kept as matched Up and Down pairs, with no logic beyond getters and setters. Strings carry keys
 * and values, booleans carry flags, and HashMaps keyed by String carry ValueBean or ProgrammesBean
 * entries from AllDeviceWashMachineCmdResponse. Nothing is validated, copied or derived: each
 * setter stores the reference it is given and each getter returns that same reference, so callers
 * share the bean's maps and lists. Only the three List fields start non-null, as empty ArrayLists;
 * every other object field starts null and every boolean false.
 */
package com.galdarix.uhome.core.devices.data.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName AllDeviceParameterBean
 */
public class AllDeviceParameterBean {
    /**
     * Key and value are held in separate fields, so nothing here keeps onStatusKey and
     * onStatusValue consistent; a caller that sets one must set the other itself, and the same
     * holds for the off pair below.
     */
    private String onStatusKey;
    private String onStatusValue;
    private String offStatusKey;
    private String offStatusValue;
    /**
     * The Up and Down fields form parallel sets with identical types, and no field records which
     * set applies; callers pick the side by choosing the accessor.
     */
    private String washPhaseUp;
    private String washPhaseDown;
    /**
     * Declared as HashMap rather than Map, so the matching setters accept only a HashMap. Both
     * maps stay null until set: getWashPhaseUpMap().get(k) on a fresh bean throws a
     * NullPointerException rather than returning null.
     */
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> washPhaseUpMap;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> washPhaseDownMap;
    /**
     * Hours and minutes are stored as Strings with no parsing or range check, so a value such as
     * "7" or "90" is kept exactly as given; any conversion to a number happens in the caller.
     */
    private String washTimeHourUp;
    private String washTimeHourDown;
    private String washTimeMinUp;
    private String washTimeMinDown;
    /**
     * Field names carry the is prefix, while the setters drop it (setDouble, setRoller), so under
     * JavaBeans naming the properties are double, roller, dryer and detergent rather than isDouble
     * and the rest.
     */
    private boolean isDouble;
    private boolean isRoller;
    private boolean isDryer;
    private boolean isDetergent;
    /**
     * Unlike its neighbours this flag has no is prefix in the field, yet its getter is
     * isSupportCancel, so the bean property name is supportCancel either way.
     */
    private boolean supportCancel;
    /**
     * xdjUp, xdjDown, rsjUp and rsjDown are plain Strings with nothing here tying them to the xdj
     * and rsj maps declared next.
     */
    private String xdjUp;
    private String xdjDown;
    private String rsjUp;
    private String rsjDown;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> xdjUpMap;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> xdjDownMap;
    /**
     * A single flag with no Up or Down counterpart, set independently of xdjUpMap and xdjDownMap;
     * the bean does not derive it from their contents.
     */
    private boolean isXdjYes;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> rsjUpMap;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> rsjDownMap;
    /**
     * Like isXdjYes, a single shared flag that callers set directly; it is not computed from
     * rsjUpMap or rsjDownMap.
     */
    private boolean isRsjNo;
    /**
     * Each command is split into a key field and a Value field (pauseUp with pauseUpValue), giving
     * four Strings per command across both sides; the continue group below follows the same
     * layout.
     */
    private String pauseUp;
    private String pauseDown;
    private String pauseUpValue;
    private String pauseDownValue;
    private String continueUp;
    private String continueDown;
    private String continueUpValue;
    private String continueDownValue;
    /**
     * Child lock has one on pair and one off pair with no Up or Down split, unlike pause and
     * continue.
     */
    private String childLockOn;
    private String childLockOnValue;
    private String childLockOff;
    private String childLockOffValue;
    /**
     * Single Strings with no side split and no paired value field.
     */
    private String alarmCancel;
    private String allProperty;
    /**
     * Display names for the two sides are held apart from every other field, so renaming a side
     * touches only these two Strings.
     */
    private String upBucketName;
    private String downBucketName;
    private String noticeUp;
    private String noticeDown;
    /**
     * Same null-until-set rule as the other HashMap fields: callers must install a map before
     * putting or reading entries.
     */
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> noticeUpMap;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> noticeDownMap;
    /**
     * State flags for each side, default false; the bean keeps no link between these and endState,
     * isStandbyUp or isStandbyDown.
     */
    private boolean isEndWashUp;
    private boolean isEndWashDown;
    /**
     * Typed as the concrete ArrayList and, unlike the List fields at the bottom, not initialized,
     * so getEndState() returns null until setEndState is called.
     */
    private ArrayList<String> endState;
    private boolean isStandbyUp;
    private boolean isStandbyDown;
    private String typeId;
    /**
     * Six support flags, three per side, each matching a key and a Value String further down
     * (isDryUpSupport with dryUp and dryUpValue); setting a flag does not check that its key or
     * value is present.
     */
    private boolean isDryUpSupport;
    private boolean isShakeUpSupport;
    private boolean isEndNowUpSupport;
    private boolean isDryDownSupport;
    private boolean isShakeDownSupport;
    private boolean isEndNowDownSupport;
    /**
     * Command keys for dry, shake and end now on each side; their values live in the Value fields
     * that follow, in the same order.
     */
    private String dryUp;
    private String shakeUp;
    private String endNowUp;
    private String dryDown;
    private String shakeDown;
    private String endNowDown;
    private String dryUpValue;
    private String shakeUpValue;
    private String endNowUpValue;
    private String dryDownValue;
    private String shakeDownValue;
    private String endNowDownValue;
    /**
     * The current program on each side is held as a String, separate from the program maps, so
     * looking it up in programsUpMap or programsDownMap is the caller's step.
     */
    private String currentProcUp;
    private String currentProcDown;
    /**
     * The only maps holding ProgrammesBean rather than ValueBean entries; like the others they
     * start null and must be set as a HashMap.
     */
    private HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> programsUpMap;
    private HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> programsDownMap;
    /**
     * Initialized to empty lists so a caller can add to them at once:
     * getWashEndTipsUpList().add(tip) on a fresh bean puts the tip into the bean's own list.
     */
    private List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> washEndTipsUpList = new ArrayList<>();
    private List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> washEndTipsDownList = new ArrayList<>();
    /**
     * Starts empty rather than null, so iterating a fresh bean's alarm list runs zero times
     * instead of throwing.
     */
    private List<AllDeviceWashMachineCmdResponse.AlarmBean> alarmList = new ArrayList<>();


    public String getOnStatusKey() {
        return onStatusKey;
    }

    public void setOnStatusKey(String onStatusKey) {
        this.onStatusKey = onStatusKey;
    }

    public String getOnStatusValue() {
        return onStatusValue;
    }

    public void setOnStatusValue(String onStatusValue) {
        this.onStatusValue = onStatusValue;
    }

    public String getOffStatusKey() {
        return offStatusKey;
    }

    public void setOffStatusKey(String offStatusKey) {
        this.offStatusKey = offStatusKey;
    }

    public String getOffStatusValue() {
        return offStatusValue;
    }

    public void setOffStatusValue(String offStatusValue) {
        this.offStatusValue = offStatusValue;
    }

    public String getWashPhaseUp() {
        return washPhaseUp;
    }

    public void setWashPhaseUp(String washPhaseUp) {
        this.washPhaseUp = washPhaseUp;
    }

    public String getWashPhaseDown() {
        return washPhaseDown;
    }

    public void setWashPhaseDown(String washPhaseDown) {
        this.washPhaseDown = washPhaseDown;
    }

    /**
     * Returns the stored map itself, so entries a caller puts into the result appear in this bean
     * and in any other holder of the same map.
     */
    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getWashPhaseUpMap() {
        return washPhaseUpMap;
    }

    /**
     * Keeps the caller's map by reference with no copy; passing null sets the field back to null.
     */
    public void setWashPhaseUpMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> washPhaseUpMap) {
        this.washPhaseUpMap = washPhaseUpMap;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getWashPhaseDownMap() {
        return washPhaseDownMap;
    }

    public void setWashPhaseDownMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> washPhaseDownMap) {
        this.washPhaseDownMap = washPhaseDownMap;
    }

    public String getWashTimeHourUp() {
        return washTimeHourUp;
    }

    public void setWashTimeHourUp(String washTimeHourUp) {
        this.washTimeHourUp = washTimeHourUp;
    }

    public String getWashTimeHourDown() {
        return washTimeHourDown;
    }

    public void setWashTimeHourDown(String washTimeHourDown) {
        this.washTimeHourDown = washTimeHourDown;
    }

    public String getWashTimeMinUp() {
        return washTimeMinUp;
    }

    public void setWashTimeMinUp(String washTimeMinUp) {
        this.washTimeMinUp = washTimeMinUp;
    }

    public String getWashTimeMinDown() {
        return washTimeMinDown;
    }

    public void setWashTimeMinDown(String washTimeMinDown) {
        this.washTimeMinDown = washTimeMinDown;
    }

    /**
     * Shares its name with the field, but the setter is setDouble, so the two meet only under the
     * property name double.
     */
    public boolean isDouble() {
        return isDouble;
    }

    public void setDouble(boolean aDouble) {
        isDouble = aDouble;
    }

    public boolean isRoller() {
        return isRoller;
    }

    public void setRoller(boolean roller) {
        isRoller = roller;
    }

    public boolean isDryer() {
        return isDryer;
    }

    public void setDryer(boolean dryer) {
        isDryer = dryer;
    }

    public boolean isDetergent() {
        return isDetergent;
    }

    public void setDetergent(boolean detergent) {
        isDetergent = detergent;
    }

    /**
     * Reads the field without the is prefix; the is form comes from the boolean getter convention
     * only.
     */
    public boolean isSupportCancel() {
        return supportCancel;
    }

    public void setSupportCancel(boolean supportCancel) {
        this.supportCancel = supportCancel;
    }

    public String getXdjUp() {
        return xdjUp;
    }

    public void setXdjUp(String xdjUp) {
        this.xdjUp = xdjUp;
    }

    public String getXdjDown() {
        return xdjDown;
    }

    public void setXdjDown(String xdjDown) {
        this.xdjDown = xdjDown;
    }

    public String getRsjUp() {
        return rsjUp;
    }

    public void setRsjUp(String rsjUp) {
        this.rsjUp = rsjUp;
    }

    public String getRsjDown() {
        return rsjDown;
    }

    public void setRsjDown(String rsjDown) {
        this.rsjDown = rsjDown;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getXdjUpMap() {
        return xdjUpMap;
    }

    public void setXdjUpMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> xdjUpMap) {
        this.xdjUpMap = xdjUpMap;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getXdjDownMap() {
        return xdjDownMap;
    }

    public void setXdjDownMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> xdjDownMap) {
        this.xdjDownMap = xdjDownMap;
    }

    public boolean isXdjYes() {
        return isXdjYes;
    }

    public void setXdjYes(boolean xdjYes) {
        isXdjYes = xdjYes;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getRsjUpMap() {
        return rsjUpMap;
    }

    public void setRsjUpMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> rsjUpMap) {
        this.rsjUpMap = rsjUpMap;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getRsjDownMap() {
        return rsjDownMap;
    }

    public void setRsjDownMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> rsjDownMap) {
        this.rsjDownMap = rsjDownMap;
    }

    public boolean isRsjNo() {
        return isRsjNo;
    }

    public void setRsjNo(boolean rsjNo) {
        isRsjNo = rsjNo;
    }

    public String getPauseUp() {
        return pauseUp;
    }

    public void setPauseUp(String pauseUp) {
        this.pauseUp = pauseUp;
    }

    public String getPauseDown() {
        return pauseDown;
    }

    public void setPauseDown(String pauseDown) {
        this.pauseDown = pauseDown;
    }

    public String getPauseUpValue() {
        return pauseUpValue;
    }

    public void setPauseUpValue(String pauseUpValue) {
        this.pauseUpValue = pauseUpValue;
    }

    public String getPauseDownValue() {
        return pauseDownValue;
    }

    public void setPauseDownValue(String pauseDownValue) {
        this.pauseDownValue = pauseDownValue;
    }

    public String getContinueUp() {
        return continueUp;
    }

    public void setContinueUp(String continueUp) {
        this.continueUp = continueUp;
    }

    public String getContinueDown() {
        return continueDown;
    }

    public void setContinueDown(String continueDown) {
        this.continueDown = continueDown;
    }

    public String getContinueUpValue() {
        return continueUpValue;
    }

    public void setContinueUpValue(String continueUpValue) {
        this.continueUpValue = continueUpValue;
    }

    public String getContinueDownValue() {
        return continueDownValue;
    }

    public void setContinueDownValue(String continueDownValue) {
        this.continueDownValue = continueDownValue;
    }

    public String getChildLockOn() {
        return childLockOn;
    }

    public void setChildLockOn(String childLockOn) {
        this.childLockOn = childLockOn;
    }

    public String getChildLockOnValue() {
        return childLockOnValue;
    }

    public void setChildLockOnValue(String childLockOnValue) {
        this.childLockOnValue = childLockOnValue;
    }

    public String getChildLockOff() {
        return childLockOff;
    }

    public void setChildLockOff(String childLockOff) {
        this.childLockOff = childLockOff;
    }

    public String getChildLockOffValue() {
        return childLockOffValue;
    }

    public void setChildLockOffValue(String childLockOffValue) {
        this.childLockOffValue = childLockOffValue;
    }

    public String getAlarmCancel() {
        return alarmCancel;
    }

    public void setAlarmCancel(String alarmCancel) {
        this.alarmCancel = alarmCancel;
    }

    public String getAllProperty() {
        return allProperty;
    }

    public void setAllProperty(String allProperty) {
        this.allProperty = allProperty;
    }

    public String getUpBucketName() {
        return upBucketName;
    }

    public void setUpBucketName(String upBucketName) {
        this.upBucketName = upBucketName;
    }

    public String getDownBucketName() {
        return downBucketName;
    }

    public void setDownBucketName(String downBucketName) {
        this.downBucketName = downBucketName;
    }

    public String getNoticeUp() {
        return noticeUp;
    }

    public void setNoticeUp(String noticeUp) {
        this.noticeUp = noticeUp;
    }

    public String getNoticeDown() {
        return noticeDown;
    }

    public void setNoticeDown(String noticeDown) {
        this.noticeDown = noticeDown;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getNoticeUpMap() {
        return noticeUpMap;
    }

    public void setNoticeUpMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> noticeUpMap) {
        this.noticeUpMap = noticeUpMap;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> getNoticeDownMap() {
        return noticeDownMap;
    }

    public void setNoticeDownMap(HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> noticeDownMap) {
        this.noticeDownMap = noticeDownMap;
    }

    public boolean isEndWashUp() {
        return isEndWashUp;
    }

    public void setEndWashUp(boolean endWashUp) {
        isEndWashUp = endWashUp;
    }

    public boolean isEndWashDown() {
        return isEndWashDown;
    }

    public void setEndWashDown(boolean endWashDown) {
        isEndWashDown = endWashDown;
    }

    /**
     * Returns null until setEndState has stored a list, unlike the List getters at the end of the
     * class.
     */
    public ArrayList<String> getEndState() {
        return endState;
    }

    /**
     * Requires an ArrayList, not any List, and keeps the given reference as is.
     */
    public void setEndState(ArrayList<String> endState) {
        this.endState = endState;
    }

    public boolean isStandbyUp() {
        return isStandbyUp;
    }

    public void setStandbyUp(boolean standbyUp) {
        isStandbyUp = standbyUp;
    }

    public boolean isStandbyDown() {
        return isStandbyDown;
    }

    public void setStandbyDown(boolean standbyDown) {
        isStandbyDown = standbyDown;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean isDryUpSupport() {
        return isDryUpSupport;
    }

    public void setDryUpSupport(boolean dryUpSupport) {
        isDryUpSupport = dryUpSupport;
    }

    public boolean isShakeUpSupport() {
        return isShakeUpSupport;
    }

    public void setShakeUpSupport(boolean shakeUpSupport) {
        isShakeUpSupport = shakeUpSupport;
    }

    public boolean isEndNowUpSupport() {
        return isEndNowUpSupport;
    }

    public void setEndNowUpSupport(boolean endNowUpSupport) {
        isEndNowUpSupport = endNowUpSupport;
    }

    public boolean isDryDownSupport() {
        return isDryDownSupport;
    }

    public void setDryDownSupport(boolean dryDownSupport) {
        isDryDownSupport = dryDownSupport;
    }

    public boolean isShakeDownSupport() {
        return isShakeDownSupport;
    }

    public void setShakeDownSupport(boolean shakeDownSupport) {
        isShakeDownSupport = shakeDownSupport;
    }

    public boolean isEndNowDownSupport() {
        return isEndNowDownSupport;
    }

    public void setEndNowDownSupport(boolean endNowDownSupport) {
        isEndNowDownSupport = endNowDownSupport;
    }

    public String getDryUp() {
        return dryUp;
    }

    public void setDryUp(String dryUp) {
        this.dryUp = dryUp;
    }

    public String getShakeUp() {
        return shakeUp;
    }

    public void setShakeUp(String shakeUp) {
        this.shakeUp = shakeUp;
    }

    public String getEndNowUp() {
        return endNowUp;
    }

    public void setEndNowUp(String endNowUp) {
        this.endNowUp = endNowUp;
    }

    public String getDryDown() {
        return dryDown;
    }

    public void setDryDown(String dryDown) {
        this.dryDown = dryDown;
    }

    public String getShakeDown() {
        return shakeDown;
    }

    public void setShakeDown(String shakeDown) {
        this.shakeDown = shakeDown;
    }

    public String getEndNowDown() {
        return endNowDown;
    }

    public void setEndNowDown(String endNowDown) {
        this.endNowDown = endNowDown;
    }

    public String getDryUpValue() {
        return dryUpValue;
    }

    public void setDryUpValue(String dryUpValue) {
        this.dryUpValue = dryUpValue;
    }

    public String getShakeUpValue() {
        return shakeUpValue;
    }

    public void setShakeUpValue(String shakeUpValue) {
        this.shakeUpValue = shakeUpValue;
    }

    public String getEndNowUpValue() {
        return endNowUpValue;
    }

    public void setEndNowUpValue(String endNowUpValue) {
        this.endNowUpValue = endNowUpValue;
    }

    public String getDryDownValue() {
        return dryDownValue;
    }

    public void setDryDownValue(String dryDownValue) {
        this.dryDownValue = dryDownValue;
    }

    public String getShakeDownValue() {
        return shakeDownValue;
    }

    public void setShakeDownValue(String shakeDownValue) {
        this.shakeDownValue = shakeDownValue;
    }

    public String getEndNowDownValue() {
        return endNowDownValue;
    }

    public void setEndNowDownValue(String endNowDownValue) {
        this.endNowDownValue = endNowDownValue;
    }

    public String getCurrentProcUp() {
        return currentProcUp;
    }

    public void setCurrentProcUp(String currentProcUp) {
        this.currentProcUp = currentProcUp;
    }

    public String getCurrentProcDown() {
        return currentProcDown;
    }

    public void setCurrentProcDown(String currentProcDown) {
        this.currentProcDown = currentProcDown;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> getProgramsUpMap() {
        return programsUpMap;
    }

    public void setProgramsUpMap(HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> programsUpMap) {
        this.programsUpMap = programsUpMap;
    }

    public HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> getProgramsDownMap() {
        return programsDownMap;
    }

    public void setProgramsDownMap(HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> programsDownMap) {
        this.programsDownMap = programsDownMap;
    }

    /**
     * Returns the live list, so removing from the result also removes from the bean.
     */
    public List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> getWashEndTipsUpList() {
        return washEndTipsUpList;
    }

    /**
     * Replaces the starting empty list; passing null makes later getWashEndTipsUpList() calls
     * return null, losing the non-null start value.
     */
    public void setWashEndTipsUpList(List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> washEndTipsUpList) {
        this.washEndTipsUpList = washEndTipsUpList;
    }

    public List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> getWashEndTipsDownList() {
        return washEndTipsDownList;
    }

    public void setWashEndTipsDownList(List<AllDeviceWashMachineCmdResponse.ValueBeanExtend> washEndTipsDownList) {
        this.washEndTipsDownList = washEndTipsDownList;
    }

    public List<AllDeviceWashMachineCmdResponse.AlarmBean> getAlarmList() {
        return alarmList;
    }

    /**
     * Same replacement rule as the wash end tip setters: a null argument undoes the empty-list
     * start, so later iteration of getAlarmList() would throw.
     */
    public void setAlarmList(List<AllDeviceWashMachineCmdResponse.AlarmBean> alarmList) {
        this.alarmList = alarmList;
    }
}
