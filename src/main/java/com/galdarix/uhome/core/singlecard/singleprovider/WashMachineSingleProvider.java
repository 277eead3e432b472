/*
 * Builds the card attributes for a washing machine in code, choosing a single-drum or double-drum
 * layout from typeId through AllDeviceWashMachineCmdManager. The constructor fills the lists once:
 * a power switch, then remaining-time and wash-phase texts and pause switches for one or two
 * drums. Each attribute gets lambdas that look up the device from the info they are passed, read
 * values through AllDeviceWashMachine, and run commands as single-result Observables.
 * getDevAttrSwitchList recomputes the pause buttons' icons and labels from the current pause state
 * on every call. The same switch objects therefore show pause or continue as the machine changes.
 */
package com.galdarix.uhome.core.singlecard.singleprovider;

import android.content.Context;

import com.galdarix.uhome.core.devices.AllDeviceWashMachine;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceWashMachineCmdManager;
import com.galdarix.uhome.core.singlecard.singleattr.SingleDevAttrSwitch;
import com.galdarix.uhome.core.singlecard.singleattr.SingleDevAttrText;
import com.galdarix.uhome.core.singlecard.singleattr.WashMachineAttrSwitch;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplustv.domain.R;

import io.reactivex.Observable;

import java.util.List;

/**
 * 洗衣机
 * 要求：
 * 区分单筒/双筒洗衣机，卡片属性较多，而且会动态变化
 * 表头属性，一般来说是两个阶段，文字根据当前阶段 + 剩余时间
 * 按钮控制，改变当前按钮属性（文字，图标等）
 */

public class WashMachineSingleProvider extends BaseSingleProvider {

    /**
     * Device type id. It must be set before init, because isDouble and isRoller read it.
     */
    private String typeId;

    /**
     * The pause switches are kept as fields so getDevAttrSwitchList can relabel them. Only
     * pauseSingle is set for one drum, and only pauseUp and pauseDown for two.
     */
    private SingleDevAttrSwitch pauseUp;
    private SingleDevAttrSwitch pauseDown;
    private SingleDevAttrSwitch pauseSingle;

    public WashMachineSingleProvider(Context context, String typeId) {
        // The empty config name makes setDeviceInfo skip the asset path and just rebind the
        // attributes built by init. super runs first, so the context is in place for the string
        // lookups inside init.
        super(context, "");
        this.typeId = typeId;
        init();
    }

    private void init() {
        // The power switch is added first, so it leads the switch list as built.
        initPower();

        Log.logger().debug("init, 区分单双筒：isDouble = {}", isDouble());

        if (isDouble()) {
            initAttrDouble();
            initPauseDouble();
        } else {
            initAttrSingle();
            initPauseSingle();
        }
    }

    /**
     * 电源属性
     */
    private void initPower() {
        // Function key onOffStatus, switching between the raw values on and off.
        SingleDevAttrSwitch powSwitch = new WashMachineAttrSwitch(getStringByResId(R.string.boot), "", "onOffStatus");
        powSwitch.setOffValue("off");
        powSwitch.setOnValue("on");
        powSwitch.setIconResName("ic_mode_boot");
        powSwitch.setIconSeletedResName("ic_mode_boot_selected");
        powSwitch.setFunctionType("onOffStatus");

        WashMachineSingleProvider provider = this;

        // 是否可控制
        powSwitch.setEnableInterface(dif -> {
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            boolean enable = device != null && device.isPowerEnable();
            Log.logger().debug("isPowerEnable = {}", enable);
            return enable;
        });

        // 执行控制命令
        powSwitch.setCmdInterface((dif, value, valueAlias) -> Observable.create(emitter ->{
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            if (device != null) {
                Log.logger().debug("washMachine.execPower, deviceId = {}, start", dif.deviceId());
                device.execPower(upDeviceResult -> {
                    Log.logger().debug("washMachine.execPower, deviceId = {}, result = {}", dif.deviceId(), upDeviceResult);
                    emitter.onNext(upDeviceResult);
                    emitter.onComplete();
                });
            } else {
                Log.logger().debug("deviceId = {}, washMachine is Null, cannot execPower. " + dif.deviceId());
                emitter.onError(new NullPointerException("washMachine is Null"));
            }
        }));

        devAttrSwitchList.add(powSwitch);
    }

    /**
     * 双筒
     */
    private void initAttrDouble() {
        // Roller types use the _1/_2 label resources and other types the _big/_small ones.
        // initPauseDouble and getDevAttrSwitchList make the same choice.
        String sizeUp = "";
        String leftUp = "";
        String sizeDown = "";
        String leftDown = "";
        if (  AllDeviceWashMachineCmdManager.getInstance().isRoller(typeId)) {
            sizeUp = getStringByResId(R.string.model_washing_1);
            leftUp = getStringByResId(R.string.model_remind_1);
            sizeDown = getStringByResId(R.string.model_washing_2);
            leftDown = getStringByResId(R.string.model_remind_2);
        } else {
            sizeUp = getStringByResId(R.string.model_washing_big);
            leftUp = getStringByResId(R.string.model_remind_big);
            sizeDown = getStringByResId(R.string.model_washing_small);
            leftDown = getStringByResId(R.string.model_remind_small);
        }
        SingleDevAttrText devAttrText = new SingleDevAttrText(sizeUp, "", "");
        WashMachineSingleProvider provider = this;
        // The shown value comes from the device, not from the raw value passed in. It is null when
        // the device is not a washing machine.
        devAttrText.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getUpWashPhase();
            }
            return v;
        });

        // Remaining-time text with the minute_all unit and the card function type. The lower
        // drum's pair below is built the same way from the Down getters.
        SingleDevAttrText leftDevAttrText = new SingleDevAttrText(leftUp, getStringByResId(R.string.minute_all), "");
        leftDevAttrText.setFunctionType("card");
        leftDevAttrText.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getUpRemainTime();
            }

            return v;
        });

        SingleDevAttrText devAttrTextDown = new SingleDevAttrText(sizeDown, "", "");
        devAttrTextDown.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getDownWashPhase();
            }
            return v;
        });

        SingleDevAttrText leftDevAttrTextDown = new SingleDevAttrText(leftDown, getStringByResId(R.string.minute_all), "");
        leftDevAttrTextDown.setFunctionType("card");
        leftDevAttrTextDown.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getDownRemainTime();
            }
            return v;
        });

        // Each drum's remaining time comes before its phase, upper drum first: time up, phase up,
        // time down, phase down.
        devAttrTextList.add(leftDevAttrText);
        devAttrTextList.add(devAttrText);
        devAttrTextList.add(leftDevAttrTextDown);
        devAttrTextList.add(devAttrTextDown);

    }

    /**
     * 剩余洗涤时长洗涤阶段
     */
    private void initAttrSingle() {

        // A single drum reads the upper-drum getters, getUpWashPhase and getUpRemainTime.
        SingleDevAttrText devAttrText = new SingleDevAttrText(getStringByResId(R.string.model_washing), "", "");
        WashMachineSingleProvider provider = this;
        devAttrText.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getUpWashPhase();
            }
            return v;
        });

        SingleDevAttrText leftDevAttrText = new SingleDevAttrText(getStringByResId(R.string.remain_time), getStringByResId(R.string.minute_all), "");

        leftDevAttrText.setFunctionType("card");
        leftDevAttrText.setProTransform((value, deviceInfo) -> {
            AllDeviceWashMachine device = provider.getWashMachine(deviceInfo);
            String v = null;
            if (device != null) {
                v = device.getUpRemainTime();
            }
            return v;
        });

        // Remaining time comes before phase, matching the double-drum order.
        devAttrTextList.add(leftDevAttrText);
        devAttrTextList.add(devAttrText);
    }

    /**
     * 双筒 双按钮模式
     */
    private void initPauseDouble() {

        String upPauseToStart = "";
        String downPauseToStart = "";

        if (AllDeviceWashMachineCmdManager.getInstance().isRoller(typeId)) {
            upPauseToStart = getStringByResId(R.string.continue_1);
            downPauseToStart = getStringByResId(R.string.continue_2);
        } else {
            upPauseToStart = getStringByResId(R.string.continue_big);
            downPauseToStart = getStringByResId(R.string.continue_small);
        }

        // Function keys pauseUp and pauseDown tie each button to one drum. The starting label set
        // here is replaced by getDevAttrSwitchList on each read.
        pauseUp = new WashMachineAttrSwitch(upPauseToStart, "", "pauseUp");
        pauseUp.setIconResName("ic_pause");
        pauseUp.setIconSeletedResName("ic_pause_selected");
        pauseUp.setOffValue("off");
        pauseUp.setOnValue("on");

        WashMachineSingleProvider provider = this;

        // 是否可控制
        pauseUp.setEnableInterface(dif -> {
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            boolean enable = device != null && device.isPauseUpEnable();
            Log.logger().debug("isPauseUpEnable = {}", enable);
            return enable;
        });

        // 执行控制命令
        pauseUp.setCmdInterface((dif, value, valueAlias) -> Observable.create(emitter ->{
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            if (device != null) {
                Log.logger().debug("washMachine.execUpPause, deviceId = {}, start", dif.deviceId());
                device.execUpPause(upDeviceResult -> {
                    Log.logger().debug("washMachine.execUpPause, deviceid = {}, result = {}", dif.deviceId(), upDeviceResult);
                    emitter.onNext(upDeviceResult);
                    emitter.onComplete();
                });
            } else {
                Log.logger().debug("deviceId = {}, washMachine is Null, cannot execUpPause. " + dif.deviceId());
                emitter.onError(new NullPointerException("washMachine is Null"));
            }
        }));

        pauseDown = new WashMachineAttrSwitch(downPauseToStart, "", "pauseDown");
        pauseDown.setIconResName("ic_pause");
        pauseDown.setIconSeletedResName("ic_pause_selected");
        pauseDown.setOffValue("off");
        pauseDown.setOnValue("on");

        // 是否可控制
        pauseDown.setEnableInterface(dif -> {
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            boolean enable = device != null && device.isPauseDownEnable();
            Log.logger().debug("isPauseDownEnable = {}", enable);
            return enable;
        });

        // 执行控制命令
        pauseDown.setCmdInterface((dif, value, valueAlias) -> Observable.create(emitter ->{
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            if (device != null) {
                Log.logger().debug("washMachine.execDownPause, deviceId = {}, start", dif.deviceId());
                device.execDownPause(upDeviceResult -> {
                    Log.logger().debug("washMachine.execDownPause, deviceId = {}, result = {}", dif.deviceId(), upDeviceResult);
                    emitter.onNext(upDeviceResult);
                    emitter.onComplete();
                });
            } else {
                Log.logger().debug("deviceId = {}, washMachine is Null, cannot execDownPause. " + dif.deviceId());
                emitter.onError(new NullPointerException("washMachine is Null"));
            }
        }));

        // Appended after the power switch, giving the order power, upper pause, lower pause.
        devAttrSwitchList.add(pauseUp);
        devAttrSwitchList.add(pauseDown);
    }

    /**
     * 单筒 单按钮模式
     */
    private void initPauseSingle() {
        // One drum reuses the pauseUp key, isPauseUpEnable and execUpPause, so it drives the
        // upper-drum commands.
        pauseSingle = new WashMachineAttrSwitch(getStringByResId(R.string.btn_continue), "", "pauseUp");
        pauseSingle.setIconResName("ic_pause");
        pauseSingle.setIconSeletedResName("ic_pause_selected");
        pauseSingle.setOffValue("off");
        pauseSingle.setOnValue("on");

        WashMachineSingleProvider provider = this;

        // 是否可控制
        pauseSingle.setEnableInterface(dif -> {
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            boolean enable = device != null && device.isPauseUpEnable();
            Log.logger().debug("initPauseSingle, isPauseUpEnable = {}", enable);
            return enable;
        });

        // 执行控制命令
        pauseSingle.setCmdInterface((dif, value, valueAlias) -> Observable.create(emitter ->{
            AllDeviceWashMachine device = provider.getWashMachine(dif);
            if (device != null) {
                device.execUpPause(upDeviceResult -> {
                    Log.logger().debug("washMachine.execUpPause, deviceId = {}, result = {}", dif.deviceId(), upDeviceResult);
                    emitter.onNext(upDeviceResult);
                    emitter.onComplete();
                });
            } else {
                Log.logger().debug("deviceId = {}, washMachine is Null, cannot execUpPause. " + dif.deviceId());
                emitter.onError(new NullPointerException("washMachine is Null"));
            }
        }));

        devAttrSwitchList.add(pauseSingle);
    }

    /**
     * Runs on every read. If the device is null, each pause button shows the pause icon and label.
     * Example: on a double roller machine with the upper drum paused, pauseUp gets ic_start,
     * ic_start_selected and the continue_1 text, while a running lower drum gets ic_pause and the
     * pause_2 text.
     */
    @Override
    public List<DevAttrSwitch> getDevAttrSwitchList() {
        AllDeviceWashMachine device = getWashMachine(deviceInfo);


        String upTextPause = "";
        String downTextPause = "";

        String upTextToStart = "";
        String downTextToStart = "";

        String textPause = "";
        String textToStart = "";

        // 区分单双筒以及左右筒
        if (isDouble()) {
            // 双筒
            if (isRoller()) {
                // Only the strings for the active layout are filled; the rest stay empty and are
                // never shown, because the matching buttons are null.
                upTextPause = getStringByResId(R.string.pause_1);
                downTextPause = getStringByResId(R.string.pause_2);
                upTextToStart = getStringByResId(R.string.continue_1);
                downTextToStart = getStringByResId(R.string.continue_2);
            } else {
                upTextPause = getStringByResId(R.string.pause_big);
                downTextPause = getStringByResId(R.string.pause_small);
                upTextToStart = getStringByResId(R.string.continue_big);
                downTextToStart = getStringByResId(R.string.continue_small);
            }

        } else {
            // 单筒
            textPause = getStringByResId(R.string.pause);
            textToStart = getStringByResId(R.string.continue_single);
        }

        // 动态属性改变，按钮控制模式改变
        if (!devAttrSwitchList.isEmpty()) {
            // Only the buttons created for this layout are non-null. A single-drum provider
            // therefore touches pauseSingle, and a double-drum one touches pauseUp and pauseDown.
            // The whole block is skipped when the list is empty.
            if (pauseUp != null) {
                // A button missing from the list is appended instead of refreshed, and gets its
                // new icon and label on the next call.
                if (devAttrSwitchList.contains(pauseUp)) {
                    // isUpPause true means paused, so the button offers continue with the start
                    // icon; otherwise it offers pause.
                    if (device != null && device.isUpPause()) {
                        refreshSwitchIconAndLabel(pauseUp, "ic_start", "ic_start_selected", upTextToStart);
                    } else {
                        refreshSwitchIconAndLabel(pauseUp, "ic_pause", "ic_pause_selected", upTextPause);
                    }
                } else {
                    devAttrSwitchList.add(pauseUp);
                }
            }

            if (pauseDown != null) {
                if (devAttrSwitchList.contains(pauseDown)) {
                    if (device != null && device.isDownPause()) {
                        refreshSwitchIconAndLabel(pauseDown, "ic_start", "ic_start_selected", downTextToStart);
                    } else {
                        refreshSwitchIconAndLabel(pauseDown, "ic_pause", "ic_pause_selected", downTextPause);
                    }
                } else {
                    devAttrSwitchList.add(pauseDown);
                }
            }

            if (pauseSingle != null) {
                if (devAttrSwitchList.contains(pauseSingle)) {
                    // A single drum follows the upper-drum pause state.
                    if (device != null && device.isUpPause()) {
                        refreshSwitchIconAndLabel(pauseSingle, "ic_start", "ic_start_selected", textToStart);
                    } else {
                        refreshSwitchIconAndLabel(pauseSingle, "ic_pause", "ic_pause_selected", textPause);
                    }
                } else {
                    devAttrSwitchList.add(pauseSingle);
                }
            }
        }
        // Returns the live base-class list, which now holds the refreshed switches.
        return super.getDevAttrSwitchList();
    }

    /**
     * Mutates the switch in place, so the object in the list keeps its enable and command lambdas.
     */
    private void refreshSwitchIconAndLabel(DevAttrSwitch pause, String pauseIcon, String pauseIconSelected, String buttonName) {
        pause.setIconResName(pauseIcon);
        pause.setIconSeletedResName(pauseIconSelected);
        pause.setLabel(buttonName);
    }

    /**
     * Null unless the info is present and its device is an AllDeviceWashMachine. Every lambda
     * above checks for this null before calling the device.
     */
    private AllDeviceWashMachine getWashMachine(DeviceInfo deviceInfo) {
        UpDevice upDevice;
        if (deviceInfo != null) {
            upDevice = deviceInfo.getDevice();
            if (upDevice instanceof AllDeviceWashMachine) {
                return (AllDeviceWashMachine) upDevice;
            }
        }
        return null;
    }

    /**
     * 是否为双筒
     */
    private boolean isDouble() {
        // Queried with typeId at init and again on each getDevAttrSwitchList call.
        return AllDeviceWashMachineCmdManager.getInstance().isDouble(typeId);
    }

    /**
     * 是否为滚筒
     */
    private boolean isRoller() {
        return AllDeviceWashMachineCmdManager.getInstance().isRoller(typeId);
    }
}
