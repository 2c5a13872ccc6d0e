package parcelable;

import android.os.Parcelable;

/*
 * Stand-in for Google Play services' AbstractSafeParcelable: the base of parcelables written
 * field by field with ParcelWriter.
 */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
