/*
 * Keeps the listeners and receivers registered for a device and passes each delivery to them as an
 * Action through the inherited call method. Registration, removal and snapshots lock on the set
 * concerned. Each notify overload copies the set when it is invoked, so a listener added or
 * removed after that point does not change that delivery.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceNotifier;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class UpDeviceReporter extends UpDeviceNotifier {

    /**
     * Insertion-ordered sets keep a listener added twice only once, and callbacks run in
     * registration order.
     */
    private final Set<UpDeviceListener> listenerSet = new LinkedHashSet<>();
    private final Set<UpDeviceReceiver> receiverSet = new LinkedHashSet<>();

    UpDeviceReporter(UpDeviceScheduler scheduler) {
        super(scheduler);
    }

    void add(UpDeviceListener listener) {
        if (listener == null){
            return;
        }
        synchronized (listenerSet){
            listenerSet.add(listener);
        }
    }

    void add(UpDeviceReceiver receiver) {
        if (receiver == null){
            return;
        }
        synchronized (receiverSet){
            receiverSet.add(receiver);
        }
    }

    void remove(UpDeviceListener listener) {
        if (listener == null){
            return;
        }
        synchronized (listenerSet){
            listenerSet.remove(listener);
        }
    }

    void remove(UpDeviceReceiver receiver) {
        if (receiver == null){
            return;
        }
        synchronized (receiverSet){
            receiverSet.remove(receiver);
        }
    }

    List<UpDeviceListener> getListenerList() {
        synchronized (listenerSet){
            return new ArrayList<>(listenerSet);
        }
    }

    List<UpDeviceReceiver> getReceiverList() {
        synchronized (receiverSet){
            return new ArrayList<>(receiverSet);
        }
    }

    void notifyDeviceChange(int event, UpDevice device){
        notifyDeviceChange(event, device, getListenerList());
    }

    /**
     * Callers may pass their own list, such as one snapshot reused for several events; a null or
     * empty list delivers nothing. Listeners run one after another in list order inside a single
     * Action, so an exception thrown by one ends the loop before the listeners after it.
     */
    void notifyDeviceChange(final int event, final UpDevice device, final List<UpDeviceListener> listeners){
        call(new Action() {
            @Override
            public void run() throws Exception {
                if(listeners == null || listeners.isEmpty()){
                    return;
                }
                for(UpDeviceListener listener : listeners){
                    listener.onDeviceReport(event, device);
                }
            }
        });
    }


    /**
     * Follows the same snapshot-then-call pattern as notifyDeviceChange, but delivers raw data to
     * receivers.
     */
    void notifyDeviceReceive(UpDevice device, String cmd, byte[] data) {
        notifyDeviceReceive(device, cmd, data, getReceiverList());
    }

    void notifyDeviceReceive(final UpDevice device, final String cmd, final byte[] data, final List<UpDeviceReceiver> receivers) {
        call(new Action() {
            @Override
            public void run() throws Exception {
                if(receivers == null || receivers.isEmpty()){
                    return;
                }
                for(UpDeviceReceiver receiver : receivers){
                    receiver.onDataReceived(device, cmd, data);
                }
            }
        });
    }

}
