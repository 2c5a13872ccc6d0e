package parcelio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * Stand-in for Google Play services' SafeParcelWriter. Each field is a header int, the field id in
 * the low 16 bits and its byte size in the high 16 bits, followed by its bytes; a size of 0xFFFF
 * means the size follows as its own int. An object is one such field whose size is filled in when
 * it ends.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    public static void writeHeader(Parcel dest, int id, int size) {
        if (size >= 0xFFFF) {
            dest.writeInt(0xFFFF0000 | id);
            dest.writeInt(size);
        } else {
            dest.writeInt((size << 16) | id);
        }
    }

    /** Writes an open header for the field and returns where its data starts. */
    public static int beginObjectHeader(int id, Parcel dest) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    /** Fills in the size of the field begun at start. */
    public static void finishObjectHeader(int start, Parcel dest) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(dest, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(id, dest);
        dest.writeString(value);
        finishObjectHeader(start, dest);
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(dest, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(id, dest);
        value.writeToParcel(dest, flags);
        finishObjectHeader(start, dest);
    }

    /** Writes the count, then each element as a 0/1 marker followed by its fields. */
    public static void writeTypedList(Parcel dest, int id, List<? extends Parcelable> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(dest, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(id, dest);
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            if (item == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                item.writeToParcel(dest, 0);
            }
        }
        finishObjectHeader(start, dest);
    }

    public static void writeList(Parcel dest, int id, List list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(dest, id, 0);
            }
            return;
        }
        int start = beginObjectHeader(id, dest);
        dest.writeList(list);
        finishObjectHeader(start, dest);
    }
}
