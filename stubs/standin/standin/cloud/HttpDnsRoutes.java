package standin.cloud;

import java.net.InetAddress;

/**
 * STAND-IN for the HTTP-DNS service: answers a name with the addresses this machine resolves it
 * to (the hosts file), in the service's JSON shape.
 */
final class HttpDnsRoutes {
    private HttpDnsRoutes() {
    }

    static void register() {
        CloudStandIn.route("GET", "edge\\.wshttpdns\\.com|httpdns\\.wangsucloud\\.com", "/?", request -> {
            String name = request.query.get("ws_domain");
            StringBuilder json = new StringBuilder("{\"data\":{");
            if (name != null && CloudStandIn.hosts().contains(name)) {
                json.append('"').append(name).append("\":{\"ips\":[");
                InetAddress[] addresses = InetAddress.getAllByName(name);
                for (int i = 0; i < addresses.length; i++) {
                    json.append(i == 0 ? "" : ",").append('"').append(addresses[i].getHostAddress()).append('"');
                }
                json.append("],\"ttl\":300}");
            }
            return CloudStandIn.Reply.json(json.append("}}").toString());
        });
    }
}
