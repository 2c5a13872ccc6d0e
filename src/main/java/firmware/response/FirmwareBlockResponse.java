/*
 * Response holding a raw byte payload whose kind, set once in the constructor, decides how
 * toString renders it.
 */
package firmware.response;

import hex.HexFormatter;

import voice.VoiceResponse;

import java.util.Arrays;

public final class FirmwareBlockResponse extends VoiceResponse {
    public byte[] data;
    public final int kind;

    public FirmwareBlockResponse(int kind) {
        // The superclass always receives 2, whatever kind is passed.
        super(2);
        this.kind = kind;
    }

    // Kind 0 carries a custom parameter, any other kind a firmware update block.
    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                return "CustomParam{data=" + HexFormatter.toHexString(this.data) + "}";
            default:
                // Arrays.toString prints signed decimals, so bytes {1, -1} appear as [1, -1], and
                // null data prints as null.
                return "FirmwareUpdateBlockResponse{firmwareUpdateBlockData=" + Arrays.toString(this.data) + "}";
        }
    }
}
