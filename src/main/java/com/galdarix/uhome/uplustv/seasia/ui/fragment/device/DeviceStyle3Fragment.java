/*
 * Shows one device as a detail screen with up to five read-only text parameters, up to two stepped
 * adjusters with minus and plus buttons, and up to five mode switches, and sends clicks on those
 * controls to the device. initViews finds the fixed widgets, then initParamAdjustMode hides unused
 * rows and registers the used widgets into parallel lists whose index i matches index i of the
 * provider's text, enum and switch attribute lists. refreshLayout redraws everything from devCard,
 * and an offline device forces placeholders and disabled looks. Clicks either step an enum value
 * to its neighbour or toggle a switch through an RxJava call, with a dialog shown until the result
 * arrives on the main thread.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.core.util.CommonUtil;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备控制界面样式3
 */

public class DeviceStyle3Fragment extends BaseDeviceFragment {

    private static final String TAG = "DeviceStyle3Fragment";

    /**
     * Header texts for the device name, status and position; refreshDevice rewrites them on every
     * refresh.
     */
    private TextView txtName;
    private TextView txtStatus;
    private TextView txtPosition;

    /**
     * Five fixed text-parameter rows. Each row is the same sub-layout, so the name, value and unit
     * children below share ids and must be looked up through their own row.
     */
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

    /**
     * Two fixed adjuster rows, each with a name, a value, a unit and reduce/add buttons; slot 1
     * maps to enum attribute 0 and slot 2 to enum attribute 1.
     */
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

    /**
     * Five fixed mode slots, each an icon plus a caption, mapped in order to the provider's switch
     * attributes 0 to 4.
     */
    private View layoutMode1;
    private View layoutMode2;
    private View layoutMode3;
    private View layoutMode4;
    private View layoutMode5;
    private TextView txtMode1;
    private TextView txtMode2;
    private TextView txtMode3;
    private TextView txtMode4;
    private TextView txtMode5;
    private ImageView imgMode1;
    private ImageView imgMode2;
    private ImageView imgMode3;
    private ImageView imgMode4;
    private ImageView imgMode5;

    /**
     * Widgets of the parameter rows actually in use, filled in order by addParam; their size is
     * the number of text attributes shown, capped at five, and index i is read against
     * getDevAttrTextList().get(i).
     */
    private List<TextView> txtParamNames = new ArrayList<>(5);
    private List<TextView> txtParamValues = new ArrayList<>(5);
    private List<TextView> txtParamUnits = new ArrayList<>(5);

    /**
     * Widgets of the adjuster rows in use, filled by addAdjust; size is the number of enum
     * attributes shown, capped at two, and index i pairs with getDevAttrEnumList().get(i).
     */
    private List<TextView> txtAdjustNames = new ArrayList<>(2);
    private List<TextView> txtAdjustValues = new ArrayList<>(2);
    private List<TextView> txtAdjustUnits = new ArrayList<>(2);
    private List<ImageView> imgAdjustReduces = new ArrayList<>(2);
    private List<ImageView> imgAdjustAdds = new ArrayList<>(2);

    /**
     * Mode widgets in use, filled by addMode; index i pairs with getDevAttrSwitchList().get(i),
     * and index 0 is the power switch when hasPower is true.
     */
    private List<ImageView> imgModes = new ArrayList<>(5);
    private List<TextView> txtModes = new ArrayList<>(5);

    /**
     * Only ever set to true, in initParamAdjustMode, when switch attribute 0 has function type
     * "onOffStatus". refreshMode then makes every other mode depend on that switch, and
     * checkOffToShutdown may only send a shutdown when it is true.
     */
    private boolean hasPower = false;

    /**
     * Creates the fragment with an empty argument bundle; all data comes later from devCard rather
     * than from arguments.
     */
    public static DeviceStyle3Fragment newInstance() {

        Bundle args = new Bundle();

        DeviceStyle3Fragment fragment = new DeviceStyle3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateLayout() {
        // Inflated with no parent, so the view is not attached here and its root layout attributes
        // are not resolved against a container.
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_3, null);
    }

    @Override
    public boolean initViews() {
        // Every lookup goes through getView(), so this must run after the fragment's view exists;
        // a missing id would leave a null field and fail later on first use.
        txtName = (TextView) getView().findViewById(R.id.txt_device_name);
        txtStatus = (TextView) getView().findViewById(R.id.txt_device_status);
        txtPosition = (TextView) getView().findViewById(R.id.txt_device_position);

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

        // Same child ids in all five rows, so each lookup is scoped to its own row layout; a
        // root-level lookup would return the first row's child five times.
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

        // Adjuster and mode widgets have distinct ids and can be found from the root view.
        layoutAdjust1 = getView().findViewById(R.id.layout_device_detail_adjustment_1);
        layoutAdjust2 = getView().findViewById(R.id.layout_device_detail_adjustment_2);

        txtAdjustName1 = (TextView) getView().findViewById(R.id.txt_device_adjust_name_1);
        txtAdjustName2 = (TextView) getView().findViewById(R.id.txt_device_adjust_name_2);

        txtAdjustValue1 = (TextView) getView().findViewById(R.id.txt_device_adjust_value_1);
        txtAdjustValue2 = (TextView) getView().findViewById(R.id.txt_device_adjust_value_2);

        txtAdjustUnit1 = (TextView) getView().findViewById(R.id.txt_device_adjust_unit_1);
        txtAdjustUnit2 = (TextView) getView().findViewById(R.id.txt_device_adjust_unit_2);

        imgAdjustReduce1 = (ImageView) getView().findViewById(R.id.img_device_adjust_reduce_1);
        imgAdjustReduce2 = (ImageView) getView().findViewById(R.id.img_device_adjust_reduce_2);

        imgAdjustAdd1 = (ImageView) getView().findViewById(R.id.img_device_adjust_add_1);
        imgAdjustAdd2 = (ImageView) getView().findViewById(R.id.img_device_adjust_add_2);

        // The mode layouts are only hidden or shown; clicks and focus are attached to the icons by
        // addMode, not to these layouts.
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

        // Runs last because it needs every field above; it decides which rows are visible and
        // fills the lists that all refresh and click code iterates over.
        initParamAdjustMode();
        return true;
    }

    /**
     * 初始化显示部分的View
     */
    private void initParamAdjustMode() {
        // Without a provider nothing is hidden or registered, so the lists stay empty and every
        // later loop does nothing.
        if (devCard.getProvider() == null) {
            return;
        }
        // Shows as many parameter rows as there are text attributes and hides the rest. Example: 3
        // attributes registers rows 1 to 3 and hides rows 4 and 5; 7 attributes falls to default
        // and shows only five, so attributes 5 and 6 are never displayed.
        switch (devCard.getProvider().getDevAttrTextList().size()) {
            case 0: {
                layoutParam1.setVisibility(View.GONE);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            }

            case 1: {
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            }

            case 2: {
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            }

            case 3: {
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);
                break;
            }

            case 4: {
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                layoutParam5.setVisibility(View.GONE);
                break;
            }

            // Five or more attributes: all rows stay visible; nothing is hidden because every row
            // is used.
            default: {
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);
                break;
            }
        }

        // Same scheme for the adjusters with only two slots: 0 hides both, 1 registers slot 1 and
        // hides slot 2, and any larger count registers both and ignores the extra enum attributes.
        switch (devCard.getProvider().getDevAttrEnumList().size()) {
            case 0: {
                layoutAdjust1.setVisibility(View.GONE);
                layoutAdjust2.setVisibility(View.GONE);
                break;
            }

            case 1: {
                addAdjust(txtAdjustName1, txtAdjustValue1, txtAdjustUnit1, imgAdjustReduce1, imgAdjustAdd1);
                layoutAdjust2.setVisibility(View.GONE);
                break;
            }

            // Two or more enum attributes: both adjusters are registered and visible.
            default: {
                addAdjust(txtAdjustName1, txtAdjustValue1, txtAdjustUnit1, imgAdjustReduce1, imgAdjustAdd1);
                addAdjust(txtAdjustName2, txtAdjustValue2, txtAdjustUnit2, imgAdjustReduce2, imgAdjustAdd2);
                break;
            }
        }

        // Kept in a local because it is used twice, for the slot switch and for the power check
        // below.
        int modeCount = devCard.getProvider().getDevAttrSwitchList().size();

        switch (modeCount) {
            case 0: {
                layoutMode1.setVisibility(View.GONE);
                layoutMode2.setVisibility(View.GONE);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            }

            case 1: {
                addMode(imgMode1, txtMode1);
                layoutMode2.setVisibility(View.GONE);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            }

            case 2: {
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                layoutMode3.setVisibility(View.GONE);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            }

            case 3: {
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                layoutMode4.setVisibility(View.GONE);
                layoutMode5.setVisibility(View.GONE);
                break;
            }

            case 4: {
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                addMode(imgMode4, txtMode4);
                layoutMode5.setVisibility(View.GONE);
                break;
            }

            default: {
                addMode(imgMode1, txtMode1);
                addMode(imgMode2, txtMode2);
                addMode(imgMode3, txtMode3);
                addMode(imgMode4, txtMode4);
                addMode(imgMode5, txtMode5);
                break;
            }
        }

        // The power check only looks at switch 0, so a power switch is recognised only when the
        // provider lists it first.
        if (modeCount > 0) {
            DevAttrSwitch power = devCard.getProvider().getDevAttrSwitchList().get(0);

            // A power switch gets a fixed caption instead of its label: when it is on the caption
            // is the shutdown text, when off the boot text, describing what a press will do.
            if ("onOffStatus".equals(power.getFunctionType())) {
                hasPower = true;

                if (power.isOn()) {
                    txtMode1.setText(R.string.shutdown);
                } else {
                    txtMode1.setText(R.string.boot);
                }
            }
        }
    }

    /**
     * 添加运行参数控件
     *
     * @param name 名称控件
     * @param value 值控件
     * @param unit 单位控件
     */
    private void addParam(TextView name, TextView value, TextView unit) {
        // Appends one parameter row in slot order; calling it out of order would shift the index
        // pairing with the text attribute list.
        txtParamNames.add(name);
        txtParamValues.add(value);
        txtParamUnits.add(unit);
    }

    /**
     * 添加调参控件
     *
     * @param name 名称控件
     * @param value 值控件
     * @param unit 单位控件
     * @param reduce 减控件
     * @param add 加控件
     */
    private void addAdjust(TextView name, TextView value, TextView unit, ImageView reduce, ImageView add) {
        // The fragment itself handles clicks and focus, routing them into processOnClick and
        // processOnFocusChange. Only registered rows get listeners, so hidden rows stay inert.
        reduce.setOnClickListener(this);
        reduce.setOnFocusChangeListener(this);
        add.setOnClickListener(this);
        add.setOnFocusChangeListener(this);
        txtAdjustNames.add(name);
        txtAdjustValues.add(value);
        txtAdjustUnits.add(unit);
        imgAdjustReduces.add(reduce);
        imgAdjustAdds.add(add);
    }

    /**
     * 添加模式控件
     *
     * @param img 模式图片控件
     * @param txt 模式文字控件
     */
    private void addMode(ImageView img, TextView txt) {
        // Only the icon is interactive; the caption is kept in txtModes at the same index for
        // refreshDevice to write the label.
        img.setOnClickListener(this);
        img.setOnFocusChangeListener(this);
        imgModes.add(img);
        txtModes.add(txt);
    }

    @Override
    public void refreshLayout() {
        // No provider means no data to draw, so the screen is left as it is.
        if (devCard.getProvider() == null) {
            return;
        }

        // Order matters: refreshDevice resets icons to their default drawables and sets their
        // status looks, refreshFocusWidgetEnable then sets focusability, and the last step
        // restores the focused look the reset wiped out.
        refreshDevice();
        refreshFocusWidgetEnable();

        // Re-applies the highlight only to the view that currently holds focus, using the same
        // path as a live focus change.
        if (isCurrentFocusViewFocused && currentFocusView != null) {
            refreshFocusWidgetLayout(currentFocusView, isCurrentFocusViewFocused);
        }
    }

    /**
     * 刷新选中控件的样式
     *
     * @param view 控件
     * @param hasFocus 是否被选中
     */
    private void refreshFocusWidgetLayout(View view, boolean hasFocus) {
        // Turns a focus change on an adjuster or mode icon into its highlighted or plain look;
        // other view ids fall through the switch untouched.
        if (view == null) {
            return;
        }

        // Offline devices keep the disabled look set by refreshDevice, so focus changes are
        // ignored.
        if (devCard.getProvider().getDeviceStatus() == UpDeviceStatus.OFFLINE) {
            return;
        }

        // The third argument passed to UIUtil tells it whether the control is usable: for
        // adjusters whether a neighbouring value exists in that direction, for modes whether the
        // switch is on.
        switch (view.getId()) {
            case R.id.img_device_adjust_add_1: {
                UIUtil.refreshFocusAddReduceWidget(imgAdjustAdds.get(0), hasFocus, hasNextValue(0, false));
                break;
            }

            case R.id.img_device_adjust_add_2: {
                UIUtil.refreshFocusAddReduceWidget(imgAdjustAdds.get(1), hasFocus, hasNextValue(1, false));
                break;
            }

            case R.id.img_device_adjust_reduce_1: {
                UIUtil.refreshFocusAddReduceWidget(imgAdjustReduces.get(0), hasFocus, hasNextValue(0, true));
                break;
            }

            case R.id.img_device_adjust_reduce_2: {
                UIUtil.refreshFocusAddReduceWidget(imgAdjustReduces.get(1), hasFocus, hasNextValue(1, true));
                break;
            }

            case R.id.img_device_mode_1: {
                // Mode cases read switch attribute n directly; they are reached only through a
                // registered icon, and an icon is registered only when the switch list had at
                // least n+1 entries at setup.
                UIUtil.refreshFocusWidget(imgModes.get(0), hasFocus, devCard.getProvider().getDevAttrSwitchList().get(0).isOn());
                break;
            }

            case R.id.img_device_mode_2: {
                UIUtil.refreshFocusWidget(imgModes.get(1), hasFocus, devCard.getProvider().getDevAttrSwitchList().get(1).isOn());
                break;
            }

            case R.id.img_device_mode_3: {
                UIUtil.refreshFocusWidget(imgModes.get(2), hasFocus, devCard.getProvider().getDevAttrSwitchList().get(2).isOn());
                break;
            }

            case R.id.img_device_mode_4: {
                UIUtil.refreshFocusWidget(imgModes.get(3), hasFocus, devCard.getProvider().getDevAttrSwitchList().get(3).isOn());
                break;
            }

            case R.id.img_device_mode_5: {
                UIUtil.refreshFocusWidget(imgModes.get(4), hasFocus, devCard.getProvider().getDevAttrSwitchList().get(4).isOn());
                break;
            }
        }
    }

    /**
     * 根据属性是否支持，刷新调参控件、模式控件是否可以获得焦点
     */
    private void refreshFocusWidgetEnable() {
        // A reduce or add button can take focus and clicks only when its enum attribute is enabled
        // and a further value exists in that direction. Example: range 16 to 30 at 16 makes reduce
        // unfocusable and add focusable.
        for (int i = 0; i < imgAdjustReduces.size(); i++) {
            imgAdjustReduces.get(i).setFocusable(devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, true));
            imgAdjustReduces.get(i).setClickable(devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, true));
        }

        for (int i = 0; i < imgAdjustAdds.size(); i++) {
            imgAdjustAdds.get(i).setFocusable(devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, false));
            imgAdjustAdds.get(i).setClickable(devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, false));
        }

        // Mode icons follow only the switch's enable flag; the power dependency in refreshMode
        // changes their look, not their focusability.
        for (int i = 0; i < imgModes.size(); i++) {
            imgModes.get(i).setFocusable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
            imgModes.get(i).setClickable(devCard.getProvider().getDevAttrSwitchList().get(i).isEnable());
        }
    }

    /**
     * 刷新数据
     */
    private void refreshDevice() {
        // Rewrites every registered widget from devCard on each call, so nothing here depends on
        // what was drawn before.
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());

        for (int i = 0; i < txtParamNames.size(); i++) {
            txtParamNames.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getLabel());
        }

        // Parameter values start as the short placeholder and are replaced with real values only
        // in the online branch below.
        for (int i = 0; i < txtParamValues.size(); i++) {
            txtParamValues.get(i).setText(R.string.data_null_short);
        }

        for (int i = 0; i < txtParamUnits.size(); i++) {
            txtParamUnits.get(i).setText(devCard.getProvider().getDevAttrTextList().get(i).getUnit());
        }

        for (int i = 0; i < txtAdjustNames.size(); i++) {
            txtAdjustNames.get(i).setText(devCard.getProvider().getDevAttrEnumList().get(i).getLabel());
        }

        // Enum values are shown through DeviceUtil.getFormatValue rather than as the raw string
        // stored on the attribute.
        for (int i = 0; i < txtAdjustValues.size(); i++) {
            String value = devCard.getProvider().getDevAttrEnumList().get(i).getValue();
            txtAdjustValues.get(i).setText(DeviceUtil.getFormatValue(value));
        }

        for (int i = 0; i < txtAdjustUnits.size(); i++) {
            txtAdjustUnits.get(i).setText(devCard.getProvider().getDevAttrEnumList().get(i).getUnit());
        }

        // Resets both adjuster buttons to the normal drawable and stores the normal and selected
        // drawables as tags keyed by string resource ids, so later look changes can find both
        // images on the view itself.
        for (int i = 0; i < imgAdjustReduces.size(); i++) {
            imgAdjustReduces.get(i).setImageResource(R.drawable.ic_reduce);
            imgAdjustReduces.get(i).setTag(R.string.key_default_id, R.drawable.ic_reduce);
            imgAdjustReduces.get(i).setTag(R.string.key_selected_id, R.drawable.ic_reduce_selected);
        }

        for (int i = 0; i < imgAdjustAdds.size(); i++) {
            imgAdjustAdds.get(i).setImageResource(R.drawable.ic_add);
            imgAdjustAdds.get(i).setTag(R.string.key_default_id, R.drawable.ic_add);
            imgAdjustAdds.get(i).setTag(R.string.key_selected_id, R.drawable.ic_add_selected);
        }

        // Mode icons and their selected variants come from each switch attribute, and the caption
        // is the switch label; for a power switch refreshMode may overwrite that caption
        // afterwards.
        for (int i = 0; i < imgModes.size(); i++) {
            int rid = devCard.getProvider().getDevAttrSwitchList().get(i).getIconResId(mActivity);
            int ridSelected = devCard.getProvider().getDevAttrSwitchList().get(i).getIconSeletedResId(mActivity);
            String name = devCard.getProvider().getDevAttrSwitchList().get(i).getLabel();
            imgModes.get(i).setImageResource(rid);
            txtModes.get(i).setText(name);
            imgModes.get(i).setTag(R.string.key_default_id, rid);
            imgModes.get(i).setTag(R.string.key_selected_id, ridSelected);
        }

        // The status text is set for every status; only OFFLINE gets special handling below.
        UpDeviceStatus status = devCard.getProvider().getDeviceStatus();
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(status));

        // Offline: every value shows the placeholder and every adjuster and mode icon gets the
        // DISABLE look, whatever the attributes report. The power caption also stays as the switch
        // label, because refreshMode is not called.
        if (status == UpDeviceStatus.OFFLINE) {
            for (int i = 0; i < txtParamValues.size(); i++) {
                txtParamValues.get(i).setText(R.string.data_null_short);
            }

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
            // Online: text values come from DeviceUtil.getArgumentValue, given the device type id
            // and the attribute.
            for (int i = 0; i < txtParamValues.size(); i++) {
                txtParamValues.get(i).setText(DeviceUtil.getArgumentValue(mActivity, false, devCard.getDeviceInfo().getTypeId(),
                        devCard.getProvider().getDevAttrTextList().get(i)));
            }

            // An online adjuster button looks OFF (usable) only when the attribute is enabled and
            // a step in that direction exists; otherwise DISABLE, matching the focusability rule
            // in refreshFocusWidgetEnable.
            for (int i = 0; i < imgAdjustReduces.size(); i++) {
                if (devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, true)) {
                    UIUtil.setAddReduceViewStatus(imgAdjustReduces.get(i), DeviceUtil.ViewStatus.OFF);
                } else {
                    UIUtil.setAddReduceViewStatus(imgAdjustReduces.get(i), DeviceUtil.ViewStatus.DISABLE);
                }
            }

            for (int i = 0; i < imgAdjustAdds.size(); i++) {
                if (devCard.getProvider().getDevAttrEnumList().get(i).isEnable() && hasNextValue(i, false)) {
                    UIUtil.setAddReduceViewStatus(imgAdjustAdds.get(i), DeviceUtil.ViewStatus.OFF);
                } else {
                    UIUtil.setAddReduceViewStatus(imgAdjustAdds.get(i), DeviceUtil.ViewStatus.DISABLE);
                }
            }

            // Mode looks are only computed online, because they depend on live switch states and
            // the power switch.
            refreshMode();
        }

        // Runs after all values are final for both branches, passing each value and unit pair with
        // the placeholder text to UIUtil.formatParamViewByData.
        for (int i = 0; i < txtAdjustValues.size(); i++) {
            UIUtil.formatParamViewByData(txtAdjustValues.get(i), txtAdjustUnits.get(i), getString(R.string.data_null_short));
        }

        for (int i = 0; i < txtParamValues.size(); i++) {
            UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i), getString(R.string.data_null_short));
        }
    }

    /**
     * 刷新模式控件
     */
    private void refreshMode() {
        // Set while handling index 0 and read by later indexes, so the loop must process the power
        // switch first.
        boolean isPowerOn = false;

        for (int i = 0; i < imgModes.size(); i++) {
            // With a power switch, index 0 shows ON or OFF and its caption swaps between shutdown
            // and boot. Every other mode is DISABLE while power is off and otherwise follows its
            // own isOn. Example: power off, mode 2 on gives mode 2 DISABLE.
            if (hasPower) {
                if (i == 0) {
                    if (devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                        isPowerOn = true;
                        txtMode1.setText(R.string.shutdown);
                    } else {
                        UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                        txtMode1.setText(R.string.boot);
                    }
                } else {
                    // isPowerOn can only be true here if index 0 was on, so both ON and OFF
                    // branches require power.
                    if (isPowerOn && devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                    }
                    else if (isPowerOn && !devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                        UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                    } else {
                        UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.DISABLE);
                    }
                }
            } else {
                // Without a power switch each mode simply shows ON or OFF from its own state.
                if (devCard.getProvider().getDevAttrSwitchList().get(i).isOn()) {
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.ON);
                } else {
                    UIUtil.setViewStatus(imgModes.get(i), DeviceUtil.ViewStatus.OFF);
                }
            }
        }
    }

    @Override
    public void processOnClick(View view) {

        // Dispatches by view id; the four adjuster cases repeat one pattern with enum index 0 or 1
        // and direction add or reduce, and the five mode cases pass their slot index to
        // processClickMode.
        switch (view.getId()) {
            case R.id.img_device_adjust_add_1: {
                // Rechecks enable and the neighbour value at click time, so a click on a button
                // whose state changed since the last refresh sends nothing.
                if (devCard.getProvider().getDevAttrEnumList().get(0).isEnable() && hasNextValue(0, false)) {
                    showNetDialog();
                    // Sends the neighbouring range entry from getNextValue. Work is subscribed on
                    // the io scheduler and results are observed on the main thread, so the dialog
                    // and toast code below runs on the UI thread.
                    devCard.getProvider().getDevAttrEnumList().get(0).selectValueBaseObservable(getNextValue(0, false))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // The dialog from showNetDialog is closed on both the result and
                                // the error path, so it cannot stay open after the call finishes.
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, throwable -> {
                                // A thrown error gets the same failure toast as an unsuccessful
                                // result, plus a printed stack trace.
                                cancelDialog();
                                throwable.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            }

            case R.id.img_device_adjust_add_2: {
                if (devCard.getProvider().getDevAttrEnumList().get(1).isEnable() && hasNextValue(1, false)) {
                    showNetDialog();
                    devCard.getProvider().getDevAttrEnumList().get(1).selectValueBaseObservable(getNextValue(1, false))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, throwable -> {
                                cancelDialog();
                                throwable.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            }

            case R.id.img_device_adjust_reduce_1: {
                if (devCard.getProvider().getDevAttrEnumList().get(0).isEnable() && hasNextValue(0, true)) {
                    showNetDialog();
                    devCard.getProvider().getDevAttrEnumList().get(0).selectValueBaseObservable(getNextValue(0, true))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();

                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, throwable -> {
                                cancelDialog();
                                throwable.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            }

            case R.id.img_device_adjust_reduce_2: {
                if (devCard.getProvider().getDevAttrEnumList().get(1).isEnable() && hasNextValue(1, true)) {
                    showNetDialog();
                    devCard.getProvider().getDevAttrEnumList().get(1).selectValueBaseObservable(getNextValue(1, true))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                cancelDialog();
                                if (!result.isSuccessful()) {
                                    MToast.makeToast(R.string.device_operation_fail);
                                }
                            }, throwable -> {
                                cancelDialog();
                                throwable.printStackTrace();
                                MToast.makeToast(R.string.device_operation_fail);
                            });
                }
                break;
            }

            // Mode slots 1 to 5 map to switch indexes 0 to 4.
            case R.id.img_device_mode_1: {
                processClickMode(0);
                break;
            }

            case R.id.img_device_mode_2: {
                processClickMode(1);
                break;
            }

            case R.id.img_device_mode_3: {
                processClickMode(2);
                break;
            }

            case R.id.img_device_mode_4: {
                processClickMode(3);
                break;
            }

            case R.id.img_device_mode_5: {
                processClickMode(4);
                break;
            }
        }
    }

    /**
     * 执行模式控件点击事件
     * 
     * @param position 控件位置
     */
    private void processClickMode(int position) {
        // isEnable is checked first, so for a disabled switch checkOffToShutdown never runs and
        // cannot send its power command. When checkOffToShutdown returns true it has already sent
        // a power toggle, and this switch's own toggle is skipped.
        if (devCard.getProvider().getDevAttrSwitchList().get(position).isEnable() && !checkOffToShutdown(position)) {
            showNetDialog();
            // Toggles the switch without passing a target state; the new state is only drawn on a
            // later refreshLayout, never here.
            devCard.getProvider().getDevAttrSwitchList().get(position).execSwitchBaseObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        cancelDialog();
                        if (!result.isSuccessful()) {
                            MToast.makeToast(R.string.device_operation_fail);
                        }
                    }, throwable -> {
                        cancelDialog();
                        throwable.printStackTrace();
                        MToast.makeToast(R.string.device_operation_fail);
                    });
        }
    }

    /**
     * 判断指定调参控件的值是否有可操作的下一个值
     *
     * @param position 调参控件位置
     * @param reduce 是否是减操作
     * @return true：有可操作的下一个值，false：没有可操作的下一个值
     */
    private boolean hasNextValue(int position, boolean reduce) {

        // Missing list or a position beyond it means no step is possible, which also covers
        // adjuster slots not backed by an attribute.
        if (devCard.getProvider().getDevAttrEnumList() == null || devCard.getProvider().getDevAttrEnumList().size() <= position) {
            return false;
        }

        // Compares as floats, so strings like "2" and "2.0" match the same range entry.
        float value = CommonUtil.getFloatValue(devCard.getProvider().getDevAttrEnumList().get(position).getValue());
        List<String> valueRange = devCard.getProvider().getDevAttrEnumList().get(position).getValueRange();

        // Finds the first range entry equal to the current value and checks that the entry one
        // step before or after exists. Example: range ["1","2","3"] at "2" gives true both ways;
        // at "1" reduce moves to index -1 and gives false.
        for (int i = 0; i < valueRange.size(); i++) {
            if (value == CommonUtil.getFloatValue(valueRange.get(i))) {
                if (reduce) {
                    i--;
                } else {
                    i++;
                }

                // Returns from inside the loop, so later duplicate entries in the range are never
                // considered.
                return i >= 0 && i <= valueRange.size() - 1;
            }
        }

        // A current value not found in the range allows no step in either direction.
        return false;
    }

    /**
     * 获取指定调参控件的值的下一个值
     *
     * @param position 调参控件位置
     * @param reduce 是否是减操作
     * @return 下一个值的字符串表现形式
     */
    private String getNextValue(int position, boolean reduce) {
        // Out-of-range position yields an empty string; callers only ask after hasNextValue
        // returned true for the same position.
        if (devCard.getProvider().getDevAttrEnumList().size() <= position) {
            return "";
        }

        // Starts from the current value, so when no neighbour exists or the value is not in the
        // range the current value comes back unchanged.
        String foramt = devCard.getProvider().getDevAttrEnumList().get(position).getValue();
        float value = CommonUtil.getFloatValue(foramt);
        List<String> valueRange = devCard.getProvider().getDevAttrEnumList().get(position).getValueRange();

        for (int i = 0; i < valueRange.size(); i++) {
            if (value == CommonUtil.getFloatValue(valueRange.get(i))) {
                if (reduce) {
                    i--;
                } else {
                    i++;
                }

                // The returned neighbour is the range string itself, not the float. Example:
                // current "2.0" in range ["1","2","3"] with add returns "3".
                if (i >= 0 && i <= valueRange.size() - 1) {
                    foramt = valueRange.get(i);
                }

                break;
            }
        }

        // The loop ends at the first match, as in hasNextValue, so both methods always agree on
        // which entry is current.
        return foramt;
    }

    /**
     * 检查关闭该开关后是否需要关机，需要时直接执行关机
     *
     * @param position 控件位置
     * @return true：已执行关机操作，false：未执行关机操作
     */
    private boolean checkOffToShutdown(int position) {
        // Handles turning off an "offToShutdown" switch: if another "offToShutdown" switch is
        // already off, the device's power switch is toggled instead of this one.
        DevAttrSwitch attrSwitch = devCard.getProvider().getDevAttrSwitchList().get(position);

        // Only a switch that is currently on is being turned off by the click, so an off switch
        // skips the check and returns false.
        if ("offToShutdown".equals(attrSwitch.getFunctionType()) && attrSwitch.isOn()) {
            boolean isOn = false;

            // Stops at the first other "offToShutdown" switch that is already off. Example:
            // switches [power, A on, B off], both A and B "offToShutdown": clicking A sets the
            // flag through B.
            for (int i = 0; i < devCard.getProvider().getDevAttrSwitchList().size(); i++) {
                if (i != position) {
                    DevAttrSwitch otherAttrSwitch = devCard.getProvider().getDevAttrSwitchList().get(i);

                    if ("offToShutdown".equals(otherAttrSwitch.getFunctionType()) && !otherAttrSwitch.isOn()) {
                        isOn = true;
                        break;
                    }
                }
            }

            // Without a recognised power switch at index 0 nothing is sent and false is returned,
            // so the caller toggles the clicked switch normally.
            if (isOn && hasPower) {
                showNetDialog();
                // Sends the toggle to switch 0, the power switch, using the same dialog, scheduler
                // and failure-toast handling as the other device calls.
                devCard.getProvider().getDevAttrSwitchList().get(0).execSwitchBaseObservable()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            cancelDialog();
                            if (!result.isSuccessful()) {
                                MToast.makeToast(R.string.device_operation_fail);
                            }
                        }, throwable -> {
                            cancelDialog();
                            throwable.printStackTrace();
                            MToast.makeToast(R.string.device_operation_fail);
                        });
                // True tells processClickMode the click is already handled, so the clicked switch
                // itself is not toggled.
                return true;
            }
        }

        return false;
    }

    @Override
    public void processOnFocusChange(View v, boolean hasFocus) {
        // Focus changes only update looks; they never send anything to the device.
        refreshFocusWidgetLayout(v, hasFocus);
    }

    @Override
    public void clear() {
        // Empties only the text-parameter and mode widget lists; the adjuster lists and hasPower
        // are left as they are.
        txtParamNames.clear();
        txtParamValues.clear();
        txtParamUnits.clear();
        imgModes.clear();
        txtModes.clear();
    }
}
