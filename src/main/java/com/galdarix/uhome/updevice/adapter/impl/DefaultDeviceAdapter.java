/*
 * Keeps a registry of device brokers keyed by the protocol each broker's toolkit reports, and
 * routes every adapter call to the broker registered for that protocol. Calls without a protocol
 * resolve the default protocol, which is the first non-blank key in registration order, and then
 * delegate to the overload that takes a protocol. Every read and write of the map synchronizes on
 * the map itself. The reactive operations look up the broker only when the returned stream is
 * subscribed, so a missing broker arrives as an error on the stream rather than as a thrown
 * exception.
 */
package com.galdarix.uhome.updevice.adapter.impl;

import com.galdarix.uhome.updevice.adapter.UpDeviceAdapter;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 默认设备管理。
 *
 */

public class DefaultDeviceAdapter implements UpDeviceAdapter {

    /**
     * Insertion order matters here because the first key registered becomes the default protocol.
     * Registration skips blank protocols, so no key is ever blank.
     */
    private final Map<String, UpDeviceBroker> brokerMap = new LinkedHashMap<>();

    @Override
    public void registerDeviceBroker(UpDeviceBroker broker) throws UpDeviceException.DuplicateBrokerException {
        // The key comes from the broker's toolkit. A null broker, a null toolkit or a blank
        // protocol leaves the registry unchanged and raises no error.
        String protocol = getProtocol(broker);
        if (UpDeviceHelper.isBlank(protocol)) {
            return;
        }

        // The check and the put happen under one lock, so two threads registering the same
        // protocol cannot both succeed. The second one gets DuplicateBrokerException and the first
        // registration stays.
        synchronized (brokerMap) {
            if (brokerMap.containsKey(protocol)) {
                throw new UpDeviceException.DuplicateBrokerException(protocol);
            }
            brokerMap.put(protocol, broker);
        }
    }

    @Override
    public void unregisterDeviceBroker(UpDeviceBroker broker) {
        // The protocol is read again from the broker's toolkit at this moment, so the lookup uses
        // whatever protocol the toolkit reports now.
        String protocol = getProtocol(broker);
        if (UpDeviceHelper.isBlank(protocol)) {
            return;
        }

        synchronized (brokerMap) {
            // This is a reference comparison. If broker A is registered under protocol x and a
            // different broker B also reports x, unregistering B leaves A in place.
            if (broker == brokerMap.get(protocol)) {
                brokerMap.remove(protocol);
            }
        }
    }

    @Override
    public UpDeviceBroker unregisterDeviceBroker(String protocol) {
        if (UpDeviceHelper.isBlank(protocol)) {
            return null;
        }

        synchronized (brokerMap) {
            // Returns the removed broker, or null when nothing was registered under that protocol.
            return brokerMap.remove(protocol);
        }
    }

    /**
     * 根据设备插件获取对应的产品协议。
     *
     * @param broker 设备插件对象。
     * @return 产品协议。
     */
    private String getProtocol(UpDeviceBroker broker) {
        // Returns null when the broker or its toolkit is null, and callers treat that null the
        // same as a blank protocol.
        return broker != null && broker.getToolkit() != null ? broker.getToolkit().getSupportProtocol() : null;
    }

    /**
     * 按产品协议查找设备插件,订阅时查找,没有注册时发出NotSupportException。
     *
     * @param protocol 具体需要匹配的协议。
     * @return 响应流。
     */
    private Observable<UpDeviceBroker> findByProtocol(String protocol) {
        return Observable.create(new ObservableOnSubscribe<UpDeviceBroker>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceBroker> e) throws Exception {
                // The lookup runs on each subscription, not when findByProtocol is called, so
                // every resubscribe sees the registry as it is at that moment.
                UpDeviceBroker broker = getBroker(protocol);
                if (broker == null) {
                    // Because this is thrown inside subscribe, RxJava's create operator delivers
                    // it to the subscriber's onError. Callers of prepareToolkit, attachDevice and
                    // the others receive it as a stream error.
                    throw new UpDeviceException.NotSupportException(protocol);
                }

                //findBroker
                e.onNext(broker);
                e.onComplete();
            }
        });
    }

    private UpDeviceBroker getFirstBroker() {
        // The protocol and the broker are read under two separate locks. If the broker is removed
        // in between, this returns null and callers treat that as no broker.
        return getBroker(getFirstProtocol());
    }

    private String getFirstProtocol() {
        synchronized (brokerMap) {
            // Iteration follows registration order, so the earliest protocol still registered
            // wins. With an empty map the result is null.
            for (String protocol : brokerMap.keySet()) {
                if (UpDeviceHelper.isNotBlank(protocol)) {
                    return protocol;
                }
            }
            return null;
        }
    }

    @Override
    public String[] getSupportProtocols() {
        synchronized (brokerMap) {
            Set<String> set = brokerMap.keySet();
            // Starting from an empty array means an empty registry returns a zero-length array
            // rather than null. toArray then allocates a correctly sized array in registration
            // order.
            String[] protocols = new String[0];
            if (!set.isEmpty()) {
                protocols = set.toArray(protocols);
            }
            return protocols;
        }
    }

    @Override
    public String getDefaultProtocol() {
        // Returns null when nothing is registered. The no-argument overloads pass that null on,
        // which yields NotSupportException for the reactive calls, null for getGatewayParams and
        // no action for setGatewayParams.
        return getFirstProtocol();
    }

    @Override
    public UpDeviceBroker getBroker(String protocol) {
        // A null or blank protocol returns null without touching the map.
        if (UpDeviceHelper.isBlank(protocol)) {
            return null;
        }
        synchronized (brokerMap) {
            return brokerMap.get(protocol);
        }
    }

    @Override
    public boolean isToolkitReady() {
        UpDeviceBroker broker = getFirstBroker();
        // Returns false both when no broker is registered and when the broker reports that it is
        // not ready.
        return broker != null && broker.isToolkitReady();
    }

    @Override
    public boolean isToolkitReady(String protocol) {
        UpDeviceBroker broker = getBroker(protocol);
        return broker != null && broker.isToolkitReady();
    }

    @Override
    public UpDeviceToolkit getToolkit() {
        UpDeviceBroker broker = getFirstBroker();
        return broker != null ? broker.getToolkit() : null;
    }

    @Override
    public UpDeviceToolkit getToolkit(String protocol) {
        UpDeviceBroker broker = getBroker(protocol);
        return broker != null ? broker.getToolkit() : null;
    }

    @Override
    public Observable<UpDeviceResult<String>> prepareToolkit() {
        return prepareToolkit(getDefaultProtocol());
    }

    @Override
    public Observable<UpDeviceResult<String>> prepareToolkit(String protocol) {
        // The same pattern is used by every reactive method below. findByProtocol emits the one
        // matching broker, and flatMap replaces it with the broker's own stream, so results and
        // errors come from the broker. A missing broker ends the stream with NotSupportException
        // before the broker is ever called.
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                return broker.prepareToolkit();
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseToolkit() {
        return releaseToolkit(getDefaultProtocol());
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseToolkit(String protocol) {
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                return broker.releaseToolkit();
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(final UpDeviceToolkitListener toolkitListener, final UpDeviceDetectListener detectListener, final boolean isKeepUsed) {
        return attachToolkit(getDefaultProtocol(), toolkitListener, detectListener, isKeepUsed);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(String protocol,
                                                   final UpDeviceToolkitListener deviceToolkitListener,
                                                   final UpDeviceDetectListener deviceDetectListener,
                                                   final boolean isKeepUsed) {
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                // The listeners and isKeepUsed pass through unchanged, and the adapter keeps no
                // record of attached listeners. A later detachToolkit must therefore name the same
                // protocol to reach the same broker.
                return broker.attachToolkit(deviceToolkitListener, deviceDetectListener, isKeepUsed);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit(final UpDeviceToolkitListener toolkitListener, final UpDeviceDetectListener detectListener) {
        return detachToolkit(getDefaultProtocol(), toolkitListener, detectListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit(String protocol, final UpDeviceToolkitListener deviceToolkitListener, final UpDeviceDetectListener deviceDetectListener) {
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                return broker.detachToolkit(deviceToolkitListener, deviceDetectListener);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(final String deviceId, final UpDeviceReportListener listener, final boolean isKeepUsed) {
        return attachDevice(getDefaultProtocol(), deviceId, listener, isKeepUsed);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(String protocol, final String deviceId, final UpDeviceReportListener listener, final boolean isKeepUsed) {
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                return broker.attachDevice(deviceId, listener, isKeepUsed);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(String protocol, final String deviceId, final UpDeviceReportListener listener) {
        return findByProtocol(protocol).flatMap(new Function<UpDeviceBroker, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(UpDeviceBroker broker) throws Exception {
                return broker.detachDevice(deviceId, listener);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(final String deviceId, final UpDeviceReportListener listener) {
        // As in the other no-argument forms, the default protocol is resolved when this method is
        // called. The broker, however, is only looked up when the stream is subscribed.
        return detachDevice(getDefaultProtocol(), deviceId, listener);
    }

    @Override
    public Map<String, ? super Object> getGatewayParams(String protocol) {
        // Returns null for a blank protocol, and likewise when no broker is registered for it.
        if (UpDeviceHelper.isBlank(protocol)) {
            return null;
        }

        UpDeviceBroker broker = getBroker(protocol);
        if (broker == null) {
            return null;
        }
        return broker.getGatewayParams();
    }

    @Override
    public Map<String, ? super Object> getGatewayParams() {
        return getGatewayParams(getDefaultProtocol());
    }

    @Override
    public void setGatewayParams(String protocol, Map<String, ? super Object> params) {
        if (UpDeviceHelper.isBlank(protocol)) {
            return;
        }

        UpDeviceBroker broker = getBroker(protocol);
        // The params reach a broker only when one is registered for the protocol. Otherwise they
        // are dropped without any error.
        if (broker == null) {
            return;
        }
        broker.setGatewayParams(params);
    }

    @Override
    public void setGatewayParams(Map<String, ? super Object> params) {
        setGatewayParams(getDefaultProtocol(), params);
    }

}
