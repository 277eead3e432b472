/*
 * Broker that backs every operation with one DummyDeviceToolkit. Prepare and release call the
 * toolkit's execute with a command name and a null argument. The attach and detach calls pass on
 * only the arguments the toolkit methods accept and drop the rest. The broker always reports
 * itself not ready and holds no gateway parameters.
 */
package com.galdarix.uhome.updevice.dummy;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;

import io.reactivex.Observable;

import java.util.Map;

public class DummyDeviceBroker implements UpDeviceBroker {

    /**
     * Created eagerly, one per broker. The toolkit's constructor is package-private, so it is
     * built here rather than injected.
     */
    private DummyDeviceToolkit toolkit = new DummyDeviceToolkit();

    @Override
    public UpDeviceToolkit getToolkit() {
        return this.toolkit;
    }

    @Override
    public Observable<UpDeviceResult<String>> prepareToolkit() {
        return this.toolkit.execute("prepareToolkit", null);
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseToolkit() {
        return this.toolkit.execute("releaseToolkit", null);
    }

    /**
     * This returns false even after prepareToolkit has completed.
     */
    @Override
    public boolean isToolkitReady() {
        return false;
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(
            UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener deviceDetectListener, boolean autoDiscovery) {
        // The autoDiscovery flag is not passed on to the toolkit.
        return toolkit.attachToolkit(toolkitListener, deviceDetectListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit(
            UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener deviceDetectListener) {
        // Neither listener is passed on, because the toolkit's detach takes no arguments.
        return toolkit.detachToolkit();
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(
            String deviceId, UpDeviceReportListener deviceReportListener, boolean isSubDev) {
        // The isSubDev flag is not passed on, so sub-devices and ordinary devices are attached the
        // same way.
        return toolkit.attachDevice(deviceId, deviceReportListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(
            String deviceId, UpDeviceReportListener deviceReportListener) {
        return toolkit.detachDevice(deviceId);
    }

    @Override
    public Map<String, ? super Object> getGatewayParams() {
        // Callers receive null, not an empty map. setGatewayParams below discards its argument, so
        // a value set there is never returned here.
        return null;
    }

    @Override
    public void setGatewayParams(Map<String, ? super Object> gatewayParams) {

    }
}
