/*
 * Implements a demo washing-machine detail screen that shows up to five parameter rows and five
 * mode buttons, filled from the text and switch attributes of `devCard`'s provider. `initViews`
 * looks up the fixed slots and registers the first N of each kind in index-aligned lists, and
 * hides the unused slots. `refreshLayout` redraws every registered slot from the provider. Mode
 * clicks change the demo provider's attributes directly (power, pause/continue, plain toggles) and
 * then refresh. A 500 ms RxJava timer lowers the first text value by 5 on each tick and writes a
 * phase label into the second. When the value goes below zero, the timer clears both values,
 * disables the pause switch, stops and shows a toast. `initViews` must run before any refresh,
 * because refreshing walks the lists it fills.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrSwitch;
import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrText;
import com.galdarix.uhome.core.singlecard.singleprovider.DemoProvider;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 演示洗衣机的界面样式
 * <p>
 */

public class DeviceStyleDemoWashMachineFragment extends BaseDeviceFragment {
    private static final String TAG = "DeviceStyleDemoWashMachineFragment";

    // 控件
    private TextView txtName;
    private TextView txtStatus;
    private TextView txtPosition;

    /**
     * These are five fixed parameter rows. Each row holds a name, a value and a unit view, found
     * by the same child ids inside the row.
     */
    private View layoutParam1, layoutParam2, layoutParam3, layoutParam4, layoutParam5;
    private TextView txtParamName1, txtParamName2, txtParamName3, txtParamName4, txtParamName5;
    private TextView txtParamValue1, txtParamValue2, txtParamValue3, txtParamValue4, txtParamValue5;
    private TextView txtParamUnit1, txtParamUnit2, txtParamUnit3, txtParamUnit4, txtParamUnit5;

    /**
     * These are five fixed mode slots. Their images and labels have their own ids and are found
     * from the root view, not inside these containers.
     */
    private View layoutMode1, layoutMode2, layoutMode3, layoutMode4, layoutMode5;
    private ImageView imgMode1, imgMode2, imgMode3, imgMode4, imgMode5;
    private TextView txtMode1, txtMode2, txtMode3, txtMode4, txtMode5;

    // 存储协议类型的控件，用来方便刷新
    private List<TextView> txtParamNames = new ArrayList(5);
    /**
     * Index i in every list here matches index i in the provider's text attribute list (names,
     * values, units) or switch list (images, labels). Only the first N slots are added, with N at
     * most five, so every loop over these lists stays within the attributes that exist.
     */
    private List<TextView> txtParamValues = new ArrayList(5);
    private List<TextView> txtParamUnits = new ArrayList(5);
    private List<ImageView> imgModes = new ArrayList(5);
    private List<TextView> txtModes = new ArrayList(5);

    // 暂停.初始化暂停.
    private boolean isPause = true;

    /**
     * This is the countdown subscription, and it is null while no timer runs. `startTimer` calls
     * `stopTimer` first, so at most one interval is live at a time.
     */
    private Disposable disposable;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay;
     * build new instances with `newInstance`.
     */
    public DeviceStyleDemoWashMachineFragment() {
        // Required empty public constructor
    }

    /**
     * 方便传递参数接口(如果有),并确保其模块化
     *
     * @return A new instance of fragment DeviceStyleDemoWashMachineFragment.
     */
    public static DeviceStyleDemoWashMachineFragment newInstance() {
        // The bundle is empty, but `setArguments` still gives the fragment a non-null arguments
        // Bundle.
        Bundle bundle = new Bundle();
        DeviceStyleDemoWashMachineFragment fragment = new DeviceStyleDemoWashMachineFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View inflateLayout() {
        // With a null root, the layout root's own layout parameters are not resolved against a
        // parent at inflation time.
        return LayoutInflater.from(mActivity).inflate(
                R.layout.layout_device_detail_style_2, null);
    }

    /**
     * `getView()` must already return the inflated layout here; otherwise every lookup below
     * throws a NullPointerException.
     */
    @Override
    public boolean initViews() {
        // UI初始化
        txtName = (TextView) getView().findViewById(R.id.txt_device_name);
        txtStatus = (TextView) getView().findViewById(R.id.txt_device_status);
        txtPosition = (TextView) getView().findViewById(R.id.txt_device_position);

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);
        // All rows reuse the same child ids, so each lookup is scoped to its row view; a lookup on
        // the root would return row 1's view five times.
        txtParamName1 = (TextView) layoutParam1.findViewById(R.id.txt_device_param_name);
        txtParamName2 = (TextView) layoutParam2.findViewById(R.id.txt_device_param_name);
        txtParamName3 = (TextView) layoutParam3.findViewById(R.id.txt_device_param_name);
        txtParamName4 = (TextView) layoutParam4.findViewById(R.id.txt_device_param_name);
        txtParamName5 = (TextView) layoutParam5.findViewById(R.id.txt_device_param_name);
        txtParamValue1 = (TextView) layoutParam1.findViewById(R.id.txt_device_param_value);
        txtParamValue2 = (TextView) layoutParam2.findViewById(R.id.txt_device_param_value);
        txtParamValue3 = (TextView) layoutParam3.findViewById(R.id.txt_device_param_value);
        txtParamValue4 = (TextView) layoutParam4.findViewById(R.id.txt_device_param_value);
        txtParamValue5 = (TextView) layoutParam5.findViewById(R.id.txt_device_param_value);
        txtParamUnit1 = (TextView) layoutParam1.findViewById(R.id.txt_device_param_unit);
        txtParamUnit2 = (TextView) layoutParam2.findViewById(R.id.txt_device_param_unit);
        txtParamUnit3 = (TextView) layoutParam3.findViewById(R.id.txt_device_param_unit);
        txtParamUnit4 = (TextView) layoutParam4.findViewById(R.id.txt_device_param_unit);
        txtParamUnit5 = (TextView) layoutParam5.findViewById(R.id.txt_device_param_unit);

        layoutMode1 = getView().findViewById(R.id.layout_device_mode_1);
        layoutMode2 = getView().findViewById(R.id.layout_device_mode_2);
        layoutMode3 = getView().findViewById(R.id.layout_device_mode_3);
        layoutMode4 = getView().findViewById(R.id.layout_device_mode_4);
        layoutMode5 = getView().findViewById(R.id.layout_device_mode_5);
        imgMode1 = (ImageView) getView().findViewById(R.id.img_device_mode_1);
        imgMode2 = (ImageView) getView().findViewById(R.id.img_device_mode_2);
        imgMode3 = (ImageView) getView().findViewById(R.id.img_device_mode_3);
        imgMode4 = (ImageView) getView().findViewById(R.id.img_device_mode_4);
        imgMode5 = (ImageView) getView().findViewById(R.id.img_device_mode_5);
        txtMode1 = (TextView) getView().findViewById(R.id.txt_device_mode_1);
        txtMode2 = (TextView) getView().findViewById(R.id.txt_device_mode_2);
        txtMode3 = (TextView) getView().findViewById(R.id.txt_device_mode_3);
        txtMode4 = (TextView) getView().findViewById(R.id.txt_device_mode_4);
        txtMode5 = (TextView) getView().findViewById(R.id.txt_device_mode_5);

        // 初始化协议类型
        initParamMode();

        // Always reports success; the slot registration in `initParamMode` is the only conditional
        // work.
        return true;
    }

    /**
     * Registers one slot per attribute, in slot order, and hides the rest. With 3 text attributes,
     * rows 1–3 go into the lists and rows 4–5 become GONE. With 7, the default case registers all
     * five, and attributes 6–7 are never shown. If the provider is null, nothing is registered or
     * hidden, and every slot keeps its layout visibility.
     */
    private void initParamMode() {
        // 初始化设备参数协议
        if (null == devCard.getProvider()) {
            return;
        }
        // Text
        switch (devCard.getProvider().getDevAttrTextList().size()) {
            case 0:
                layoutParam1.setVisibility(View.GONE);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            case 1:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            case 2:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            case 3:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            case 4:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                layoutParam5.setVisibility(View.GONE);
                break;
            // Covers five attributes and any count above five.
            default:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);
                break;
        }

        // 模式
        switch (devCard.getProvider().getDevAttrSwitchList().size()) {
            case 0:
                layoutMode1.setVisibility(View.GONE);
                layoutMode2.setVisibility(View.GONE);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            case 1:
                addMode(imgMode1, txtMode1);
                layoutMode2.setVisibility(View.GONE);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            case 2:
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            case 3:
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            case 4:
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                addMode(imgMode4, txtMode4);
                layoutMode5.setVisibility(View.GONE);
                break;
            default:
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                addMode(imgMode4, txtMode4);
                addMode(imgMode5, txtMode5);
                break;
        }

        // 调整布局
        if (devCard.getProvider().getDevAttrSwitchList().size() > 0) {
            if (devCard.getProvider().getDevAttrSwitchList().get(0).isOn()) {
                txtMode1.setText(R.string.shutdown);
            } else {
                txtMode1.setText(R.string.boot);
            }
        }
    }

    /**
     * The order of calls sets the list index, so this must be called for slots 1..N in order to
     * keep slot i aligned with attribute i.
     */
    private void addParam(TextView txtName, TextView txtValue, TextView txtUnit) {
        txtParamNames.add(txtName);
        txtParamValues.add(txtValue);
        txtParamUnits.add(txtUnit);
    }

    /**
     * The fragment itself is registered as both click and focus listener for the image.
     */
    private void addMode(ImageView imgMode, TextView txtMode) {
        // 为模式按钮添加事件
        imgMode.setOnClickListener(this);
        imgMode.setOnFocusChangeListener(this);

        imgModes.add(imgMode);
        txtModes.add(txtMode);
    }

    /**
     * The order matters. `refreshDevice` resets every mode image to its default icon and status.
     * The enable pass then sets focusable and clickable. Only after that is the focus highlight
     * drawn again on the focused view, so the reset does not wipe it.
     */
    @Override
    public void refreshLayout() {
        // 根据设备协议设置ui布局


        if (null == devCard.getProvider()) {
            return;
        }

        // 刷新设备
        refreshDevice();

        // 刷新焦点控件的可操作状态
        refreshFocusWidgetEnable();

        // 刷新焦点效果
        if (isCurrentFocusViewFocused && null != currentFocusView) {
            // The highlight is only redrawn when the tracked view still has focus.
            refreshFocusWidgetLayout(currentFocusView, isCurrentFocusViewFocused);
        }
    }

    /**
     * Maps a mode image id to its slot index and passes on the on state of the matching switch.
     * For example, `img_device_mode_3` uses slot 2 and switch 2. When the device is OFFLINE
     * nothing is redrawn, which leaves the DISABLE look set by `refreshDevice`. Ids of other views
     * match no case and are ignored.
     */
    private void refreshFocusWidgetLayout(View view, boolean focus) {
        if (null == view) {
            return;
        }
        if (devCard.getProvider().getDeviceStatus() == UpDeviceStatus.OFFLINE) {
            return;
        } else {
            switch (view.getId()) {
                // Mode
                case R.id.img_device_mode_1:
                    UIUtil.refreshFocusWidget(imgModes.get(0), focus,
                            devCard.getProvider().getDevAttrSwitchList().get(0).isOn());
                    break;
                case R.id.img_device_mode_2:
                    UIUtil.refreshFocusWidget(imgModes.get(1), focus,
                            devCard.getProvider().getDevAttrSwitchList().get(1).isOn());
                    break;
                case R.id.img_device_mode_3:
                    UIUtil.refreshFocusWidget(imgModes.get(2), focus,
                            devCard.getProvider().getDevAttrSwitchList().get(2).isOn());
                    break;
                case R.id.img_device_mode_4:
                    UIUtil.refreshFocusWidget(imgModes.get(3), focus,
                            devCard.getProvider().getDevAttrSwitchList().get(3).isOn());
                    break;
                case R.id.img_device_mode_5:
                    UIUtil.refreshFocusWidget(imgModes.get(4), focus,
                            devCard.getProvider().getDevAttrSwitchList().get(4).isOn());
                    break;
            }
        }
    }

    /**
     * Each image's focusable and clickable flags follow its switch's enable flag. A disabled
     * switch therefore cannot be reached or clicked on the remote until it is enabled again.
     */
    private void refreshFocusWidgetEnable() {
        for (int i = 0; i < imgModes.size(); i++) {
            imgModes.get(i).setFocusable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
            imgModes.get(i).setClickable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
        }
    }

    /**
     * Redraws all registered slots from the provider. Labels, units, icons and the status text are
     * always set. Values are first set to the placeholder. Offline keeps the placeholders and
     * disables every mode; otherwise, values come from `DeviceUtil` and mode states from
     * `refreshMode`.
     */
    private void refreshDevice() {
        // 基础信息
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());

        // 描述信息
        for (int i = 0; i < txtParamNames.size(); i++) {
            txtParamNames.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getLabel());
        }
        // 数据视图
        for (int i = 0; i < txtParamValues.size(); i++) {
            // Default for every value. The offline branch leaves it in place, and the online
            // branch overwrites it.
            txtParamValues.get(i).setText(R.string.data_null_short);
        }
        for (int i = 0; i < txtParamUnits.size(); i++) {
            txtParamUnits.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getUnit());
        }

        // 设置功能
        for (int i = 0; i < imgModes.size(); i++) {
            final int defaultId;
            final int selectedId;
            final String text;

            // Icon ids are resolved again on every refresh, so the icon names that
            // `processOnClick` swaps on the pause switch show up on the next refresh.
            defaultId = devCard.getProvider().getDevAttrSwitchList().get(i).getIconResId(mActivity);
            selectedId = devCard.getProvider().getDevAttrSwitchList().get(i).getIconSeletedResId(mActivity);
            text = devCard.getProvider().getDevAttrSwitchList().get(i).getLabel();

            imgModes.get(i).setImageResource(defaultId);
            txtModes.get(i).setText(text);

            // 保存模式控件的默认图标和选中图标
            imgModes.get(i).setTag(R.string.key_default_id, defaultId);
            imgModes.get(i).setTag(R.string.key_selected_id, selectedId);
        }

        // The status text is set in both branches before the offline check chooses how values and
        // modes are drawn.
        UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(deviceStatus));
        // Offline is the only status that skips reading attribute values; STANDBY and RUNNING both
        // take the `else` branch.
        if (deviceStatus == UpDeviceStatus.OFFLINE) {
            for (int i = 0; i < txtParamValues.size(); i++) {
                txtParamValues.get(i).setText(R.string.data_null_short);
            }

            for (int i = 0; i < imgModes.size(); i++) {
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
            }
        } else {
            for (int i = 0; i < txtParamValues.size(); i++) {
                String text = DeviceUtil.getArgumentValue(mActivity,
                        false,
                        devCard.getDeviceInfo().getTypeId(),
                        devCard.getProvider().getDevAttrTextList().get(i));

                txtParamValues.get(i).setText(text);
            }

            // Mode
            refreshMode();
        }

        // 格式化
        for (int i = 0; i < txtParamValues.size(); i++) {
            // Runs after the values are final, for online and offline alike, and is given the
            // placeholder string along with each value and unit pair.
            UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i),
                    getString(R.string.data_null_short));
        }
    }

    /**
     * Slot 0 is shown ON or OFF from its own flag. Every later slot shows its own ON or OFF only
     * while slot 0 is on; otherwise it is DISABLE. For example, with power off and switch 2 on,
     * slot 2 shows DISABLE. The loop must start at 0 so that `isFirstModeOn` is set before the
     * later slots read it.
     */
    private void refreshMode() {
        boolean isFirstModeOn = false;
        for (int i = 0; i < imgModes.size(); i++) {
            // 开关
            if (i == 0) {
                if (devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                    isFirstModeOn = true;
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                    // `txtMode1` is always the label of slot 0 when slot 0 is registered, so it is
                    // set directly.
                    txtMode1.setText(R.string.shutdown);
                } else {
                    isFirstModeOn = false;
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                    txtMode1.setText(R.string.boot);
                }
            } else {
                if (isFirstModeOn && devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                } else if (isFirstModeOn && !devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                } else {
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
                }
            }
        }
    }

    /**
     * Each case acts only if the matching switch is enabled, and then refreshes. The casts require
     * the provider to be a `DemoProvider` and its attributes to be the demo types; any other type
     * throws a ClassCastException.
     */
    @Override
    public void processOnClick(View view) {
        switch (view.getId()) {
            // Mode
            case R.id.img_device_mode_1:
                // 开关机
                if (devCard.getProvider().getDevAttrSwitchList().get(0).isEnable()) {
                    // Flips the power flag, then moves the status. STANDBY becomes RUNNING and
                    // enables the other switches. RUNNING becomes STANDBY, disables and turns off
                    // the other switches, clears text values 0 and 1, and stops the timer. Any
                    // other status, such as OFFLINE, only flips the flag. The STANDBY branch needs
                    // at least two text attributes.
                    boolean value = devCard.getProvider().getDevAttrSwitchList().get(0).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).setOn(!value);

                    UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();
                    if (UpDeviceStatus.STANDBY.equals(deviceStatus)) { // 待机--------->运行
                        deviceStatus = UpDeviceStatus.RUNNING;
                        // 设置运行参数可用
                        setEnable(true);
                    } else if (UpDeviceStatus.RUNNING.equals(deviceStatus)) {// 运行---->待机
                        deviceStatus = UpDeviceStatus.STANDBY;
                        // 设置运行参数禁用
                        setEnable(false);
                        // 清空运行参数
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(0)).setValue("");
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue("");

                        // 停止计时
                        stopTimer();
                    }
                    ((DemoProvider) devCard.getProvider()).setDeviceStatus(deviceStatus);

                    // This runs after the provider's status is updated, so the redraw shows the
                    // new status and enable flags.
                    refreshLayout();
                }
                break;
            case R.id.img_device_mode_2:
                // 暂停/继续
                if (devCard.getProvider().getDevAttrSwitchList().get(1).isEnable()) {
                    // `isPause` starts true, so the first click resumes and starts the timer. The
                    // label and icon names then show the next action: `pause` with `ic_pause`
                    // while running, and `continue_single` with `ic_start` while paused. This
                    // switch's on flag is not changed here.
                    isPause = !isPause;
                    if (isPause) {//暂停
                        // 停止定时
                        stopTimer();
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setLabel(getString(R.string.continue_single));
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setIconResName("ic_start");
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setIconSeletedResName("ic_start_selected");
                    } else { // 开始
                        // 开始定时
                        startTimer();
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setLabel(getString(R.string.pause));
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setIconResName("ic_pause");
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setIconSeletedResName("ic_pause_selected");
                    }
                    refreshLayout();
                }
                break;
            case R.id.img_device_mode_3:
                // 普通开关
                if (devCard.getProvider().getDevAttrSwitchList().get(2).isEnable()) {
                    // Plain toggle: flips the on flag. `refreshMode` shows the new state only
                    // while power is on.
                    boolean value = devCard.getProvider().getDevAttrSwitchList().get(2).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).setOn(!value);
                    refreshLayout();
                }
                break;
            case R.id.img_device_mode_4:
                // 普通开关
                if (devCard.getProvider().getDevAttrSwitchList().get(3).isEnable()) {
                    boolean value = devCard.getProvider().getDevAttrSwitchList().get(3).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).setOn(!value);
                    refreshLayout();
                }
                break;
            case R.id.img_device_mode_5:
                // 普通开关
                if (devCard.getProvider().getDevAttrSwitchList().get(4).isEnable()) {
                    boolean value = devCard.getProvider().getDevAttrSwitchList().get(4).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(4)).setOn(!value);
                    refreshLayout();
                }
                break;
        }
    }

    /**
     * Example: enabling right after power is switched on skips switch 0, because it is on, and
     * enables the others unless they are already on. Disabling turns every switch off and disables
     * all of them except switch 0, so power can still be switched back on.
     */
    private void setEnable(boolean enbale) {
        for (int i = 0; i < devCard.getProvider().getDevAttrSwitchList().size(); i++) {
            DemoDevAttrSwitch ddas = (DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(i);
            // When enabling, switches that are already on keep their current enable flag. When
            // disabling, every switch is turned off, and every switch except the power switch is
            // disabled.
            if (enbale && ddas.isOn()) {
                // 已打开的开关保持原状
            } else if (enbale || i != 0) {
                ddas.setEnable(enbale);
            }
            // Only the disabling call changes on flags, and it turns every switch off, including
            // power.
            if (!enbale) {
                ddas.setOn(enbale);
            }
        }
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // Disposes any earlier subscription first, so a second start never leaves two timers
        // counting down the same value.
        stopTimer();
        // Ticks are observed on the main thread, so the handler can update the views and call
        // `refreshLayout`.
        disposable = Observable.interval(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long tick) throws Exception {
                // The first text value must already hold an integer string. An empty or
                // non-numeric value makes `parseInt` throw, which passes the error to the error
                // consumer and ends the subscription.
                int text1 = Integer.parseInt(devCard.getProvider().getDevAttrTextList().get(0).getValue());
                text1 = text1 - 5;
                // Trace from 20: 15 is labelled `dehydration`, 10 and 5 keep it, and 0 is labelled
                // `over`. The next tick gives -5, which clears both values and stops the timer.
                // From 50, 45 is labelled `washing` and 30 is labelled `rinsing`. Values above 50
                // leave the phase label unchanged.
                if (text1 >= 0) {
                    ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(0)).setValue(String.valueOf(text1));
                    if (text1 <= 50 && text1 > 30) {
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue(getString(R.string.washing));
                    } else if (text1 <= 30 && text1 > 15) {
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue(getString(R.string.rinsing));
                    } else if (text1 <= 15 && text1 > 0) {
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue(getString(R.string.dehydration));
                    } else if (text1 == 0) {
                        ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue(getString(R.string.over));
                    }
                } else {
                    ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(0)).setValue("");
                    ((DemoDevAttrText) devCard.getProvider().getDevAttrTextList().get(1)).setValue("");

                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setOn(false);
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setEnable(false);

                    // Stops ticking before the toast and the final refresh, so a later tick does
                    // not parse the now empty value.
                    stopTimer();
                    // Shows the wash-finished message through `MToast` with the washing-machine
                    // icon.
                    showDeviceOffRemind(R.drawable.ic_dev_wash_machine_card, getString(R.string.remind_device_wash_finish));
                }
                // Refreshes on every tick, including the last one, so the cleared values and the
                // disabled pause switch are drawn.
                refreshLayout();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only printed. The subscription has ended by then, but `disposable` is
                // only released by the next `stopTimer`.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 停止定时器
     */
    protected void stopTimer() {
        // The null check lets this be called repeatedly, as `startTimer`, the click handler and
        // `onDestroy` all do.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void showDeviceOffRemind(int iconRes, String message) {
        MToast.makeToast(message,
                3000,
                iconRes
        );
    }

    @Override
    public void processOnFocusChange(View view, boolean focus) {
        // Focus changes only redraw the focus look of mode images; other views fall through in
        // `refreshFocusWidgetLayout`.
        refreshFocusWidgetLayout(view, focus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick touches the provider or the views after the fragment is
        // destroyed.
        stopTimer();
    }

    /**
     * Empties the slot lists so that a later `initViews` starts again at index 0. Without this,
     * the new slots would be appended after the old ones, and index i would no longer match
     * attribute i.
     */
    @Override
    public void clear() {
        txtParamNames.clear();
        txtParamValues.clear();
        txtParamUnits.clear();
        imgModes.clear();
        txtModes.clear();
    }
}
