package link;

import app.tags.StateTag;

/**
 * Link information of a device, handed on as it came.
 */
public class LinkInfo extends StateTag {
}
