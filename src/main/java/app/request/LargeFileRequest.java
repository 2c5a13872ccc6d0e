/*
 * Builds packet 27 from a large-file transfer parameter, named by its simple class name.
 */
package app.request;

import command.StartLargeFileTransferParam;
import voice.BasePacket;

public final class LargeFileRequest extends BasePacket {
    public LargeFileRequest(final StartLargeFileTransferParam param) {
        super(27, LargeFileRequest.class.getSimpleName(), param);
    }
}
