/*
 * Packet whose id, name and parameter are all supplied by the caller.
 */
package app.request;

import voice.BasePacket;
import voice.CommandParam;

public final class NamedRequest extends BasePacket {
    public NamedRequest(final int id, final String name, final CommandParam param) {
        super(id, name, param);
    }
}
