/*
 * Encodes and decodes HistoryDeviceInfo as a six-element structure, with chipType as a nullable
 * ChipVendor whose serializer comes from slot 3 of the class's lazy array. Encoding writes all six
 * elements in index order; decoding accepts them in any order, marks each one in a bit mask, and
 * throws MissingFieldException naming every absent element before building the object. The
 * descriptor, serialize and deserialize share one index layout, so adding or moving a field means
 * changing all three and the companion array together.
 */
package app.audio

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
object HistoryDeviceInfoSerializer : KSerializer<HistoryDeviceInfo> {
    @Suppress("UNCHECKED_CAST")
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.jvckenwood.bluetooth_comm.bluetooth.HistoryDeviceInfo") {
        element<String>("bleDeviceName")
        element<Long>("lastConnectionDate")
        element<String>("identifier")
        element(
            "chipType",
            (HistoryDeviceInfo.fieldSerializers[3]!!.value as KSerializer<ChipVendor>).nullable.descriptor
        )
        element<String>("modelName")
        element<Int>("modelId")
    }

    override fun serialize(encoder: Encoder, value: HistoryDeviceInfo) {

        /* Custom Serializers */
        val fieldSerializers: Array<KSerializer<*>?> = HistoryDeviceInfo.fieldSerializers.map { lazySerializer ->
            lazySerializer?.value
        }.toTypedArray()

        /* Start Encoding */
        val compositeEncoder = encoder.beginStructure(descriptor)

        with(compositeEncoder) {
            encodeStringElement(descriptor, 0, value.bleDeviceName)
            encodeLongElement(descriptor, 1, value.lastConnectionDate)
            encodeStringElement(descriptor, 2, value.identifier)

            @Suppress("UNCHECKED_CAST")
            val serializer = fieldSerializers[3] as KSerializer<ChipVendor>
            // A null chipType is written as an explicit null for element 3.
            encodeNullableSerializableElement(descriptor, 3, serializer, value.chipType)

            encodeStringElement(descriptor, 4, value.modelName)
            encodeIntElement(descriptor, 5, value.modelId)
        }

        /* Finish the involved resources */
        with(compositeEncoder) {
            // endStructure closes the structure that beginStructure opened, after all six
            // elements.
            endStructure(descriptor)
        }

    }

    override fun deserialize(decoder: Decoder): HistoryDeviceInfo {

        /* Custom Serializers */
        val fieldSerializers: Array<KSerializer<out Any?>?> =
            HistoryDeviceInfo.fieldSerializers.map { lazySerializer ->
                lazySerializer?.value
            }.toTypedArray()

        /* Start Decoding */
        val compositeDecoder = decoder.beginStructure(descriptor)

        // Each entry equals its own position, so the when branches below match element indices 0
        // to 5.
        val indices = arrayOf(0, 1, 2, 3, 4, 5)

        /* Local Variables */
        var seen = 0
        var bleDeviceName: String? = null
        var lastConnectionDate: Long? = null
        var identifier: String? = null
        var chipType: ChipVendor? = null
        var modelName: String? = null
        var modelId: Int? = null

        //region Decoding
        decode@ while (true) {
            // DECODE_DONE ends the loop; an index outside 0 to 5 reaches the else branch and
            // throws.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@decode

                indices[0] -> {
                    bleDeviceName = compositeDecoder.decodeStringElement(descriptor, index)
                    seen = seen or 0x01
                }

                indices[1] -> {
                    lastConnectionDate =
                        compositeDecoder.decodeLongElement(descriptor, index)
                    seen = seen or 0x02
                }

                indices[2] -> {
                    identifier = compositeDecoder.decodeStringElement(descriptor, index)
                    seen = seen or 0x04
                }

                indices[3] -> {
                    @Suppress("UNCHECKED_CAST")
                    chipType =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            index,
                            fieldSerializers[index] as DeserializationStrategy<ChipVendor>
                        )
                    // A null read here still counts as seen, so an explicit null chipType
                    // satisfies the required check.
                    seen = seen or 0x08
                }

                indices[4] -> {
                    modelName = compositeDecoder.decodeStringElement(descriptor, index)
                    seen = seen or 0x10
                }

                indices[5] -> {
                    modelId = compositeDecoder.decodeIntElement(descriptor, index)
                    seen = seen or 0x20
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        //endregion

        /* Finish the involved resources */
        with(compositeDecoder) {
            endStructure(descriptor)
        }

        /* Every field is required */
        if ((seen and 0x3f) != 0x3f) {
            val missingFields = ArrayList<String>()
            var missingBits = seen.inv() and 0x3f
            // The loop runs 32 times, but only the low six bits can be set, so getElementName is
            // only called for indices 0 to 5.
            for (i in 0 until 32) {
                if ((missingBits and 1) != 0) {
                    missingFields.add(descriptor.getElementName(i))
                }
                missingBits = missingBits ushr 1
            }
            throw MissingFieldException(missingFields, descriptor.serialName)
        }

        // Once all six bits are set each !! has a value; chipType alone may still be null.
        return HistoryDeviceInfo(
            bleDeviceName!!,
            lastConnectionDate!!,
            identifier!!,
            chipType,
            modelName!!,
            modelId!!
        )
    }
}
