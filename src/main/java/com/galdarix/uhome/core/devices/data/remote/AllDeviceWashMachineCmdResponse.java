/*
 * Holds the parsed command set as a tree of plain beans. A response holds settings. Each setting
 * holds alarms, a base setting and a programme setting. The programme setting branches into units
 * and common commands, and these end in values. Gson fills the private fields by their names, so a
 * renamed field no longer reads its JSON key. A key missing from the file leaves its field null,
 * or false for a boolean. ValueBeanExtend is the only type here with setters, so it is the only
 * one that can be filled outside parsing.
 */
package com.galdarix.uhome.core.devices.data.remote;

import java.util.List;

/**
 * A washing machine's command set (assets washMachine/&lt;typeId&gt;.json), read with Gson: its
 * alarms, its kind (roller, pulsator, double, dryer), its drums (units) with their programmes and
 * commands, and the commands common to the machine. A command's number says what it is for
 * (AllDeviceWashMachineCmdManager); its values map device codes to what they mean.
 */
public class AllDeviceWashMachineCmdResponse {

    private String retCode;
    /**
     * Null when the file has no settings key, so check it before iterating; the getter hands back
     * the parsed list as it is.
     */
    private List<SettingBean> settings;

    public String getRetCode() {
        return retCode;
    }

    public List<SettingBean> getSettings() {
        return settings;
    }

    /**
     * One setting block: the alarms the machine can raise, what kind of machine it is, and what it
     * can run.
     */
    public static class SettingBean {
        private List<AlarmBean> alarms;
        private BaseSettingBean baseSetting;
        private ProgrammeSettingBean programmeSetting;

        public List<AlarmBean> getAlarms() {
            return alarms;
        }

        public BaseSettingBean getBaseSetting() {
            return baseSetting;
        }

        public ProgrammeSettingBean getProgrammeSetting() {
            return programmeSetting;
        }
    }

    /**
     * An alarm entry as the file lists it; code, description and tag are all kept as strings with
     * no checking.
     */
    public static class AlarmBean {
        private String code;
        private String description;
        private String tag;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class BaseSettingBean {
        private String type;
        private String typeId;

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }
    }

    /**
     * Commands shared by the whole machine sit here, apart from the per-drum commands held inside
     * each UnitBean.
     */
    public static class ProgrammeSettingBean {
        private List<CommonCommandBean> commonCommands;
        private List<UnitBean> units;

        public List<CommonCommandBean> getCommonCommands() {
            return commonCommands;
        }

        public List<UnitBean> getUnits() {
            return units;
        }
    }

    /**
     * A machine with more than one drum lists one UnitBean per drum, each with its own programmes
     * and commands.
     */
    public static class UnitBean {
        private String name;
        private FunctionSettingBean functionSetting;
        private List<ProgrammesBean> programmes;
        private List<CommonCommandBean> commonCommands;

        public String getName() {
            return name;
        }

        public FunctionSettingBean getFunctionSetting() {
            return functionSetting;
        }

        public List<ProgrammesBean> getProgrammes() {
            return programmes;
        }

        public List<CommonCommandBean> getCommonCommands() {
            return commonCommands;
        }
    }

    /**
     * supportCancel reads false when the key is missing, because Gson leaves a boolean at its
     * default.
     */
    public static class FunctionSettingBean {
        private boolean supportCancel;

        public boolean isSupportCancel() {
            return supportCancel;
        }
    }

    /**
     * Both flags read false when absent, so a programme without them counts as supporting neither
     * drying nor dispersing.
     */
    public static class ProgrammesBean {
        private String code;
        private String name;
        private boolean supportDry;
        private boolean supportDisperse;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public boolean isSupportDry() {
            return supportDry;
        }

        public boolean isSupportDisperse() {
            return supportDisperse;
        }
    }

    /**
     * number is a String, so compare it as text, for example "1" and not 1; values may be null
     * when the file lists none.
     */
    public static class CommonCommandBean {
        private String number;
        private String code;
        private String name;
        private List<ValueBean> values;

        public String getNumber() {
            return number;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<ValueBean> getValues() {
            return values;
        }
    }

    /**
     * The fields are protected so that ValueBeanExtend can set them, while ValueBean itself offers
     * getters only.
     */
    public static class ValueBean {
        protected String code;
        protected String value;
        protected String name;

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A value with the number of the command it belongs to, as the wash-end tips list them.
     */
    public static class ValueBeanExtend extends ValueBean {
        /**
         * ValueBean has no command number, so a ValueBeanExtend carries it beside a value's code,
         * value and name.
         */
        private String number;

        public void setCode(String code) {
            this.code = code;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
