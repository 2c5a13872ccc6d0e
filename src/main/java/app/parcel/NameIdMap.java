/*
 * Keeps the same name and id pairs in both directions, as a HashMap from name to id and a
 * SparseArray from id to name. It writes them to a Parcel as a code plus an entry list.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import parcelable.ParcelableBase;
import parcelio.ParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class NameIdMap extends ParcelableBase {
    public static final Parcelable.Creator<NameIdMap> CREATOR = new ParcelCreatorFactory(4);
    public final int code;
    public final HashMap nameToId;
    public final SparseArray idToName;

    public NameIdMap(int code, ArrayList entries) {
        this.code = code;
        this.nameToId = new HashMap();
        this.idToName = new SparseArray();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            NamedIdEntry entry = (NamedIdEntry) entries.get(i);
            String entryName = entry.name;
            int entryId = entry.value;
            // A repeated name or id overwrites the earlier pair only in the map keyed by it, so
            // duplicates can leave the two maps out of step.
            this.nameToId.put(entryName, Integer.valueOf(entryId));
            this.idToName.put(entryId, entryName);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, dest);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ArrayList entries = new ArrayList();
        Set<String> names = this.nameToId.keySet();
        for (String name : names) {
            // Entries are rebuilt from nameToId alone, in HashMap order, using the two-argument
            // constructor. Each one is therefore written with version 1, whatever version the
            // input entries had.
            entries.add(new NamedIdEntry(name, ((Integer) this.nameToId.get(name)).intValue()));
        }
        ParcelWriter.writeTypedList(dest, 2, entries, false);
        ParcelWriter.finishObjectHeader(start, dest);
    }
}
