package app.audio

import kotlinx.serialization.Serializable

/* The headset chip's SDK family; value is the number the engine side sends as chipVenderType. */
@Serializable
enum class ChipVendor(val value: Int) {
    Jieli(0),
    Lorvevel(1)
}
