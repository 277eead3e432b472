/*
 * Shows one device's detail screen with up to five read-only parameter rows and up to five
 * clickable mode buttons, all filled from the provider on devCard. initViews finds every view,
 * then initParamMode binds one slot per text attribute and per switch attribute, up to five of
 * each. The chosen slots go into parallel lists whose indexes match the provider lists.
 * refreshLayout repaints those slots from the provider, and clicks or focus changes on a mode
 * image map back to the switch at the same index. clear empties the lists, which are otherwise
 * only ever appended to.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能/模块:设备详情界面-类型2
 */

public class DeviceStyle2Fragment extends BaseDeviceFragment {
    private static final String TAG = "DeviceStyle2Fragment";

    /**
     * Builds the fragment with an empty argument bundle, so no device data travels through
     * arguments; everything is read later from devCard.
     */
    public static DeviceStyle2Fragment newInstance() {
        Bundle args = new Bundle();
        DeviceStyle2Fragment fragment = new DeviceStyle2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    //设备名称
    private TextView txtName;
    //设备状态
    private TextView txtStatus;
    //设备位置
    private TextView txtPosition;
    //参数区-父布局
    private View layoutParam1, layoutParam2, layoutParam3, layoutParam4, layoutParam5;
    //参数名称
    private TextView txtParamName1, txtParamName2, txtParamName3, txtParamName4, txtParamName5;
    //参数值
    private TextView txtParamValue1, txtParamValue2, txtParamValue3, txtParamValue4, txtParamValue5;
    //参数单位
    private TextView txtParamUnit1, txtParamUnit2, txtParamUnit3, txtParamUnit4, txtParamUnit5;
    //模式区-父布局
    private View layoutMode1, layoutMode2, layoutMode3, layoutMode4, layoutMode5;
    //模式图标
    private ImageView imgMode1, imgMode2, imgMode3, imgMode4, imgMode5;
    //模式名称
    private TextView txtMode1, txtMode2, txtMode3, txtMode4, txtMode5;

    /**
     * Bound slots in display order: entry k always belongs to item k of the provider's text list
     * (params) or switch list (modes). Each list starts with capacity 5 because there are five
     * slots of each kind.
     */
    private List<TextView> txtParamNames = new ArrayList<>(5);
    private List<TextView> txtParamValues = new ArrayList<>(5);
    private List<TextView> txtParamUnits = new ArrayList<>(5);
    private List<ImageView> imgModes = new ArrayList<>(5);
    private List<TextView> txtModes = new ArrayList<>(5);

    // 标识第一个模式是否为开关机
    private boolean hasPower = false;

    /**
     * Inflates the style-2 layout without a parent view, so its root layout parameters are not
     * resolved against a container.
     */
    @Override
    public View inflateLayout() {
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_2, null);
    }

    /**
     * Looks up all slot views first, then binds them in initParamMode, which needs every slot
     * field to be set. Returns true once that is done.
     */
    @Override
    public boolean initViews() {
        txtName = getView().findViewById(R.id.txt_device_name);
        txtStatus = getView().findViewById(R.id.txt_device_status);
        txtPosition = getView().findViewById(R.id.txt_device_position);

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

        // Each parameter slot uses the same child ids, so the name, value and unit views are
        // searched inside their own slot layout rather than in the whole view.
        txtParamName1 = layoutParam1.findViewById(R.id.txt_device_param_name);
        txtParamName2 = layoutParam2.findViewById(R.id.txt_device_param_name);
        txtParamName3 = layoutParam3.findViewById(R.id.txt_device_param_name);
        txtParamName4 = layoutParam4.findViewById(R.id.txt_device_param_name);
        txtParamName5 = layoutParam5.findViewById(R.id.txt_device_param_name);

        txtParamValue1 = layoutParam1.findViewById(R.id.txt_device_param_value);
        txtParamValue2 = layoutParam2.findViewById(R.id.txt_device_param_value);
        txtParamValue3 = layoutParam3.findViewById(R.id.txt_device_param_value);
        txtParamValue4 = layoutParam4.findViewById(R.id.txt_device_param_value);
        txtParamValue5 = layoutParam5.findViewById(R.id.txt_device_param_value);

        txtParamUnit1 = layoutParam1.findViewById(R.id.txt_device_param_unit);
        txtParamUnit2 = layoutParam2.findViewById(R.id.txt_device_param_unit);
        txtParamUnit3 = layoutParam3.findViewById(R.id.txt_device_param_unit);
        txtParamUnit4 = layoutParam4.findViewById(R.id.txt_device_param_unit);
        txtParamUnit5 = layoutParam5.findViewById(R.id.txt_device_param_unit);

        // Mode views have a distinct id per slot, so they are found directly in the root view.
        layoutMode1 = getView().findViewById(R.id.layout_device_mode_1);
        layoutMode2 = getView().findViewById(R.id.layout_device_mode_2);
        layoutMode3 = getView().findViewById(R.id.layout_device_mode_3);
        layoutMode4 = getView().findViewById(R.id.layout_device_mode_4);
        layoutMode5 = getView().findViewById(R.id.layout_device_mode_5);

        imgMode1 = getView().findViewById(R.id.img_device_mode_1);
        imgMode2 = getView().findViewById(R.id.img_device_mode_2);
        imgMode3 = getView().findViewById(R.id.img_device_mode_3);
        imgMode4 = getView().findViewById(R.id.img_device_mode_4);
        imgMode5 = getView().findViewById(R.id.img_device_mode_5);

        txtMode1 = getView().findViewById(R.id.txt_device_mode_1);
        txtMode2 = getView().findViewById(R.id.txt_device_mode_2);
        txtMode3 = getView().findViewById(R.id.txt_device_mode_3);
        txtMode4 = getView().findViewById(R.id.txt_device_mode_4);
        txtMode5 = getView().findViewById(R.id.txt_device_mode_5);

        // Must run after every field above is set, because it hides slots and adds them to the
        // index lists by reference.
        initParamMode();
        return true;
    }

    // 用于创建参数、模式组件，并且设置参数的数量、模式的数量
    private void initParamMode() {
        // With no provider, nothing is bound: the lists stay empty, no slot is hidden, and later
        // refreshes also return early.
        if (devCard.getProvider() == null) {
            return;
        }
        //参数布局进行初始化
        switch (devCard.getProvider().getDevAttrTextList().size()) {
            // The number of text attributes decides how many parameter slots are shown. For
            // example, 3 attributes bind slots 1 to 3, so txtParamNames has size 3, and slots 4
            // and 5 are hidden.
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
            // Five or more attributes bind all five slots. Any attribute after the fifth is never
            // shown, because the refresh loops run over the lists, not the provider list.
            default:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);
                break;
        }

        //模式布局进行初始化
        int size = devCard.getProvider().getDevAttrSwitchList().size();
        // Same slot selection for switch attributes. Only added modes get click and focus
        // listeners, so hidden slots never reach processOnClick.
        switch (size) {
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


        // Checks whether the first switch is a power switch. If so, its button label is set to
        // shutdown while the device is on and boot while it is off, and hasPower makes refreshMode
        // treat the other modes as depending on it.
        if (size > 0) {
            DevAttrSwitch das = (DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0);
            if ("onOffStatus".equals(das.getFunctionType())) {
                hasPower = true;
                if (das.isOn()) {
                    txtMode1.setText(R.string.shutdown);
                } else {
                    txtMode1.setText(R.string.boot);
                }
            }
        }
    }

    /**
     * Appends one parameter slot to the three parallel lists together, so all three keep the same
     * size and index.
     */
    private void addParam(TextView name, TextView value, TextView unit) {
        txtParamNames.add(name);
        txtParamValues.add(value);
        txtParamUnits.add(unit);
    }

    /**
     * Registers this fragment as click and focus listener for the mode image, then records the
     * image and its label at the next index.
     */
    private void addMode(ImageView image, TextView text) {
        image.setOnClickListener(this);
        image.setOnFocusChangeListener(this);
        imgModes.add(image);
        txtModes.add(text);
    }

    /**
     * Repaints the whole screen from the provider, then updates focusability, then restores the
     * focused look of the view that currently holds focus. The focused look is restored after
     * refreshDevice because refreshDevice resets each mode's image and status.
     */
    @Override
    public void refreshLayout() {
        if (devCard.getProvider() == null) {
            return;
        }
        //刷新布局
        refreshDevice();
        refreshFocusWidgetEnable();
        if (isCurrentFocusViewFocused && currentFocusView != null) {
            refreshFocusWidgetLayout(currentFocusView, isCurrentFocusViewFocused);
        }
    }

    /**
     * Applies the focused or unfocused look to a mode image. The view id picks the slot, and the
     * same index in the switch list gives the on state. Nothing changes while the device is
     * offline, so disabled images are not restyled. Views that are not mode images fall through
     * the default case.
     */
    private void refreshFocusWidgetLayout(View view, boolean focused) {
        if (view == null) {
            return;
        }
        if (devCard.getProvider().getDeviceStatus() == UpDeviceStatus.OFFLINE) {
            return;
        }
        // A mode-5 id needs five entries in imgModes; that holds because listeners are only
        // attached through addMode.
        switch (view.getId()) {
            case R.id.img_device_mode_1:
                UIUtil.refreshFocusWidget(imgModes.get(0), focused,
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).isOn());
                break;
            case R.id.img_device_mode_2:
                UIUtil.refreshFocusWidget(imgModes.get(1), focused,
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).isOn());
                break;
            case R.id.img_device_mode_3:
                UIUtil.refreshFocusWidget(imgModes.get(2), focused,
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).isOn());
                break;
            case R.id.img_device_mode_4:
                UIUtil.refreshFocusWidget(imgModes.get(3), focused,
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).isOn());
                break;
            case R.id.img_device_mode_5:
                UIUtil.refreshFocusWidget(imgModes.get(4), focused,
                        ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(4)).isOn());
                break;
            default:
                break;
        }
    }

    /**
     * Each mode image can take focus and clicks only while its switch reports enabled, so disabled
     * modes are skipped by remote-control navigation.
     */
    private void refreshFocusWidgetEnable() {
        for (int i = 0; i < imgModes.size(); i++) {
            imgModes.get(i).setFocusable(((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(i)).isEnable());
            imgModes.get(i).setClickable(((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(i)).isEnable());
        }
    }

    /**
     * Writes position and name from the device info, then labels, values, units, mode icons,
     * status text and mode states, and last formats each value together with its unit. Values are
     * first set to the short null text, so a slot shows the placeholder until the status-dependent
     * branch below sets the real value.
     */
    private void refreshDevice() {
        //刷新设备位置
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
        //刷新设备名称
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());

        //刷新参数名字
        for (int k = 0; k < txtParamNames.size(); k++) {
            // Label k comes from text attribute k; this relies on the provider list still having
            // at least as many entries as were bound at init.
            txtParamNames.get(k).setText(((DevAttrText) devCard.getProvider().getDevAttrTextList().get(k)).getLabel());
        }
        //刷新参数值
        for (int k = 0; k < txtParamValues.size(); k++) {
            txtParamValues.get(k).setText(R.string.data_null_short);

        }
        //刷新参数单位
        for (int k = 0; k < txtParamUnits.size(); k++) {
            txtParamUnits.get(k).setText(((DevAttrText) devCard.getProvider().getDevAttrTextList().get(k)).getUnit());
        }
        //刷新模式图标和名称
        for (int k = 0; k < imgModes.size(); k++) {
            // Reads the normal and selected icon ids and the label of switch k, shows the normal
            // icon, and stores both ids on the image view as tags keyed by string resource ids so
            // code holding only the view can read them.
            int iconResId = ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).getIconResId(mActivity);
            int iconSeletedResId = ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).getIconSeletedResId(mActivity);
            String label = ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).getLabel();
            imgModes.get(k).setImageResource(iconResId);
            // This overwrites the power text set in initParamMode; refreshMode puts boot or
            // shutdown back, but only when the device is online.
            txtModes.get(k).setText(label);
            imgModes.get(k).setTag(R.string.key_default_id, iconResId);
            imgModes.get(k).setTag(R.string.key_selected_id, iconSeletedResId);
        }
        // Status is read once and used both for the status text and for the offline branch, so
        // both agree within one refresh.
        UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();
        //刷新设备状态
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(deviceStatus));

        // Offline: every value shows the placeholder and every mode image is disabled. refreshMode
        // is skipped, so the first mode keeps its plain switch label even when it is a power
        // switch.
        if (deviceStatus == UpDeviceStatus.OFFLINE) {
            //刷新参数值
            for (int k = 0; k < txtParamValues.size(); k++) {
                txtParamValues.get(k).setText(R.string.data_null_short);
            }

            for (int k = 0; k < imgModes.size(); k++) {
                UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.DISABLE);
            }
        } else {
            //刷新参数值
            for (int k = 0; k < txtParamValues.size(); k++) {
                // Online: DeviceUtil builds each value from the device type id and text attribute
                // k, passing false as its second argument.
                txtParamValues.get(k).setText(DeviceUtil.getArgumentValue(mActivity,
                        false,
                        devCard.getDeviceInfo().getTypeId(),
                        (DevAttrText) devCard.getProvider().getDevAttrTextList().get(k)));
            }

            refreshMode();
        }

        //格式化参数值与单位的显示
        for (int i = 0; i < txtParamValues.size(); i++) {
            // Runs after both branches so that every value, real or placeholder, is formatted
            // against the same short null text together with its unit view.
            UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i),
                    getString(R.string.data_null_short));
        }
    }

    /**
     * Sets each mode image to ON, OFF or DISABLE from its switch. Without a power switch, each
     * mode simply follows its own on state.
     */
    private void refreshMode() {
        // Set only when hasPower is true and switch 0 is on. Index 0 is handled first in the loop,
        // so the flag is final before any other mode is checked.
        boolean flag = false;
        for (int k = 0; k < imgModes.size(); k++) {
            if (hasPower) {
                // For the power switch, the image follows its on state and the first label becomes
                // shutdown when on or boot when off.
                if (k == 0) {
                    if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.ON);
                        txtMode1.setText(R.string.shutdown);
                        flag = true;
                    } else {
                        UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.OFF);
                        txtMode1.setText(R.string.boot);
                    }
                } else {
                    // With the power switch off, every other mode is DISABLE whatever its own
                    // state. For example, power off and mode 2 on gives DISABLE, while power on
                    // and mode 2 on gives ON.
                    if (flag && ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.ON);
                    } else if (flag && !((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.OFF);
                    } else {
                        UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.DISABLE);
                    }
                }
            } else {
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(k)).isOn()) {
                    UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.ON);
                } else {
                    UIUtil.setViewStatus(imgModes.get(k), DeviceUtil.ViewStatus.OFF);
                }
            }
        }
    }

    /**
     * Handles a click on a mode image. The view id picks the switch index, and the command is sent
     * only if that switch reports enabled, which repeats the check made by
     * refreshFocusWidgetEnable.
     */
    @Override
    public void processOnClick(View view) {
        switch (view.getId()) {
            case R.id.img_device_mode_1:
                // Shows the network dialog, runs the switch command on the IO scheduler and
                // handles its result on the Android main thread. Success only closes the dialog;
                // the new state shows on the next refreshLayout.
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).isEnable()) {
                    showNetDialog();
                    ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).execSwitchBaseObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // The dialog is closed on both the result path and the error path,
                                // so it never stays open after the call ends.
                                cancelDialog();
                                // A result that is not successful and a thrown error both show the
                                // same operation-failed toast.
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, e -> {
                                cancelDialog();
                                e.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            case R.id.img_device_mode_2:
                // Same flow for the switch at index 1.
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).isEnable()) {
                    showNetDialog();
                    ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).execSwitchBaseObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, e -> {
                                cancelDialog();
                                e.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            case R.id.img_device_mode_3:
                // Same flow for the switch at index 2.
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).isEnable()) {
                    showNetDialog();
                    ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).execSwitchBaseObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, e -> {
                                cancelDialog();
                                e.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            case R.id.img_device_mode_4:
                // Same flow for the switch at index 3.
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).isEnable()) {
                    showNetDialog();
                    ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).execSwitchBaseObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, e -> {
                                cancelDialog();
                                e.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            case R.id.img_device_mode_5:
                // Same flow for the switch at index 4.
                if (((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(4)).isEnable()) {
                    showNetDialog();
                    ((DevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(4)).execSwitchBaseObservable()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, e -> {
                                cancelDialog();
                                e.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
        }
    }

    /**
     * Any focus change restyles the view, using the same mapping from view id to switch index as
     * refreshLayout.
     */
    @Override
    public void processOnFocusChange(View view, boolean hasFocus) {
        refreshFocusWidgetLayout(view, hasFocus);
    }

    /**
     * Empties all five slot lists. addParam and addMode only append, so running initParamMode
     * again without this would add repeat entries and push indexes past the provider lists.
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
