package linkdata;

import app.results.ResultB;

/**
 * Link data of a device, handed on as it came.
 */
public class LinkData extends ResultB {
}
