package webview;

import android.webkit.WebViewClient;

/*
 * Stand-in for the webview plugin's WebViewClient that reports the page events of a WebView to
 * the engine side through its API.
 */
public class WebViewClientInstance extends WebViewClient {
    public final ProxyApi api;

    public WebViewClientInstance(ProxyApi api) {
        this.api = api;
    }
}
