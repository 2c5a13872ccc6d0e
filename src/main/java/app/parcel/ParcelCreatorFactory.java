/*
 * Rebuilds parcelables from an Android Parcel, with the kind fixed at construction choosing both
 * the layout and the result type. Kinds 20 and 21 read plain sequential values. Every other kind
 * reads an object header, then numbered fields up to the object's end, and recurses into new
 * instances for kinds 4 and 5.
 */
package app.parcel;

import android.accounts.Account;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.auth.AccountInfo;
import app.auth.IdListParcel;
import app.result.ActivityResult;
import app.result.IntentSenderRequest;

/**
 * Creator for several parcelables, chosen by kind: 3 ResultEnvelope, 4 NameIdMap, 5 NamedIdEntry,
 * 15 AccountInfo, 16 IdListParcel, 20 ActivityResult, 21 IntentSenderRequest. Kinds 3 to 16 read
 * the field-numbered layout that parcelio.ParcelWriter writes, skipping fields they don't know.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    /**
     * The size is held in the header's upper 16 bits, and 0xFFFF there means the real size follows
     * as an int. So 0x00080001 gives 8, while 0xFFFF0001 reads the next int.
     */
    private static int fieldSize(Parcel in, int header) {
        int size = header >>> 16;
        return size == 0xFFFF ? in.readInt() : size;
    }

    /** Reads an object header and returns the position where the object ends. */
    private static int objectEnd(Parcel in) {
        int header = in.readInt();
        int size = fieldSize(in, header);
        // The end is counted from after the header and any extended size, so it marks the first
        // byte past the object's content.
        return in.dataPosition() + size;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (this.kind) {
            case 20: {
                int resultCode = in.readInt();
                // A zero presence int means no Intent was written, which gives null.
                Intent data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
                return new ActivityResult(data, resultCode);
            }
            case 21: {
                IntentSender sender = in.readParcelable(IntentSender.class.getClassLoader());
                Intent fillIn = in.readParcelable(Intent.class.getClassLoader());
                int mask = in.readInt();
                // The final int is read inline as the last constructor argument, after the mask.
                return new IntentSenderRequest(sender, fillIn, mask, in.readInt());
            }
            default:
                break;
        }
        int end = objectEnd(in);
        int code = 0;
        int flags = 0;
        int value = 0;
        String name = null;
        Object child = null;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            int size = fieldSize(in, header);
            int start = in.dataPosition();
            // The low 16 bits are the field number. Field 1 is the code for every kind, and the
            // meaning of the others depends on kind.
            int id = header & 0xFFFF;
            if (id == 1) {
                code = in.readInt();
            } else if (id == 2 && this.kind == 3) {
                child = new ParcelCreatorFactory(4).createFromParcel(in);
            } else if (id == 2 && this.kind == 4) {
                ArrayList entries = new ArrayList();
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    // Each entry is preceded by a presence int, and zero adds null instead of
                    // reading an entry.
                    entries.add(in.readInt() == 0 ? null : new ParcelCreatorFactory(5).createFromParcel(in));
                }
                child = entries;
            } else if (id == 2 && this.kind == 16) {
                child = in.readArrayList(getClass().getClassLoader());
            } else if (id == 2 && this.kind == 15) {
                flags = in.readInt();
            } else if (id == 2 || (id == 3 && this.kind == 15)) {
                name = in.readString();
            } else if (id == 3) {
                value = in.readInt();
            } else if (id == 4 && this.kind == 15) {
                child = Account.CREATOR.createFromParcel(in);
            }
            // Jumping to start plus size skips unknown fields and any bytes a reader left unread,
            // so the next header is read in place.
            in.setDataPosition(start + size);
        }
        // This leaves the parcel just past this object, which the kind 4 entry loop needs between
        // entries.
        in.setDataPosition(end);
        switch (this.kind) {
            case 3:
                return new ResultEnvelope(code, (NameIdMap) child);
            case 4:
                return new NameIdMap(code, (ArrayList) child);
            case 5:
                return new NamedIdEntry(code, name, value);
            case 15:
                return new AccountInfo(code, flags, name, (Account) child);
            default:
                // Every kind not listed above, including 16, ends here as an IdListParcel.
                return new IdListParcel(code, (ArrayList) child);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 3:
                return new ResultEnvelope[size];
            case 4:
                return new NameIdMap[size];
            case 5:
                return new NamedIdEntry[size];
            case 15:
                return new AccountInfo[size];
            case 16:
                return new IdListParcel[size];
            case 20:
                return new ActivityResult[size];
            default:
                return new IntentSenderRequest[size];
        }
    }
}
