/*
 * A third packet of the same form, with id, name and parameter taken from the caller.
 */
package app.request;

import voice.BasePacket;
import voice.CommandParam;

public final class NamedRequestC extends BasePacket {
    public NamedRequestC(final int id, final String name, final CommandParam param) {
        super(id, name, param);
    }
}
