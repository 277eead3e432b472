/*
 * Shows one demo device as a detail card with up to five text parameters and up to five toggleable
 * mode icons, sized to what its provider reports. After the layout is inflated, initViews binds
 * every widget, and initParamMode hides unused slots and collects the used ones into parallel
 * lists, so list index i matches entry i of the provider's text or switch list. refreshLayout
 * fills name, position, status, values and switch states through those lists. Each mode click
 * flips the demo switch state locally, applies exclusion rules and redraws through refreshLayout,
 * and clear empties the lists so the widgets can be collected again.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrSwitch;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 2型 -- 五参五模(参数五项，模式五项)
 * </p>
 */
public class DeviceStyleDemoFridgeFragment extends BaseDeviceFragment {
    private static final String TAG = "DeviceStyleDemoFridgeFragment";

    /**
     * Header widgets, filled from the card's basic device info and the provider's status on every
     * refresh.
     */
    private TextView txtName = null;
    private TextView txtPosition = null;
    private TextView txtStatus = null;

    /**
     * Containers of the five parameter slots; a slot is hidden with GONE when the provider has
     * fewer text attributes than its position.
     */
    private View layoutParam1 = null;
    private View layoutParam2 = null;
    private View layoutParam3 = null;
    private View layoutParam4 = null;
    private View layoutParam5 = null;

    /**
     * Per-slot widgets of the parameter rows. They are only reached through the lists below once
     * initParamMode has picked the slots in use.
     */
    private TextView txtParamName1 = null;
    private TextView txtParamName2 = null;
    private TextView txtParamName3 = null;
    private TextView txtParamName4 = null;
    private TextView txtParamName5 = null;

    private TextView txtParamValue1 = null;
    private TextView txtParamValue2 = null;
    private TextView txtParamValue3 = null;
    private TextView txtParamValue4 = null;
    private TextView txtParamValue5 = null;

    private TextView txtParamUnit1 = null;
    private TextView txtParamUnit2 = null;
    private TextView txtParamUnit3 = null;
    private TextView txtParamUnit4 = null;
    private TextView txtParamUnit5 = null;

    /**
     * Clickable icons of the five mode slots; only icons passed to addMode get the click and focus
     * listeners.
     */
    private ImageView imgMode1 = null;
    private ImageView imgMode2 = null;
    private ImageView imgMode3 = null;
    private ImageView imgMode4 = null;
    private ImageView imgMode5 = null;

    private TextView txtMode1 = null;
    private TextView txtMode2 = null;
    private TextView txtMode3 = null;
    private TextView txtMode4 = null;
    private TextView txtMode5 = null;

    /**
     * Mode slot containers, hidden from the last slot backwards when the switch list is shorter
     * than five.
     */
    private View layoutMode1 = null;
    private View layoutMode2 = null;
    private View layoutMode3 = null;
    private View layoutMode4 = null;
    private View layoutMode5 = null;

    /**
     * Used widgets in slot order, so element i pairs with attribute i of the provider list.
     * Capacity 5 matches the slot count; the lists only grow through addParam and addMode and only
     * shrink in clear.
     */
    private List<TextView> txtParamNames = new ArrayList<>(5);
    private List<TextView> txtParamValues = new ArrayList<>(5);
    private List<TextView> txtParamUnits = new ArrayList<>(5);
    private List<ImageView> imgModes = new ArrayList<>(5);
    private List<TextView> txtModes = new ArrayList<>(5);

    /**
     * 获取新的实例
     */
    public static DeviceStyleDemoFridgeFragment newInstance() {
        // An empty Bundle is still set so the fragment has non-null arguments, following the usual
        // factory pattern for fragments that Android recreates through the no-argument
        // constructor.
        Bundle args = new Bundle();

        DeviceStyleDemoFridgeFragment fragment = new DeviceStyleDemoFridgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ///////////////////////////////////////////////////////////////////////
    // --初始化--
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public View inflateLayout() {
        // Inflated with a null parent, so layout parameters declared on the root element of the
        // style-2 layout are not applied here.
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_2, null);
    }

    /**
     * Binds the widgets and selects the slots. getView() must already return the inflated layout,
     * so this runs only after the view exists; it always returns true.
     */
    @Override
    public boolean initViews() {

        // Header widgets have unique ids and are looked up from the root view.
        txtName = (TextView) getView().findViewById(R.id.txt_device_name);
        txtStatus = (TextView) getView().findViewById(R.id.txt_device_status);
        txtPosition = (TextView) getView().findViewById(R.id.txt_device_position);

        // 初始化参数项布局

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        // The five param containers reuse the same child ids, so each container is found first and
        // its children are searched inside it.
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

        // 初始化参数项布局控件

        txtParamName1 = (TextView) layoutParam1.findViewById(R.id.txt_device_param_name);
        // Same id in each container; searching inside layoutParamN is what tells the slots apart.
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

        // 初始化模式项布局

        layoutMode1 = getView().findViewById(R.id.layout_device_mode_1);
        // Mode widgets, unlike params, have a distinct id per slot and are searched from the root.
        layoutMode2 = getView().findViewById(R.id.layout_device_mode_2);
        layoutMode3 = getView().findViewById(R.id.layout_device_mode_3);
        layoutMode4 = getView().findViewById(R.id.layout_device_mode_4);
        layoutMode5 = getView().findViewById(R.id.layout_device_mode_5);

        // 初始化模式项布局控件

        imgMode1 = (ImageView) getView().findViewById(R.id.img_device_mode_1);
        // These ids are also what processOnClick and refreshFocusWidgetLayout switch on to map a
        // view back to its slot index.
        imgMode2 = (ImageView) getView().findViewById(R.id.img_device_mode_2);
        imgMode3 = (ImageView) getView().findViewById(R.id.img_device_mode_3);
        imgMode4 = (ImageView) getView().findViewById(R.id.img_device_mode_4);
        imgMode5 = (ImageView) getView().findViewById(R.id.img_device_mode_5);

        txtMode1 = (TextView) getView().findViewById(R.id.txt_device_mode_1);
        txtMode2 = (TextView) getView().findViewById(R.id.txt_device_mode_2);
        txtMode3 = (TextView) getView().findViewById(R.id.txt_device_mode_3);
        txtMode4 = (TextView) getView().findViewById(R.id.txt_device_mode_4);
        txtMode5 = (TextView) getView().findViewById(R.id.txt_device_mode_5);

        // Must run after every lookup above, because it hides containers and registers listeners
        // on the found views.
        initParamMode();

        return true;
    }

    /**
     * Chooses how many slots to use from the sizes of the provider's text and switch lists. The
     * lists are appended to and never reset here, so clear() must run before a second call or each
     * widget would be collected twice.
     */
    private void initParamMode() {
        // With no provider nothing is hidden or collected, so the lists stay empty and later
        // refresh loops do nothing.
        if (null == devCard.getProvider()) return;

        // 按照数量初始化参数项
        switch (devCard.getProvider().getDevAttrTextList().size()) {
            // No text attributes: every param container is removed from layout (GONE, not
            // INVISIBLE, so it takes no space).
            case 0:
                layoutParam1.setVisibility(View.GONE);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;

            // Each case fills the first N slots in order and hides the rest; with two attributes,
            // slots 1 and 2 are collected and containers 3 to 5 become GONE.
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

            // More than five attributes share this branch, so for seven entries only the first
            // five are shown and entries 6 and 7 are ignored.
            case 5:
            default:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);
                break;
        }

        // 按照数量初始化模式项
        switch (devCard.getProvider().getDevAttrSwitchList().size()) {
            // Same scheme for mode switches: the count chooses how many icons are collected and
            // wired, and the remaining containers are hidden.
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

            // Extra switches beyond five are never shown or clickable.
            case 5:
            default:
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                addMode(imgMode4, txtMode4);
                addMode(imgMode5, txtMode5);
                break;
        }
    }

    /**
     * Keeps name, value and unit of one slot at the same index across the three lists, which
     * refreshDevice relies on.
     */
    private void addParam(TextView name, TextView value, TextView unit) {
        txtParamNames.add(name);
        txtParamValues.add(value);
        txtParamUnits.add(unit);
    }

    /**
     * Registers this fragment as click and focus listener, so processOnClick and
     * processOnFocusChange receive events only from collected icons.
     */
    private void addMode(ImageView img, TextView txt) {
        img.setOnClickListener(this);
        img.setOnFocusChangeListener(this);
        imgModes.add(img);
        txtModes.add(txt);
    }

    // ///////////////////////////////////////////////////////////////////////
    // --刷新--
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void refreshLayout() {

        // Without a provider no widget is touched.
        if (null == devCard.getProvider()) return;

        // Rewrites texts and icons first; this resets each icon to its default image.
        refreshDevice();

        // Enable state is applied after the contents so focusability follows the latest switch
        // data.
        refreshFocusWidgetEnable();

        // Re-applies the focused look last, so the icon that holds focus keeps its highlight after
        // refreshDevice reset the icons.
        if (isCurrentFocusViewFocused && null != currentFocusView)
            refreshFocusWidgetLayout(currentFocusView, isCurrentFocusViewFocused);
    }

    /**
     * Draws the focus or unfocus look of one mode icon, choosing the switch entry by the view's
     * id; for img_device_mode_3 it uses imgModes index 2 and switch entry 2, passing that switch's
     * on state along.
     */
    private void refreshFocusWidgetLayout(View view, boolean isFocus) {
        if (null == view) return;

        // An offline device keeps the disabled look set in refreshDevice instead of a focus look.
        if (devCard.getProvider().getDeviceStatus() == UpDeviceStatus.OFFLINE) return;// 设备离线时不进行重绘

        // Views that are not mode icons fall to the default case and are left as they are.
        switch (view.getId()) {
            case R.id.img_device_mode_1:
                UIUtil.refreshFocusWidget(imgModes.get(0), isFocus, devCard.getProvider().getDevAttrSwitchList().get(0).isOn());
                break;
            case R.id.img_device_mode_2:
                UIUtil.refreshFocusWidget(imgModes.get(1), isFocus, devCard.getProvider().getDevAttrSwitchList().get(1).isOn());
                break;
            case R.id.img_device_mode_3:
                UIUtil.refreshFocusWidget(imgModes.get(2), isFocus, devCard.getProvider().getDevAttrSwitchList().get(2).isOn());
                break;
            case R.id.img_device_mode_4:
                UIUtil.refreshFocusWidget(imgModes.get(3), isFocus, devCard.getProvider().getDevAttrSwitchList().get(3).isOn());
                break;
            case R.id.img_device_mode_5:
                UIUtil.refreshFocusWidget(imgModes.get(4), isFocus, devCard.getProvider().getDevAttrSwitchList().get(4).isOn());
                break;
            default:
                // empty
                break;
        }
    }

    /**
     * Mirrors each switch's enable flag onto its icon: a non-focusable view cannot take focus, and
     * a non-clickable one drops clicks before processOnClick.
     */
    private void refreshFocusWidgetEnable() {
        for (int i = 0; i < imgModes.size(); i++) {
            // Index i of the switch list must exist for every collected icon, which initParamMode
            // ensures by collecting at most that list's size.
            imgModes.get(i).setFocusable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
            imgModes.get(i).setClickable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
        }
    }

    /**
     * Fills every collected widget from the card and provider, then sets values and icons by
     * online state.
     */
    private void refreshDevice() {

        // Position and display name come from the card's device info, not the provider.
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());

        // Labels and units come from the text attribute at the same index as the slot.
        for (int i = 0; i < txtParamNames.size(); i++) {
            txtParamNames.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getLabel());
        }
        // Values start as the short no-data string and are replaced only when the device is
        // online.
        for (int i = 0; i < txtParamValues.size(); i++) {
            txtParamValues.get(i).setText(R.string.data_null_short);
        }
        for (int i = 0; i < txtParamUnits.size(); i++) {
            txtParamUnits.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getUnit());
        }
        // Each icon shows its default resource, and both the default and selected ids are kept on
        // the view as tags.
        for (int i = 0; i < imgModes.size(); i++) {
            int resIdDefault = devCard.getProvider().getDevAttrSwitchList().get(i).getIconResId(mActivity);
            int resIdSelected = devCard.getProvider().getDevAttrSwitchList().get(i).getIconSeletedResId(mActivity);
            String txt = devCard.getProvider().getDevAttrSwitchList().get(i).getLabel();
            imgModes.get(i).setImageResource(resIdDefault);
            txtModes.get(i).setText(txt);
            // setTag with a key needs an application resource id, which is why string resource ids
            // serve as keys here.
            imgModes.get(i).setTag(R.string.key_default_id, resIdDefault);
            imgModes.get(i).setTag(R.string.key_selected_id, resIdSelected);
        }

        // 更新状态
        UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();
        // The status text is a string resource chosen by DeviceUtil from the device status.
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(deviceStatus));
        // 设备离线时
        if (deviceStatus == UpDeviceStatus.OFFLINE) {
            // 初始化参数
            for (int i = 0; i < txtParamValues.size(); i++)
                txtParamValues.get(i).setText(R.string.data_null_short);
            // 初始化图标 - 离线
            for (int i = 0; i < imgModes.size(); i++)
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
        } else {// 设备在线时
            // Online: each value is formatted by DeviceUtil from the device type id and the text
            // attribute of that slot, with false passed as its second argument.
            for (int i = 0; i < txtParamValues.size(); i++)
                txtParamValues.get(i).setText(DeviceUtil.getArgumentValue(mActivity,
                        false,
                        devCard.getDeviceInfo().getTypeId(),
                        devCard.getProvider().getDevAttrTextList().get(i)));// 更新参数
            // Only while online do the icons reflect their switch's on or off state.
            refreshMode();// 更新模式
        }

        // Runs in both branches and hands each value view, its unit view and the no-data text to
        // UIUtil for final formatting.
        for (int i = 0; i < txtParamValues.size(); i++)
            UIUtil.formatParamViewByData(txtParamValues.get(i),
                    txtParamUnits.get(i),
                    getString(R.string.data_null_short));
    }

    /**
     * Sets each collected icon to ON or OFF from the on flag of the switch at the same index.
     */
    private void refreshMode() {
        for (int i = 0; i < imgModes.size(); i++) {
            if (devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
            } else {
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // --操作--
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void processOnClick(View view) {
        // Toggles one demo switch when it is enabled and, when turning it on, switches off the
        // modes that may not run with it, then redraws. Writes need the entries to be
        // DemoDevAttrSwitch instances, since setOn is called through that cast.
        switch (view.getId()) {
            case R.id.img_device_mode_1:
                // A disabled switch ignores the click and nothing is redrawn.
                if (devCard.getProvider().getDevAttrSwitchList().get(0).isEnable()) {
                    boolean isOn = devCard.getProvider().getDevAttrSwitchList().get(0).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).setOn(!isOn);
                    // Only a switch going from off to on clears others: turning mode 1 on turns
                    // modes 3 and 4 off, which needs at least four switch entries.
                    if (!isOn) {
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).setOn(false);
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).setOn(false);
                    }
                    refreshLayout();
                }
                break;

            // Mode 2 on turns mode 3 off, while modes 1 and 2 may be on together.
            case R.id.img_device_mode_2:
                if (devCard.getProvider().getDevAttrSwitchList().get(1).isEnable()) {
                    boolean isOn = devCard.getProvider().getDevAttrSwitchList().get(1).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setOn(!isOn);
                    if (!isOn) {
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).setOn(false);
                    }
                    refreshLayout();
                }
                break;

            // Mode 3 excludes modes 1, 2 and 4; e.g. with 1 and 2 on, clicking 3 leaves only mode
            // 3 on.
            case R.id.img_device_mode_3:
                if (devCard.getProvider().getDevAttrSwitchList().get(2).isEnable()) {
                    boolean isOn = devCard.getProvider().getDevAttrSwitchList().get(2).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).setOn(!isOn);
                    if (!isOn) {
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).setOn(false);
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(1)).setOn(false);
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).setOn(false);
                    }
                    refreshLayout();
                }
                break;

            // Mode 4 excludes modes 1 and 3, matching the rule under mode 1.
            case R.id.img_device_mode_4:
                if (devCard.getProvider().getDevAttrSwitchList().get(3).isEnable()) {
                    boolean isOn = devCard.getProvider().getDevAttrSwitchList().get(3).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(3)).setOn(!isOn);
                    if (!isOn) {
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(0)).setOn(false);
                        ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(2)).setOn(false);
                    }
                    refreshLayout();
                }
                break;

            // Mode 5 toggles alone and clears no other switch.
            case R.id.img_device_mode_5:
                if (devCard.getProvider().getDevAttrSwitchList().get(4).isEnable()) {
                    boolean isOn = devCard.getProvider().getDevAttrSwitchList().get(4).isOn();
                    ((DemoDevAttrSwitch) devCard.getProvider().getDevAttrSwitchList().get(4)).setOn(!isOn);
                    refreshLayout();
                }
                break;

            default:
                // empty
                break;
        }
    }

    /**
     * Focus changes on the mode icons come here through the listener set in addMode and only
     * redraw that icon.
     */
    @Override
    public void processOnFocusChange(View view, boolean hasFocus) {
        refreshFocusWidgetLayout(view, hasFocus);
    }

    // ///////////////////////////////////////////////////////////////////////
    // --回收--
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void clear() {
        // Empties every slot list so a later initParamMode can collect widgets again; the views
        // and their listeners are left as they are.
        txtParamNames.clear();
        txtParamValues.clear();
        txtParamUnits.clear();
        imgModes.clear();
        txtModes.clear();
    }

}
