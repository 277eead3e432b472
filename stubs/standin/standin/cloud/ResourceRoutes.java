/*
 * Loads each entry of list.json, read from a resources folder beside the hosts file named by the
 * jdk.net.hosts.file property, into a shared list of resources whose md5 is taken from the bytes
 * read. The list route keeps a resource when four things hold. Its gray flag must match the
 * route's gray prefix. On bundle/list it must have neither type id nor model; on conf/list it must
 * be a device config, and on the other device list a device resource that is not a config, in both
 * cases of the requested type id, else model. Its type must equal resType, unless resType is
 * missing or empty. The file route serves the body of the first resource whose path equals the
 * request path, else 404.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the South-East Asia resource server: lists the resources it holds (device configs,
 * device resources and bundles; the release list, and the gray list for the gray routes) and
 * serves their files with Content-Length and the md5 the list gives. Its resources come from
 * stubs/standin/resources/list.json; device config files are the logic engine's format.
 */
public final class ResourceRoutes {

    /** One resource the server holds; body is the file it serves. */
    public static final class Resource {
        final boolean gray;
        final String type;
        final String name;
        final String version;
        final String model;
        final String typeId;
        final String prodNo;
        final String deviceTypeIndex;
        final String md5;
        public volatile byte[] body;

        Resource(boolean gray, String type, String name, String version, String model, String typeId, String prodNo,
                 String deviceTypeIndex, byte[] body) throws Exception {
            this.gray = gray;
            this.type = type;
            this.name = name;
            this.version = version;
            this.model = model;
            this.typeId = typeId;
            this.prodNo = prodNo;
            this.deviceTypeIndex = deviceTypeIndex;
            this.body = body;
            this.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        }

        String path() {
            return "/files/" + (gray ? "gray/" : "") + type + "/" + name + "@" + version;
        }
    }

    private static final List<Resource> RESOURCES = new CopyOnWriteArrayList<>();
    private static final String HOST = "sea-resources\\.example";

    private ResourceRoutes() {
    }

    static void register() throws Exception {
        Path folder = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/standin/hosts")).resolveSibling("resources");
        for (JsonElement element : JsonParser.parseString(
                new String(Files.readAllBytes(folder.resolve("list.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            publish("gray".equals(item.get("channel").getAsString()), text(item, "type"), text(item, "name"),
                    text(item, "version"), text(item, "model"), text(item, "typeId"), text(item, "prodNo"),
                    text(item, "deviceTypeIndex"), Files.readAllBytes(folder.resolve(text(item, "file"))));
        }
        CloudStandIn.route("POST", HOST, "/resources/v1/(gray/)?(conf/list|list|bundle/list)", ResourceRoutes::list);
        CloudStandIn.route("GET", HOST, "/files/.+", request -> {
            for (Resource resource : RESOURCES) {
                if (resource.path().equals(request.path)) {
                    return new CloudStandIn.Reply(200, "application/octet-stream", resource.body);
                }
            }
            return new CloudStandIn.Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Adds a resource to the release or gray list; its md5 is that of the body given here.
     */
    public static Resource publish(boolean gray, String type, String name, String version, String model,
                                   String typeId, String prodNo, String deviceTypeIndex, byte[] body) throws Exception {
        Resource resource = new Resource(gray, type, name, version, model, typeId, prodNo, deviceTypeIndex, body);
        RESOURCES.add(resource);
        return resource;
    }

    /**
     * Lists the resources of the asked type ("" for all) on the route's list: device configs and
     * device resources of the asked device (by type id, else by model), or bundles, which belong
     * to no device.
     */
    private static CloudStandIn.Reply list(CloudStandIn.Request request) {
        boolean gray = request.match.group(1) != null;
        String route = request.match.group(2);
        JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
        String resType = text(body, "resType");
        String typeId = text(body, "typeId");
        String model = text(body, "model");
        JsonArray resources = new JsonArray();
        for (Resource resource : RESOURCES) {
            boolean device = resource.typeId != null || resource.model != null;
            boolean onRoute = route.equals("bundle/list") ? !device
                    : device && (route.equals("conf/list") == "config".equals(resource.type))
                    && (typeId != null ? typeId.equals(resource.typeId) : model != null && model.equals(resource.model));
            if (resource.gray == gray && onRoute && (resType == null || resType.isEmpty() || resType.equals(resource.type))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", resource.name);
                item.addProperty("type", resource.type);
                item.addProperty("version", resource.version);
                item.addProperty("url", "https://" + request.host + resource.path());
                item.addProperty("md5", resource.md5);
                item.addProperty("model", resource.model);
                item.addProperty("typeId", resource.typeId);
                item.addProperty("prodNo", resource.prodNo);
                item.addProperty("deviceTypeIndex", resource.deviceTypeIndex);
                resources.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("appId", request.header("appId"));
        data.addProperty("appVersion", request.header("appVersion"));
        data.add("resources", resources);
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", "00000");
        answer.addProperty("retInfo", "success");
        answer.add("data", data);
        return CloudStandIn.Reply.json(new Gson().toJson(answer));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
