/*
 * Shows one device's detail card in a layout with five large and five small parameter slots,
 * filled from the attribute list of devCard's provider. After inflateLayout supplies the view,
 * initViews looks up every slot and calls initParam. initParam picks from the attribute count how
 * many large and small slots to use, hides the others, and records each used slot's name, value
 * and unit views in three parallel lists. refreshLayout then writes the header and fills recorded
 * slot i with attribute i's label, value and unit. clear empties the three lists.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceStyle4Fragment extends BaseDeviceFragment {

    private static final String TAG = DeviceStyle4Fragment.class.getSimpleName();

    /**
     * Header views: name and position come from the device's basic info, and status comes from the
     * provider's status.
     */
    private TextView txtName;
    private TextView txtPosition;
    private TextView txtStatus;

    /**
     * Containers of the five large slots; each holds children with the shared ids
     * txt_device_param_name, txt_device_param_value and txt_device_param_unit.
     */
    private View layoutParam1;
    private View layoutParam2;
    private View layoutParam3;
    private View layoutParam4;
    private View layoutParam5;

    /**
     * Name, value and unit views of each large slot; the digit matches the container the view was
     * found in.
     */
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
     * Containers of the five small slots, built from the same child ids as the large ones.
     */
    private View layoutParamSmall1;
    private View layoutParamSmall2;
    private View layoutParamSmall3;
    private View layoutParamSmall4;
    private View layoutParamSmall5;

    private TextView txtParamSmallName1;
    private TextView txtParamSmallName2;
    private TextView txtParamSmallName3;
    private TextView txtParamSmallName4;
    private TextView txtParamSmallName5;
    private TextView txtParamSmallValue1;
    private TextView txtParamSmallValue2;
    private TextView txtParamSmallValue3;
    private TextView txtParamSmallValue4;
    private TextView txtParamSmallValue5;
    private TextView txtParamSmallUnit1;
    private TextView txtParamSmallUnit2;
    private TextView txtParamSmallUnit3;
    private TextView txtParamSmallUnit4;
    private TextView txtParamSmallUnit5;

    /**
     * Parallel lists in which index i of all three belongs to one slot and shows attribute i of
     * the provider's list; large slots come first, then small. The capacity of 10 equals the total
     * number of slots.
     */
    private List<TextView> txtParamNames = new ArrayList<>(10);
    private List<TextView> txtParamValues = new ArrayList<>(10);
    private List<TextView> txtParamUnits = new ArrayList<>(10);

    /**
     * Creates the fragment with an empty argument bundle; nothing is read from it in this class.
     */
    public static DeviceStyle4Fragment newInstance() {
        Bundle bundle = new Bundle();
        DeviceStyle4Fragment instance = new DeviceStyle4Fragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View inflateLayout() {
        // Inflates with a null parent using mActivity from the base class, so the root's layout_
        // attributes are not resolved against a parent here.
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_4, null);
    }

    @Override
    public boolean initViews() {

        // Uses getView(), so this only works once the inflated layout is the fragment's view;
        // every field used later by refreshDevice is set here.
        txtName = (TextView) getView().findViewById(R.id.txt_device_name);

        txtStatus = (TextView) getView().findViewById(R.id.txt_device_status);

        txtPosition = (TextView) getView().findViewById(R.id.txt_device_position);

        layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
        layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
        layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
        layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
        layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

        // The child ids repeat in every container, so each lookup is scoped to its own container;
        // getView().findViewById would return the first match in the whole tree.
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

        layoutParamSmall1 = getView().findViewById(R.id.layout_device_param_small_1);
        layoutParamSmall2 = getView().findViewById(R.id.layout_device_param_small_2);
        layoutParamSmall3 = getView().findViewById(R.id.layout_device_param_small_3);
        layoutParamSmall4 = getView().findViewById(R.id.layout_device_param_small_4);
        layoutParamSmall5 = getView().findViewById(R.id.layout_device_param_small_5);

        txtParamSmallName1 = (TextView) layoutParamSmall1.findViewById(R.id.txt_device_param_name);
        txtParamSmallName2 = (TextView) layoutParamSmall2.findViewById(R.id.txt_device_param_name);
        txtParamSmallName3 = (TextView) layoutParamSmall3.findViewById(R.id.txt_device_param_name);
        txtParamSmallName4 = (TextView) layoutParamSmall4.findViewById(R.id.txt_device_param_name);
        txtParamSmallName5 = (TextView) layoutParamSmall5.findViewById(R.id.txt_device_param_name);
        txtParamSmallValue1 = (TextView) layoutParamSmall1.findViewById(R.id.txt_device_param_value);
        txtParamSmallValue2 = (TextView) layoutParamSmall2.findViewById(R.id.txt_device_param_value);
        txtParamSmallValue3 = (TextView) layoutParamSmall3.findViewById(R.id.txt_device_param_value);
        txtParamSmallValue4 = (TextView) layoutParamSmall4.findViewById(R.id.txt_device_param_value);
        txtParamSmallValue5 = (TextView) layoutParamSmall5.findViewById(R.id.txt_device_param_value);
        txtParamSmallUnit1 = (TextView) layoutParamSmall1.findViewById(R.id.txt_device_param_unit);
        txtParamSmallUnit2 = (TextView) layoutParamSmall2.findViewById(R.id.txt_device_param_unit);
        txtParamSmallUnit3 = (TextView) layoutParamSmall3.findViewById(R.id.txt_device_param_unit);
        txtParamSmallUnit4 = (TextView) layoutParamSmall4.findViewById(R.id.txt_device_param_unit);
        txtParamSmallUnit5 = (TextView) layoutParamSmall5.findViewById(R.id.txt_device_param_unit);

        // Must follow the lookups above, because initParam hides containers and records child
        // views by these fields. The method then returns true in every case.
        initParam();

        return true;
    }

    /**
     * Maps the attribute count onto slots: large slots 1 and 2 fill first, then small slots 1 to
     * 5, then large slots 3 to 5. Unused containers are set to GONE; no container is made visible
     * here.
     */
    private void initParam() {

        // With no provider, nothing is recorded or hidden, so the lists stay empty and every slot
        // keeps its layout visibility.
        if (devCard.getProvider() == null) {
            return;
        }

        // Only this count is used here; the attributes themselves are read later by index in
        // refreshDevice.
        final int size = devCard.getProvider().getDevAttrTextList().size();

        switch (size) {
            // No attributes: all ten slots are hidden, and only the header shows.
            case 0:
                layoutParam1.setVisibility(View.GONE);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                layoutParamSmall1.setVisibility(View.GONE);
                layoutParamSmall2.setVisibility(View.GONE);
                layoutParamSmall3.setVisibility(View.GONE);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            case 1:
                // A single attribute goes to large slot 1; the other nine slots are hidden.
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                layoutParam2.setVisibility(View.GONE);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                layoutParamSmall1.setVisibility(View.GONE);
                layoutParamSmall2.setVisibility(View.GONE);
                layoutParamSmall3.setVisibility(View.GONE);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            case 2:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                layoutParamSmall1.setVisibility(View.GONE);
                layoutParamSmall2.setVisibility(View.GONE);
                layoutParamSmall3.setVisibility(View.GONE);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            // The third attribute goes to small slot 1, not large slot 3, because large slots past
            // the second stay hidden until the small row is full.
            case 3:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                // Recorded after the two large slots, so this small slot takes attribute index 2.
                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                layoutParamSmall2.setVisibility(View.GONE);
                layoutParamSmall3.setVisibility(View.GONE);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            case 4:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                layoutParamSmall3.setVisibility(View.GONE);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            case 5:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                layoutParamSmall4.setVisibility(View.GONE);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            // Example with six attributes: indexes 0 and 1 go to large slots 1 and 2, and indexes
            // 2 to 5 go to small slots 1 to 4. Large slots 3 to 5 and small slot 5 are hidden.
            case 6:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                addParam(txtParamSmallName4, txtParamSmallValue4, txtParamSmallUnit4);
                layoutParamSmall5.setVisibility(View.GONE);
                break;
            // Seven attributes fill both large slots and all five small slots, so no small
            // container is hidden from here on.
            case 7:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                layoutParam3.setVisibility(View.GONE);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                addParam(txtParamSmallName4, txtParamSmallValue4, txtParamSmallUnit4);
                addParam(txtParamSmallName5, txtParamSmallValue5, txtParamSmallUnit5);
                break;
            // With the small row full, an eighth attribute reopens large slot 3. Since large slots
            // are recorded first, index 2 now lands in large slot 3, and the small slots show
            // indexes 3 to 7.
            case 8:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                layoutParam4.setVisibility(View.GONE);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                addParam(txtParamSmallName4, txtParamSmallValue4, txtParamSmallUnit4);
                addParam(txtParamSmallName5, txtParamSmallValue5, txtParamSmallUnit5);
                break;
            // Nine attributes use four large slots; only large slot 5 is hidden.
            case 9:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                layoutParam5.setVisibility(View.GONE);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                addParam(txtParamSmallName4, txtParamSmallValue4, txtParamSmallUnit4);
                addParam(txtParamSmallName5, txtParamSmallValue5, txtParamSmallUnit5);
                break;
            // Ten or more attributes use every slot. Beyond ten, the extras have no slot: with 12,
            // indexes 10 and 11 are never shown.
            default:
                addParam(txtParamName1, txtParamValue1, txtParamUnit1);
                addParam(txtParamName2, txtParamValue2, txtParamUnit2);
                addParam(txtParamName3, txtParamValue3, txtParamUnit3);
                addParam(txtParamName4, txtParamValue4, txtParamUnit4);
                addParam(txtParamName5, txtParamValue5, txtParamUnit5);

                addParam(txtParamSmallName1, txtParamSmallValue1, txtParamSmallUnit1);
                addParam(txtParamSmallName2, txtParamSmallValue2, txtParamSmallUnit2);
                addParam(txtParamSmallName3, txtParamSmallValue3, txtParamSmallUnit3);
                addParam(txtParamSmallName4, txtParamSmallValue4, txtParamSmallUnit4);
                addParam(txtParamSmallName5, txtParamSmallValue5, txtParamSmallUnit5);
                break;
        }

    }

    /**
     * Appends to all three lists at once, so they keep the same length and alignment. The order of
     * calls decides which attribute index each slot displays.
     */
    private void addParam(final TextView txtName, final TextView txtValue, final TextView txtUnit) {
        txtParamNames.add(txtName);
        txtParamValues.add(txtValue);
        txtParamUnits.add(txtUnit);
    }

    @Override
    public void refreshLayout() {

        // refreshDevice reads the provider many times, so a missing provider skips the whole
        // refresh, header text included.
        if (devCard.getProvider() == null) {
            return;
        }

        refreshDevice();

    }

    /**
     * Writes the header, then fills each recorded slot by index. It relies on the attribute list
     * having at least as many entries as recorded slots; otherwise get(i) throws.
     */
    private void refreshDevice() {

        // Position and display name come from devCard's device info rather than the provider, so
        // the provider guard does not cover them.
        txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
        txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());

        for (int i = 0; i < txtParamNames.size(); i++) {
            // Each attribute is cast to DevAttrText; an element of another type would throw
            // ClassCastException here.
            txtParamNames.get(i).setText(((DevAttrText) devCard.getProvider().getDevAttrTextList().get(i)).getLabel());
        }

        for (int i = 0; i < txtParamValues.size(); i++) {
            // Every value starts as the short placeholder before the device status is read.
            txtParamValues.get(i).setText(R.string.data_null_short);
        }

        for (int i = 0; i < txtParamUnits.size(); i++) {
            // Units are set from the attribute whatever the status, so an offline slot still shows
            // its unit next to the placeholder.
            txtParamUnits.get(i).setText(((DevAttrText) devCard.getProvider().getDevAttrTextList().get(i)).getUnit());
        }

        UpDeviceStatus deviceStatus = devCard.getProvider().getDeviceStatus();

        // The status label is a string resource chosen by DeviceUtil from the status value.
        txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(deviceStatus));

        // Only OFFLINE keeps the placeholder. Any other status, including a null one, takes the
        // branch that asks DeviceUtil for live values.
        if (deviceStatus == UpDeviceStatus.OFFLINE) {

            for (int i = 0; i < txtParamValues.size(); i++) {
                txtParamValues.get(i).setText(R.string.data_null_short);
            }

        } else {

            for (int i = 0; i < txtParamValues.size(); i++) {
                // Builds the display string from the activity, a false flag, the device type id
                // and the attribute at the same index as the slot. The result is set as is.
                final String value = DeviceUtil.getArgumentValue(mActivity, false,
                                                                 devCard.getDeviceInfo().getTypeId(),
                                                                 (DevAttrText) devCard.getProvider().getDevAttrTextList().get(i));
                txtParamValues.get(i).setText(value);
            }

        }

        // Runs in both branches, passing each value view with its same-index unit view and the
        // placeholder text resolved through getString, so the helper sees the final value.
        for (int i = 0; i < txtParamValues.size(); i++) {
            UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i), getString(R.string.data_null_short));
        }

    }

    @Override
    public void clear() {
        // Only the slot lists are emptied. Container visibility and text already on screen stay as
        // they are, and later refreshes update no parameter slots until the lists are rebuilt
        // through initParam, which is only called from initViews.
        txtParamNames.clear();
        txtParamValues.clear();
        txtParamUnits.clear();
    }

    @Override
    public void processOnFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void processOnClick(View v) {

    }
}
