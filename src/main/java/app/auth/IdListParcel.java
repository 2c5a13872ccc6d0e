/*
 * Parcelable wrapper for a version number and a list of ids, written as fields 1 and 2 between a
 * begin and end header, with its CREATOR from ParcelCreatorFactory(16).
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.e0_2;

import java.util.ArrayList;
import java.util.List;

import app.parcel.ParcelCreatorFactory;
import parcel.ParcelableBase;
import parcelwriter.ParcelWriter;

public final class IdListParcel extends ParcelableBase {
    public static final Parcelable.Creator<IdListParcel> CREATOR = new ParcelCreatorFactory(16);
    public final int version; public final List ids;
    public IdListParcel(int version, ArrayList ids) {
        this.version = version;
        e0_2.f(ids);
        // The caller's list is stored by reference, so later changes made through that list show
        // up in ids.
        this.ids = ids;
    }
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeHeader(parcel, 1, 4); parcel.writeInt(version);
        ParcelWriter.writeList(parcel, 2, ids, false);
        ParcelWriter.endHeader(headerStart, parcel);
    }
}
