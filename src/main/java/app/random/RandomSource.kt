/*
 * Adapts a java.util.Random to kotlin.random.Random. Every override fetches the generator from
 * getRandom on each call and delegates to it, so a subclass chooses which generator serves each
 * draw. nextBytes fills the caller's array and returns that same array.
 */
package app.random

import kotlin.random.Random

/**
 * A kotlin Random that draws every value from the java.util.Random that getRandom returns.
 */
abstract class RandomSource : Random() {
    abstract fun getRandom(): java.util.Random

    /**
     * Keeps the top bitCount bits of one int; for example, 8 gives a value from 0 to 255. The mask
     * is all ones for 1..32 and zero for 0, since an ushr by 32 would shift by nothing.
     */
    override fun nextBits(bitCount: Int): Int =
        (getRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = getRandom().nextInt()

    override fun nextInt(until: Int): Int = getRandom().nextInt(until)

    override fun nextLong(): Long = getRandom().nextLong()

    override fun nextBoolean(): Boolean = getRandom().nextBoolean()

    override fun nextDouble(): Double = getRandom().nextDouble()

    override fun nextFloat(): Float = getRandom().nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }
}
