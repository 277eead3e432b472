package standin.device;

import com.galdarix.uhome.usdk.base.service.SDKBaseNative;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the native library "all-in-one" behind SDKBaseNative: init() succeeds, and each
 * request handed to sendRequest is answered later, on the stand-in's own thread, through the real
 * object's callback(Base64 JSON) as the native layer does: {"<name>_resp":{"sn":..,"errNo":..}}.
 * Requests it does not know get no answer. Notifies are pushed the same way.
 */
@Implements(SDKBaseNative.class)
public class ShadowSDKBaseNative {
    /** ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID: no device of that type id. */
    private static final int ERR_UPLUSID_INVALID = -13011;

    /** The native layer's own thread, which every channel of the stand-in answers on. */
    static final ExecutorService NATIVE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "native-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    static volatile SDKBaseNative current;

    @RealObject
    private SDKBaseNative real;

    @Implementation
    protected void __constructor__() {
        current = real;
    }

    @Implementation
    protected int init() {
        return 0;
    }

    @Implementation
    protected int unInit() {
        return 0;
    }

    @Implementation
    protected long getProfileHandle() {
        return 1L;
    }

    @Implementation
    protected static void bleSearchLogOutSpin() {
    }

    @Implementation
    protected int sendRequest(String content) {
        JsonObject packet = JsonParser.parseString(content).getAsJsonObject();
        Map.Entry<String, com.google.gson.JsonElement> entry = packet.entrySet().iterator().next();
        JsonObject request = entry.getValue().getAsJsonObject();
        JsonObject reply = answer(entry.getKey(), request);
        if (reply != null) {
            reply.addProperty("sn", request.get("sn").getAsInt());
            JsonObject answer = new JsonObject();
            answer.add(entry.getKey().replaceFirst("_req$", "_resp"), reply);
            push(real, answer);
        }
        return 0;
    }

    /** The reply body for a request, or null for a request the native layer does not answer here. */
    private static JsonObject answer(String name, JsonObject request) {
        JsonObject reply = new JsonObject();
        switch (name) {
            case "module_start_req":
            case "set_log_level_req":
                reply.addProperty("errNo", 0);
                return reply;
            case "device_get_protocol_type_req":
                DeviceWorld.Device device = DeviceWorld.byUplusId(request.get("uplusId").getAsString());
                reply.addProperty("errNo", device == null ? ERR_UPLUSID_INVALID : 0);
                if (device != null) {
                    reply.addProperty("deviceProtocolType", device.protocolType);
                }
                return reply;
            default:
                return LocalDeviceModules.answer(name, request);
        }
    }

    /** Pushes bluetooth_state_notify {state} to the SDK, as the native layer does on a change. */
    public static void notifyBluetoothState(int state) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        JsonObject notify = new JsonObject();
        notify.add("bluetooth_state_notify", body);
        push(current, notify);
    }

    private static void push(SDKBaseNative target, JsonObject packet) {
        String payload = Base64.getEncoder().encodeToString(packet.toString().getBytes(StandardCharsets.UTF_8));
        NATIVE_THREAD.execute(() -> target.callback(payload));
    }
}
