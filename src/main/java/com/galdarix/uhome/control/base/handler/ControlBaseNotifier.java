/*
 * Singleton fan-out point that hands device alarm, attribute and state changes to every registered
 * DeviceNotifier, wrapping each delivery in a task passed to dispatchToThread from BaseDispatcher.
 * Listeners are kept in a copy-on-write list, so a delivery loop iterates a snapshot that a
 * concurrent addNotifier cannot disturb. State changes also stamp a per-device time so a queued
 * state task can drop itself when a newer one for the same device was stamped after it.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlBaseNotifier extends BaseDispatcher {

    /**
     * Each add copies the backing array, and each delivery loop reads the snapshot present when it
     * starts.
     */
    private final List<DeviceNotifier> mNotifiers = new CopyOnWriteArrayList<>();

    /**
     * Device id to the millisecond time of its latest state notification; written by the caller of
     * notifyDevStateChange and read inside the dispatched task.
     */
    private Map<String, Long> deviceStateTsMap = new ConcurrentHashMap<>();

    public static ControlBaseNotifier getInstance() {
        return InstanceHolder.instance;
    }

    private ControlBaseNotifier() {
    }

    public void addNotifier(final DeviceNotifier notifier) {
        // A null listener is ignored. Duplicates are not filtered, so adding the same notifier
        // twice delivers every event to it twice.
        if (notifier == null) {
            return;
        }
        mNotifiers.add(notifier);
    }

    private List<DeviceNotifier> getNotifierList() {
        return mNotifiers;
    }

    public void notifyDevAlarmChange(final String module, final String devId, final List<Integer> subDevIdList,
                                     final List<DeviceAlarm> alarmMsgList) {
        // The lambda captures the arguments as given; listeners receive the same list objects, not
        // copies.
        dispatchToThread(() -> {
            for (final DeviceNotifier notifier : getNotifierList()) {
                notifier.notifyAlarmChange(module, devId, subDevIdList, alarmMsgList);
            }
        });
    }

    public void notifyDevAttrChange(final String module, final String devId, final List<Integer> subDevIdList,
                                    final List<DeviceAttribute2> attrMsgList) {
        dispatchToThread(() -> {
            for (final DeviceNotifier notifier : getNotifierList()) {
                notifier.notifyAttrChange(module, devId, subDevIdList, attrMsgList);
            }
        });
    }

    /**
     * 当接收到消息通知,首先更新map，然后尝试去dispatch参数需要最终校验一次，防止dispatch执行之前map已经更新
     */
    public void notifyDevStateChange(final String module, final String devId, final DeviceStatus state, final int errNo) {
        final long currentTs = System.currentTimeMillis();
        this.deviceStateTsMap.put(devId, currentTs);
        dispatchToThread(() -> {
            // Re-read when the task runs. Example: a first call stamps 1000, a second call for the
            // same devId stamps 1005 before the first task runs; the first task sees 1000 < 1005
            // and skips. Equal stamps both deliver, and a missing entry counts as 0, so delivery
            // proceeds.
            final Long lastTs = this.deviceStateTsMap.get(devId);
            if (currentTs < (lastTs == null ? 0 : lastTs)) {
                uSDKLogger.d("dev<%s> skip a state<%s> change notify", devId, state);
                return;
            }
            for (final DeviceNotifier notifier : getNotifierList()) {
                notifier.notifyStateChange(module, devId, state, errNo);
            }
        });
    }

    /**
     * The instance is built when InstanceHolder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static ControlBaseNotifier instance = new ControlBaseNotifier();
    }
}
