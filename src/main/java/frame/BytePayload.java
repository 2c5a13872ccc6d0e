package frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A file-browse path block: type, sub type, length, id and the ids of the path, big-endian, the
 * ids preceded by their byte count.
 */
public class BytePayload {
    public byte type;
    public byte subType;
    public short length;
    public int id;
    public List<Integer> ids = new ArrayList<>();

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(10 + ids.size() * 4);
        buffer.put(type).put(subType).putShort(length).putInt(id).putShort((short) (ids.size() * 4));
        for (Integer value : ids) {
            buffer.putInt(value);
        }
        return buffer.array();
    }
}
