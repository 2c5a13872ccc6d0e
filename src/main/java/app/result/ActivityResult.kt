/*
 * A Parcelable pairing a result code with an optional Intent. It is written as the code, a 0/1
 * presence flag, then the Intent itself when present, and CREATOR comes from
 * ParcelCreatorFactory(20).
 */
package app.result

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreatorFactory

class ActivityResult(@JvmField val data: Intent?, @JvmField val resultCode: Int) : Parcelable {
    override fun describeContents(): Int = 0

    override fun toString(): String {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; any other code prints as its
        // number, for example 5 prints as "5".
        val code = when (resultCode) {
            -1 -> "RESULT_OK"
            0 -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{resultCode=$code, data=$data}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // The flag comes before the Intent so a reader knows whether Intent data follows. Reading
        // must consume the int, the flag, then the Intent in this order.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> =
            ParcelCreatorFactory(20) as Parcelable.Creator<ActivityResult>
    }
}
