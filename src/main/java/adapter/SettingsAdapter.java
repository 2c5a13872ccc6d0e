package adapter;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;

/**
 * Applies support-library settings to a WebView through its boundary interface (kind 18: the
 * settings boundary).
 */
public class SettingsAdapter {
    public final Object boundary;
    public final int kind;

    public SettingsAdapter(Object boundary, int kind) {
        this.boundary = boundary;
        this.kind = kind;
    }

    public void setPaymentEnabled(boolean enabled) {
        ((WebSettingsBoundaryInterface) this.boundary).setPaymentRequestEnabled(enabled);
    }
}
