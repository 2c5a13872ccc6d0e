package command;

import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import voice.CommandParam;

/**
 * Command param carrying a single integer value plus an internal command
 * "type". Byte-encoding depends on the type. The {@code toString()}
 * output is type-dependent.
 */
public final class TypedIntParam extends CommandParam {
    /// Which kind of command this param carries. Controls toBytes() and toString() formatting.
    public final int type;
    /// The integer operand used by this param.
    public final int value;

    /**
     * Create a new param of the given type.
     *
     * @param value operand integer
     * @param type  command-kind value
     */
    public TypedIntParam(int value, int type) {
        super();
        this.type = type;
        this.value = value;
    }

    /**
     * Encode the parameter to wire bytes. Types 0 to 6 encode to a single
     * byte; every other type encodes to a 4-byte big-endian int.
     *
     * @return encoded bytes
     */
    @Override
    public byte[] toBytes() {
        // Types 0 to 6 encode to one byte; any other type takes the 4-byte default branch.
        switch (type) {
            case 0:
            case 3:
            case 4:
                // The cast keeps only the low 8 bits, so a value of 300 is sent as 0x2C.
                return new byte[]{(byte) value};
            case 1:
            case 2:
            case 5:
            case 6:
                // Exactly one byte either way; these types convert through CHexConver.intToByte
                // instead of a plain cast.
                return new byte[]{CHexConver.intToByte(value)};
            default:
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The catch exists only because OutputStream.write(byte[]) declares IOException.
                try {
                    baos.write(CHexConver.intToBigBytes(value));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return baos.toByteArray();
        }
    }

    /**
     * Format differs per type so that downstream log output keeps the
     * original per-class label text intact.
     *
     * @return debug-friendly description
     */
    @Override
    public String toString() {
        switch (type) {
            case 1:
                return "NotifyFileTransferParam{op=" + value + "} " + super.toString();
            case 2:
                return "NotifyPhoneNumberPlayModeParam{mode=" + value + "} " + super.toString();
            case 3:
                // Type 3 alone leaves out super.toString().
                return "RebootDeviceParam{param=" + value + '}';
            case 4:
                return "SetDeviceNotifyAdvInfoParam{op=" + value + "} " + super.toString();
            case 5:
                // Types 5 and 6 put a newline, not a space, before super.toString().
                return "StopFileTransferParam{reason=" + value + "}\n" + super.toString();
            case 6:
                return "StopClassBluetoothScanParam{reason=" + value + "}\n" + super.toString();
            // Type 0 and types above 6 print only the base description.
            default:
                return super.toString();
        }
    }
}
