package emoji;

import android.graphics.Typeface;

/*
 * Stand-in for androidx emoji2's metadata repository (an AAR-only library): the emoji typeface
 * and the metadata list read from its font file.
 */
public class MetadataRepo {
    public final Typeface typeface;
    public final Object metadataList;

    public MetadataRepo(Typeface typeface, Object metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
