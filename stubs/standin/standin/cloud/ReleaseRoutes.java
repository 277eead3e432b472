package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the server the app's releases download from (sea-resources.example/apk/...). It
 * holds the package of the release it publishes through the gateway's version detail, serves it
 * whole or by HTTP Range (206 with Content-Range) over a line of limited speed, and can drop the
 * line once partway through the next ranged transfer. The start publishes a release when the
 * system property standin.release names its version code (and standin.release.drop a byte count
 * for the drop).
 */
public final class ReleaseRoutes {
    /** The line's speed, bytes a second: the package takes about two seconds to come down. */
    static final int RATE = 512 * 1024;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static String fileName;
    private static byte[] packageBytes;
    private static long dropAt = -1;

    private ReleaseRoutes() {
    }

    static void register() {
        CloudStandIn.route("GET", "sea-resources\\.example", "/apk/(.+)", ReleaseRoutes::serve);
        String code = System.getProperty("standin.release");
        if (code != null) {
            publish(code, "2.0.0", "1.Faster device list 2.New reminders");
            dropOnce(Long.getLong("standin.release.drop", -1L));
        }
    }

    /**
     * Publishes a release through the version detail: its version code as text, its version name,
     * what it brings, and a package of 1 MiB of its own to download.
     */
    public static synchronized void publish(String versionCode, String versionName, String desc) {
        fileName = "UplusTV-" + versionName + ".apk";
        packageBytes = new byte[1024 * 1024];
        byte[] stamp = (fileName + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < packageBytes.length; i++) {
            packageBytes[i] = stamp[i % stamp.length];
        }
        GatewayRoutes.release(versionCode, versionName, desc, "https://sea-resources.example/apk/" + fileName);
    }

    /** The next ranged transfer breaks off once it has sent this many bytes (-1: none does). */
    public static synchronized void dropOnce(long bytes) {
        dropAt = bytes;
    }

    /** The package of the release now published. */
    public static synchronized byte[] packageBytes() {
        return packageBytes.clone();
    }

    private static synchronized CloudStandIn.Reply serve(CloudStandIn.Request request) {
        if (packageBytes == null || !request.match.group(1).equals(fileName)) {
            return new CloudStandIn.Reply(404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
        }
        String range = request.header("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        CloudStandIn.Reply reply;
        if (matcher != null && matcher.matches()) {
            int from = Integer.parseInt(matcher.group(1));
            // the end is inclusive and is cut to the package's last byte
            int to = matcher.group(2).isEmpty() ? packageBytes.length - 1
                    : Math.min(Integer.parseInt(matcher.group(2)), packageBytes.length - 1);
            if (from > to) {
                return new CloudStandIn.Reply(416, null, null).header("Content-Range", "bytes */" + packageBytes.length);
            }
            reply = new CloudStandIn.Reply(206, "application/vnd.android.package-archive",
                    Arrays.copyOfRange(packageBytes, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + packageBytes.length);
            reply.dropAfter = dropAt;
            dropAt = -1;
        } else {
            reply = new CloudStandIn.Reply(200, "application/vnd.android.package-archive", packageBytes);
        }
        reply.rate = RATE;
        return reply.header("Accept-Ranges", "bytes");
    }
}
