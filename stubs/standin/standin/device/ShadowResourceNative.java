package standin.device;

import com.galdarix.uhome.control.cloud.service.ResourceNative;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the native library "all-in-one" behind ResourceNative: a resource connection is
 * made to a device of the DeviceWorld (its channel id is the device id) and gets a handle; a
 * resource the device serves, once subscribed, comes back as resource_data_notify with its data in
 * Base64.
 */
@Implements(ResourceNative.class)
public class ShadowResourceNative {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, DeviceWorld.Device> CONNECTIONS = new ConcurrentHashMap<>();

    @RealObject
    private ResourceNative real;

    @Implementation
    protected long connect(String clientId, String addr, int port, String channelId, String password) {
        DeviceWorld.Device device = DeviceWorld.get(channelId);
        if (device == null) {
            return ShadowCloudControlNative.ERR_REMOTE_DEVICE_NOT_EXIST;
        }
        long handle = HANDLES.incrementAndGet();
        CONNECTIONS.put(handle, device);
        return handle;
    }

    @Implementation
    protected void disconnect(long handle) {
        CONNECTIONS.remove(handle);
    }

    @Implementation
    protected int subscribeResource(long handle, String resName) {
        DeviceWorld.Device device = CONNECTIONS.get(handle);
        byte[] data = device == null ? null : device.resources.get(resName);
        if (data == null) {
            return ShadowCloudControlNative.ERR_REMOTE_DEVICE_NOT_EXIST;
        }
        JsonObject body = new JsonObject();
        body.addProperty("handle", handle);
        body.addProperty("resName", resName);
        body.addProperty("data", Base64.getEncoder().encodeToString(data));
        ShadowCloudControlNative.push(real, ShadowCloudControlNative.packet("resource_data_notify", body));
        return 0;
    }

    @Implementation
    protected void unsubscribeResource(long handle, String resName) {
    }
}
