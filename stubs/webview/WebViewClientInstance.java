package webview;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bluetooth.connect.CallbackRunnable;
import app.bluetooth.control.TaskRunnable;

/*
 * Stand-in for the webview plugin's WebViewClient that reports the page events of a WebView to
 * the engine side through its API: each event is sent on the main thread (CallbackRunnable kinds
 * 2 to 5, TaskRunnable kinds 4 and 5). The engine side answers an SSL error and a client
 * certificate request itself; a URL loads in the WebView.
 */
public class WebViewClientInstance extends WebViewClient {
    public final ProxyApi api;

    public WebViewClientInstance(ProxyApi api) {
        this.api = api;
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        post(new CallbackRunnable(this, view, dontResend, resend, 2));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        post(new CallbackRunnable(this, view, handler, error, 3));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        post(new CallbackRunnable(this, view, request, error, 4));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        post(new CallbackRunnable(this, view, request, errorResponse, 5));
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        post(new TaskRunnable(this, view, request, 4));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        post(new TaskRunnable(this, view, request, 5));
        return false;
    }
}
