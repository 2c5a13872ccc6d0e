package setting;

import app.events.EventA;

/**
 * Setting information of a device, handed through the device callbacks as it came.
 */
public class SettingInfo extends EventA {
}
