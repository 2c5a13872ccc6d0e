/*
 * Reads the font's table directory from byte 12, sixteen bytes a table, for the offset of its
 * 'meta' table, then that table's map count at offset plus 12. The 'Emji' map's data offset counts
 * from the start of 'meta', so a table at 1000 with data offset 40 and length 200 gives font bytes
 * 1040 to 1240.
 */
package webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.provider.FontRequest;

import emoji.FontLoaderTask;
import emoji.FontRequestConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for androidx emoji2's metadata reader (an AAR-only library): finds, in an emoji font
 * file, the emoji metadata that the font's OpenType 'meta' table holds under the tag 'Emji', and
 * returns it as a buffer of its own. create builds the font request for the emoji font that a
 * system app's provider serves, or gives null when no such provider is installed.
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

    public static FontRequestConfig create(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> found = pm.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : found) {
            ProviderInfo provider = info.providerInfo;
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                Signature[] signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certs = new ArrayList<>();
                for (Signature signature : signatures) {
                    certs.add(signature.toByteArray());
                }
                FontRequest request = new FontRequest(provider.authority, provider.packageName,
                    "emojicompat-emoji-font", Collections.singletonList(certs));
                return new FontRequestConfig(new FontLoaderTask(context, request));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}
