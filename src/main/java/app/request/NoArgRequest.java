/*
 * Packet 30 with a CommandParam built by its no-argument constructor, named after this class.
 */
package app.request;

import voice.BasePacket;
import voice.CommandParam;

public final class NoArgRequest extends BasePacket {
    public NoArgRequest() {
        super(30, NoArgRequest.class.getSimpleName(), new CommandParam());
    }
}
