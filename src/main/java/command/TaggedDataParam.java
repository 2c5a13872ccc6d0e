package command;

import java.util.ArrayList;
import java.util.List;
import voice.CommandParam;
import voice.TlvEntry;

/**
 * Param carrying a tag byte followed by either a list of TLV entries,
 * each prefixed with its length byte, or a raw byte array.
 */
public class TaggedDataParam extends CommandParam {
    public final byte tag;
    public final int kind;
    public final Object body;

    /**
     * Build a param with the given tag, underlying value, and kind.
     *
     * @param tag  outer command tag written as the first byte
     * @param body either a {@code List<TlvEntry>} (kind 0) or a {@code byte[]} (any other kind)
     * @param kind 0 for a list of entries, any other value for raw bytes
     */
    public TaggedDataParam(byte tag, Object body, int kind) {
        super();
        this.kind = kind;
        this.body = body;
        this.tag = tag;
    }

    /**
     * Encode the tagged param per its kind. List kind emits each entry as
     * {@code [innerLen][type][value...]}; the other kind just prepends the tag
     * to the raw byte array.
     *
     * @return the encoded byte array
     */
    @Override
    public final byte[] toBytes() {
        // Kind 0 needs body to be a List<TlvEntry>; any other kind needs a byte[]. A mismatch
        // throws ClassCastException.
        switch (kind) {
            case 0:
                @SuppressWarnings("unchecked")
                List<TlvEntry> items = (List<TlvEntry>) body;
                List<byte[]> arrayList = new ArrayList<>();
                int totalLen = 0;
                for (TlvEntry item : items) {
                    byte[] data = new byte[2 + item.value.length];
                    // The length byte counts the type byte plus the value. For example, type 0x05
                    // with 3 value bytes gives [0x04, 0x05, v0, v1, v2]. Only 8 bits are kept, so
                    // values of 255 bytes or more wrap.
                    data[0] = (byte) (item.value.length + 1);
                    data[1] = item.tag;
                    System.arraycopy(item.value, 0, data, 2, item.value.length);

                    arrayList.add(data);
                    totalLen += data.length;
                }
                // One leading tag byte is followed by the entries back to back in list order; an
                // empty list yields just [tag].
                byte[] content = new byte[1 + totalLen];
                content[0] = tag;
                int start = 1;
                for (byte[] item : arrayList) {
                    System.arraycopy(item, 0, content, start, item.length);
                    start = start + item.length;
                }
                return content;
            default:
                byte[] data = (byte[]) body;
                byte[] content2 = new byte[1 + data.length];
                content2[0] = tag;
                System.arraycopy(data, 0, content2, 1, data.length);
                return content2;
        }
    }
}
