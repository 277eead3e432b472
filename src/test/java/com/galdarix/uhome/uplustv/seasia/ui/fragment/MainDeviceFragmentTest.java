/*
 * Drives the main screen's device tab and the device detail screen under Robolectric, with
 * DeviceWorld holding each appliance's attributes and online state. deviceTab logs in, refreshes
 * the device list, starts MainActivity and waits for the device-list broadcasts before any test
 * touches the screen. detail then clicks a card and builds DeviceDetailActivity from the intent
 * that the click started. Tests either change a device from its own side through write or
 * DeviceWorld and poll the screen's texts with await, or click controls and poll the device's
 * attributes. Changes to the shared DeviceWorld are undone in finally blocks, because later tests
 * read the same devices.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import static com.galdarix.uhome.uplus.multiscreen.MultiScreenInjectionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Start.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.PageJumpBean;
import com.galdarix.uhome.uplustv.seasia.data.UplusResult;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.manager.ResultHandler;
import com.galdarix.uhome.uplustv.seasia.manager.UserManager;
import com.galdarix.uhome.uplustv.seasia.ui.DeviceDetailActivity;
import com.galdarix.uhome.uplustv.seasia.ui.Remote;
import com.galdarix.uhome.uplustv.seasia.ui.MainActivity;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.widget.SimpleTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.GatewayRoutes;
import standin.device.DeviceWorld;

/** The device tab and the device detail screen of a logged-in user, against the device world and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceFragmentTest {
    /**
     * Ids looked up with DeviceWorld.get; the screens are expected to show these devices as "Air
     * conditioner" and "Washing machine".
     */
    private static final String AIR_CONDITIONER = "0007A8C10001";
    private static final String WASHER = "0007A8C20002";

    @Test
    public void gridShowsRoomsLiveValuesAndDemoCardsForMissingKinds() {
        MainActivity main = deviceTab();
        View screen = main.getWindow().getDecorView();
        // The room tabs are expected as one " | "-separated run in this order; the first argument
        // puts the whole screen text in the failure message.
        assertTrue(texts(screen), texts(screen).contains("All rooms | Living room | Bedroom | Kitchen | Bathroom"));
        // Drops any fractional part and adds one, so the written value always differs from the
        // current one: "24.5" gives "25", and "24" gives "25" as well.
        String indoor = String.valueOf(Integer.parseInt(DeviceWorld.get(AIR_CONDITIONER).attributes.get("indoorTemperature").replaceAll("\\..*", "")) + 1);
        write(AIR_CONDITIONER, "indoorTemperature", indoor);
        // The new value is written at the device, so this wait only passes once the report has
        // reached the card.
        await(() -> texts(screen).contains("Air conditioner | " + indoor + " | Indoor temperature(℃)"));

        ((SimpleTabLayout) screen.findViewById(R.id.room_tab)).setItemFocusableByIndex(2, true); // Bedroom
        // The display name comes from the app's first virtual device and not from a fixed string,
        // so the expected card follows whatever DeviceUtil holds.
        String demo = DeviceUtil.getVirtualDeviceInfoByIndex(RuntimeEnvironment.getApplication(), 0).getBasic().getDisplayName();
        // Exact equality: in this room the list must show the demo card alone, with its fixed
        // value of 25 and the demo label.
        await(() -> texts(screen.findViewById(R.id.recycle_room)).equals(demo + " | 25 | Indoor temperature(℃) | " + string(R.string.monitor_demo)));
        Activity detail = detail(main, demo); // the demo device changes locally
        // The first mode button toggles power; the header is expected to read standby once the
        // click has taken effect.
        detail.findViewById(R.id.img_device_mode_1).performClick();
        await(() -> texts(detail.getWindow().getDecorView()).startsWith(demo + " | " + string(R.string.standby)));
    }

    @Test
    public void detailCommandsChangeTheDeviceUnlessItRefusesOrIsOffline() {
        DeviceWorld.Device device = DeviceWorld.get(AIR_CONDITIONER);
        Activity detail = detail(deviceTab(), "Air conditioner");
        View screen = detail.getWindow().getDecorView();
        // One above the current target; a click on the add button should set the device to this
        // value.
        String target = String.valueOf(Integer.parseInt(device.attributes.get("targetTemperature")) + 1);
        detail.findViewById(R.id.img_device_adjust_add_1).performClick();
        // Both sides must agree: the device's attribute and the "− | value | ℃ | +" control on
        // screen.
        await(() -> target.equals(device.attributes.get("targetTemperature")) && texts(screen).contains("− | " + target + " | ℃ | +"));
        // The power state before the click decides which label the header must switch to.
        boolean on = Boolean.parseBoolean(device.attributes.get("onOffStatus"));
        detail.findViewById(R.id.img_device_mode_1).performClick();
        await(() -> String.valueOf(!on).equals(device.attributes.get("onOffStatus"))
                && texts(screen).startsWith("Air conditioner | " + string(on ? R.string.standby : R.string.running)));

        device.attributes.remove("targetTemperature"); // the device no longer takes it
        try {
            // With the attribute gone the write is refused, and the app is expected to report that
            // with a failure toast.
            detail.findViewById(R.id.img_device_adjust_add_1).performClick();
            await(() -> toasts().contains(string(R.string.device_operation_fail)));
        } finally {
            // Puts the attribute back with the value the first click set, so later tests find it
            // as before.
            device.attributes.put("targetTemperature", target);
        }

        // Takes the device offline, so the header must read offline and a click must send nothing.
        DeviceWorld.setOnline(device, false);
        try {
            await(() -> texts(screen).startsWith("Air conditioner | " + string(R.string.offline)));
            // A copy of the attributes, compared after the click to prove nothing was written.
            Map<String, String> before = new HashMap<>(device.attributes);
            detail.findViewById(R.id.img_device_mode_1).performClick();
            // A dialog that is still showing would mean a command is under way; none may be open.
            assertTrue("a command was sent", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(before, device.attributes);
        } finally {
            // Back online even when an assertion fails, since the other tests expect the device
            // reachable.
            DeviceWorld.setOnline(device, true);
        }
    }

    @Test
    public void washerIsSwitchedOffThroughItsCompatDevice() {
        DeviceWorld.Device washer = DeviceWorld.get(WASHER);
        Activity detail = detail(deviceTab(), "Washing machine");
        View screen = detail.getWindow().getDecorView();
        write(WASHER, "onOffStatus", "on"); // at the washer: the TV can only switch it off
        await(() -> texts(screen).startsWith("Washing machine | " + string(R.string.running)));
        // The washer reports power as "on"/"off" strings, not the air conditioner's booleans;
        // clicking while it runs must switch it off.
        detail.findViewById(R.id.img_device_mode_1).performClick();
        await(() -> "off".equals(washer.attributes.get("onOffStatus"))
                && texts(screen).startsWith("Washing machine | " + string(R.string.standby)));
    }

    @Test
    public void deviceWithoutConfigShowsNotSupportedAndOpensNothing() {
        DeviceWorld.Device airConditioner = DeviceWorld.get(AIR_CONDITIONER);
        // A copy of the air conditioner whose uplusId has a different ending ("...040" becomes
        // "...140"); the test expects the app to have no config for it.
        DeviceWorld.Device device = DeviceWorld.appliance("0007A8C50005", airConditioner.uplusId.replaceAll("040$", "140"),
                "air conditioner", "onOffStatus", "false", "indoorTemperature", "24");
        device.model = "SPLIT-AC-12";
        device.prodNo = "AC1201";
        device.typeCode = airConditioner.typeCode;
        device.name = "Study air conditioner";
        device.room = "Living room";
        try {
            MainActivity main = deviceTab();
            View screen = main.getWindow().getDecorView();
            refreshDevices();
            // The new card must appear with the not-supported label among cards that all carry
            // device info.
            await(() -> shown(main) && texts(screen).contains("Study air conditioner | " + string(R.string.device_not_support)));
            card(screen, "Study air conditioner").performClick();
            await(() -> toasts().contains(string(R.string.special_device_card_click_tip)));
            // The click may only show a toast: no activity may have been started.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            // Clearing the owner takes the device out of the user's list; the refresh then removes
            // it from the app's list too.
            device.owner = null;
            refreshDevices();
        }
    }

    /** The main screen of the user logged in as LoginActivity does it, turned to the device tab with its cards shown. */
    static MainActivity deviceTab() {
        // Logs in before any list is fetched, since the list belongs to the logged-in user.
        Remote.logIn(RuntimeEnvironment.getApplication());
        refreshDevices();
        // Counts the device-list broadcasts; the receiver is registered before MainActivity exists
        // so that no broadcast is missed.
        AtomicInteger lists = new AtomicInteger();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                lists.incrementAndGet();
            }
        }, new IntentFilter("com.galdarix.uhome.uplustv.seasia.action.devicelist"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty PageJumpBean is what turns the main screen to the device tab.
        EventBus.getDefault().post(new PageJumpBean());
        await(() -> lists.get() >= 2 && shown(main)); // the cached list, then the cloud's
        return main;
    }

    /** Whether the device tab shows cards, all of the current list (a refresh replaces every card). */
    private static boolean shown(MainActivity main) {
        // Null until the tab's fragment has been added under the tag "Device".
        MainDeviceFragment tab = (MainDeviceFragment) main.getSupportFragmentManager().findFragmentByTag("Device");
        // Bathroom is the last room tab, so more text after it means the grid below has been
        // drawn.
        return tab != null && !tab.deviceList.isEmpty() && tab.deviceList.stream().allMatch(card -> card.getDevCard().getDeviceInfo() != null)
                && texts(main.getWindow().getDecorView()).contains("Bathroom | ");
    }

    /** Refreshes the device list as the app does, until the refresh (or the one running) is done. */
    static void refreshDevices() {
        AtomicBoolean done = new AtomicBoolean();
        // The callback only marks completion; its result is not checked here.
        DeviceManager.getInstance().getAllDevCardList(result -> done.set(true));
        await(done::get);
    }

    /** Clicks the device's card and opens the screen it starts, until that shows the device's values. */
    private static Activity detail(Activity main, String name) {
        // Finds the card by its text and clicks it, which only records the start of an activity.
        card(main.getWindow().getDecorView(), name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The click must lead to the detail screen, and to nothing else.
        assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // The detail screen loads its values after setup, so this waits until the header begins
        // with the device's name.
        await(() -> texts(detail.getWindow().getDecorView()).startsWith(name + " | "));
        return detail;
    }

    /**
     * Depth-first search that checks a parent before its children, so the outermost clickable
     * match wins. The " |" after the name keeps "Air" from matching "Air conditioner". It returns
     * null when no view matches.
     */
    private static View card(View view, String name) {
        if (view.isClickable() && texts(view).startsWith(name + " |")) {
            return view;
        }
        // The instanceof test ends the loop at once for views without children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = card(((ViewGroup) view).getChildAt(i), name);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    static void write(String devId, String name, String value) {
        // A write from the device side, reported to the app as if the appliance had changed.
        DeviceWorld.write(DeviceWorld.get(devId), Collections.singletonMap(name, value));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The texts of the toasts shown so far (the app's toasts are views). */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Holds every toast shown since the test started, so callers use contains or skip the ones
        // counted before.
        shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().forEach(toast -> texts.add(texts(toast.getView())));
        return texts;
    }
}
