/*
 * Wraps one named device attribute for display on a card and for sending commands to it. Reads go
 * from getValue or getRealValue through getUpEngineDeviceValue to getUpEngineAttribute. That
 * lookup asks the device's logic engine for the live attribute and falls back to its initial
 * attribute list; getValue then applies the optional display transform. exceCmd uses the same
 * lookup to check a value against the attribute's range before handing a command to the engine.
 * The res list maps display labels to raw values both ways, and deviceInfo must be set before any
 * read or command.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.attr;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.FunctionEnableInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProviderTransformInterface;
import com.galdarix.uhome.uplus.multiscreen.card.list.R;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.utils.ValueRangeHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DevAttrText {

    protected String label;
    /**
     * Last value read from the device; each call to getValue or getRealValue overwrites it, so it
     * is only as fresh as the latest read.
     */
    protected String value;
    protected String unit;
    protected DeviceInfo deviceInfo;
    protected ArrayList<String> eventIds;
    protected String attrName;
    protected String nullString;
    protected String functionType;
    protected String groupCMD;
    /**
     * Enum entries pairing a display label with a raw value; while null, every label or value
     * lookup below returns null.
     */
    protected List<AttrEnumRes> res;

    @Override
    public String toString() {
        return "DevAttrText{" +
                "deviceInfo=" + deviceInfo.toString() +
                ", label=" + label +
                ", value=" + value +
                ", attrName=" + attrName +
                '}';
    }

    /**
     * Optional hook that turns the raw value into display text in getValue; when null the raw
     * value is returned unchanged.
     */
    protected ProviderTransformInterface proTransform;

    public DevAttrText(DeviceInfo deviceInfo, String label, String unit, String attrName) {
        this(label, unit, attrName);
        this.deviceInfo = deviceInfo;
    }

    /**
     * Leaves deviceInfo null, so setDeviceInfo must run before getValue, getRealValue or exceCmd,
     * which all dereference it.
     */
    public DevAttrText(String label, String unit, String attrName){

        this.label = label;
        this.unit = unit;
        this.attrName = attrName;

    }

    public String getLabel() {
        return label;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Refreshes the cached value from the device, then passes it through proTransform when one is
     * set. A null raw value from a non-engine device, an unprepared engine or a missing attribute
     * is handed to the transform as is.
     */
    public String getValue() {
        value = getUpEngineDeviceValue(deviceInfo.getDevice());

        if (proTransform != null) {
            return proTransform.transformDeviceStatusForShow(value, deviceInfo);
        } else {
            return value;
        }
    }

    /**
     * Same refresh as getValue but returns the raw engine value without the display transform.
     */
    public String getRealValue() {
        value = getUpEngineDeviceValue(deviceInfo.getDevice());
        return value;
    }


    public String getAttrName() {
        return attrName;
    }

    protected DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Yields the attribute's value only for an engine device whose extension API is prepared and
     * whose attribute is found, and null in every other case.
     */
    private String getUpEngineDeviceValue(UpDevice device){
        if((device!=null)&&(device instanceof UpEngineDevice)){
            UpEngineDevice upEngineDevice=(UpEngineDevice)device;
            if(upEngineDevice.isExtApiPrepared()) {
                Attribute attribute=getUpEngineAttribute();
                if(attribute!=null)
                    return  attribute.getValue();
                else
                    return  null;
            }
            else {
                return  null;
            }
        }
        return null;
    }

    /**
     * Looks up attrName among the engine's current attributes and, when absent, in the initial
     * attribute list, where the first entry with an equal name wins. The null-safe
     * TextUtils.equals lets a null attrName match only an entry with a null name.
     */
    protected Attribute getUpEngineAttribute(){
        UpDevice device = deviceInfo.getDevice();
        if ((device != null) && (device instanceof UpEngineDevice)) {
            UpEngineDevice upEngineDevice = (UpEngineDevice) device;
            if (upEngineDevice.isExtApiPrepared()) {
                Attribute originAttr = upEngineDevice.getEngineAttributeByName(attrName);
                if (originAttr == null) {
                    //获取一次后设备绑定时的初始状态
                    List<Attribute> inits = upEngineDevice.getEngineInitAttributeList();
                    for (Attribute temp : inits) {
                        if (TextUtils.equals(attrName, temp.getName())) {
                            originAttr = temp;
                            break;
                        }
                    }
                }

                return originAttr;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Same live-then-initial lookup for an arbitrary name, which lets exceCmd validate keys other
     * than attrName.
     */
    protected Attribute getUpEngineAttribute(final String attrname){
        UpDevice device = deviceInfo.getDevice();
        if ((device != null) && (device instanceof UpEngineDevice)) {
            UpEngineDevice upEngineDevice = (UpEngineDevice) device;
            if (upEngineDevice.isExtApiPrepared()) {
                Attribute originAttr = upEngineDevice.getEngineAttributeByName(attrname);
                if (originAttr == null) {
                    //获取一次后设备绑定时的初始状态
                    List<Attribute> inits = upEngineDevice.getEngineInitAttributeList();
                    for (Attribute temp : inits) {
                        if (TextUtils.equals(attrname, temp.getName())) {
                            originAttr = temp;
                            break;
                        }
                    }
                }

                return originAttr;
            } else {
                return null;
            }
        }
        return null;
    }


    public void setProTransform(ProviderTransformInterface proTransform) {
        this.proTransform = proTransform;
    }
    /**
     * 消费结果为String.
     *
     * @param stringResult 结果.
     * @param disposable 如果非空的话置null.
     */
    protected void consumeStringResult(final UpDeviceResult<String> stringResult,
                                       final AtomicReference<Disposable> disposable) {
        // stringResult must not be null, since its toString is logged.
        Log.logger().debug("consumeStringResult: {}", stringResult.toString());
        if (disposable != null) {
            disposable.set(null);
        }
    }

    /**
     * 消费exception异常.
     *
     * @param throwable error.
     * @param disposable 如果非空的话置null.
     */
    protected void consumeThrowable(final Throwable throwable,
                                    final AtomicReference<Disposable> disposable) {
        throwable.printStackTrace();
        Log.logger().info("consumeThrowable: {}", throwable);
        if (disposable != null) {
            disposable.set(null);
        }
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNullString() {
        return nullString;
    }

    public void setNullString(String nullString) {
        this.nullString = nullString;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    /*
    * 根据图片名字获取App本地地址
    * */
    public static int getDrawResourceID(Context context, String strIconName) {
        // For a non-empty name, resolves a drawable in the app's own package; getIdentifier
        // returns 0 when no such drawable exists, so callers get 0 rather than the fallback. Empty
        // or null names get the intelligent-mode icon instead.
        if (!TextUtils.isEmpty(strIconName)) {
            return context.getResources().getIdentifier(strIconName, "drawable", context.getPackageName());
        } else {
            return R.drawable.ic_mode_intelligent;
        }
    }

    public List<AttrEnumRes> getRes() {
        return res;
    }

    /**
     * Maps a display label to its raw value, ignoring case, and the first matching entry wins. For
     * example, an entry labelled "Auto" with value "1" turns "auto" into "1"; empty input, missing
     * res or no match gives null.
     */
    public String getRealValueFromRes(String label){
        if (!TextUtils.isEmpty(label) && res != null) {
            for (AttrEnumRes attrEnumRes : res) {
                if (attrEnumRes.getLabel().equalsIgnoreCase(label)) {
                    return attrEnumRes.getValue();
                }
            }
        }
        return null;
    };

    public void setRes(List<AttrEnumRes> res) {
        this.res = res;
    }

    /**
     * Reverse of getResFromLabel: matches on the raw value, ignoring case, and returns the whole
     * entry or null.
     */
    public AttrEnumRes getResFromValue(String value) {
        if (!TextUtils.isEmpty(value) && res != null) {
            for (AttrEnumRes attrEnumRes : res) {
                if (attrEnumRes.getValue().equalsIgnoreCase(value)) {
                    return attrEnumRes;
                }
            }
        }
        return null;
    }
    /**
     * Returns the whole matching entry, so callers get both label and value; null on empty input,
     * missing res or no match.
     */
    public AttrEnumRes getResFromLabel(String label) {
        if (!TextUtils.isEmpty(label) && res != null) {
            for (AttrEnumRes attrEnumRes : res) {
                if (attrEnumRes.getLabel().equalsIgnoreCase(label)) {
                    return attrEnumRes;
                }
            }
        }
        return null;
    }
    /**
     * 执行属性命令.
     * @param key attr
     * @param value value
     * @return n
     */
    protected Observable<UpDeviceResult<String>> exceCmd(final String key, final String value) {
        // Starts as a failure result. Each guard below writes its reason into the extra info and
        // emits it as a single-item Observable, so these refusals reach callers as results, not as
        // errors.
        UpDeviceResult<String> upEngineDeviceResult = new UpDeviceResult<String>(UpDeviceResult.ErrorCode.FAILURE, null, "FAILURE", "");
        DeviceInfo deviceInfo = getDeviceInfo();
        UpDevice device = deviceInfo.getDevice();
        UpEngineDevice engineDevice=null;
        if (device instanceof UpEngineDevice) {
            engineDevice = (UpEngineDevice)device;
        }
        if (engineDevice==null) {
            String s = "UpEngineDevice设备对象获取失败，不能下发";
            Log.logger().debug(s);
            upEngineDeviceResult.setExtraInfo(s);
            return Observable.just(upEngineDeviceResult);
        }

        if(!engineDevice.isReady()){
            String s = "设备没有就绪或者逻辑引擎没有准备好，不能下发"+",deviceId:"+engineDevice.deviceId();
            Log.logger().debug(s);
            upEngineDeviceResult.setExtraInfo(s);
            return Observable.just(upEngineDeviceResult);
        }

        // Uses the same live-then-initial lookup as reads, so a key the engine never reported is
        // refused.
        Attribute attribute = getUpEngineAttribute(key);
        if(attribute==null){
            String s = "没有获取到对应属性，不能下发,cmdKey:"+key;
            Log.logger().debug(s);
            upEngineDeviceResult.setExtraInfo(s);
            return Observable.just(upEngineDeviceResult);
        }else{
            // The value must fall inside the attribute's value range as judged by
            // ValueRangeHelper; out-of-range values never reach the engine.
            boolean isInRange=ValueRangeHelper.contains(attribute.getValueRange(), value);
            if(!isInRange){
                String s = "命令超限，不能下发,cmdValue: "+value;
                Log.logger().debug(s);
                upEngineDeviceResult.setExtraInfo(s);
                return Observable.just(upEngineDeviceResult);
            }
        }


        // Only here is the command sent. The engine's operation result is repackaged with its
        // error code, extra code and extra info and no data, so callers see the same result type
        // as the refusals above.
        return engineDevice.getLogicEngine().operate(new Command(key, value)).flatMap(operationResult -> Observable.just(new UpDeviceResult<>(operationResult.getErrorCode(), null, operationResult.getExtraCode(), operationResult.getExtraInfo())));

    }

    public ArrayList<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(ArrayList<String> eventIds) {
        this.eventIds = eventIds;
    }

    public String getGroupCMD() {
        return groupCMD;
    }

    public void setGroupCMD(String groupCMD) {
        this.groupCMD = groupCMD;
    }

    protected FunctionEnableInterface enableInterface;

    public void setEnableInterface(FunctionEnableInterface enableInterface) {
        this.enableInterface = enableInterface;
    }
}
