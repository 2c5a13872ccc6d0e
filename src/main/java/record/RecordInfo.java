package record;

import app.values.ValueInfo;

/**
 * A record of a device, handed on as it came.
 */
public class RecordInfo extends ValueInfo {
}
