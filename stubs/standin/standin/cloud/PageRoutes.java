package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the South-East Asia web pages (sea.example): the terms and conditions and the
 * privacy policy of each country it holds, one plain page each; a country it does not hold has
 * none (not found).
 */
public final class PageRoutes {
    private static final Map<String, String> COUNTRIES = new LinkedHashMap<>();

    private PageRoutes() {
    }

    static void register() {
        COUNTRIES.put("86", "China");
        COUNTRIES.put("91", "India");
        COUNTRIES.put("66", "Thailand");
        COUNTRIES.put("92", "Pakistan");
        CloudStandIn.route("GET", "sea\\.example", "/uplussea/(terms-conditions|privacy-policy)", request -> {
            String country = COUNTRIES.get(request.query.get("countryCode"));
            String title = country == null ? "Not found"
                    : (request.match.group(1).startsWith("terms") ? "Terms and Conditions" : "Privacy Policy") + " (" + country + ")";
            byte[] page = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            return new CloudStandIn.Reply(country == null ? 404 : 200, "text/html;charset=utf-8", page);
        });
    }
}
