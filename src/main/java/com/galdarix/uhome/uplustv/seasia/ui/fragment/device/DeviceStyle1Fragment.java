/*
 * Device-detail screen in style 1, showing name, status, position and up to five attribute rows,
 * each with a name, value and unit. initViews finds all views, then initParam counts the
 * provider's attribute list, hides the rows not needed and adds the rows in use to three parallel
 * lists. refreshDevice fills each listed row i from attribute i and shows a placeholder value
 * while the device is offline. devCard must be set through setDevCard before the view is created,
 * because initViews and refreshLayout both read it.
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

/**
 * 设备详情中的样式1的Fragment
 * 共有5个参数
 * <p/>
 */
public class DeviceStyle1Fragment extends BaseDeviceFragment {

  private static final String TAG = "DeviceStyle1Fragment";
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

  /**
   * Parallel lists: index i in each list refers to row i+1 and to attribute i of the provider's
   * list, and they hold at most five entries.
   */
  private List<TextView> txtParamNames = new ArrayList<>(5);
  private List<TextView> txtParamValues = new ArrayList<>(5);
  private List<TextView> txtParamUnits = new ArrayList<>(5);

  /**
   * The arguments bundle is empty, so the caller still has to call setDevCard before the
   * fragment's view is built.
   */
  public static DeviceStyle1Fragment newInstance() {
    Bundle args = new Bundle();
    DeviceStyle1Fragment fragment = new DeviceStyle1Fragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View inflateLayout() {
    // The layout is inflated with no parent, and the base class later casts the result to
    // ViewGroup.
    return LayoutInflater.from(mActivity).inflate(R.layout.layout_device_detail_style_1, null);
  }

  @Override
  public boolean initViews() {
    // getView() is non-null only after onCreateView has returned, which holds because the base
    // class calls initViews from onViewCreated.
    txtName = (TextView) getView().findViewById(R.id.txt_device_name);
    txtStatus = (TextView) getView().findViewById(R.id.txt_device_status);
    txtPosition = (TextView) getView().findViewById(R.id.txt_device_position);

    layoutParam1 = getView().findViewById(R.id.layout_device_param_1);
    layoutParam2 = getView().findViewById(R.id.layout_device_param_2);
    layoutParam3 = getView().findViewById(R.id.layout_device_param_3);
    layoutParam4 = getView().findViewById(R.id.layout_device_param_4);
    layoutParam5 = getView().findViewById(R.id.layout_device_param_5);

    // Every row layout reuses the same child ids, so each lookup is made inside its own row
    // container.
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
    initParam();
    return true;
  }

  private void initParam() {
    // With no provider, no row is added to the lists and all five rows keep their layout
    // visibility.
    if (devCard.getProvider() == null) {
      return;
    }
    // Example: three attributes add rows 1 to 3 and hide rows 4 and 5. Six or more attributes fall
    // to the default branch, which shows only the first five.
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
  }

  /**
   * Each call appends one entry to every list at the same index. Because initViews returns true,
   * the base class will not call it again through refreshLayoutAfterInit.
   */
  private void addParam(TextView t1, TextView t2, TextView t3) {
    txtParamNames.add(t1);
    txtParamValues.add(t2);
    txtParamUnits.add(t3);
  }

  @Override
  public void refreshLayout() {
    // Without a provider nothing is refreshed, which matches initParam having added no rows.
    if (devCard.getProvider() == null) {
      return;
    }
    refreshDevice();
  }

  private void refreshDevice() {
    txtPosition.setText(devCard.getDeviceInfo().getBasic().getPosition());
    txtName.setText(devCard.getDeviceInfo().getBasic().getDisplayName());
    // Indexing the attribute list by i is valid because initParam sized the lists from that same
    // list.
    for (int i = 0; i < txtParamNames.size(); i++) {
      txtParamNames.get(i).setText(
          ((DevAttrText) devCard.getProvider().getDevAttrTextList().get(i)).getLabel());
    }
    // Values first show the placeholder until the status check below sets them.
    for (int i = 0; i < txtParamValues.size(); i++) {
      txtParamValues.get(i).setText(R.string.data_null_short);
    }
    for (int i = 0; i < txtParamUnits.size(); i++) {
      txtParamUnits.get(i).setText(
          ((DevAttrText) devCard.getProvider().getDevAttrTextList().get(i)).getUnit());
    }

    UpDeviceStatus status = devCard.getProvider().getDeviceStatus();
    // The status text resource is chosen by DeviceUtil from the provider's current status.
    txtStatus.setText(DeviceUtil.getTextResIdByDeviceStatus(status));
    // An offline device keeps the placeholder in every value; for other statuses each value comes
    // from DeviceUtil.getArgumentValue, using the device type id and the matching attribute.
    if (status == UpDeviceStatus.OFFLINE) {
      //数据空
      for (int i = 0; i < txtParamValues.size(); i++) {
        txtParamValues.get(i).setText(R.string.data_null_short);
      }
    } else {
      for (int i = 0; i < txtParamValues.size(); i++) {
        txtParamValues.get(i).setText(DeviceUtil
            .getArgumentValue(mActivity, false, devCard.getDeviceInfo().getTypeId(),
                (DevAttrText) devCard.getProvider().getDevAttrTextList().get(i)));
      }
    }
    // Each value and unit pair is passed, with the placeholder text, to
    // UIUtil.formatParamViewByData after the values are set.
    for (int i = 0; i < txtParamValues.size(); i++) {
      UIUtil.formatParamViewByData(txtParamValues.get(i), txtParamUnits.get(i),
          getString(R.string.data_null_short));
    }
  }




  @Override
  public void clear() {
    // The base onDestroy calls this, and it only empties the row lists while leaving the views
    // themselves unchanged.
    txtParamNames.clear();
    txtParamValues.clear();
    txtParamUnits.clear();
  }

  /**
   * This style handles no clicks; focus changes are still recorded by the base class before this
   * hook runs.
   */
  @Override
  public void processOnClick(View v) {

  }

  @Override
  public void processOnFocusChange(View v, boolean isFocusGain) {

  }
}
