package command;

import android.text.TextUtils;
import voice.CommandParam;

/**
 * Param carrying a phone-call request: flag + phone number.
 */
public final class PhoneCallRequestParam extends CommandParam {

    /**
     * Shown only by toString(); toBytes() never writes it.
     */
    public int type;
    public final String number;

    public PhoneCallRequestParam(String number) {
        super();
        this.number = number;
    }

    /**
     * Encode to {@code [flag, ...number bytes]}. An empty number yields a
     * single zero-flag byte; otherwise flag=0x01 followed by the number
     * bytes.
     *
     * @return encoded byte array
     */
    @Override
    public byte[] toBytes() {
        // Null and empty numbers both encode to the single byte 0x00.
        if (TextUtils.isEmpty(number)) {
            return new byte[]{0x00};
        }
        // Uses the platform default charset; "123" encodes to [0x01, '1', '2', '3'].
        byte[] bytes = number.getBytes();
        byte[] data = new byte[bytes.length + 1];
        data[0] = 1;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        return data;
    }

    @Override
    public String toString() {
        return "PhoneCallRequestParam{" +
                "type=" + type +
                ", number='" + number + '\'' +
                '}';
    }
}
