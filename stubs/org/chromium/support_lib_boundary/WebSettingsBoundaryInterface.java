package org.chromium.support_lib_boundary;

/*
 * Stand-in for the WebView support library's boundary interface to a WebView's settings.
 */
public interface WebSettingsBoundaryInterface {
    void setPaymentRequestEnabled(boolean enabled);
}
