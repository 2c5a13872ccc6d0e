package status;

import app.status.StatusA;

/**
 * Status details of a device, handed on as they came.
 */
public class StatusDetail extends StatusA {
}
