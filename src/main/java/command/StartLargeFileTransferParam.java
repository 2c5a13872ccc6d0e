package command;

import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param carrying the file hash + total size + CRC16 used to kick off a
 * large-file transfer. Encoded as a 4-byte big-endian size, a 2-byte
 * big-endian crc16, then the raw hash bytes.
 */
public final class StartLargeFileTransferParam extends CommandParam {
    public final byte[] hash;
    public final int size;
    public final short crc16;

    public StartLargeFileTransferParam(byte[] hash, int size, short crc16) {
        this.hash = hash;
        this.size = size;
        this.crc16 = crc16;
    }

    @Override
    public byte[] toBytes() {
        // The hash length is not fixed; a 16-byte hash gives 22 bytes. A null hash throws.
        byte[] data = new byte[4 + 2 + hash.length];
        // Size fills bytes 0 to 3, crc16 fills bytes 4 and 5, and the hash starts at byte 6.
        System.arraycopy(CHexConver.intToBigBytes(size), 0, data, 0, 4);
        System.arraycopy(CHexConver.shortToBigBytes(crc16), 0, data, 4, 2);
        System.arraycopy(hash, 0, data, 6, hash.length);
        return data;
    }

    @Override
    public String toString() {
        return "StartLargeFileTransferParam{" +
                ", hash='" + CHexConver.byte2HexStr(hash) + '\'' +
                ", size=" + size +
                ", crc16=" + crc16 +
                "}\n" + super.toString();
    }
}
