package status;

import app.status.StatusB;

/**
 * Status information of a device, handed on as it came.
 */
public class StatusInfo extends StatusB {
}
