package device;

import java.util.List;

/**
 * An activity window's layout: the display features (folds, hinges) that cross it.
 */
public final class Ab1562DeviceControl {
    public final List displayFeatures;

    public Ab1562DeviceControl(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ab1562DeviceControl && this.displayFeatures.equals(((Ab1562DeviceControl) other).displayFeatures);
    }

    @Override
    public int hashCode() {
        return this.displayFeatures.hashCode();
    }
}
