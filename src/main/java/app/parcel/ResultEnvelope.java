/*
 * Parcelable holding an int code and a NameIdMap, written as field 1 and a nested field 2.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.ParcelableBase;
import parcelio.ParcelWriter;

public final class ResultEnvelope extends ParcelableBase {
    public static final Parcelable.Creator<ResultEnvelope> CREATOR = new ParcelCreatorFactory(3);
    public final int code;
    public final NameIdMap payload;

    public ResultEnvelope(int code, NameIdMap payload) {
        this.code = code;
        this.payload = payload;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, dest);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        // The nested map is written with the same flags this call received.
        ParcelWriter.writeParcelable(dest, 2, this.payload, flags, false);
        ParcelWriter.finishObjectHeader(start, dest);
    }

    /**
     * Shortcut for when only the payload is known, with code fixed at 1.
     */
    public ResultEnvelope(NameIdMap payload) {
        this.code = 1;
        this.payload = payload;
    }
}
