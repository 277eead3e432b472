package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * STAND-IN for the app's cloud servers (the South-East Asia gateway, device cloud, resource,
 * analytics, trace and HTTP-DNS hosts), which cannot be reached from here. One HTTPS server on
 * 127.0.0.1:443 (and plain HTTP on :80) answers every host of stubs/standin/hosts, which the JVM
 * resolves to this machine through -Djdk.net.hosts.file. Its certificate is made at start for
 * those hosts and its CA is put into a trust store that the JVM is pointed at, so the app's own
 * clients connect unchanged. Each part of the cloud registers its routes here; every request is
 * kept so a run can show what the cloud received.
 */
public final class CloudStandIn {

    /** One request as the cloud received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Matcher match;

        Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers,
                byte[] body, Matcher match) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
        }

        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern host;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern host, Pattern path, Handler handler) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
    private static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();
    private static List<String> hosts;
    private static boolean started;

    private CloudStandIn() {
    }

    /**
     * Starts the servers once per JVM and trusts their CA; call before the app builds a client.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            hosts = readHosts();
            HeldCertificate ca = trustOnce();
            HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca).addSubjectAlternativeName("127.0.0.1");
            for (String host : hosts) {
                leaf.addSubjectAlternativeName(host);
            }
            HandshakeCertificates server = new HandshakeCertificates.Builder()
                    .heldCertificate(leaf.build(), ca.certificate()).build();

            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            for (HttpServer s : new HttpServer[] {https, http}) {
                s.createContext("/", CloudStandIn::dispatch);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "cloud-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }));
                s.start();
            }
            HttpDnsRoutes.register();
            GatewayRoutes.register();
            AnalyticsRoutes.register();
            ResourceRoutes.register();
            DeviceCloudRoutes.register();
            RouterRoutes.register();
            AvatarRoutes.register();
            PageRoutes.register();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in failed to start", e);
        }
    }

    /** Hosts this machine answers for, as the hosts file lists them. */
    public static List<String> hosts() {
        return hosts;
    }

    /**
     * Adds a route; host and path are regular expressions matched whole (host null for any host),
     * method null for any method. Later routes are tried first, so a part can override another.
     */
    public static void route(String method, String host, String path, Handler handler) {
        ROUTES.add(0, new Route(method, host == null ? null : Pattern.compile(host), Pattern.compile(path), handler));
    }

    /** Requests received so far, oldest first. */
    public static List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(RECEIVED));
    }

    private static List<String> readHosts() throws IOException {
        List<String> names = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file", "stubs/standin/hosts");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && !parts[0].startsWith("#")) {
                names.add(parts[1]);
            }
        }
        return names;
    }

    /**
     * Makes the stand-in's CA once per JVM and points the JVM's trust store at it, so that every
     * client built afterwards trusts the stand-in. Runs before the first test (TrustListener) and
     * at the start command's start, before the app builds a client.
     */
    public static synchronized HeldCertificate trustOnce() throws Exception {
        char[] password = "changeit".toCharArray();
        String path = System.getProperty("standin.ca");
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (path == null) {
            readyServerTls();
            HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
            store.load(null, null);
            store.setCertificateEntry("cloud-stand-in", ca.certificate());
            store.setKeyEntry("cloud-stand-in-key", ca.keyPair().getPrivate(), password,
                    new java.security.cert.Certificate[] {ca.certificate()});
            File file = File.createTempFile("cloud-stand-in", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, password);
            }
            path = file.getPath();
            System.setProperty("standin.ca", path);
            System.setProperty("javax.net.ssl.trustStore", path);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return ca;
        }
        try (InputStream in = new java.io.FileInputStream(path)) {
            store.load(in, password);
        }
        X509Certificate certificate = (X509Certificate) store.getCertificate("cloud-stand-in");
        PrivateKey key = (PrivateKey) store.getKey("cloud-stand-in-key", password);
        return new HeldCertificate(new KeyPair(certificate.getPublicKey(), key), certificate);
    }

    /**
     * Starts the JDK's own TLS server classes while the JDK's providers still come first: once
     * Robolectric has put Conscrypt first, those classes fail to start with its EC parameters.
     */
    private static void readyServerTls() {
        try {
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } catch (Throwable e) {
            System.err.println("cloud stand-in: TLS not readied early: " + e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            byte[] body = readAll(exchange.getRequestBody());
            Reply reply = null;
            for (Route route : ROUTES) {
                Matcher matcher = route.path.matcher(path);
                if ((route.method == null || route.method.equalsIgnoreCase(exchange.getRequestMethod()))
                        && (route.host == null || route.host.matcher(host).matches()) && matcher.matches()) {
                    Request request = new Request(exchange.getRequestMethod(), host, path, query, headers, body, matcher);
                    RECEIVED.add(request);
                    reply = route.handler.handle(request);
                    break;
                }
            }
            if (reply == null) {
                RECEIVED.add(new Request(exchange.getRequestMethod(), host, path, query, headers, body, null));
                reply = new Reply(404, "text/plain", ("no route for " + host + path).getBytes(StandardCharsets.UTF_8));
            }
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            boolean empty = reply.body == null || reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                exchange.getResponseBody().write(reply.body);
            }
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            exchange.getResponseBody().write(text);
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
