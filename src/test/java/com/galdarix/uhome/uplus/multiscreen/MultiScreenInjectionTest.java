/*
 * Starts the multiscreen stack with its resource manager, loggers, card factories and a real
 * gateway login. It then checks the logged-in user's cards: one per owned device, named and placed
 * as in DeviceWorld, with values that follow writes to the world, and a switch that changes the
 * device. Other test classes also call startAsTheApp, whose static flag keeps its heavy part to a
 * single call. One await helper subscribes an Observable on an IO thread and waits for its first
 * item; the other pumps the main looper and sleeps until a condition holds or 30 s pass.
 */
package com.galdarix.uhome.uplus.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.galdarix.uhome.core.DevCardFactory;
import com.galdarix.uhome.core.DeviceFactory;
import com.galdarix.uhome.core.SingleDevCardFactory;
import com.galdarix.uhome.core.devices.AllDeviceWashMachine;
import com.galdarix.uhome.tvupcloud.asiaapi.GatewayLogin;
import com.galdarix.uhome.tvupcloud.asiaapi.datamodel.LoginBean;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.compat.UpCompatDeviceLog;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.base.UpPreference;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.data.UpDeviceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManagerTest;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;
import standin.cloud.GatewayRoutes;
import standin.device.DeviceWorld;

/**
 * The device cards of the logged-in user, set up as UplusApplication.initMultiScreen does, against
 * the cloud stand-in's device list and the device world.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenInjectionTest {

    /**
     * Public so UpDeviceManagerTest can look up the same device.
     */
    public static final String AIR_CONDITIONER = "0007A8C10001";
    static final String WASHER = "0007A8C20002";
    static final String FRIDGE = "0007A8C30003";
    /**
     * Gateway path of the device list; tests count requests to it to tell cloud reads from cached
     * ones.
     */
    static final String DEVICE_LIST = "/uplussea/devices/v1/user/devices";
    /**
     * Static, so once set it stays true for later calls, and the one-time setup is skipped.
     */
    private static boolean started;

    @Before
    public void setUp() throws Exception {
        startAsTheApp();
    }

    /**
     * UplusApplication.initMultiScreen, then UserManager's login (is_login, setToken,
     * setAccountToken), once per run as in the app.
     */
    public static void startAsTheApp() throws Exception {
        // These steps sit before the guard and run on every call, so each test again has the
        // SE_ASIA resource manager and the is_login flag in preferences.
        UpResourceManagerTest.startAsTheApp(UpResourceEnv.SE_ASIA);
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtils.getInstance().init(app);
        PreferencesUtils.getInstance().putBoolean("is_login", true);
        if (started) {
            return;
        }
        started = true;
        UpPreference.initialize(app);
        com.galdarix.uhome.uplus.logic.common.Log.initialize();
        com.galdarix.uhome.uplus.base.Log.initialize(app);
        UpCompatDeviceLog.initialize(app);
        // APP_ID and APP_KEY come from the manifest meta-data; getApplicationInfo can throw
        // NameNotFoundException, hence the throws clause.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        MultiScreenInjection.initialize(app, new DeviceFactory(app, UpResourceInjection.provideManager()));
        MultiScreenInjection screens = MultiScreenInjection.getInstance();
        screens.setAppId(meta.getString("APP_ID"));
        screens.setAppKey(meta.getString("APP_KEY"));
        screens.appendDevCardFactory(new SingleDevCardFactory(app));
        screens.appendDevCardFactory(new DevCardFactory(app));

        // The login supplies the access token and user id for setToken and the account token for
        // setAccountToken.
        LoginBean tokens = GatewayLogin.logIn();
        screens.setToken(tokens.getUhomeAccessToken(), tokens.getUhomeUserId());
        screens.setAccountToken(tokens.getAccountToken());
    }

    @Test
    public void usersDevicesBecomeCardsByRoomFromTheCloudWithLiveValues() {
        // true makes the list come from the cloud, which the request log must then show.
        Map<String, DevCard> cards = byDevice(await(MultiScreenInjection.getInstance().getCardList(true)));
        assertTrue(CloudStandIn.received().stream().anyMatch(r -> r.path.equals(DEVICE_LIST)));
        // Cards must be exactly the devices DeviceWorld gives to the gateway user.
        assertEquals(boundDevices(), cards.keySet());
        for (DevCard card : cards.values()) {
            DeviceWorld.Device device = DeviceWorld.get(card.getDeviceInfo().getDeviceId());
            assertEquals(device.room, card.getDeviceInfo().getBasic().getPosition());
            assertEquals(device.name, card.getDeviceInfo().getBasic().getDisplayName());
        }

        DevCard airConditioner = prepared(cards.get(AIR_CONDITIONER));
        DevAttrText indoor = text(airConditioner, "indoorTemperature");
        String reported = DeviceWorld.get(AIR_CONDITIONER).attributes.get("indoorTemperature");
        await(() -> reported.equals(indoor.getValue()));
        // A write to the world must push a report that updates the same DevAttrText object.
        write(AIR_CONDITIONER, "indoorTemperature", "27.5");
        await(() -> "27.5".equals(indoor.getValue()));
        DevAttrText fridge = text(prepared(cards.get(FRIDGE)), "refrigeratorTargetTemperature");
        await(() -> DeviceWorld.get(FRIDGE).attributes.get("refrigeratorTargetTemperature").equals(fridge.getValue()));

        DevCard washer = cards.get(WASHER);
        // Writes start only once the washer's command bean is set.
        await(() -> ((AllDeviceWashMachine) washer.getDeviceInfo().getDevice()).getCmdBean() != null);
        write(WASHER, "onOffStatus", "on");
        write(WASHER, "washPhase", "1");
        write(WASHER, "remainingTime", "42");
        List<DevAttrText> rows = washer.getProvider().getDevAttrTextList();
        // With power on, phase 1 and remaining time 42, the card must show RUNNING, 42 in the
        // first row and Washing in the second.
        await(() -> washer.getProvider().getDeviceStatus() == UpDeviceStatus.RUNNING
                && "42".equals(rows.get(0).getValue()) && "Washing".equals(rows.get(1).getValue()));
    }

    @Test
    public void switchOnACardChangesTheDeviceAndTheCardShowsIt() {
        Map<String, DevCard> cards = byDevice(await(MultiScreenInjection.getInstance().getCardList(true)));
        DevCard card = prepared(cards.get(AIR_CONDITIONER));
        DevAttrSwitch power = card.getProvider().getDevAttrSwitchList().stream()
                .filter(s -> s.getAttrName().equals("onOffStatus")).findFirst().get();
        String before = DeviceWorld.get(AIR_CONDITIONER).attributes.get("onOffStatus");
        await(() -> before.equals(power.getValue()));
        boolean wasOn = power.isOn();
        // The world holds onOffStatus as "true" or "false", which matches String.valueOf of the
        // switch state.
        assertEquals(String.valueOf(wasOn), before);

        // The switch toggles, so the device must now hold the opposite value.
        UpDeviceResult<String> result = await(power.execSwitchBaseObservable());
        assertTrue(result.toString(), result.isSuccessful());
        assertEquals(String.valueOf(!wasOn), DeviceWorld.get(AIR_CONDITIONER).attributes.get("onOffStatus"));
        await(() -> power.isOn() != wasOn);
        // Turning power on gives RUNNING; turning it off gives STANDBY.
        assertEquals(wasOn ? UpDeviceStatus.STANDBY : UpDeviceStatus.RUNNING, card.getProvider().getDeviceStatus());
    }

    @Test
    public void cachedListIsServedWithoutTheCloudAndIsEmptyBeforeLogin() {
        await(MultiScreenInjection.getInstance().getCardList(true));
        // Counts device-list requests so far; a read with false must not add one.
        long asked = CloudStandIn.received().stream().filter(r -> r.path.equals(DEVICE_LIST)).count();
        Map<String, DevCard> cached = byDevice(await(MultiScreenInjection.getInstance().getCardList(false)));
        assertEquals(boundDevices(), cached.keySet());
        assertEquals(asked, CloudStandIn.received().stream().filter(r -> r.path.equals(DEVICE_LIST)).count());

        UpDeviceRepository repository = UpDeviceRepository.getInstance();
        String user = repository.getUserId();
        // Without a user id, the repository returns an empty list. The finally restores the id
        // because the repository singleton outlives this test.
        repository.setUserId(null);
        try {
            assertTrue(await(repository.getDeviceList(false)).getExtraData().isEmpty());
        } finally {
            repository.setUserId(user);
        }
    }

    private static Set<String> boundDevices() {
        Set<String> ids = new TreeSet<>();
        DeviceWorld.all().stream().filter(d -> GatewayRoutes.USER_ID.equals(d.owner)).forEach(d -> ids.add(d.devId));
        return ids;
    }

    private static Map<String, DevCard> byDevice(List<DevCard> cards) {
        Map<String, DevCard> map = new HashMap<>();
        cards.forEach(card -> map.put(card.getDeviceInfo().getDeviceId(), card));
        // Equal sizes prove that no two cards share a device id.
        assertEquals(cards.size(), map.size());
        return map;
    }

    /** Attaches a listener as DeviceManager does (which reports the device to the card once), until the card has its values. */
    private static DevCard prepared(DevCard card) {
        card.attach((event, device) -> { });
        await(card::isPrepared);
        return card;
    }

    private static DevAttrText text(DevCard card, String attrName) {
        DevAttrText text = card.getProvider().getDevAttrTextList().stream()
                .filter(t -> t.getAttrName().equals(attrName)).findFirst().orElse(null);
        // Fails with the attribute name when the card has no text row for it.
        assertNotNull(attrName, text);
        return text;
    }

    private static void write(String devId, String name, String value) {
        Map<String, String> values = new HashMap<>();
        values.put(name, value);
        // Changes the device in DeviceWorld, which the tests then expect to reach attached cards
        // as a report.
        DeviceWorld.write(DeviceWorld.get(devId), values);
    }

    /** The first item of the source, which runs off the main thread while the main looper runs. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<T> source) {
        BlockingQueue<Object> out = new LinkedBlockingQueue<>();
        // subscribeOn moves the work to an IO thread so the test thread stays free to run the main
        // looper; errors go into the same queue as items.
        source.subscribeOn(Schedulers.io()).subscribe(out::add, out::add);
        Object[] item = new Object[1];
        // The array holds the polled item because a lambda cannot assign a local variable; only
        // the first arrival is taken.
        await(() -> (item[0] = out.poll()) != null);
        if (item[0] instanceof Throwable) {
            // An error is rethrown as an AssertionError so the test fails with its cause.
            throw new AssertionError((Throwable) item[0]);
        }
        return (T) item[0];
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // The timeout is checked only when the condition is false, so a condition that already
            // holds never fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the main looper's clock by 10 ms and runs what falls due; the sleep
            // gives background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
