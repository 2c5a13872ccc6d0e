package record;

import app.values.ResultInfo;

/**
 * Handle information of a device, handed on as it came.
 */
public class HandleInfo extends ResultInfo {
}
