/*
 * Builds a LogicEngine over a scripted Device and a fixed config, then checks several behaviours:
 * wire values becoming display values and back, cautions, step ranges, config file names, and a
 * release ordered against a send. The config maps mode codes 1 and 2 to cool and heat and gives
 * speed a step range with a k/c transform. The device reports mode 2 and speed 30, records every
 * command in sent, and keeps the listener the engine attaches so that tests can push cautions.
 * prepare must succeed first, since it loads the config and the first values.
 */
package com.galdarix.uhome.uplus.logic.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceCaution;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.device.DeviceInterface;
import com.galdarix.uhome.uplus.logic.device.DeviceListener;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.logic.model.ValueRange;
import com.galdarix.uhome.uplus.logic.source.ConfigDataSource;
import com.galdarix.uhome.uplus.logic.source.LocalConfigStore;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's rules between the device's wire values and the config's display values, and its
 * cautions.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicEngineTest {

    /**
     * Gson's fromJson(String) reads leniently, so the unquoted keys and single-quoted strings
     * parse.
     */
    private static final String CONFIG = "{attributes: ["
            + "{name: 'mode', code: ['modeCode'], operationType: 'I', readable: true, visible: true, writable: true,"
            + " valueRange: {type: 'LIST', dataList: [{data: 'cool', code: '1'}, {data: 'heat', code: '2'}]}},"
            + "{name: 'speed', code: ['speedRaw'], operationType: 'I', readable: true, visible: true, writable: true,"
            + " valueRange: {type: 'STEP', dataStep: {minValue: '0', maxValue: '10', step: '0.5', transform: {k: '10', c: '5'}}}}],"
            + " cautions: [{name: 'filterDirty', code: 'E1'}, {name: 'allClear', code: '0', clear: true}],"
            + " groupCommands: [], modifiers: []}";

    /**
     * Every command that reaches executeCommand, in order, so tests can check what the device
     * received.
     */
    private final List<UpDeviceCommand> sent = new ArrayList<>();
    /**
     * Set by attachDevice during prepare; tests call it to play device reports.
     */
    private DeviceListener listener;
    private LogicEngine engine;
    /**
     * Runs inside executeCommand while a command is being sent; it is empty except in the release
     * test.
     */
    private Runnable whileSending = () -> { };

    @Before
    public void prepare() {
        // Both loggers are initialised before the engine is built.
        UpLoggerInjection.initialize(RuntimeEnvironment.getApplication(), false);
        Log.initialize(false);
        DeviceConfig config = new Gson().fromJson(CONFIG, DeviceConfig.class);
        engine = new LogicEngine("dev-1", new Device(), new ConfigDataSource() {
            public Observable<DeviceConfig> loadConfig(UpDeviceBaseInfo info) { return Observable.just(config); }
            public Observable<String> findConfig(String model, String typeId, String prodNo) { return Observable.empty(); }
        });
        // blockingSingle waits for the prepare result; once it succeeds, the engine holds the
        // device's reported values.
        assertTrue(engine.prepare().blockingSingle().isSuccessful());
    }

    @Test
    public void reportedWireValuesShowAsDisplayValues() {
        assertEquals("heat", engine.getAttributeByName("mode").getValue());
        // Mode code 2 shows as heat, and speed 30 with k 10 and c 5 shows as (30 - 5) / 10 = 2.5.
        assertEquals("2.5", engine.getAttributeByName("speed").getValue());
    }

    @Test
    public void displayValuesGoToTheDeviceAsWireValues() {
        // operate with a command sends it at once, so cool goes out as modeCode 1.
        assertTrue(engine.operate(new Command("mode", "cool")).blockingSingle().isSuccessful());
        // calculate stages 1.5 and the following operate() sends it; the wire value is 1.5 * 10 +
        // 5 = 20.
        assertTrue(engine.calculate(new Command("speed", "1.5"), true).blockingSingle().isSuccessful());
        assertTrue(engine.operate().blockingSingle().isSuccessful());
        assertEquals(Collections.singletonMap("modeCode", "1"), sent.get(0).attributes());
        assertEquals(Collections.singletonMap("speedRaw", "20"), sent.get(1).attributes());
        // Nothing is staged after that send, so a further operate() reports failure.
        assertFalse("nothing is left to send", engine.operate().blockingSingle().isSuccessful());
    }

    @Test
    public void clearingCautionEndsTheWarning() {
        // E1 is the filterDirty caution, so the engine enters the warning state.
        listener.onDeviceCaution(Collections.singletonList(new DeviceCaution("E1", "1", "12:00")));
        assertTrue(engine.isWarning());
        assertEquals("filterDirty", engine.getCautionList().get(0).getName());
        listener.onDeviceCaution(Collections.singletonList(new DeviceCaution("allClear", "1", "12:05")));
        assertFalse(engine.isWarning());
    }

    @Test
    public void stepValuesCountFromTheMinimum() {
        // Steps count from 16.5, so 24.5 = 16.5 + 8 lies on a step, while 24 is 7.5 steps away and
        // does not.
        ValueRange.DataStep step = new Gson().fromJson("{minValue: '16.5', maxValue: '30.5', step: '1'}", ValueRange.DataStep.class);
        assertTrue(ValueRangeUtils.contains(step, "24.5"));
        assertFalse(ValueRangeUtils.contains(step, "24"));
    }

    @Test
    public void aModelNamedWithASlashFindsItsConfigFile() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "configs");
        File config = new File(folder, "SPLIT_AC.json");
        // mkdirs and createNewFile both return false when the files already exist, so this needs a
        // fresh files directory.
        assertTrue(folder.mkdirs() && config.createNewFile());
        // The slash in the model becomes an underscore in the file name, and the path comes back
        // as the result's extra data.
        assertEquals(config.getPath(), new LocalConfigStore(folder.getPath()).findConfig("SPLIT/AC", "", "").getExtraData());
    }

    @Test
    public void aReleaseFromAnotherThreadWaitsForTheOperationBeingSent() throws Exception {
        List<OperationResult> released = new ArrayList<>();
        // release runs on its own thread so it can overlap the send happening on the test thread.
        Thread release = new Thread(() -> released.add(engine.release().blockingSingle()));
        whileSending = () -> {
            release.start();
            try {
                // The bounded join lets release run for up to 500 ms while the send is held; an
                // unbounded join would hang if release waits for the send to finish.
                release.join(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        assertTrue(engine.operate(new Command("mode", "cool")).blockingSingle().isSuccessful());
        // By now the send has returned, so release can complete.
        release.join();
        assertTrue(released.get(0).isSuccessful());
    }

    /** A device that reports mode code 2 and speed 30, and takes every command. */
    private class Device implements DeviceInterface {
        /**
         * Wraps data in a SUCCESS result, which every Device method returns.
         */
        private <T> UpDeviceResult<T> ok(T data) {
            return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, data);
        }

        public UpDeviceResult<UpDeviceBaseInfo> getBaseInfo(String id) { return ok(new DeviceBaseInfo("test", id)); }
        public UpDeviceResult<UpDeviceConnection> getConnection(String id) { return ok(UpDeviceConnection.READY); }
        public UpDeviceResult<List<UpDeviceCaution>> getCautionList(String id) { return ok(new ArrayList<>()); }
        public UpDeviceResult<String> detachDevice(String id) { return ok(null); }

        public UpDeviceResult<List<UpDeviceAttribute>> getAttributeList(String id) {
            List<UpDeviceAttribute> list = new ArrayList<>();
            // Wire values that the engine shows as heat and 2.5.
            list.add(new DeviceAttribute("modeCode", "2"));
            list.add(new DeviceAttribute("speedRaw", "30"));
            return ok(list);
        }

        public UpDeviceResult<String> executeCommand(String id, UpDeviceCommand command, int timeout) {
            sent.add(command);
            // The hook runs before success is returned, so the send is still in progress while it
            // runs.
            whileSending.run();
            return ok("done");
        }

        public UpDeviceResult<String> attachDevice(String id, DeviceListener deviceListener) {
            listener = deviceListener;
            return ok(null);
        }
    }
}
