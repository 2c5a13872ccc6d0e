package text;

import model.BatteryStatus;

/**
 * Text of the firmware update errors for the logs and the listeners.
 */
public final class MetadataBuilder {
    private MetadataBuilder() {
    }

    /** "ERROR_NAME (code)". */
    public static String toText(BatteryStatus status) {
        return status.name() + " (" + status.ordinal() + ")";
    }
}
