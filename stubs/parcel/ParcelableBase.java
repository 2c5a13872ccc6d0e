package parcel;

/*
 * Stand-in for Google Play services' AbstractSafeParcelable, under the name these callers use;
 * the same base as parcelable.ParcelableBase.
 */
public abstract class ParcelableBase extends parcelable.ParcelableBase {
}
