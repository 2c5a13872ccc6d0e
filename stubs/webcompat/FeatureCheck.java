package webcompat;

import java.util.Arrays;

/*
 * Stand-in for androidx.webkit's feature checks: a feature is supported when the WebView glue
 * lists it.
 */
public final class FeatureCheck {
    public static final FeatureCheck settingsFeature = new FeatureCheck("PAYMENT_REQUEST");

    public final String name;

    public FeatureCheck(String name) {
        this.name = name;
    }

    public boolean isSupported() {
        return Arrays.asList(GlueCommunicator.factory.features).contains(this.name);
    }
}
