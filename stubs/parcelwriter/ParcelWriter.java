package parcelwriter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * Stand-in for Google Play services' SafeParcelWriter, under the name these callers use: the same
 * writer as parcelio.ParcelWriter, whose object header calls are named beginHeader / endHeader here.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    public static int beginHeader(int id, Parcel dest) {
        return parcelio.ParcelWriter.beginObjectHeader(id, dest);
    }

    public static void endHeader(int start, Parcel dest) {
        parcelio.ParcelWriter.finishObjectHeader(start, dest);
    }

    public static void writeHeader(Parcel dest, int id, int size) {
        parcelio.ParcelWriter.writeHeader(dest, id, size);
    }

    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        parcelio.ParcelWriter.writeString(dest, id, value, writeNull);
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        parcelio.ParcelWriter.writeParcelable(dest, id, value, flags, writeNull);
    }

    public static void writeList(Parcel dest, int id, List list, boolean writeNull) {
        parcelio.ParcelWriter.writeList(dest, id, list, writeNull);
    }
}
