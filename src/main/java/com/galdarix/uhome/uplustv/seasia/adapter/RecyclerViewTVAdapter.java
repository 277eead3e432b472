/*
 * Shows device cards as a list on a TV screen. Each DevListViewBean turns one DevCard into
 * observable name, icon, status text and up to two attribute fields, and the data-bound
 * devicelist_item layout renders those fields. setArguments has to run on a bean before it is
 * bound, because binding only reads the observables. A click goes through onItemClicked, which
 * repeats the status checks behind the status text and then either opens DeviceDetailActivity or
 * shows a toast. setFocusSelection marks a position whose row requests focus shortly after its
 * next bind.
 */
package com.galdarix.uhome.uplustv.seasia.adapter;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.uhome.core.DeviceUtils;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.databinding.DevicelistItemBinding;
import com.galdarix.uhome.uplustv.seasia.device.VirtualDeviceInfo;
import com.galdarix.uhome.uplustv.seasia.ui.DeviceDetailActivity;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewTVAdapter extends RecyclerView.Adapter<RecyclerViewTVAdapter.ViewHolder> {

    /**
     * Held as passed in, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    private List<DevListViewBean> displayDeviceList;
    /**
     * A non-static inner class, so each bean reads the enclosing adapter's mContext for strings
     * and has to be created through an adapter instance.
     */
    public class DevListViewBean {

        public ObservableField<String> devName = new ObservableField<>();
        public ObservableInt devIcon = new ObservableInt(0);
        public ObservableBoolean isOnline = new ObservableBoolean();
        // 是否展示设备异常或加载提示
        public ObservableBoolean isShowStatusHint = new ObservableBoolean(true);

        public ObservableField<String> argName1 = new ObservableField<>();
        public ObservableField<String> argValue1 = new ObservableField<>();
        public ObservableField<String> argName2 = new ObservableField<>();
        public ObservableField<String> argValue2 = new ObservableField<>();
        public ObservableField<String> onlineValue = new ObservableField<>();
        public ObservableBoolean isAlarm = new ObservableBoolean(false);
        public ObservableBoolean isVirtualDevice = new ObservableBoolean(false);

        /**
         * True when the row shows two attributes. setArguments first resets it, then sets it from
         * whether a second attribute was actually chosen.
         */
        public ObservableBoolean is2Param = new ObservableBoolean(false);
        private DevCard devCard;

        public DevListViewBean(){

        }

        /**
         * Fills the observables in three passes: the online and alarm state, then the status text,
         * then the card attributes. If the device info or its basic part is null, it returns after
         * storing devCard and changes nothing else.
         */
        public void setArguments(DevCard devCard) throws Exception {
            this.devCard = devCard;
            DeviceInfo deviceInfo= devCard.getDeviceInfo();
            if (deviceInfo == null || deviceInfo.getBasic() == null) return;
            devName.set(deviceInfo.getBasic().getDisplayName());
            String typeId = deviceInfo.getTypeId();
            //设备icon
            devIcon.set(DeviceUtil.getCardIconResIdByTypeId(typeId));
            //虚拟设备
            if(deviceInfo instanceof VirtualDeviceInfo){
                isVirtualDevice.set(true);
            }else {
                isVirtualDevice.set(false);
            }
            //device属性
            DevProvider provider = devCard.getProvider();
            // Resets the flags before deciding, so values from an earlier call on the same bean do
            // not carry over.
            is2Param.set(false);
            isAlarm.set(false);
            UpEngineDevice upEngineDevice = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());

            if(isVirtualDevice.get()){
                isOnline.set(true);
                isAlarm.set(false);
            }else if (provider != null ) {
                // A config state of -335544319, or a card that is not prepared, makes a real
                // device offline without an alarm before its model or provider status is looked
                // at.
                if (upEngineDevice != null && (upEngineDevice.getConfigState() == -335544319 || !devCard.isPrepared())){
                    isOnline.set(false);
                    isAlarm.set(false);
                }else if( TextUtils.isEmpty(deviceInfo.getProduct().getModel())) {
                    isOnline.set(false);
                    isAlarm.set(false);
                }else{
                    UpDeviceStatus upDeviceStatus = provider.getDeviceStatus();
                    // OFFLINE means offline and ALARM means not online but alarmed. Every other
                    // status counts as online.
                    switch (upDeviceStatus) {
                        case OFFLINE:
                            isOnline.set(false);
                            isAlarm.set(false);
                            break;
                        case ALARM:
                            isOnline.set(false);
                            isAlarm.set(true);
                            break;
                        default:
                            isOnline.set(true);
                            isAlarm.set(false);
                            break;
                    }
                }
            } else {
                isOnline.set(false);
                isAlarm.set(false);
            }
            // The "- -" placeholder stays when no branch below sets a text, for example when there
            // is no engine device and no compat extend, or when the provider is null.
            String onlineStatus = DEVICE_VALUE_LINE;
            isShowStatusHint.set(true);
            if (isVirtualDevice.get()) {
                onlineStatus = mContext.getString(R.string.monitor_demo);
            } else {
                if (upEngineDevice == null) {
                    if(DeviceUtil.getUpcompatDeviceExtend(deviceInfo.getDevice()) != null){
                        if(provider != null){
                            if(TextUtils.isEmpty(deviceInfo.getProduct().getModel())) {
                                onlineStatus = mContext.getString(R.string.device_not_support);
                                isShowStatusHint.set(false);
                            }else{
                                onlineStatus = mContext.getString(DeviceUtil.getTextResIdByDeviceStatus(provider.getDeviceStatus()));
                            }
                        }
                    }
                } else {
                    // The hint is hidden only for the not-supported and loading texts. Every other
                    // text keeps it shown.
                    if (upEngineDevice.getConfigState() == -335544319) {
                        onlineStatus = mContext.getString(R.string.device_not_support);
                        isShowStatusHint.set(false);
                    } else {
                        if(TextUtils.isEmpty(deviceInfo.getProduct().getModel())) {
                            onlineStatus = mContext.getString(R.string.device_not_support);
                            isShowStatusHint.set(false);
                        }else if (devCard.isPrepared()) {
                            if (provider != null) onlineStatus = mContext.getString(DeviceUtil.getTextResIdByDeviceStatus(provider.getDeviceStatus()));
                        }else{
                            onlineStatus= mContext.getString(R.string.device_loading);
                            isShowStatusHint.set(false);
                        }
                    }
                }
            }

            onlineValue.set(onlineStatus);
            // If the provider has no attribute list, or the list is empty, isOnline is forced to
            // false even when the status said online.
            if (provider != null && provider.getDevAttrTextList() != null && !provider.getDevAttrTextList().isEmpty()) {
                DevAttrText attrText1 = null, attrText2 = null;

                List<DevAttrText> attlist = new ArrayList<>();
                for(int i = 0; i< provider.getDevAttrTextList().size(); i++){
                    DevAttrText devAttrText = provider.getDevAttrTextList().get(i);
                    // Only attributes whose function type is "card" can fill the row.
                    if("card".equals(devAttrText.getFunctionType())) {
                        attlist.add(devAttrText);
                    }

                }
                // Returns before any argument field is set, so the arg names and values keep
                // whatever they held before.
                if(attlist.isEmpty()){
                    isOnline.set(false);
                    return;
                }else {
                    //虚拟设备demo状态
                    if (isVirtualDevice.get()) {
                        // A virtual device always shows its first card attribute and never a
                        // second.
                        attrText1 = attlist.get(0);
                    } else {
                        //设备在线，运行中时，2参控制
                        if (isOnline.get() && !isAlarm.get()) {
                            // The two-attribute layout is allowed only for an online, non-alarmed
                            // device whose typeId qualifies in DeviceUtil.isCard2Param.
                            is2Param.set(DeviceUtil.isCard2Param(typeId));
                        }
                        // In two-attribute mode the first attribute is kept and every later one
                        // overwrites attrText2, so A, B, C gives A and C. In single mode the loop
                        // stops at the first attribute with a non-empty value; if none has a
                        // value, the last one stays.
                        for(int i=0;i<attlist.size();i++) {
                            if(is2Param.get() && attrText1 == null){
                                attrText1 = attlist.get(i);
                            }else if(is2Param.get() && attrText1 != null){
                                attrText2 = attlist.get(i);
                            }else {
                                attrText1 = attlist.get(i);
                                if (!TextUtils.isEmpty(attrText1.getValue())) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // arg1参数
                String attr1Name = attrText1.getLabel();
                // For a washing machine the label is replaced by the remain_time string, and the
                // unit is still appended after it.
                if (DeviceUtils.isWashMachineByTypeId(typeId)) {
                    attr1Name = mContext.getString(R.string.remain_time);
                }
                if (!TextUtils.isEmpty(attrText1.getUnit())) {
                    // For example, label "Temp" with unit "°C" becomes "Temp(°C)".
                    attr1Name += "(" + attrText1.getUnit() + ")" ;
                }
                argName1.set(attr1Name);
                String attr1Value = DeviceUtil.getArgumentValue(mContext, isVirtualDevice.get(), typeId, attrText1);
                argValue1.set(attr1Value);

                // arg2参数
                is2Param.set(attrText2 != null);
                if (is2Param.get()) {
                    String attr2Name = attrText2.getLabel();
                    if (!TextUtils.isEmpty(attrText2.getUnit())) {
                        attr2Name += "(" + attrText2.getUnit() + ")";
                    }
                    argName2.set(attr2Name);
                    // The virtual flag is passed as false, and this branch is reached only for
                    // non-virtual devices.
                    String attr2Value = DeviceUtil.getArgumentValue(mContext, false, typeId, attrText2);
                    argValue2.set(attr2Value);
                }

            }else{
                // No attributes at all: the argument fields are left untouched.
                isOnline.set(false);
            }
        }
        public DevCard getDevCard() {
            return devCard;
        }
    }

    /**
     * The status text used when no other case applies.
     */
    private static final String DEVICE_VALUE_LINE = "- -";
    private Context mContext;

    public RecyclerViewTVAdapter(Context context, List<DevListViewBean> displayDeviceList){
        this.mContext = context;
        this.displayDeviceList = displayDeviceList;
    }

    /**
     * -1 means no pending focus request.
     */
    private int focusSelection = -1;
    /**
     * Used only to delay the focus request after a bind.
     */
    private Handler handler= new Handler();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The binding is kept on the root view, and onBindViewHolder gets it back through
        // DataBindingUtil.getBinding.
        DevicelistItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.devicelist_item, parent, false);
        return new ViewHolder(itemBinding.getRoot());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DevicelistItemBinding binding = DataBindingUtil.getBinding(holder.itemView);
        binding.setBean(displayDeviceList.get(position));
        // Applies the bean's values immediately instead of on the next frame, so a recycled row
        // does not briefly show the previous bean.
        binding.executePendingBindings();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound.
                onItemClicked(displayDeviceList.get(position).getDevCard());
            }
        });
        // Focus is requested 200 ms later. focusSelection is cleared so only the first bind of
        // that position after setFocusSelection takes focus.
        if(position ==focusSelection){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.itemView.requestFocus();

                }
            }, 200);

            focusSelection = -1;
        }

    }
    public static void setBackgroundResource(ImageView view, int resId) {
        view.setBackgroundResource(resId);
    }
    /**
     * The position to focus the next time it is bound. Passing -1 clears it.
     */
    public  void setFocusSelection(int selection) {
        this.focusSelection = selection;
    }

    /**
     * Virtual devices open the detail screen directly. A real device gets the special-device tip
     * when it has neither an engine device nor a compat extend, has an empty model, or has config
     * state -335544319. It gets the loading tip while its card is not prepared, and only otherwise
     * opens the detail screen.
     */
    private void onItemClicked(DevCard devCard) {
        if (devCard.getDeviceInfo() instanceof VirtualDeviceInfo) {
            openVirtualDeviceDetail(devCard);
            return;
        } else {
            String typeId = devCard.getDeviceInfo().getTypeId();
            int deviceTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst deviceType = DeviceUtil.getDeviceTypeConst(deviceTypeCode);
            UpEngineDevice upEngineDevice = DeviceUtil.getLogicEngineDevice(devCard.getDeviceInfo().getDevice());

            if (upEngineDevice == null) {
                if(DeviceUtil.getUpcompatDeviceExtend(devCard.getDeviceInfo().getDevice())== null){
                    MToast.makeToast(R.string.special_device_card_click_tip);

                }else{
                    if(TextUtils.isEmpty(devCard.getDeviceInfo().getProduct().getModel())) {

                        MToast.makeToast(R.string.special_device_card_click_tip);
                    }else{
                        openDeviceDetail(devCard);
                    }
                }

            } else {
                if (upEngineDevice.getConfigState() == -335544319) {
                    MToast.makeToast(R.string.special_device_card_click_tip);
                    return;

                }else if(TextUtils.isEmpty(devCard.getDeviceInfo().getProduct().getModel())) {
                    MToast.makeToast(R.string.special_device_card_click_tip);

                } else {
                    if (devCard.isPrepared()) {
                        openDeviceDetail(devCard);
                    } else {
                        MToast.makeToast(R.string.loading_device_card_click_tip);

                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayDeviceList.size();
    }

    /**
     * Passes the device id under the "device_mac" extra and starts the activity from mContext.
     */
    private void openDeviceDetail(DevCard devCard) {
        Intent intent = new Intent(mContext, DeviceDetailActivity.class);
        intent.putExtra("device_mac", devCard.getDeviceInfo().getDeviceId());
        mContext.startActivity(intent);
    }
    /**
     * Builds the same intent as openDeviceDetail: DeviceDetailActivity with the device id under
     * "device_mac".
     */
    private void openVirtualDeviceDetail(DevCard devCard) {
        Intent intent = new Intent(mContext, DeviceDetailActivity.class);
        intent.putExtra("device_mac", devCard.getDeviceInfo().getDeviceId());
        mContext.startActivity(intent);
    }


    /**
     * Holds nothing of its own, because the item binding is looked up from itemView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
