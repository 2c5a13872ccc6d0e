/*
 * A Parcelable request holding an IntentSender, an optional fill-in Intent and a flags mask/value
 * pair. CREATOR comes from ParcelCreatorFactory(21).
 */
package app.result

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreatorFactory

class IntentSenderRequest(
    @JvmField val intentSender: IntentSender?,
    @JvmField val fillInIntent: Intent?,
    @JvmField val flagsMask: Int,
    @JvmField val flagsValues: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * This order is the parcel layout: intentSender, fillInIntent, flagsMask, flagsValues.
     * writeParcelable records a null marker for either missing object.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> =
            ParcelCreatorFactory(21) as Parcelable.Creator<IntentSenderRequest>
    }
}
