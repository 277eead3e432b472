/*
 * Shows a web page whose address comes from the "url" intent extra. A bundled error page is loaded
 * instead when the network check fails, the URL is empty, the load fails, the main frame gets a
 * 404 or 500, or the progress dialog times out. A progress dialog runs from the start of loading
 * until a page finishes or an error is handled. Links to the account server's authorize path are
 * reloaded with the stored access token as a bearer header. Back goes back inside the WebView only
 * on four user-data pages.
 */
package com.galdarix.uhome.uplustv.seasia.ui;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.manager.NetManager;
import com.galdarix.uhome.uplustv.seasia.widget.MProgressDialog;
import com.galdarix.uhome.uplustv.seasia.widget.MToast;
import com.galdarix.uhome.uplustv.seasia.widget.ProgressHandler;

import java.util.HashMap;
import java.util.Map;

public class AppServiceTermsActivity extends BaseActivity {
    private static final String TAG = AppServiceTermsActivity.class.getSimpleName();
    private WebView webView;
    private NetManager netManager;
    private String url = "";
    /**
     * Read once in onCreate with "" as default, so a token refreshed while the page is open is not
     * picked up.
     */
    private String token;
    private String errorUrl = "file:///android_asset/loading_error.html";
    private MProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_terms);
        webView = (WebView) findViewById(R.id.web_content);
        token = PreferencesUtils.getInstance().getString("uc_access_token", "");
        initWebView();
        netManager = NetManager.getInstance(this);
        url = this.getIntent().getStringExtra("url");
        // On this branch no progress dialog is shown, so nothing needs dismissing when the error
        // page loads.
        if (netManager.toastNetworkUnavailable() || TextUtils.isEmpty(url)) {
            webView.loadUrl(errorUrl);
        } else {
            showNetDialog();
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        netManager = null;
        // Loading is stopped before destroy() so no client callbacks reach a WebView that is being
        // torn down.
        webView.stopLoading();
        webView.destroy();
        webView = null;
        // The dialog is dismissed here too in case the activity closes before any page finishes.
        cancelDialog();
        progressDialog = null;
        super.onDestroy();
    }

    private void initWebView()  {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Remote WebView debugging is turned on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        MyWebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //lollipop
            try{
                // On API 21 and up, http resources are refused inside https pages.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        // Removes these named JavaScript interfaces so page scripts cannot reach them through this
        // WebView.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    public void onBackPressed() {
        String url = webView.getUrl();
        Log.d(TAG, "onBackPressed url = " + url);
        // Inside the WebView, back only goes back when history exists and the current URL contains
        // one of the four user-data paths; anywhere else back closes the activity.
        if(webView.canGoBack()&& (url.contains("tv/user/weight") || url.contains("tv/user/pressure")
                || url.contains("tv/user/sugar") || url.contains("tv/user/temperature"))) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError = " + failingUrl);
            view.loadUrl(errorUrl);
            cancelDialog();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only main-frame errors count, and favicon misses are ignored. Only 404 and 500
                // switch to the error page; other status codes leave the server's response shown.
                if (request.isForMainFrame() && !request.getUrl().getPath().endsWith("/favicon.ico")) {
                    int statusCode = errorResponse.getStatusCode();
                    Log.d(TAG, "onReceivedHttpError statusCode=" + statusCode);
                    if ((404 == statusCode || 500 == statusCode)) {
                        view.loadUrl(errorUrl);
                        cancelDialog();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading = " + url);
            // Non-http schemes return false, so the WebView handles them itself. Any https URL
            // also passes this test, because it starts with "http".
            if (!(url.startsWith("http") ||url.startsWith("https"))) {
                return false;
            }
            // Authorization pages get the access token as a bearer header
            if(isAuthorizeUrl(url)) {
                // With an empty token the authorize link is still consumed by returning true, so
                // the WebView stays on the current page.
                if (!TextUtils.isEmpty(token)) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Authorization", "Bearer " + token);
                    view.loadUrl(url, extraHeaders);
                }
                return true;

            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted = " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished = " + url);
            cancelDialog();
            super.onPageFinished(view, url);
        }
    }

    /**
     * A dialog already showing is reused, so repeated calls never stack dialogs.
     */
    private void showNetDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            return;
        }

        progressDialog = MProgressDialog.show(this, R.string.empty, false, new ProgressHandler() {
            @Override
            public void onTimeOut() {
                // On timeout the bundled error page loads and the user is told the network timed
                // out.
                webView.loadUrl(errorUrl);
                MToast.makeToast(R.string.network_time_out);
            }
        });
    }

    private boolean isAuthorizeUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "account.vendor.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/oauth/authorize");
    }

    private void cancelDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showNetDialog builds a new dialog instead of reusing a dismissed
            // one.
            progressDialog = null;
        }
    }
}
