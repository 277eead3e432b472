/*
 * Delivers each kind of toolkit and device event to a given list of listeners. Each method wraps
 * its loop in an Action and passes it to the inherited call, whose threading comes from the
 * UpDeviceNotifier built with the scheduler. A null or empty list returns before call, so no
 * Action is created. Listeners are invoked in list order with identical arguments, and the list is
 * captured as passed rather than copied. Changes a caller makes to that list before the Action
 * runs are therefore visible to it.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.common.UpDeviceNotifier;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Notification
 */
class DefaultNotification extends UpDeviceNotifier {

    /**
     * The scheduler is passed to the base class as is; this class adds no null check.
     */
    DefaultNotification(UpDeviceScheduler scheduler) {
        super(scheduler);
    }

    void notifyToolkitStateChange(final String protocol, final UpDeviceToolkitState state,
                                  final List<UpDeviceToolkitListener> listeners) {
        // The guard sits outside the Action so an event with no audience costs no scheduled work;
        // the same check opens every method here.
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                // An exception from one listener ends this loop, so listeners later in the list
                // miss that event; what call then does with the exception is up to the base class.
                for (UpDeviceToolkitListener listener : listeners) {
                    listener.onStateChange(protocol, state);
                }
            }
        });
    }

    /**
     * Every detect listener receives the same devices list instance, so one that modifies it
     * changes what the following listeners see.
     */
    void notifyDeviceFind(final List<UpDeviceBaseInfo> devices,
                          final List<UpDeviceDetectListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceDetectListener listener : listeners) {
                    listener.onFind(devices);
                }
            }
        });
    }

    void notifyDeviceLose(final List<UpDeviceBaseInfo> devices,
                          final List<UpDeviceDetectListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceDetectListener listener : listeners) {
                    listener.onLose(devices);
                }
            }
        });
    }

    /**
     * Carries no payload; listeners must query the device list themselves after this callback.
     */
    void notifyDeviceListChanged(final List<UpDeviceDetectListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceDetectListener listener : listeners) {
                    listener.onDeviceListChanged();
                }
            }
        });
    }

    /**
     * Used both for live toolkit events from DefaultReportListener and for the replay to a single
     * new listener in DefaultDeviceBroker.
     */
    void notifyDeviceInfoChange(final UpDeviceBaseInfo deviceBaseInfo,
                                final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceInfoChange(deviceBaseInfo);
                }
            }
        });
    }

    /**
     * The connection is forwarded unchanged. In the attach replay the broker substitutes OFFLINE
     * for null before calling here, but live events pass whatever the toolkit reported.
     */
    void notifyConnectionChange(final UpDeviceBaseInfo deviceBaseInfo,
                                final UpDeviceConnection connection,
                                final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onConnectionChange(deviceBaseInfo, connection);
                }
            }
        });
    }

    /**
     * The children list is shared by reference among all listeners in the loop.
     */
    void notifySubDevListChange(final UpDeviceBaseInfo deviceBaseInfo,
                                final List<UpDeviceBaseInfo> children,
                                final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onSubDevListChange(deviceBaseInfo, children);
                }
            }
        });
    }

    /**
     * Attributes are delivered as the full list received, not as a difference from earlier values.
     */
    void notifyAttributesChange(final UpDeviceBaseInfo deviceBaseInfo,
                                final List<UpDeviceAttribute> attributes,
                                final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onAttributesChange(deviceBaseInfo, attributes);
                }
            }
        });
    }

    /**
     * Cautions go to every listener for the device, with the same base info object.
     */
    void notifyDeviceCaution(final UpDeviceBaseInfo deviceBaseInfo,
                             final List<UpDeviceCaution> cautions,
                             final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceCaution(deviceBaseInfo, cautions);
                }
            }
        });
    }

    /**
     * Both text and the byte array are passed through unchanged; the same array instance reaches
     * every listener, so writes to it by one listener are seen by the next.
     */
    void notifyDeviceReceive(final UpDeviceBaseInfo deviceBaseInfo,
                             final String text,
                             final byte[] data,
                             final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceReceive(deviceBaseInfo, text, data);
                }
            }
        });
    }

    /**
     * Forwards the FOTA status object as received, with no filtering by state.
     */
    void notifyUpdateBoardFotaStatus(final UpDeviceBaseInfo deviceBaseInfo,
                             final UpDeviceFotaStatusInfo upDeviceFotaStatusInfo,
                             final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onDeviceUpdateBoardFotaStatus(deviceBaseInfo, upDeviceFotaStatusInfo);
                }
            }
        });
    }

    /**
     * Like notifyDeviceReceive, the same data array is shared across all listeners.
     */
    void notifyBLERealTimeData(final UpDeviceBaseInfo deviceBaseInfo,
                               final byte[] data,
                               final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onBLERealTimeData(deviceBaseInfo, data);
                }
            }
        });
    }

    /**
     * The history info object is shared by reference across the listener loop.
     */
    void notifyBLEHistoryData(final UpDeviceBaseInfo deviceBaseInfo,
                             final DeviceBleHistoryInfo info,
                             final List<UpDeviceReportListener> listeners) {
        if (listeners == null || listeners.isEmpty()) return;
        call(new Action() {
            @Override
            public void run() throws Exception {
                for (UpDeviceReportListener listener : listeners) {
                    listener.onBLEHistoryData(deviceBaseInfo, info);
                }
            }
        });
    }
}
