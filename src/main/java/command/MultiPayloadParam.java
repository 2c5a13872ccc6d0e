package command;

import bluetooth.DeviceInfo;
import frame.BytePayload;
import btinfo.BtInfoItem;
import com.jieli.bluetooth.utils.CHexConver;
import voice.CommandParam;

/**
 * Param carrying one of four wire payload kinds: a {@code BytePayload},
 * a {@code DeviceInfo}, a {@code BtInfoItem}, or a String. The specific
 * kind is selected at construction time; the length-prefix rules differ
 * per kind.
 */
public class MultiPayloadParam extends CommandParam {
    public final int kind;
    /**
     * Not final: the one-argument constructor leaves it null, and toBytes() throws on null for
     * every kind except 2.
     */
    public Object payload;

    /**
     * Build a param of the given kind without a payload.
     *
     * @param kind integer tag picking the branch in {@link #toBytes()}
     */
    public MultiPayloadParam(int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Build a param with a pre-set payload and kind.
     *
     * @param payload underlying value (type depends on {@code kind})
     * @param kind    integer tag picking the branch in {@link #toBytes()}
     */
    public MultiPayloadParam(Object payload, int kind) {
        super();
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Encode the payload to a byte array according to the selected
     * {@code kind}.
     *
     * @return encoded byte array
     */
    @Override
    public byte[] toBytes() {
        switch (kind) {
            case 0: {
                BytePayload dataSt = (BytePayload) payload;
                return dataSt.toBytes();
            }
            case 1: {
                DeviceInfo info = (DeviceInfo) payload;
                byte[] dev = info.name.getBytes();
                // Layout is a 4-byte class, a 6-byte address, an rssi byte, a name-length byte,
                // then the name; a 3-byte name gives 15 bytes.
                byte[] data = new byte[4 + 6 + 1 + 1 + dev.length];

                System.arraycopy(CHexConver.intToBigBytes(info.deviceClass), 0, data, 0, 4);
                // The address must hold at least 6 bytes, or arraycopy throws.
                System.arraycopy(info.address, 0, data, 4, 6);
                data[10] = CHexConver.intToByte(info.rssi);
                data[11] = CHexConver.intToByte(dev.length);
                System.arraycopy(dev, 0, data, 12, dev.length);
                return data;
            }
            case 2: {
                BtInfoItem info = (BtInfoItem) payload;
                byte[] data = info != null ? info.toBytes() : new byte[0];
                return data;
            }
            default: {
                // Every kind above 2 is treated as a String path.
                String path = (String) payload;
                byte[] dev = path.getBytes();
                byte[] data = new byte[1 + dev.length];
                // Copying starts at index 1, so the first byte stays 0; "ab" encodes to [0x00,
                // 'a', 'b'].
                System.arraycopy(dev, 0, data, 1, dev.length);
                return data;
            }
        }
    }

    /**
     * Preserve per-kind {@code toString()} formatting.
     *
     * @return debug-friendly description
     */
    @Override
    public String toString() {
        switch (kind) {
            case 0: {
                BytePayload dataSt = (BytePayload) payload;
                return "StartFileBrowseParam{" +
                        "pathData=" + (dataSt != null ? CHexConver.byte2HexStr(dataSt.toBytes(), dataSt.toBytes().length) : "") +
                        '}';
            }
            case 1:
                return "UpdateClassBluetoothResultParam{" +
                        "classBluetooth=" + ((DeviceInfo) payload) +
                        "}\n" + super.toString();
            // Kind 2 and the String kinds print only the base description.
            default:
                return super.toString();
        }
    }
}
