/*
 * Builds packet 28 carrying a raw parameter, named by its simple class name.
 */
package app.request;

import command.RawParam;
import voice.BasePacket;

public final class ListRequest extends BasePacket {
    public ListRequest(final RawParam param) {
        super(28, ListRequest.class.getSimpleName(), param);
    }
}
