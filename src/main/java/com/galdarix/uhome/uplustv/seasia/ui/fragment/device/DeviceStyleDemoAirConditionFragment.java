/*
 * Renders an air-conditioner detail screen from the card's provider and lets the user operate it
 * by editing the provider's demo attributes directly. initViews binds a fixed set of widgets: five
 * parameter rows, two adjust rows and five mode buttons. initParamAdjustMode then registers only
 * as many of each as the provider's text, enum and switch lists hold, and hides the rest.
 * Registered widgets sit in parallel lists where position k matches element k of the matching
 * provider list, and every refresh loop walks those lists. Clicks and focus changes update
 * DemoDevAttrEnum, DemoDevAttrSwitch and DemoProvider state, call refreshLayout to redraw from it,
 * then show a toast describing the change.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrEnum;
import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrSwitch;
import com.galdarix.uhome.core.singlecard.singleprovider.DemoProvider;
import com.galdarix.uhome.core.util.CommonUtil;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.util.ArrayList;
import java.util.List;

// 本例是自定义providr的示例
public class DeviceStyleDemoAirConditionFragment extends BaseDeviceFragment{
    private static final String TAG = DeviceStyleDemoAirConditionFragment.class.getSimpleName();

    /**
     * Creates the fragment with an empty arguments Bundle; all data comes later from devCard,
     * which this class reads but never assigns.
     */
    public static DeviceStyleDemoAirConditionFragment newInstance(){
        Bundle args = new Bundle();
        DeviceStyleDemoAirConditionFragment fragment = new DeviceStyleDemoAirConditionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView txtName;
    private TextView txtStatus;
    private TextView txtPosition;

    private View layoutParam1;
    private View layoutParam2;
    private View layoutParam3;
    private View layoutParam4;
    private View layoutParam5;
    private TextView txtParamName1;
    private TextView txtParamName2;
    private TextView txtParamName3;
    private TextView txtParamName4;
    private TextView txtParamName5;
    private TextView txtParamValue1;
    private TextView txtParamValue2;
    private TextView txtParamValue3;
    private TextView txtParamValue4;
    private TextView txtParamValue5;
    private TextView txtParamUnit1;
    private TextView txtParamUnit2;
    private TextView txtParamUnit3;
    private TextView txtParamUnit4;
    private TextView txtParamUnit5;

    private View layoutAdjust1;
    private View layoutAdjust2;
    private TextView txtAdjustName1;
    private TextView txtAdjustName2;
    private TextView txtAdjustValue1;
    private TextView txtAdjustValue2;
    private TextView txtAdjustUnit1;
    private TextView txtAdjustUnit2;
    private ImageView imgAdjustReduce1;
    private ImageView imgAdjustReduce2;
    private ImageView imgAdjustAdd1;
    private ImageView imgAdjustAdd2;

    private View layoutMode1;
    private View layoutMode2;
    private View layoutMode3;
    private View layoutMode4;
    private View layoutMode5;
    private ImageView imgMode1;
    private ImageView imgMode2;
    private ImageView imgMode3;
    private ImageView imgMode4;
    private ImageView imgMode5;
    private TextView txtMode1;
    private TextView txtMode2;
    private TextView txtMode3;
    private TextView txtMode4;
    private TextView txtMode5;


    /**
     * Parameter rows actually in use, appended by addParam in provider order, so entry k shows
     * element k of getDevAttrTextList. The capacity of 5 only sizes the backing array; it does not
     * cap the list.
     */
    private List<TextView> txtParamNames = new ArrayList<>(5);
    private List<TextView> txtParamValues = new ArrayList<>(5);
    private List<TextView> txtParamUnits = new ArrayList<>(5);

    /**
     * Adjust rows in use, filled by addAdjust; entry k of each of these five lists belongs to
     * element k of getDevAttrEnumList.
     */
    private List<TextView> txtAdjustNames = new ArrayList<>(2);
    private List<TextView> txtAdjustValues = new ArrayList<>(2);
    private List<TextView> txtAdjustUnits = new ArrayList<>(2);
    private List<ImageView> imgAdjustReduces = new ArrayList<>(2);
    private List<ImageView> imgAdjustAdds = new ArrayList<>(2);

    /**
     * Mode buttons in use, filled by addMode; entry k belongs to element k of
     * getDevAttrSwitchList, and entry 0 is treated as the power switch throughout.
     */
    private List<ImageView> imgModes = new ArrayList<>(5);
    private List<TextView> txtModes = new ArrayList<>(5);

    @Override
    public View inflateLayout() {
        // Inflates with a null parent, so the root keeps only the layout params its own XML
        // defines.
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_3, null);
    }

    @Override
    public boolean initViews() {
        // getView() must already return the inflated layout here, because every widget is looked
        // up under it.
        txtName = (TextView)getView().findViewById(R.id.txt_device_name);
        txtStatus = (TextView)getView().findViewById(R.id.txt_device_status);
        txtPosition = (TextView)getView().findViewById(R.id.txt_device_position);

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

        // The five parameter rows reuse the same child ids, so each child is looked up inside its
        // own row layout rather than from the fragment root, which would return the first row's
        // child every time.
        txtParamName1 = (TextView)layoutParam1.findViewById(R.id.txt_device_param_name);
        txtParamName2 = (TextView)layoutParam2.findViewById(R.id.txt_device_param_name);
        txtParamName3 = (TextView)layoutParam3.findViewById(R.id.txt_device_param_name);
        txtParamName4 = (TextView)layoutParam4.findViewById(R.id.txt_device_param_name);
        txtParamName5 = (TextView)layoutParam5.findViewById(R.id.txt_device_param_name);

        txtParamValue1 = (TextView)layoutParam1.findViewById(R.id.txt_device_param_value);
        txtParamValue2 = (TextView)layoutParam2.findViewById(R.id.txt_device_param_value);
        txtParamValue3 = (TextView)layoutParam3.findViewById(R.id.txt_device_param_value);
        txtParamValue4 = (TextView)layoutParam4.findViewById(R.id.txt_device_param_value);
        txtParamValue5 = (TextView)layoutParam5.findViewById(R.id.txt_device_param_value);

        txtParamUnit1 = (TextView)layoutParam1.findViewById(R.id.txt_device_param_unit);
        txtParamUnit2 = (TextView)layoutParam2.findViewById(R.id.txt_device_param_unit);
        txtParamUnit3 = (TextView)layoutParam3.findViewById(R.id.txt_device_param_unit);
        txtParamUnit4 = (TextView)layoutParam4.findViewById(R.id.txt_device_param_unit);
        txtParamUnit5 = (TextView)layoutParam5.findViewById(R.id.txt_device_param_unit);

        // The adjust and mode widgets have distinct ids, so they can be found from the root
        // directly.
        layoutAdjust1 = getView().findViewById(R.id.layout_device_detail_adjustment_1);
        layoutAdjust2  = getView().findViewById(R.id.layout_device_detail_adjustment_2);
        txtAdjustName1 = (TextView)getView().findViewById(R.id.txt_device_adjust_name_1);
        txtAdjustName2 = (TextView)getView().findViewById(R.id.txt_device_adjust_name_2);
        txtAdjustValue1 = (TextView)getView().findViewById(R.id.txt_device_adjust_value_1);
        txtAdjustValue2 = (TextView)getView().findViewById(R.id.txt_device_adjust_value_2);
        txtAdjustUnit1 = (TextView)getView().findViewById(R.id.txt_device_adjust_unit_1);
        txtAdjustUnit2 = (TextView)getView().findViewById(R.id.txt_device_adjust_unit_2);
        imgAdjustReduce1 = (ImageView)getView().findViewById(R.id.img_device_adjust_reduce_1);
        imgAdjustReduce2 = (ImageView)getView().findViewById(R.id.img_device_adjust_reduce_2);
        imgAdjustAdd1 = (ImageView)getView().findViewById(R.id.img_device_adjust_add_1);
        imgAdjustAdd2 = (ImageView)getView().findViewById(R.id.img_device_adjust_add_2);

        layoutMode1 = getView().findViewById(R.id.layout_device_mode_1);
        layoutMode2 = getView().findViewById(R.id.layout_device_mode_2);
        layoutMode3 = getView().findViewById(R.id.layout_device_mode_3);
        layoutMode4 = getView().findViewById(R.id.layout_device_mode_4);
        layoutMode5 = getView().findViewById(R.id.layout_device_mode_5);
        imgMode1 = (ImageView)getView().findViewById(R.id.img_device_mode_1);
        imgMode2 = (ImageView)getView().findViewById(R.id.img_device_mode_2);
        imgMode3 = (ImageView)getView().findViewById(R.id.img_device_mode_3);
        imgMode4 = (ImageView)getView().findViewById(R.id.img_device_mode_4);
        imgMode5 = (ImageView)getView().findViewById(R.id.img_device_mode_5);
        txtMode1 = (TextView)getView().findViewById(R.id.txt_device_mode_1);
        txtMode2 = (TextView)getView().findViewById(R.id.txt_device_mode_2);
        txtMode3 = (TextView)getView().findViewById(R.id.txt_device_mode_3);
        txtMode4 = (TextView)getView().findViewById(R.id.txt_device_mode_4);
        txtMode5 = (TextView)getView().findViewById(R.id.txt_device_mode_5);

        // init param amount and adjust amount and mode amount depending on demoDeviceProvider
        initParamAdjustMode();

        return true;
    }

    /**
     * Runs after all widgets are bound, because it hides row layouts and registers listeners on
     * them. With no provider it returns at once: nothing is hidden and the view lists stay empty,
     * so later refresh loops do nothing.
     */
    private void initParamAdjustMode(){

        // init param amount according to different provider here
        // 初始化参数数量
        if(null == devCard.getProvider()){
            return;
        }
        // Shows one row per text attribute, up to five. For example, three text attributes
        // register rows 1 to 3 and hide rows 4 and 5. Registered rows are not made visible here;
        // they keep the visibility set in the layout. Five or more attributes go to the default
        // branch, and anything past the fifth is never displayed.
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
            default:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);
                break;
        }

        // init adjust amount according to different provider here
        // 初始化调节数量
        switch (devCard.getProvider().getDevAttrEnumList().size()) {
            // Same scheme for the two adjust rows: no enum attributes hides both, one registers
            // the first, and two or more register both, so extra enums get no row.
            case 0:
                layoutAdjust1.setVisibility(View.GONE);
                layoutAdjust2.setVisibility(View.GONE);
                break;
            case 1:
                addAdjust(txtAdjustName1, txtAdjustValue1, txtAdjustUnit1, imgAdjustReduce1, imgAdjustAdd1);
                layoutAdjust2.setVisibility(View.GONE);
                break;
            default:
                addAdjust(txtAdjustName1, txtAdjustValue1, txtAdjustUnit1, imgAdjustReduce1, imgAdjustAdd1);
                addAdjust(txtAdjustName2, txtAdjustValue2, txtAdjustUnit2, imgAdjustReduce2, imgAdjustAdd2);
                break;
        }


        // init mode amount according to different provider here
        // 初始化模式数量; 多于5个时按照5个控件进行适配
        final int modeAmount = devCard.getProvider().getDevAttrSwitchList().size();
        // Modes follow the parameter scheme: at most five buttons, and any switch past the fifth
        // is never shown or clickable.
        switch (modeAmount) {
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

        // 第一个模式是开关机，名字需要特别处理
        if (modeAmount > 0) {
            // The first switch is the power switch, so its label shows the action a click would
            // perform: "shutdown" while it is on, "boot" while it is off. This replaces nothing
            // yet; refreshDevice later writes the switch's own label first and, when online,
            // refreshMode overwrites it with the same rule.
            if (((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(0)).isOn()) {
                txtMode1.setText(R.string.shutdown);
            } else {
                txtMode1.setText(R.string.boot);
            }
        }
    }

    /**
     * Only records the row; parameters are display-only, so no listeners are attached.
     */
    private void addParam(TextView txtParamName, TextView txtParamValue, TextView txtParamUnit){
        txtParamNames.add(txtParamName);
        txtParamValues.add(txtParamValue);
        txtParamUnits.add(txtParamUnit);
    }

    /**
     * Wires one adjust row's minus and plus buttons to this fragment's click and focus handling,
     * then records all five widgets at the same list position.
     */
    private void addAdjust(TextView txtAdjustName, TextView txtAdjustValue, TextView txtAdjustUnit,
                               ImageView imgAdjustReduce, ImageView imgAdjustAdd){
        // The fragment itself is the listener; the base class is expected to forward events to
        // processOnClick and processOnFocusChange.
        imgAdjustReduce.setOnClickListener(this);
        imgAdjustReduce.setOnFocusChangeListener(this);
        imgAdjustAdd.setOnClickListener(this);
        imgAdjustAdd.setOnFocusChangeListener(this);

        txtAdjustNames.add(txtAdjustName);
        txtAdjustValues.add(txtAdjustValue);
        txtAdjustUnits.add(txtAdjustUnit);
        imgAdjustReduces.add(imgAdjustReduce);
        imgAdjustAdds.add(imgAdjustAdd);
    }

    /**
     * Registers a mode button for clicks and focus and records it with its caption at the same
     * position, which must match the switch list index used in processClickMode.
     */
    private void addMode(ImageView imgMode, TextView txtMode){
        imgMode.setOnClickListener(this);
        imgMode.setOnFocusChangeListener(this);
        imgModes.add(imgMode);
        txtModes.add(txtMode);
    }

    @Override
    public void refreshLayout() {
        // Each refresh redraws everything from the provider. Order matters: refreshDevice resets
        // icons and tags, refreshFocusWidgetEnable then sets which buttons can take focus, and
        // only then is the focused widget restyled.
        if (devCard.getProvider() == null) {
            return;
        }
        // 刷新设备状态
        refreshDevice();

        // 刷新焦点UI
        refreshFocusWidgetEnable();

        // refreshDevice has just replaced the focused button's image with its default icon, so the
        // focused look is reapplied here; currentFocusView and isCurrentFocusViewFocused are
        // inherited state.
        if (isCurrentFocusViewFocused && currentFocusView != null) {
            // 刷新已获焦点的焦点UI
            refreshFocusWidgetLayout(currentFocusView, isCurrentFocusViewFocused);
        }
    }

    /**
     * Restyles one adjust or mode button for its focus state. Adjust buttons pass whether a step
     * in that direction is possible; mode buttons pass the switch's on state.
     */
    private void refreshFocusWidgetLayout(View view, boolean isFocus) {

        if (view == null) {
            return;
        }

        // While the device is offline, refreshDevice has already drawn every button as disabled,
        // and focus styling is skipped so it stays that way.
        if (UpDeviceStatus.OFFLINE == devCard.getProvider().getDeviceStatus()) {
            return;
        }

        // Each id maps to a fixed list position. The lookups only reach ids of buttons that
        // addAdjust or addMode registered, so a listed position always exists when its case runs.
        switch (view.getId()) {
            case R.id.img_device_adjust_add_1:
                UIUtil.refreshFocusAddReduceWidget(imgAdjustAdds.get(0), isFocus,
                        hasNextValue(0, false));
                break;
            case R.id.img_device_adjust_add_2:
                UIUtil.refreshFocusAddReduceWidget(imgAdjustAdds.get(1), isFocus,
                        hasNextValue(1, false));
                break;
            case R.id.img_device_adjust_reduce_1:
                UIUtil.refreshFocusAddReduceWidget(imgAdjustReduces.get(0), isFocus,
                        hasNextValue(0, true));
                break;
            case R.id.img_device_adjust_reduce_2:
                UIUtil.refreshFocusAddReduceWidget(imgAdjustReduces.get(1), isFocus,
                        hasNextValue(1, true));
                break;
            // Mode k's image is imgModes.get(k-1) and its state is switch k-1, matching the order
            // addMode used.
            case R.id.img_device_mode_1:
                UIUtil.refreshFocusWidget(imgModes.get(0), isFocus,
                        ((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(0)).isOn());
                break;
            case R.id.img_device_mode_2:
                UIUtil.refreshFocusWidget(imgModes.get(1), isFocus,
                        ((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(1)).isOn());
                break;
            case R.id.img_device_mode_3:
                UIUtil.refreshFocusWidget(imgModes.get(2), isFocus,
                        ((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(2)).isOn());
                break;
            case R.id.img_device_mode_4:
                UIUtil.refreshFocusWidget(imgModes.get(3), isFocus,
                        ((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(3)).isOn());
                break;
            case R.id.img_device_mode_5:
                UIUtil.refreshFocusWidget(imgModes.get(4), isFocus,
                        ((DevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(4)).isOn());
                break;
        }

    }

    /** 刷新可能需要隐藏焦点的状态 */
    private void refreshFocusWidgetEnable() {
        // 刷新焦点控件的是否可点击
        for (int i = 0; i < imgAdjustReduces.size(); i++) {
            // A minus or plus button can take focus and clicks only when its enum is enabled and
            // the value can still move that way. For example, at the lowest value of the range the
            // minus button becomes unfocusable, so navigation skips it.
            imgAdjustReduces.get(i).setFocusable(
                    devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, true));
            imgAdjustReduces.get(i).setClickable(
                    devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, true));
        }
        for (int i = 0; i < imgAdjustAdds.size(); i++) {
            imgAdjustAdds.get(i).setFocusable(
                    devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, false));
            imgAdjustAdds.get(i).setClickable(
                    devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, false));
        }

        // Mode buttons depend only on their switch's enable flag, which processClickMode and
        // setEnable update: the power-off state and the currently selected mode both disable
        // buttons here.
        for (int i = 0; i < imgModes.size(); i++) {
            imgModes.get(i).setFocusable(
                    devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
            imgModes.get(i).setClickable(
                    devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
        }
    }

    private void refreshDevice() {

        // Name and position come from device info rather than the provider, so they show even when
        // offline.
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());// 设备部署位置(房间名)
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());// 设备显示名称

        // param name
        for (int i = 0; i < txtParamNames.size(); i++) {
            // Labels and units are written for every registered row whatever the status; only
            // values depend on online state below.
            txtParamNames.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getLabel());
        }
        // param value
        for (int i = 0; i < txtParamValues.size(); i++) {
            // Values start as the placeholder and are overwritten with real data only in the
            // online branch further down.
            txtParamValues.get(i).setText(R.string.data_null_short);
        }
        // param unit
        for (int i = 0; i < txtParamUnits.size(); i++) {
            txtParamUnits.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getUnit());
        }

        // adjust enum name
        for (int i = 0; i < txtAdjustNames.size(); i++) {
            txtAdjustNames.get(i).setText(
                    devCard.getProvider().getDevAttrEnumList().get(i).getLabel());
        }
        // adjust enum value
        for (int i = 0; i < txtAdjustValues.size(); i++) {
            // param数据格式化规则可根据显示进行自定义处理
            String value = devCard.getProvider().getDevAttrEnumList().get(i).getValue();
            // The enum's raw value is shown through DeviceUtil.getFormatValue; the existing note
            // says this formatting may be customised for display.
            txtAdjustValues.get(i).setText(DeviceUtil.getFormatValue(value));
        }
        // adjust enum unit
        for (int i = 0; i < txtAdjustUnits.size(); i++) {
            txtAdjustUnits.get(i).setText(devCard.getProvider().getDevAttrEnumList().get(i).getUnit());
        }
        // adjust enum icon
        for (int i = 0; i < imgAdjustReduces.size(); i++) {
            imgAdjustReduces.get(i).setImageResource(R.drawable.ic_reduce);
            // Each button stores its default and selected drawable ids as tags, so UIUtil can swap
            // icons on focus without knowing which button it has.
            imgAdjustReduces.get(i).setTag(R.string.key_default_id, R.drawable.ic_reduce);
            imgAdjustReduces.get(i).setTag(R.string.key_selected_id, R.drawable.ic_reduce_selected);
        }
        for (int i = 0; i < imgAdjustAdds.size(); i++) {
            imgAdjustAdds.get(i).setImageResource(R.drawable.ic_add);
            imgAdjustAdds.get(i).setTag(R.string.key_default_id, R.drawable.ic_add);
            imgAdjustAdds.get(i).setTag(R.string.key_selected_id, R.drawable.ic_add_selected);
        }

        // mode img && name
        for (int i = 0; i < imgModes.size(); i++) {
            // Mode icons come from the switch itself and are stored as tags in the same way as the
            // adjust icons. The caption is set from the switch label, and refreshMode may replace
            // it for the power button.
            int defaultId = devCard.getProvider().getDevAttrSwitchList().get(i).getIconResId(mActivity);
            int focusId = devCard.getProvider().getDevAttrSwitchList().get(i).getIconSeletedResId(mActivity);
            String labelStr = devCard.getProvider().getDevAttrSwitchList().get(i).getLabel();
            imgModes.get(i).setImageResource(defaultId);
            txtModes.get(i).setText(labelStr);
            imgModes.get(i).setTag(R.string.key_default_id, defaultId);
            imgModes.get(i).setTag(R.string.key_selected_id, focusId);
        }

        // The status text is shown for every state; only the offline state gets its own branch
        // below.
        final UpDeviceStatus upDeviceStatus = devCard.getProvider().getDeviceStatus();
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(upDeviceStatus));

        // Offline blanks every value and disables every adjust and mode button. refreshMode is not
        // called, so the power caption keeps the switch label set above.
        if (upDeviceStatus == UpDeviceStatus.OFFLINE) {
            // 离线，参数全置空
            for (int i = 0; i < txtParamValues.size(); i++) {
                txtParamValues.get(i).setText(R.string.data_null_short);
            }
            // 离线，无焦点
            for (int i = 0; i < txtAdjustValues.size(); i++) {
                txtAdjustValues.get(i).setText(R.string.data_null_short);
            }
            for (int i = 0; i < imgAdjustReduces.size(); i++) {
                UIUtil.setAddReduceViewStatus(imgAdjustReduces.get(i), DeviceUtil.ViewStatus.DISABLE);
            }
            for (int i = 0; i < imgAdjustAdds.size(); i++) {
                UIUtil.setAddReduceViewStatus(imgAdjustAdds.get(i), DeviceUtil.ViewStatus.DISABLE);
            }
            for (int i = 0; i < imgModes.size(); i++) {
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
            }

        } else {
            // 参数值
            for (int i = 0; i < txtParamValues.size(); i++) {
                // Online parameter values are formatted by DeviceUtil from the device type id and
                // the text attribute. The cast assumes every provider text attribute is a
                // DevAttrText.
                txtParamValues.get(i).setText(DeviceUtil.getArgumentValue(mActivity,
                        false,
                        devCard.getDeviceInfo().getTypeId(),
                        (DevAttrText)devCard.getProvider().getDevAttrTextList().get(i)));
            }

            // 设置按钮状态
            for (int i = 0; i < imgAdjustReduces.size(); i++) {
                // Same test as refreshFocusWidgetEnable: the button looks available (OFF) only
                // when the enum is enabled and a neighbouring value exists, otherwise DISABLE, so
                // appearance and focusability agree.
                if (devCard.getProvider().getDevAttrEnumList().get(i).isEnable()
                        && hasNextValue(i, true)) {
                    UIUtil.setAddReduceViewStatus(imgAdjustReduces.get(i), DeviceUtil.ViewStatus.OFF);
                } else {
                    UIUtil.setAddReduceViewStatus(imgAdjustReduces.get(i), DeviceUtil.ViewStatus.DISABLE);
                }
            }
            for (int i = 0; i < imgAdjustAdds.size(); i++) {
                if (devCard.getProvider().getDevAttrEnumList().get(i).isEnable()
                        && hasNextValue(i, false)) {
                    UIUtil.setAddReduceViewStatus(imgAdjustAdds.get(i), DeviceUtil.ViewStatus.OFF);
                } else {
                    UIUtil.setAddReduceViewStatus(imgAdjustAdds.get(i), DeviceUtil.ViewStatus.DISABLE);
                }
            }

            // 刷新模式
            refreshMode();
        }
        // Runs in both branches, after values are set, so every value/unit pair is passed to
        // UIUtil.formatParamViewByData along with the placeholder text and can react to it.
        for (int i = 0; i < txtAdjustValues.size(); i++) {
            UIUtil.formatParamViewByData(txtAdjustValues.get(i), txtAdjustUnits.get(i),
                    getString(R.string.data_null_short));
        }
        for (int i = 0; i < txtParamValues.size(); i++) {
            UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i),
                    getString(R.string.data_null_short));
        }
    }

    /**
     * 刷新模式的选中和状态
     */
    private void refreshMode() {
        // Draws mode states with power taking precedence. Switch 0 decides isOpen on the first
        // pass, and later modes read it. For example, if power is off and switch 2 is on, mode 2
        // is still drawn DISABLE; with power on it is drawn ON.
        boolean isOpen = false;
        for (int i = 0; i < imgModes.size(); i++) {
            // isOpen is only set at i == 0, so the loop relies on the power switch being at
            // position 0.
            if (i == 0) {
                // 开机与其他模式为互斥
                if (devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                    isOpen = true;// 当前为打开状态
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                    txtMode1.setText(R.string.shutdown);// 当前为开机状态，显示 关机
                } else {
                    isOpen = false;// 当前为未打开状态
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                    txtMode1.setText(R.string.boot);// 当前为关机状态，显示 开机
                }
            } else if (isOpen && devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                // 选中
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
            } else if (isOpen && !devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                // 未选中
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
            } else {
                // 未开机时不可用
                UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
            }
        }
    }

    @Override
    public void processOnClick(View v) {
        switch (v.getId()) {

            // The first adjust row steps its enum to the neighbouring value in getValueRange. The
            // guard repeats the focusable test, so a click that arrives while stepping is
            // impossible is ignored.
            case R.id.img_device_adjust_add_1:
                if(devCard.getProvider().getDevAttrEnumList().get(0).isEnable()
                        && hasNextValue(0, false)){
                    ((DemoDevAttrEnum)devCard.getProvider().getDevAttrEnumList().get(0))
                            .selectValue(getNextValue(0, false));
                    // The new value is redrawn before the toast is built, so showRemind reads the
                    // updated enum value as the set temperature.
                    refreshLayout();
                    showRemind(1);
                }
                break;

            case R.id.img_device_adjust_reduce_1:
                if(devCard.getProvider().getDevAttrEnumList().get(0).isEnable()
                        && hasNextValue(0, true)){
                    ((DemoDevAttrEnum)devCard.getProvider().getDevAttrEnumList().get(0))
                            .selectValue(getNextValue(0, true));
                    refreshLayout();
                    showRemind(1);
                }
                break;

            case R.id.img_device_mode_1:
                processClickMode(0);
                break;
            case R.id.img_device_mode_2:
                processClickMode(1);
                break;
            case R.id.img_device_mode_3:
                processClickMode(2);
                break;
            case R.id.img_device_mode_4:
                processClickMode(3);
                break;
            case R.id.img_device_mode_5:
                processClickMode(4);
                break;

            default:
                break;
        }

    }

    /**
     * 模式点击的处理
     * @param index 点击的模式的index
     */
    private void processClickMode(int index) {
        // Disabled switches ignore clicks: this covers the power-off state and the already
        // selected mode, which stays selected until another mode is picked.
        if (devCard.getProvider().getDevAttrSwitchList().get(index).isEnable()) {
            // The clicked switch is flipped first, and the status and exclusivity updates below
            // follow from that new value.
            final boolean on = devCard.getProvider().getDevAttrSwitchList().get(index).isOn();
            ((DemoDevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(index)).setOn(!on);
            // 开机与其他模式为互斥
            if (index == 0) {
                // 第一个是开机
                UpDeviceStatus upDeviceStatus = devCard.getProvider().getDeviceStatus();
                // Only STANDBY and RUNNING are swapped. Any other status is written back
                // unchanged, and setEnable is not called. STANDBY to RUNNING enables the controls,
                // and RUNNING to STANDBY disables them.
                if (UpDeviceStatus.STANDBY.equals(upDeviceStatus)) {
                    upDeviceStatus = UpDeviceStatus.RUNNING;
                    setEnable(true);
                } else if (UpDeviceStatus.RUNNING.equals(upDeviceStatus)) {
                    upDeviceStatus = UpDeviceStatus.STANDBY;
                    setEnable(false);
                }
                ((DemoProvider)devCard.getProvider()).setDeviceStatus(upDeviceStatus);
            } else {
                // 其余模式互斥，从下标1开始
                for (int i = 1; i < devCard.getProvider().getDevAttrSwitchList().size(); i++) {
                    // Makes modes 1 and up mutually exclusive: every other mode is turned off and
                    // made clickable, and the clicked one is disabled. That is why a selected mode
                    // can only be left by choosing another mode.
                    if (i != index){
                        ((DemoDevAttrSwitch)devCard.getProvider().getDevAttrSwitchList()
                                .get(i)).setOn(false);
                        ((DemoDevAttrSwitch)devCard.getProvider().getDevAttrSwitchList()
                                .get(i)).setEnable(true);
                    } else {// index的模式是选中状态
                        ((DemoDevAttrSwitch)devCard.getProvider().getDevAttrSwitchList()
                                .get(i)).setEnable(false);
                    }
                }
            }
            // Redraws from the changed state before the toast, so the message reflects the new
            // power and mode state. Code 0 is a power change and code 2 a mode change.
            refreshLayout();
            if (index == 0) {
                showRemind(0);
            } else {
                showRemind(2);
            }
        }
    }

    /**
     * Turns the controls on or off with the power state: every enum attribute, and every switch
     * from position 1 up, while switch 0 (power) stays clickable.
     */
    private void setEnable(boolean isEnable){
        for(int i = 0; i < devCard.getProvider().getDevAttrEnumList().size(); i++){
            ((DemoDevAttrEnum)devCard.getProvider().getDevAttrEnumList().get(i)).setEnable(isEnable);
        }
        for(int i = 1; i < devCard.getProvider().getDevAttrSwitchList().size(); i++){
            DemoDevAttrSwitch demoDevAttrSwitch = (DemoDevAttrSwitch)devCard.getProvider().getDevAttrSwitchList().get(i);
            // When powering on, a mode that is already selected keeps its disabled flag so it
            // cannot be clicked again. When powering off, every mode is disabled.
            if(isEnable && demoDevAttrSwitch.isOn()){
                // 开机时已选中的模式保持不可点击
            }else{
                demoDevAttrSwitch.setEnable(isEnable);
            }
        }
    }

    /**
     * 显示提醒
     * @param remindCode 0: 开关机, 1: 温度调节, 2: 模式切换
     */
    private void showRemind(int remindCode) {
        // Reads element 0 of both the text and enum lists, so it needs at least one of each; the
        // first text value is shown as indoor temperature and the first enum value as set
        // temperature.
        final String deviceName = devCard.getDeviceInfo().getBasic().getDisplayName();

        // 温度参数
        final String indoorTemp = devCard.getProvider().getDevAttrTextList().get(0).getValue()
                + getString(R.string.temperature_unit);
        final String indoorTempName = getString(R.string.indoor_temperature);

        // Temperature strings are built from raw attribute values plus the unit string before the
        // remind code is checked, so every branch that shows a toast uses the same values.
        final String returnTemp = devCard.getProvider().getDevAttrEnumList().get(0).getValue()
                + getString(R.string.temperature_unit);
        final String returnTempName = getString(R.string.setting_temperature);

        final int iconResId = R.drawable.ic_dev_air_conditioner_hang_card;
        String content = null;

        // Code 0 reports power. It reads switch 0 after processClickMode has already flipped it,
        // so off means the device was just switched off.
        if (remindCode == 0) {
            // 开关机
            final boolean isOn = ((DemoDevAttrSwitch)(devCard.getProvider()
                    .getDevAttrSwitchList().get(0))).isOn();
            // A power-off toast carries only the message, because the temperatures cannot be
            // adjusted while off.
            if (!isOn) {
                content = String.format(getString(R.string.remind_device_off), deviceName);

                // 关机时两个参数都无法调节，所以显示用不带参数的方法
                showDeviceOffRemind(iconResId, content);

                return;
            } else{
                content = String.format(getString(R.string.remind_device_on), deviceName);
            }
        } else if (remindCode == 1) {

            content = String.format(getString(R.string.remind_device_temperature_change), deviceName);

        } else if (remindCode == 2) {
            // 模式
            String modeName = "";
            // Names the first selected mode from position 1. Positions 1, 2 and 3 map to cooling,
            // heating and dehumidification, while a selected mode at position 4 or beyond, or none
            // at all, leaves the name empty in the message.
            for (int i = 1; i < devCard.getProvider().getDevAttrSwitchList().size(); i++){
                if (devCard.getProvider().getDevAttrSwitchList()
                .get(i).isOn()) {
                    if (i == 1) {
                        modeName = getString(R.string.refrigeration);
                        break;
                    } else if (i == 2) {
                        modeName = getString(R.string.heating);
                        break;
                    } else if (i == 3) {
                        modeName = getString(R.string.dehumidification);
                        break;
                    }
                }
            }

            content = String.format(getString(R.string.remind_device_mode_change), deviceName, modeName);

        }

        // Power-on, temperature and mode toasts all append the indoor and set temperature lines.
        showDeviceOnRemind(iconResId, content,
                indoorTemp, indoorTempName, returnTemp, returnTempName);

    }

    /**
     * 显示提醒信息
     * @param iconResId 图标id
     * @param content 内容
     * @param param1 第一个参数的值
     * @param name1 第一个参数的名称
     * @param param2 第二个参数的值
     * @param name2 第二个参数的名称
     */
    private void showDeviceOnRemind(int iconResId, String content, String param1,
                                    String name1, String param2, String name2) {
        // Adds a line "name：value" for each pair only when both parts are non-empty. For example,
        // content "A" with pairs (N1, P1) and (N2, P2) becomes "A\nN1：P1\nN2：P2".
        try {
            if (!TextUtils.isEmpty(param1)) {
                if (!TextUtils.isEmpty(name1)) {
                    content += "\n" + name1 + "：" + param1;
                }
            }
            if (!TextUtils.isEmpty(param2)) {
                if (!TextUtils.isEmpty(name2)) {
                    content += "\n" + name2 + "：" + param2;
                }
            }
            // Any exception while building or showing the toast is caught and printed, so a failed
            // toast never interrupts the click handling that called it.
            MToast.makeToast(content, 3000, iconResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the message with the same icon and the 3000 argument, with no parameter lines.
     */
    private void showDeviceOffRemind(int iconResId, String content){
        MToast.makeToast(content, 3000, iconResId);
    }

    /**
     * 键是否还有下一个值可以选中
     * @param index 需要设置的键的index
     * @param isReduce 需要设置键的值的趋势（变大或者变小）
     * @return 当前值在取值范围内且朝该方向还有下一个值时为true
     */
    private boolean hasNextValue(int index, boolean isReduce) {
        // Returns false when the enum list is null or too short, so the callers' guards also cover
        // rows the provider lacks.
        if(devCard.getProvider().getDevAttrEnumList() != null
                && devCard.getProvider().getDevAttrEnumList().size() > index ){
            // The current value and each range entry are compared as the floats
            // CommonUtil.getFloatValue returns, not as strings.
            float currentValue = CommonUtil.getFloatValue(
                    devCard.getProvider().getDevAttrEnumList().get(index).getValue());
            List<String> values = devCard.getProvider().getDevAttrEnumList().get(index).getValueRange();
            for(int i = 0; i < values.size(); i++){
                if(currentValue == CommonUtil.getFloatValue(values.get(i))){
                    if(isReduce){
                        i -= 1;
                    }else{
                        i += 1;
                    }
                    // For range ["16","17","18"]: current "16" with reduce gives position -1, so
                    // false; with add gives 1, so true. A current value not in the range returns
                    // false through the line after the loop.
                    if (i >= 0 && i <= (values.size() - 1)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            // The current value matched no range entry, so stepping is not possible in either
            // direction.
            return false;
        }else{
            return false;
        }
    }

    private String getNextValue(int index, boolean isReduce){
        // Returns an empty string for an index the provider lacks, where hasNextValue returns
        // false.
        if(devCard.getProvider().getDevAttrEnumList().size() <= index){
            return "";
        }
        String lastValue = devCard.getProvider().getDevAttrEnumList().get(index).getValue();
        // Defaults to the current value, so a value not in the range or at either end is returned
        // unchanged rather than failing.
        String nextValue = lastValue;
        float currentValue = CommonUtil.getFloatValue(lastValue);
        List<String> values = devCard.getProvider().getDevAttrEnumList().get(index).getValueRange();
        // Uses the same float matching as hasNextValue. For range ["16","17","18"], "17" with add
        // returns "18", and "18" with add returns "18" unchanged.
        for(int i = 0; i < values.size(); i ++){
            if(currentValue != CommonUtil.getFloatValue(values.get(i))){
                continue;
            }
            if(isReduce){
                i -= 1;
            }else{
                i += 1;
            }
            // The loop index is changed here but the loop exits right after at break, so the
            // change never affects iteration.
            if (i >= 0 && i <= (values.size() - 1)) {
                nextValue = values.get(i);
            }
            break;
        }
        return nextValue;
    }

    @Override
    public void processOnFocusChange(View view, boolean hasFocus) {
        // Restyles the button that gained or lost focus with the same rules refreshLayout uses.
        refreshFocusWidgetLayout(view, hasFocus);
    }

    /**
     * 清空参数和模式控件列表
     */
    @Override
    public void clear(){
        // Empties the parameter and mode lists so that a later initParamAdjustMode call does not
        // append those rows a second time.
        txtParamNames.clear();
        txtParamValues.clear();
        txtParamUnits.clear();

        imgModes.clear();
        txtModes.clear();
    }
}
