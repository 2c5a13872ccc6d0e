package app.chars

/**
 * The chars from first to last, walked by CharProgressionIterator.
 */
open class CharProgression(val first: Char, val last: Char) : Iterable<Any> {
    override fun iterator(): Iterator<Any> = CharProgressionIterator(first, last, 1)
}
