/*
 * Holds one remembered device for the connection history, written and read by
 * HistoryDeviceInfoSerializer; the companion keeps a six-slot array of lazy field serializers in
 * which only slot 3, chipType, is filled.
 */
package app.audio

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = HistoryDeviceInfoSerializer::class)
data class HistoryDeviceInfo(
    val bleDeviceName: String,
    val lastConnectionDate: Long,
    val identifier: String,
    val chipType: ChipVendor?,
    val modelName: String,
    val modelId: Int
) {
    companion object {
        /* Lazily created serializers for the fields that need one */
        internal val fieldSerializers: Array<Lazy<KSerializer<*>>?> = arrayOfNulls<Lazy<KSerializer<*>>>(6).apply {
            this[3] = lazy(LazyThreadSafetyMode.PUBLICATION) { ChipVendor.serializer() }
        }
    }
}
