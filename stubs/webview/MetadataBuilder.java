package webview;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Stand-in for androidx emoji2's metadata reader (an AAR-only library): finds, in an emoji font
 * file, the emoji metadata that the font's OpenType 'meta' table holds under the tag 'Emji', and
 * returns it as a buffer of its own.
 */
public final class MetadataBuilder {
    private static final int META = 0x6D657461;
    private static final int EMJI = 0x456D6A69;

    private MetadataBuilder() {
    }

    public static ByteBuffer createMetadataList(ByteBuffer font) throws IOException {
        ByteBuffer in = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        in.position(4);
        int tableCount = in.getShort() & 0xFFFF;
        in.position(12);
        long metaOffset = -1;
        for (int i = 0; i < tableCount; i++) {
            int tag = in.getInt();
            in.getInt();
            long offset = in.getInt() & 0xFFFFFFFFL;
            in.getInt();
            if (tag == META) {
                metaOffset = offset;
            }
        }
        if (metaOffset < 0) {
            throw new IOException("Cannot read metadata.");
        }
        in.position((int) metaOffset + 12);
        long mapCount = in.getInt() & 0xFFFFFFFFL;
        for (long i = 0; i < mapCount; i++) {
            int tag = in.getInt();
            long dataOffset = in.getInt() & 0xFFFFFFFFL;
            long dataLength = in.getInt() & 0xFFFFFFFFL;
            if (tag == EMJI) {
                ByteBuffer data = font.duplicate();
                data.position((int) (metaOffset + dataOffset));
                data.limit((int) (metaOffset + dataOffset + dataLength));
                return data.slice();
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
