/*
 * Loads and caches the command configuration of washing machines and dryers, keyed by device type
 * id. getCommandsByTypeId first looks for a JSON copy in the "device" preferences. On a hit it
 * fills the in-memory map if needed and answers at once; otherwise it reads the matching asset on
 * an I/O thread, retries on failure and delivers on the main thread. handleServerCmd turns the
 * parsed response into one AllDeviceParameterBean by running the alarm, base, unit, per-drum and
 * common handlers in turn, all writing into the same bean. saveParams writes that bean to both the
 * map and the preferences, and the isDouble/isRoller/isDryer queries read only the map.
 */
package com.galdarix.uhome.core.devices.data.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.core.util.CommonUtil;
import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.base.UpPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AllDeviceWashMachineCmdManager {

    /**
     * Used only to build gson below; the asset parse uses that gson, while saveCmds and getCmds
     * each create their own Gson.
     */
    private GsonBuilder builder;
    private Gson gson;
    private static AllDeviceWashMachineCmdManager cmdManager;
    /**
     * In-memory cache from type id to parsed bean. It is filled by saveParams and by the
     * preference path of getCommandsByTypeId, and it is the only source the is* queries consult,
     * so they return false for a type id not yet loaded in this process.
     */
    private HashMap<String, AllDeviceParameterBean> cmdMap;

    private AllDeviceWashMachineCmdManager() {
        builder = new GsonBuilder();
        gson = builder.create();
        cmdMap = new HashMap();
    }

    /**
     * Lazy singleton, synchronized so that two threads calling it for the first time at once still
     * get the same instance.
     */
    public static synchronized AllDeviceWashMachineCmdManager getInstance() {
        if (cmdManager == null) {
            cmdManager = new AllDeviceWashMachineCmdManager();
        }
        return cmdManager;
    }

    /**
     * True only when a bean is cached for typeId and was marked double; handleServerBaseCmds does
     * that for the DoubleRoller and DoublePulsator base types.
     */
    public boolean isDouble(String typeId) {
        return (cmdMap != null && cmdMap.get(typeId) != null && cmdMap.get(typeId).isDouble());
    }

    /**
     * A double machine whose bean is not marked roller, for example base type DoublePulsator.
     */
    public boolean isDoubleWave(String typeId) {
        return (isDouble(typeId) && !cmdMap.get(typeId).isRoller());
    }

    /**
     * A double machine that is also marked roller, for example base type DoubleRoller.
     */
    public boolean isDoubleRoller(String typeId) {
        return (isDouble(typeId) && cmdMap.get(typeId).isRoller());
    }

    public boolean isRoller(String typeId) {
        return (cmdMap != null && cmdMap.get(typeId) != null && cmdMap.get(typeId).isRoller());
    }

    /**
     * Only the Dryer base type sets the dryer flag, so every other type answers false here.
     */
    public boolean isDryer(String typeId) {
        return (cmdMap != null && cmdMap.get(typeId) != null && cmdMap.get(typeId).isDryer());
    }

    /**
     * Delivers the bean for typeId to callback, from cache when the preferences already hold a
     * JSON string for it, else by reading the asset. On the cached path the callback runs
     * synchronously on the calling thread before this method returns; on the asset path it runs
     * later on the Android main thread. onSuccess can receive null when the asset's return code or
     * settings are rejected, because handleServerCmd then returns null and saveParams ignores it.
     */
    public void getCommandsByTypeId(final Context context, final String typeId, final CmdPullCallback callback) {
        // 1,查看preference中是否已经存在对应typeid的脚本
        String cmdString = UpPreference.getInstance("device").getString(typeId);
        // The preference string, not the map, decides a cache hit, so after a process restart the
        // map is refilled from the stored JSON without reading the asset.
        if (!TextUtils.isEmpty(cmdString)) {
            // 已存在,无需从服务器拉取。存入map中。调用成功回调
            if (cmdMap.get(typeId) == null) {
                // getCmds deserializes the stored JSON back into a bean; later calls for the same
                // typeId reuse that map entry.
                cmdMap.put(typeId, getCmds(typeId));
            }
            callback.onSuccess(cmdMap.get(typeId));
            UpDeviceLog.logger().debug("typeid= " + typeId + ", 已存在，无需多次请求");
            return;
        }
        // 2. 开始拉取数据
        Log.logger().debug("typeid= " + typeId + "，不存在，从server中拉取.");
        // A new RetryWithDelay is made for each call, so retry counts belong to this request only.
        // With (3, 10000) the asset read is tried up to four times, 10 seconds apart. After the
        // last failure the error is logged and the callback gets onError.
        getWashMachineCmd(context, typeId).retryWhen(new RetryWithDelay(3, 10000)).subscribe(
                washResponseLis -> {
                    Log.logger().debug("onNext, 数据获取成功，处理中");
                    // handleServerCmd may return null here; saveParams skips a null bean, but the
                    // callback still goes through onSuccess.
                    AllDeviceParameterBean cmdBean = handleServerCmd(washResponseLis);
                    // The bean is stored under the type id written in the asset's base setting,
                    // not under the typeId argument, so if the two differ the next call for this
                    // typeId misses the preference and reads the asset again.
                    saveParams(cmdBean);
                    doCallback(cmdBean, callback);
                },
                e -> {
                    Log.logger().debug("onError-- , " + e);
                    doCallbackError(callback);
                },
                () -> Log.logger().debug("onCompleted.")
        );
    }

    /*
     * 从assets中读取对应typeId的脚本数据
     */
    private Observable<AllDeviceWashMachineCmdResponse> getWashMachineCmd(final Context context, String typeId) {
        // The asset is looked up by lower-cased type id, so typeId "ABC" reads
        // washMachine/abc.json. A missing file makes open throw, and that exception reaches the
        // subscriber as an error, which triggers retryWhen.
        return Observable.just(typeId)
                .map(id -> {
                    InputStream is = context.getAssets().open("washMachine/" + id.toLowerCase() + ".json");
                    String ret = CommonUtil.readConfigFromStream(is);
                    // Gson maps the asset text onto the response type; a malformed file also ends
                    // in an error and is retried like a missing one.
                    return gson.fromJson(ret, AllDeviceWashMachineCmdResponse.class);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a bean only from a response whose return code is "00000" and that has at least one
     * setting; otherwise returns null. Only the first setting is used, and every handler below
     * writes into the same cmdBean.
     */
    public AllDeviceParameterBean handleServerCmd(AllDeviceWashMachineCmdResponse response) {
        if (response == null || !TextUtils.equals(response.getRetCode(), "00000")) {
            // erro scheme.
            return null;
        }
        if(response.getSettings() == null || response.getSettings().size() == 0){
            Log.logger().debug("response.getSettings().size() == 0");
            return null;
        }
        AllDeviceParameterBean cmdBean = new AllDeviceParameterBean();
        AllDeviceWashMachineCmdResponse.SettingBean settingBean = response.getSettings().get(0);
        // 将所有的告警设置进去
        handleAlarms(settingBean, cmdBean);
        // 获取基本设置
        handleServerBaseCmds(settingBean, cmdBean);
        // 获取具体脚本
        AllDeviceWashMachineCmdResponse.ProgrammeSettingBean programmeSetting = settingBean.getProgrammeSetting();
        // The same units list feeds both handleUpDownUnits and handleUpDownCmds; one unit means a
        // single drum, two mean an upper and a lower drum.
        List<AllDeviceWashMachineCmdResponse.UnitBean> units = programmeSetting.getUnits();
        // 开始处理units
        handleUpDownUnits(units, cmdBean);
        // 处理上下筒的详细脚本。
        handleUpDownCmds(units, cmdBean);
        // 处理通用脚本
        handleServerCommonCmds(programmeSetting, cmdBean);
        return cmdBean;
    }

    /*
     * 处理外观告警提醒设置。
     */
    private void handleAlarms(final AllDeviceWashMachineCmdResponse.SettingBean settingBean, final AllDeviceParameterBean cmdBean) {
        List<AllDeviceWashMachineCmdResponse.AlarmBean> alarms = settingBean.getAlarms();
        // When several alarms carry the tag "ok" in any letter case, the last one's code becomes
        // the cancel code; the full list is stored unchanged.
        for (AllDeviceWashMachineCmdResponse.AlarmBean alarmBean : alarms) {
            if ("ok".equalsIgnoreCase(alarmBean.getTag())) {
                cmdBean.setAlarmCancel(alarmBean.getCode());
            }
        }
        cmdBean.setAlarmList(alarms);
    }

    /*
     * 处理基本设置：机型类型及typeId。
     */
    private void handleServerBaseCmds(final AllDeviceWashMachineCmdResponse.SettingBean settingBean, AllDeviceParameterBean cmdBean) {
        // A missing base setting gives a null type, which matches none of the branches below.
        String type = settingBean.getBaseSetting() == null ? null : settingBean.getBaseSetting().getType();
        // Each known type sets the double and roller flags as a pair, except Dryer, which sets
        // double and dryer and leaves roller at the bean's default; an unrecognized type changes
        // none of the three flags.
        if ("Roller".equalsIgnoreCase(type)) {
            cmdBean.setDouble(false);
            cmdBean.setRoller(true);
        } else if ("DoubleRoller".equalsIgnoreCase(type)) {
            cmdBean.setDouble(true);
            cmdBean.setRoller(true);
        } else if ("Pulsator".equalsIgnoreCase(type)) {
            cmdBean.setDouble(false);
            cmdBean.setRoller(false);
        } else if ("DoublePulsator".equalsIgnoreCase(type)) {
            cmdBean.setDouble(true);
            cmdBean.setRoller(false);
        } else if ("Dryer".equalsIgnoreCase(type)) {
            cmdBean.setDouble(false);
            cmdBean.setDryer(true);
        }
        // Without a base setting the type id becomes an empty string rather than null, and
        // saveParams then caches the bean under that empty key.
        cmdBean.setTypeId(settingBean.getBaseSetting() == null ? "" : settingBean.getBaseSetting().getTypeId());
    }

    /**
     * 种类、名称、是否支持立即结束
     * @param units 上下筒
     * @param cmdBean 设备参数子项
     */
    private void handleUpDownUnits(List<AllDeviceWashMachineCmdResponse.UnitBean> units, AllDeviceParameterBean cmdBean) {
        // Only unit counts of exactly one or two are handled here; an empty list, or three or more
        // units, leaves bucket names, cancel support and program maps unset.
        if (units != null && units.size() == 1) {
            //单筒
            boolean isSupportCancel = units.get(0).getFunctionSetting().isSupportCancel();
            cmdBean.setEndNowUpSupport(isSupportCancel);
            Log.logger().debug("上筒是否支持立即结束： isSupportCancel = " + isSupportCancel);

            HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> upMap = new HashMap<>();
            // Programs are keyed by code, so a later program with a duplicate code replaces the
            // earlier one in the map.
            for (AllDeviceWashMachineCmdResponse.ProgrammesBean program : units.get(0).getProgrammes()) {
                upMap.put(program.getCode(), program);
                Log.logger().debug("上筒所有程序：" + "procCode=" + program.getCode() + ",procName = " + program.getName());
            }
            cmdBean.setProgramsUpMap(upMap);
        }
        if (units != null && units.size() == 2) {
            //双筒
            cmdBean.setUpBucketName(units.get(0).getName());
            cmdBean.setDownBucketName(units.get(1).getName());

            // Cancel support for each drum is read from that unit's own function setting.
            cmdBean.setEndNowUpSupport(units.get(0).getFunctionSetting().isSupportCancel());
            cmdBean.setEndNowDownSupport(units.get(1).getFunctionSetting().isSupportCancel());

            HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> upMap = new HashMap<>();
            for (AllDeviceWashMachineCmdResponse.ProgrammesBean program : units.get(0).getProgrammes()) {
                upMap.put(program.getCode(), program);
                Log.logger().debug("上筒所有程序：" + "procCode=" + program.getCode() + ",procName = " + program.getName());
            }
            cmdBean.setProgramsUpMap(upMap);

            HashMap<String, AllDeviceWashMachineCmdResponse.ProgrammesBean> downMap = new HashMap<>();
            for (AllDeviceWashMachineCmdResponse.ProgrammesBean program : units.get(1).getProgrammes()) {
                downMap.put(program.getCode(), program);
            }
            cmdBean.setProgramsDownMap(downMap);
        }
    }

    /*
     * 处理上筒的详细脚本。解析非具体程序外的所有脚本。
     */
    private void handleServerUpCmds(List<AllDeviceWashMachineCmdResponse.CommonCommandBean> commonCommands, AllDeviceParameterBean cmdBean) {
        // Each command is matched by its number against the basic codes here, then against the
        // extended ones in the two helpers below. The numbers tested in the three places do not
        // overlap, so one command sets at most one group of fields.
        for (AllDeviceWashMachineCmdResponse.CommonCommandBean bean : commonCommands) {
            //一级列表名字
            String num = bean.getNumber();
            String code = bean.getCode();
            String name = bean.getName();
            List<AllDeviceWashMachineCmdResponse.ValueBean> cmdList = bean.getValues();

            if (TextUtils.equals(num, "20")) {
                cmdBean.setContinueUp(code);
                // The stored value is the code of the first entry whose value is "1", or null if
                // no entry has it.
                cmdBean.setContinueUpValue(getSeriesCmdValue(cmdList));
            } else if (TextUtils.equals(num, "29")) {
                cmdBean.setPauseUp(code);
                cmdBean.setPauseUpValue(getSeriesCmdValue(cmdList));
            } else if (TextUtils.equals(num, "30")) {
                cmdBean.setDryUp(code);
                Log.logger().debug("上筒 烘干 code = " + code);
                cmdBean.setDryUpValue(getSeriesCmdValue(cmdList));
                // Dry, shake and end-now commands are also appended to the end-of-wash tips list
                // in document order; a command without a values list adds a null entry, since
                // generateWashTipsBean returns null for it.
                cmdBean.getWashEndTipsUpList().add(generateWashTipsBean(name, num, code, cmdList));
            } else if (TextUtils.equals(num, "31")) {
                cmdBean.setShakeUp(code);
                Log.logger().debug("上筒 抖散 code = " + code);
                cmdBean.setShakeUpValue(getSeriesCmdValue(cmdList));
                cmdBean.getWashEndTipsUpList().add(generateWashTipsBean(name, num, code, cmdList));
            } else if (TextUtils.equals(num, "33")) {
                cmdBean.setEndNowUp(code);
                Log.logger().debug("上筒 立即结束 code = " + code);
                cmdBean.setEndNowUpValue(getSeriesCmdValue(cmdList));
                cmdBean.getWashEndTipsUpList().add(generateWashTipsBean(name, num, code, cmdList));
            }
            // 下面是处理新都巾洗和一些smart的key。
            handleServerUpCMdsExtendsXDJ(bean, num, code, cmdBean);
            handleServerUpCmdsExtends(bean, num, code, cmdBean);
        }
    }

    /*
     * 处理 新都巾洗相关的关键码。
     */
    private void handleServerUpCMdsExtendsXDJ(AllDeviceWashMachineCmdResponse.CommonCommandBean bean, String num, String code,
                                              AllDeviceParameterBean cmdBean) {
        // Values are keyed by their code, so among duplicate codes the last value is kept.
        if (TextUtils.equals(num, "27")) { // 新都巾洗。
            // 上都巾洗标识设置
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 上新都巾洗程序 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
                Log.logger().debug("xdjUpMap: key=" + value.getCode() + ", value=" + value.getName());
            }
            cmdBean.setXdjUpMap(valueMap);
            cmdBean.setXdjUp(code);
        } else if (TextUtils.equals(num, "28")) {
            // 上筛筒清洗配置
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 上筛筒清洗 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
                Log.logger().debug("rsjUpMap: key=" + value.getCode() + ", value=" + value.getName());
            }
            cmdBean.setRsjUpMap(valueMap);
            cmdBean.setRsjUp(code);
        }
    }

    /*
     * 处理 smart 机器剩下的关键码。
     */
    private void handleServerUpCmdsExtends(AllDeviceWashMachineCmdResponse.CommonCommandBean bean, String num, String code,
                                           AllDeviceParameterBean cmdBean) {
        // Numbers 34, 36 and 37 store only the command code; 35 and 43 also store a map of the
        // command's values keyed by value code.
        if (TextUtils.equals(num, "34")) { // 现在的洗涤程序
            // 洗涤程序
            cmdBean.setCurrentProcUp(code);
            Log.logger().debug("上筒 洗衣程序 code = " + code);

        } else if (TextUtils.equals(num, "35")) { // 洗涤阶段 设置。
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 上洗涤阶段 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
                Log.logger().debug("washPhaseUpMap: key=" + value.getCode() + ", value=" + value.getName());
            }
            cmdBean.setWashPhaseUpMap(valueMap);
            cmdBean.setWashPhaseUp(code);
            Log.logger().debug("washPhaseUp:" + code);
        } else if (TextUtils.equals(num, "36")) { //  预约时长(小时)
            cmdBean.setWashTimeHourUp(code);
        } else if (TextUtils.equals(num, "37")) {  // 预约时长 （分）
            cmdBean.setWashTimeMinUp(code);
        } else if (TextUtils.equals(num, "43")) {
            // 1.0固件升级通知（上筒）开/关闭； 2.0洗衣结束提示（上筒）开/关闭；
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
            }
            cmdBean.setNoticeUpMap(valueMap);
            cmdBean.setNoticeUp(code);
        }
    }

    /*
     * 处理下筒的详细脚本。
     */
    private void handleServerDownCmds(List<AllDeviceWashMachineCmdResponse.CommonCommandBean> commonCommands, AllDeviceParameterBean cmdBean) {
        // Uses the same number scheme as handleServerUpCmds but writes the lower-drum fields; it
        // is reached only when there are exactly two units.
        for (AllDeviceWashMachineCmdResponse.CommonCommandBean bean : commonCommands) {
            //一级列表名字
            String num = bean.getNumber();
            String code = bean.getCode();
            String name = bean.getName();
            List<AllDeviceWashMachineCmdResponse.ValueBean> cmdList = bean.getValues();
            if (TextUtils.equals(num, "20")) {
                cmdBean.setContinueDown(code);
                cmdBean.setContinueDownValue(getSeriesCmdValue(cmdList));
            } else if (TextUtils.equals(num, "29")) {
                cmdBean.setPauseDown(code);
                cmdBean.setPauseDownValue(getSeriesCmdValue(cmdList));
            } else if (TextUtils.equals(num, "30")) {
                cmdBean.setDryDown(code);
                cmdBean.setDryDownValue(getSeriesCmdValue(cmdList));
                cmdBean.getWashEndTipsDownList().add(generateWashTipsBean(name, num, code, cmdList));
            } else if (TextUtils.equals(num, "31")) {
                cmdBean.setShakeDown(code);
                cmdBean.setShakeDownValue(getSeriesCmdValue(cmdList));
                cmdBean.getWashEndTipsDownList().add(generateWashTipsBean(name, num, code, cmdList));
            } else if (TextUtils.equals(num, "33")) {
                cmdBean.setEndNowDown(code);
                cmdBean.setEndNowDownValue(getSeriesCmdValue(cmdList));
                cmdBean.getWashEndTipsDownList().add(generateWashTipsBean(name, num, code, cmdList));
            }
            // 下面是处理新都巾洗和一些smart的key。
            handleServerDownCmdsExtendsXDJ(bean, num, code, cmdBean);
            handleServerDownCmdsExtends(bean, num, code, cmdBean);
        }
    }

    /*
     * 处理 新都巾洗相关的关键码。
     */
    private void handleServerDownCmdsExtendsXDJ(AllDeviceWashMachineCmdResponse.CommonCommandBean bean, String num, String code,
                                                AllDeviceParameterBean cmdBean) {
        // Same handling as the upper-drum numbers 27 and 28, stored in the lower-drum maps and
        // codes.
        if (TextUtils.equals(num, "27")) {
            // 下都巾洗配置
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 下都巾洗配置 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
                Log.logger().debug("xdjDownMap: key=" + value.getCode() + ", value=" + value.getName());
            }
            cmdBean.setXdjDownMap(valueMap);
            cmdBean.setXdjDown(code);
        } else if (TextUtils.equals(num, "28")) {
            // 下筛筒清洗配置
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 下筛筒清洗 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
                Log.logger().debug("rsjDownMap: key=" + value.getCode() + ", value=" + value.getName());
            }
            cmdBean.setRsjDownMap(valueMap);
            cmdBean.setRsjDown(code);
        }
    }

    /**
     * Lower-drum counterpart of handleServerUpCmdsExtends, with the same numbers 34, 35, 36, 37
     * and 43.
     */
    private void handleServerDownCmdsExtends(AllDeviceWashMachineCmdResponse.CommonCommandBean bean, String num, String code,
                                             AllDeviceParameterBean cmdBean) {
        if (TextUtils.equals(num, "34")) {
            // 洗涤程序
            cmdBean.setCurrentProcDown(code);
        } else if (TextUtils.equals(num, "35")) {
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            // 下洗涤阶段 values
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
            }
            cmdBean.setWashPhaseDownMap(valueMap);
            cmdBean.setWashPhaseDown(code);
            Log.logger().debug("washPhaseDown, code = " + code);
        } else if (TextUtils.equals(num, "36")) {
            cmdBean.setWashTimeHourDown(code);
        } else if (TextUtils.equals(num, "37")) {
            cmdBean.setWashTimeMinDown(code);
        } else if (TextUtils.equals(num, "43")) {
            // 1.0固件升级通知（下筒）开/关闭； 2.0洗衣结束提示（下筒）开/关闭；
            HashMap<String, AllDeviceWashMachineCmdResponse.ValueBean> valueMap = new HashMap<>();
            for (AllDeviceWashMachineCmdResponse.ValueBean value : bean.getValues()) {
                valueMap.put(value.getCode(), value);
            }
            cmdBean.setNoticeDownMap(valueMap);
            cmdBean.setNoticeDown(code);
        }
    }

    /*
     * 上筒/下筒集合
     */
    private void handleUpDownCmds(List<AllDeviceWashMachineCmdResponse.UnitBean> units, AllDeviceParameterBean cmdBean) {
        // The upper list is taken whenever there is at least one unit, the lower list only with
        // exactly two, so a three-unit setting still gets its upper-drum commands but no
        // lower-drum ones.
        List<AllDeviceWashMachineCmdResponse.CommonCommandBean> commonCmdUpList = null;
        List<AllDeviceWashMachineCmdResponse.CommonCommandBean> commonCmdDownList = null;

        // 1.上下筒
        if (units != null && units.size() >= 1) {
            commonCmdUpList = units.get(0).getCommonCommands();
        }
        if (units != null && units.size() == 2) {
            commonCmdDownList = units.get(1).getCommonCommands();
        }
        // 2.处理上筒集合
        if (commonCmdUpList != null) {
            handleServerUpCmds(commonCmdUpList, cmdBean);
        }
        // 3.处理下筒集合
        if (commonCmdDownList != null) {
            handleServerDownCmds(commonCmdDownList, cmdBean);
        }
    }

    /*
     * 处理公共关键码
     */
    private void handleServerCommonCmds(AllDeviceWashMachineCmdResponse.ProgrammeSettingBean programmeSetting, AllDeviceParameterBean cmdBean) {
        // Commands that apply to the whole machine rather than one drum. Numbers 5 and 6 give the
        // on and off status keys, 7 and 8 the child-lock on and off keys, each with its value
        // taken by getSeriesCmdValue; other numbers are ignored.
        List<AllDeviceWashMachineCmdResponse.CommonCommandBean> commonCommands = programmeSetting.getCommonCommands();
        for (AllDeviceWashMachineCmdResponse.CommonCommandBean bean : commonCommands) {
            String key = bean.getCode();
            String orderType = bean.getNumber();
            List<AllDeviceWashMachineCmdResponse.ValueBean> valueList = bean.getValues();
            if (TextUtils.equals(orderType, "5")) {
                cmdBean.setOnStatusKey(key);
                cmdBean.setOnStatusValue(getSeriesCmdValue(valueList));
            } else if (TextUtils.equals(orderType, "6")) {
                cmdBean.setOffStatusKey(key);
                cmdBean.setOffStatusValue(getSeriesCmdValue(valueList));
            } else if (TextUtils.equals(orderType, "7")) {
                cmdBean.setChildLockOn(key);
                cmdBean.setChildLockOnValue(getSeriesCmdValue(valueList));
            } else if (TextUtils.equals(orderType, "8")) {
                cmdBean.setChildLockOff(key);
                cmdBean.setChildLockOffValue(getSeriesCmdValue(valueList));
            }
        }
    }

    /**
     * Null beans are dropped; otherwise the bean replaces any cached one for its type id, in the
     * map and in the preferences.
     */
    public void saveParams(AllDeviceParameterBean cmdBean) {
        if (cmdBean == null) {
            return;
        }
        // 1.存入map中
        cmdMap.put(cmdBean.getTypeId(), cmdBean);
        // 2.preference 存
        saveCmds(cmdBean.getTypeId(), cmdBean);
    }

    public void doCallback(AllDeviceParameterBean cmdBean, CmdPullCallback callback) {
        callback.onSuccess(cmdBean);
    }

    public void doCallbackError(CmdPullCallback callback) {
        callback.onError();
    }

    /**
     * 通过键-值列表 得到键。
     */
    private String getSeriesCmdValue(List<AllDeviceWashMachineCmdResponse.ValueBean> lists) {
        // Returns the code, not the value, of the first entry whose value is "1". For entries
        // {code "A", value "0"} and {code "B", value "1"} it returns "B"; with no such entry or a
        // null list it returns null.
        if (lists == null) {
            return null;
        }
        for (AllDeviceWashMachineCmdResponse.ValueBean bean : lists) {
            if (TextUtils.equals(bean.getValue(), "1")) {
                return bean.getCode();
            }
        }
        return null;
    }

    /**
     * 根据values列表 生成洗衣结束通知bean 对象。
     */
    private AllDeviceWashMachineCmdResponse.ValueBeanExtend generateWashTipsBean(String name, String num, String code, List<AllDeviceWashMachineCmdResponse.ValueBean> valueList) {
        // Unlike getSeriesCmdValue, this loop does not stop at the first match, so when two
        // entries have value "1" the last one's code becomes the tip's value, and with none the
        // value stays unset.
        if (valueList == null) {
            return null;
        }
        AllDeviceWashMachineCmdResponse.ValueBeanExtend value = new AllDeviceWashMachineCmdResponse.ValueBeanExtend();
        value.setName(name);
        value.setNumber(num);
        value.setCode(code);
        for (AllDeviceWashMachineCmdResponse.ValueBean item : valueList) {
            if (TextUtils.equals(item.getValue(), "1")) {
                value.setValue(item.getCode());
            }
        }
        return value;
    }

    /**
     * Result of getCommandsByTypeId: onSuccess may carry a null bean, and onError follows once the
     * asset read has failed through all retries.
     */
    public interface CmdPullCallback {
        void onSuccess(AllDeviceParameterBean cmdBean);

        void onError();
    }

    /*
     * 存储 存入preferences中。typeId ->key; json --value
     */
    private void saveCmds(String typeId, AllDeviceParameterBean cmdBean) {
        // The whole bean, including its maps and lists, is serialized with a fresh Gson into one
        // string in the "device" preferences, keyed by typeId; the elapsed time is logged.
        long before = System.currentTimeMillis();
        Gson gson = new Gson();
        String cmdJson = gson.toJson(cmdBean);
        Log.logger().debug("【cmdJson】 = " + cmdJson);
        UpPreference.getInstance("device").putString(typeId, cmdJson);
        long now = System.currentTimeMillis();
        float during = (now - before) / 1000F;
        Log.logger().debug("对象->json并存储 耗时：" + during + "毫秒");
    }

    /*
     * 读取。
     */
    private AllDeviceParameterBean getCmds(String typeId) {
        long before = System.currentTimeMillis();
        Gson gson = new Gson();
        String cmdJson = UpPreference.getInstance("device").getString(typeId);
        // A TypeToken gives Gson the bean type for turning the stored JSON, as written by saveCmds
        // for this typeId, back into an object.
        AllDeviceParameterBean cmdBean = gson.fromJson(cmdJson, new TypeToken<AllDeviceParameterBean>() {
        }.getType());
        long now = System.currentTimeMillis();
        float during = (now - before) / 1000F;
        Log.logger().debug("json->对象 读文件 耗时：" + during + "毫秒");
        return cmdBean;
    }

    /**
     * Handler for retryWhen: each upstream error is mapped either to a timer, whose single
     * emission makes retryWhen resubscribe to the source after the delay, or to an error that ends
     * the sequence.
     */
    class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

        private final int maxRetries;
        private final int retryDelayMillis;
        /**
         * Counts errors seen so far by this handler instance and is never reset.
         */
        private int retryCount;

        public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
            this.maxRetries = maxRetries;
            this.retryDelayMillis = retryDelayMillis;
        }

        @Override
        public ObservableSource<?> apply(Observable<Throwable> attempts) throws Exception {
            return attempts.flatMap(throwable -> {
                Log.logger().debug("retryCount=", retryCount);
                Log.logger().debug("maxRetry= ", maxRetries);
                // The counter is incremented before the test. With maxRetries 3, the first three
                // errors give counts 1 to 3 and a timer each, and the fourth gives 4 and passes
                // its throwable on.
                if (++retryCount <= maxRetries) {
                    Log.logger().debug("get error, it will try after " + retryDelayMillis + " millisecond, retry count " + retryCount);
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            });
        }
    }

}
