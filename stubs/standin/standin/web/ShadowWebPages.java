/*
 * Only the main document is fetched, unlike Android's WebView: no script runs, and no image, style
 * sheet or frame that the page links to is requested.
 */
package standin.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * STAND-IN for the TV's web engine behind android.webkit.WebView, which is not rebuilt here: a page
 * is fetched, not rendered. loadUrl fetches an http(s) address (the cloud stand-in answers it) or a
 * bundled asset (file:///android_asset/) off the main thread, then tells the page's WebViewClient
 * what the engine would: the page started, a network error or the main frame's HTTP error status,
 * the page finished; the page's title is kept (getTitle) for the start command to print.
 */
@Implements(WebView.class)
public class ShadowWebPages extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    @RealObject
    private WebView page;
    private volatile String loading;
    private volatile String title = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        fetch(url, Collections.emptyMap());
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        fetch(url, headers);
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    private void fetch(String url, Map<String, String> headers) {
        loading = url;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> client().onPageStarted(page, url, (Bitmap) null));
        Thread thread = new Thread(() -> {
            int status = 0;
            String text = "";
            IOException error = null;
            try {
                InputStream in;
                if (url.startsWith(ASSETS)) {
                    in = page.getContext().getAssets().open(url.substring(ASSETS.length()));
                    status = 200;
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    headers.forEach(connection::setRequestProperty);
                    status = connection.getResponseCode();
                    in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                }
                text = read(in);
            } catch (IOException e) {
                error = e;
            }
            int code = status;
            String body = text;
            IOException failed = error;
            main.post(() -> answer(url, headers, code, body, failed));
        }, "web page");
        thread.setDaemon(true);
        thread.start();
    }

    /** What the engine tells the client once the page came (or did not), unless another page was asked for since. */
    private void answer(String url, Map<String, String> headers, int status, String text, IOException error) {
        if (!url.equals(loading)) {
            return;
        }
        WebViewClient client = client();
        if (error != null) {
            // Every failure is reported as ERROR_CONNECT here, including a missing asset or an
            // unknown host, unlike Android's engine, which picks a code for each cause.
            client.onReceivedError(page, WebViewClient.ERROR_CONNECT, String.valueOf(error), url);
        } else if (status >= 400) {
            // The response here carries no headers and an invented reason phrase, unlike Android's
            // engine, which passes on the server's headers and reason.
            client.onReceivedHttpError(page, mainFrame(url, headers), new WebResourceResponse("text/html", "utf-8", status,
                    "HTTP " + status, Collections.emptyMap(), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        }
        if (!url.equals(loading)) {
            return; // the client went on to another page
        }
        Matcher matcher = TITLE.matcher(text);
        title = matcher.find() ? matcher.group(1).trim() : "";
        client.onPageFinished(page, url);
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }

    private static WebResourceRequest mainFrame(String url, Map<String, String> headers) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; stream != null && (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the page declares, unlike
            // Android's engine.
            return out.toString("UTF-8");
        }
    }
}
