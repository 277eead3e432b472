package com.galdarix.uhome.updevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.updevice.broker.impl.DefaultDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManagerTest;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.DeviceWorld;

/**
 * The device layer as the multiscreen module sets it up: the cloud's device list, the uSDK toolkit
 * behind the broker, the logic engine with its config from the resource manager.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class) // its own device manager and broker, in a process the app has not started (its start registers the app's)
public class UpDeviceManagerTest {

    private static final String AIR_CONDITIONER = "0007A8C10001";
    private static UpDeviceManager manager;

    /**
     * UplusApplication's initLog and MultiScreenInjection's initUpDevice and setToken, once per run
     * as in the app.
     */
    @Before
    public void startAsTheApp() {
        UpResourceManagerTest.startAsTheApp(UpResourceEnv.SE_ASIA);
        if (manager != null) {
            return;
        }
        com.galdarix.uhome.uplus.logic.common.Log.initialize(false);
        Application app = RuntimeEnvironment.getApplication();
        uSDKManager.getSingleInstance().init(app);
        UpDeviceInjection.initialize(app);
        manager = UpDeviceInjection.getInstance().getManager();
        WifiDeviceToolkit toolkit = new WifiDeviceToolkitImpl(app, uSDKManager.getSingleInstance(), uSDKDeviceManager.getSingleInstance());
        toolkit.setWifiDeviceToolkitAppId(UPDeviceuSDKAreaOptions.AREA_SOUTHEAST_ASIA, UPDeviceuSDKFeatureOptions.FEATURE_NONE);
        manager.setDeviceDataSource(cloudList(toolkit.getSupportProtocol()));
        // LogicEngineDeviceFactory's work: an engine device with the resource manager
        manager.appendDeviceFactory((id, info, broker, factory, scheduler) -> {
            UpEngineDevice device = new UpEngineDevice(id, info, broker, factory, scheduler);
            device.setResourceManager(UpResourceInjection.provideManager());
            return device;
        });
        DefaultDeviceBroker broker = new DefaultDeviceBroker(toolkit, manager.getScheduler());
        try {
            manager.registerDeviceBroker(broker);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        await(manager.prepare());
        // setToken: the user's gateway params, then the remote login
        Map<String, Object> params = new HashMap<>();
        params.put("usdk-user-id", "user-1");
        params.put("usdk-access-token", "token-1");
        broker.setGatewayParams(params);
        manager.connectRemoteDevices();
    }

    @Test
    public void cloudDevicesArePreparedAndReportTheirAttributes() {
        UpEngineDevice device = airConditioner();
        assertEquals(UpDeviceConnection.READY, device.getConnection());
        String reported = DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature");
        assertEquals(reported, device.getAttributeByName("targetTemperature").value());
        assertEquals(reported, device.getEngineAttributeByName("targetTemperature").getValue());
    }

    @Test
    public void engineCommandReachesTheDeviceAndComesBackInAReport() {
        UpEngineDevice device = airConditioner();
        UpDeviceResult<String> result = await(device.operateEngineCommand(new Command("targetTemperature", "24"), true));
        assertTrue(result.toString(), result.isSuccessful());
        assertEquals("24", DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature"));
        await(() -> "24".equals(device.getAttributeByName("targetTemperature").value())
                && "24".equals(device.getEngineAttributeByName("targetTemperature").getValue()));
    }

    @Test
    public void commandOutsideTheValueRangeIsRefused() {
        UpEngineDevice device = airConditioner();
        String before = DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature");
        UpDeviceResult<String> result = await(device.operateEngineCommand(new Command("targetTemperature", "35"), true));
        assertEquals(UpDeviceResult.ErrorCode.INVALID, result.getErrorCode());
        assertEquals(before, DeviceWorld.get(AIR_CONDITIONER).attributes.get("targetTemperature"));
    }

    private UpEngineDevice airConditioner() {
        List<UpDevice> devices = await(manager.updateDeviceList(true)).getExtraData();
        assertEquals(DeviceWorld.all().size(), devices.size());
        UpEngineDevice device = (UpEngineDevice) manager.getDevice(devices.get(0).protocol(), AIR_CONDITIONER);
        await(() -> device.isReady() && device.isExtApiPrepared());
        return device;
    }

    /** The cloud's device list of the user: the world's devices with their models. */
    private static UpDeviceDataSource cloudList(String protocol) {
        return new UpDeviceDataSource() {
            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean forceUpdate) {
                List<UpDeviceInfo> list = new ArrayList<>();
                for (DeviceWorld.Device device : DeviceWorld.all()) {
                    if (device.bound) list.add(new DeviceInfo(new DeviceBaseInfo(protocol, device.devId, device.uplusId, null, null,
                            device.model, device.prodNo, null, null)));
                }
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, list));
            }

            @Override
            public Observable<UpDeviceResult<UpDeviceInfo>> getDeviceInfo(String protocol, String deviceId) {
                return Observable.error(new UnsupportedOperationException());
            }
        };
    }

    /** The first item of the source, which runs off the main thread while the main looper runs. */
    @SuppressWarnings("unchecked")
    static <T> T await(Observable<T> source) {
        BlockingQueue<Object> out = new LinkedBlockingQueue<>();
        source.subscribeOn(Schedulers.io()).subscribe(out::add, out::add);
        Object[] item = new Object[1];
        await(() -> (item[0] = out.poll()) != null);
        if (item[0] instanceof Throwable) {
            throw new AssertionError((Throwable) item[0]);
        }
        return (T) item[0];
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
