package webcompat;

import adapter.SettingsAdapter;

/*
 * Stand-in for androidx.webkit's settings adapter used when a WebView's settings can't be
 * converted: every call does nothing.
 */
public final class NoOpSettings extends SettingsAdapter {
    public NoOpSettings(Object boundary, int kind) {
        super(boundary, kind);
    }

    @Override
    public void setPaymentEnabled(boolean enabled) {
    }
}
