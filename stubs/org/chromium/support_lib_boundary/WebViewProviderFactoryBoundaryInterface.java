package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/*
 * Stand-in for the WebView support library's boundary interface to the WebView APK's provider
 * factory: its features and the handlers of its statics and converter.
 */
public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    InvocationHandler getStatics();

    InvocationHandler getWebkitToCompatConverter();
}
