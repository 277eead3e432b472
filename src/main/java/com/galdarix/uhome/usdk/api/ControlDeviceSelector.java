/*
 * Decides which control channels a device may use and in what order: local network, cloud,
 * Bluetooth or any other AbsControlDevice. filterDevicesFlagged prunes a copy of the candidate
 * list through a fixed chain of removal checks. These look at the token, busy state, foreground
 * and screen state, Bluetooth, the network and gateway search results. filterDevices sorts a copy
 * by a score that is a type score plus a status score. The two atomic flags are shared state:
 * tryBeginConnect, endConnect and setConnectRequested change them, and canConnect and
 * removeBleDevices read them. Subclasses supply the logging and may change the type score.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.network.NetworkMonitorManager;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalBleDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.search.model.DeviceSearcher;
import com.galdarix.uhome.usdk.api.interfaces.DeviceListFilter;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责控制设备选择的过滤器
 * statusPriorities 设备状态的优先级
 * device 需要控制的设备
 * DeviceSearcher 设备搜索类
 * 用户是否登录的判断
 * 是否前台运行的判断
 * BluetoothUtils 蓝牙工具类
 * NetworkMonitorManager 网络判定条件
 */
public abstract class ControlDeviceSelector implements DeviceListFilter {

    static final int MAX_PRIORITY = 100;
    /**
     * Status score added on top of the type score in getPriority; a higher status ranks the
     * channel earlier. A status missing from this map adds nothing. The map is filled once in the
     * static block and only read afterwards.
     */
    private static Map<DeviceStatus, Integer> statusPriorities = new HashMap<>(5);

    static {
        statusPriorities.put(DeviceStatus.STATUS_UNCONNECT, 10);
        statusPriorities.put(DeviceStatus.STATUS_OFFLINE, 20);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTING, 30);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTED, 40);
        statusPriorities.put(DeviceStatus.STATUS_READY, 50);
    }

    /**
     * True between a successful tryBeginConnect and endConnect. While it is true, removeBleDevices
     * keeps the Bluetooth channel even when cloud or local is already ready or connected.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * canConnect reports true only when this flag and connecting are both true.
     */
    private AtomicBoolean connectRequested = new AtomicBoolean(false); //向sdk请求连接过的

    /**
     * Used when no connection is wanted. Returns a list holding at most the first exact
     * LocalDevice, and only when a token is set, the device is non-null, that local channel has
     * device info and the device is a main device. Every other case gives an empty list rather
     * than null.
     */
    private List<AbsControlDevice> filterMainLocalDevice(uSDKDevice device, List<AbsControlDevice> deviceList) {

        List<AbsControlDevice> ret = new ArrayList<>();

        if (TextUtils.isEmpty(SdkConfig.getInstance().getToken())) {
            return ret;
        }

        if (null == device) {
            return ret;
        }

        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, deviceList);
        if (null == localDevice) {
            return ret;
        }

        if (null == localDevice.getDeviceInfo()) {
            return ret;
        }

        if (device.isMainDevice()) {
            ret.add(localDevice);
        }

        return ret;
    }

    /**
     *
     * @param device    uSDKDevice
     * @param needConnect   false 不需要连接
     * @param deviceList    控制连接
     * @return 根据设备的各种选择选择备选的设备
     */
    @Override
    public List<AbsControlDevice> filterDevicesFlagged(uSDKDevice device, boolean needConnect, List<AbsControlDevice> deviceList) {

        if (null == device) {
            uSDKLogger.d("needConnect with null device");
            return new ArrayList<>();
        }

        // Works on a copy so the removals below do not change the caller's list.
        final ArrayList<AbsControlDevice> needList = new ArrayList<>(deviceList);

        if (!needConnect) {
            return filterMainLocalDevice(device, needList);
            /** 不需要链接的时候
             *  如果没有token 本地控制返回的是空
             *  如果获取LocalDevice 为空 返回为空
             *  Local设备信息为空 返回为空
             *  如果是主设备 返回的是本地设备 否则是空
             **/
        }

        // The removal order matters because each later step looks only at what is left. For
        // example, when removeLocalOnEpp drops the local channel, removeBleDevices no longer sees
        // a ready local channel and may keep the Bluetooth one.
        removeBusyLocalDevices(needList);   //local设备繁忙的时候从按优先级排列的对列中剔除
        removeLocalOnEpp(device, needList); // 后台或熄屏时移除EPP协议的局域网设备
        removeLocalWithoutToken(device, needList); //是否有token
        removeBleDevices(device, needList);
        // Runs last, so with no network both local and cloud go, and only channels of other types
        // such as Bluetooth can remain.
        removeUnneededDevices(device, needList);
        logSortResult(device, "need connect", needList);
        return needList;
    }

    @Override
    public List<AbsControlDevice> filterDevices(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        // Unlike filterDevicesFlagged, a null or empty list or a null device gives null, not an
        // empty list.
        if (CollectionUtil.isNullOrEmpty(controlDeviceList)) {
            uSDKLogger.d("sortByPriority with null control device list");
            return null;
        }

        if (null == device) {
            uSDKLogger.d("sortByPriority with null device");
            return null;
        }

        final ArrayList<AbsControlDevice> sortList = new ArrayList<>(controlDeviceList);
        // A single channel needs no scoring, so it is logged and returned as it is.
        if (sortList.size() == 1) {
            logSortResult(device, "sort result", sortList);
            return sortList;
        }

        // Highest score first, and Collections.sort is stable, so channels with equal scores keep
        // their input order. Example: a ready LocalDevice scores 4+50=54 and a connected
        // CloudDevice scores 2+40=42, so local comes first.
        Collections.sort(sortList, (o1, o2) -> comparePriority(device, o1, o2));
        logSortResult(device, "sort result", sortList);
        return sortList;
    }

    /**
     *
     * @param device uSDKDevice
     * @param o1    AbsControlDevice
     * @param o2    AbsControlDevice
     * @return 返回设备比较的结果 who are better
     */
    private int comparePriority(uSDKDevice device, AbsControlDevice o1, AbsControlDevice o2) {
        // Returns -1 when o1 scores higher, so the sort puts better channels earlier. Each score
        // is computed again on every call, and for Bluetooth that includes a gateway search
        // lookup.
        if (getPriority(device, o1) > getPriority(device, o2)) {
            return -1;
        } else if (getPriority(device, o1) == getPriority(device, o2)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     *
     * @param device uSDKDevice
     * @param controlDevice AbsControlDevice
     * @return 返回控制设备的优先级权重
     */
    protected int getPriority(uSDKDevice device, AbsControlDevice controlDevice) {
        // A null channel scores 0, so it sorts after any channel with a positive score.
        if (null == controlDevice) {
            return 0;
        }

        int priority = getTypeScore(device, controlDevice);

        // A busy channel that is not ready or connected loses its type score but keeps its status
        // score. A busy, connecting LocalDevice scores 0+30=30 instead of 34, while a busy but
        // ready one keeps 4+50=54.
        if (controlDevice.isBusy()) {
            if (!isPositive(controlDevice))
                priority = 0; // local busy
        }

        Integer value = statusPriorities.get(controlDevice.getStatus());
        if (null == value) {
            return priority;
        }

        return priority + value;
    }

    /**
     *
     * @param device    uSDKDevice
     * @param controlDevice AbsControlDevice
     * @return 通过设备的类型 以及是否连接 能否和设备连接 设备是否绑定和之前通过设备类型获取当前设备是否已绑定设备 进行类型评分
     */
    protected int getTypeScore(uSDKDevice device, AbsControlDevice controlDevice) {
        // Matches exact classes only, so a subclass of one of these types scores 0 here unless a
        // subclass of this selector scores it.
        if (null == device || null == controlDevice) {
            return 0;
        }

        int total = 0;
        if (controlDevice.getClass().equals(LocalDevice.class)) { // 局域网控制
            total = 4;
        } else if (controlDevice.getClass().equals(CloudDevice.class)) {
            total = 2;
        } else if (controlDevice.getClass().equals(LocalBleDevice.class)) {
            // An unbound Bluetooth device found by the gateway search scores 100, which outranks
            // any local or cloud channel whatever its status: even 100+10 for an unconnected one
            // beats a ready local channel at 54.
            DeviceEntity deviceEntity = DeviceSearcher.getInstance().findGatewayDevice(device.getDeviceId()); //从搜索结果中查找设备
            if (deviceEntity != null && deviceEntity.getBindState() == 0) { //没有绑定的情况
                total = 100;
            } else {
                // Otherwise Bluetooth scores 3, just under local, only while canConnect is true.
                // At other times it scores 1, below cloud.
                total = (canConnect() ? 3 : 1);
            }
        }

        return total;
    }

    /**
     * 没有云端设备时移除需要安全验证的局域网设备
     * @param device    uSDKDevice
     * @param deviceList ArrayList<AbsControlDevice>
     */
    protected void removeLocalWithoutToken(uSDKDevice device, ArrayList<AbsControlDevice> deviceList) {
        // Only the first exact LocalDevice is checked and removed. A security version of 0, a
        // complex device or a device still in the unconnected status keeps it.
        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, deviceList);
        if (null == localDevice) {
            return;
        }

        if (localDevice.getSecurityVersion() == 0) {
            return;
        }

        if (device.isComplexDevice()) {
            return;
        }

        if (device.getStatus() == uSDKDeviceStatusConst.STATUS_UNCONNECT) { // 未配网绑定可以本地控制
            return;
        }

        // The local channel is dropped only when there is no exact CloudDevice in the list.
        AbsControlDevice cloudDevice = findDeviceOfType(CloudDevice.class, deviceList);
        if (null == cloudDevice) {
            uSDKLogger.d("remove no token local device<%s>", localDevice.getDevId());
            deviceList.remove(localDevice);
        }
    }

    /**
     *
     * @param classType Class
     * @param deviceList List<AbsControlDevice>
     * @return  返回第一个符合类型的设备
     */
    protected AbsControlDevice findDeviceOfType(Class classType, List<AbsControlDevice> deviceList) {
        // Null arguments are logged and give null instead of throwing.
        if (null == classType || null == deviceList) {
            uSDKLogger.w("getControlDeviceWithType with classType=" + classType + " controlDeviceList=" + deviceList);
            return null;
        }

        // Null entries are skipped and only an exact class match counts, so a subclass of
        // classType is not found. With several matches only the first is returned, which is why
        // the removal methods remove at most one channel of each type.
        return deviceList.stream()
                .filter(elem -> elem != null && elem.getClass().equals(classType))
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks run in order, and the first one that applies removes the Bluetooth channel. The
     * checks are: no cloud channel; Bluetooth switched off; cloud or local already ready or
     * connected while no connect is in progress; the gateway search has no entry for the device
     * and the Bluetooth channel itself is not ready or connected. If none applies, the channel
     * stays.
     */
    protected void removeBleDevices(uSDKDevice device, ArrayList<AbsControlDevice> deviceList) {
        AbsControlDevice bleDevice = findDeviceOfType(LocalBleDevice.class, deviceList);
        if (null == bleDevice) {
            return;
        }

        AbsControlDevice cloudDevice = findDeviceOfType(CloudDevice.class, deviceList);
        if (null == cloudDevice) {
            uSDKLogger.d("no token ble device<%s|%s>", bleDevice.getDevId(), bleDevice.getStatus());
            deviceList.remove(bleDevice);
            return;
        }

        if (!BluetoothUtils.isBluetoothEnabled()) {
            uSDKLogger.d("blue tooth is not enable so remove ble device<%s|%s>", bleDevice.getDevId(), bleDevice.getStatus());
            deviceList.remove(bleDevice);
            return;
        }

        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, deviceList);
        if (!connecting.get() && (isPositive(cloudDevice) || isPositive(localDevice))) {
            uSDKLogger.d("local or cloud is positive state so remove ble device<%s|%s>", bleDevice.getDevId(), bleDevice.getStatus());
            deviceList.remove(bleDevice);
            return;
        }

        DeviceEntity deviceEntity = DeviceSearcher.getInstance().findGatewayDevice(device.getDeviceId());
        if (deviceEntity == null && !isPositive(bleDevice)) {
            uSDKLogger.d("not find so remove ble device<%s|%s>", bleDevice.getDevId(), bleDevice.getStatus());
            deviceList.remove(bleDevice);
            return;
        }
    }

    /**
     * 判断控制设备用是准备就绪、已连接的状态
     * @param controlDevice AbsControlDevice
     */
    private boolean isPositive(AbsControlDevice controlDevice) {
        // Null counts as not positive, so callers can pass the result of findDeviceOfType straight
        // in.
        if (null == controlDevice) {
            return false;
        }
        return controlDevice.getStatus() == DeviceStatus.STATUS_READY || controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTED;
    }

    /**
     * 无网络情况下 删除所有不需要的控制设备
     * @param device uSDKDevice
     * @param deviceList ArrayList<AbsControlDevice>
     */
    private void removeUnneededDevices(uSDKDevice device, ArrayList<AbsControlDevice> deviceList) {
        //网络可用时不需要移除
        if (NetworkMonitorManager.getInstance().isNetworkAvailable(SdkConfig.getInstance().getContext())) {
            return;
        }
        //无网络时移除局域网和云端设备
        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, deviceList);
        // Only the first LocalDevice and the first CloudDevice are removed; Bluetooth and other
        // channel types are left in the list.
        if (null != localDevice) {
            deviceList.remove(localDevice);
        }
        AbsControlDevice cloudDev = findDeviceOfType(CloudDevice.class, deviceList);
        if (null != cloudDev) {
            deviceList.remove(cloudDev);
        }
    }

    /**
     * 后台或熄屏时移除EPP协议设备的局域网控制设备
     * @param device uSDKDevice
     * @param deviceList ArrayList<AbsControlDevice>
     */
    protected void removeLocalOnEpp(uSDKDevice device, ArrayList<AbsControlDevice> deviceList) {
        // The local channel is removed only when all of these hold: keep-local-online is off, the
        // app is in the background or the screen is off, and the device uses the EPP protocol.
        if (uSDKDeviceManager.getSingleInstance().isKeepLocalOnline()) { //保持局域网在线时不处理
            return;
        }

        if (ForegroundTracker.getInstance().isForeground() && SystemEventReceiver.getInstance().isScreenOn()) {
            return;
        }

        if (device.getProtocolType() != DeviceType.DEV_PROT_EPP) {
            return;
        }

        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, deviceList);
        if (null == localDevice) {
            return;
        }
        deviceList.remove(localDevice);
        uSDKLogger.d("loadReduction to the local control dev status=" + localDevice.getStatus());
    }

    /**
     * 删除优先级对列里面不合法的设备
     * @param deviceList ArrayList<AbsControlDevice>
     */
    protected void removeBusyLocalDevices(ArrayList<AbsControlDevice> deviceList) { //只删除忙碌的、不是正在准备或者已连接的
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException. Unlike findDeviceOfType this uses
        // instanceof, so subclasses of LocalDevice count too, and every matching entry is removed,
        // not just the first.
        ArrayList<AbsControlDevice> removeList = new ArrayList<>();
        for (AbsControlDevice device : deviceList) {
            if (device instanceof LocalDevice && device.isBusy() && !isPositive(device)) {
                removeList.add(device);
            }
        }

        uSDKLogger.d("remove busy device = " + removeList.toString());
        deviceList.removeAll(removeList);
    }

    /**
     * Called with the final list of both filterDevicesFlagged and filterDevices; the action string
     * tells which of the two produced it.
     */
    protected abstract void logSortResult(uSDKDevice device, String action, ArrayList<AbsControlDevice> deviceList);

    /**
     * 标记开始连接 已在连接中则返回false
     */
    boolean tryBeginConnect() {
        // Only the caller that flips the flag from false to true gets true, so two concurrent
        // attempts cannot both start.
        return connecting.compareAndSet(false, true);
    }

    boolean endConnect() {
        // Returns false if no connect was in progress, and the flag stays false.
        return connecting.compareAndSet(true, false);
    }

    void setConnectRequested(boolean requested) {
        connectRequested.set(requested);
    }

    /**
     * True only while a connect is in progress and has also been requested. getTypeScore then
     * raises a Bluetooth channel from 1 to 3.
     */
    boolean canConnect() {
        if (!connecting.get()) { //不是在连接中
            return false;
        }

        if (!connectRequested.get()) { //没有进行过向 sdk请求连接
            return false;
        }

        return true;
    }
}
