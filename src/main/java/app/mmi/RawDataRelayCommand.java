package app.mmi;

import app.callback.MmiManager;

/**
 * Writes the device name (nameBytes, UTF-8) to the partner's user name NV key, relayed.
 */
public final class RawDataRelayCommand extends RawDataCommand {

    public RawDataRelayCommand(MmiManager manager) {
        super(manager);
        name = "MmiStageSetDeviceNameRelay";
    }
}
