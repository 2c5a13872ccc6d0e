/*
 * Parcelable pair of a name and an int, plus a version. They are written as field 1 (version),
 * field 2 (name) and field 3 (value), between an object header and its finish call.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.ParcelableBase;
import parcelio.ParcelWriter;

public final class NamedIdEntry extends ParcelableBase {
    public static final Parcelable.Creator<NamedIdEntry> CREATOR = new ParcelCreatorFactory(5);
    public final int version;
    public final String name;
    public final int value;

    public NamedIdEntry(int version, String name, int value) {
        this.version = version;
        this.name = name;
        this.value = value;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // The start value from beginObjectHeader must reach finishObjectHeader after the last
        // field, so every field write stays between the two calls.
        int start = ParcelWriter.beginObjectHeader(20293, dest);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.version);
        ParcelWriter.writeString(dest, 2, this.name, false);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.value);
        ParcelWriter.finishObjectHeader(start, dest);
    }

    /**
     * NameIdMap uses this constructor when writing. It sets version to 1, so callers supply only
     * the name and the value.
     */
    public NamedIdEntry(String name, int value) {
        this.version = 1;
        this.name = name;
        this.value = value;
    }
}
