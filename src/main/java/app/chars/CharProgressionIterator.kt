/*
 * Steps through an arithmetic progression of chars (mode 0, yielding boxed Char) or ints (mode 1,
 * yielding Int), depending on which constructor built it. Each constructor decides up front
 * whether the range is non-empty and stores the first value in next. next() and nextInt() then
 * return that value and add step until it equals finalElement, after which hasNext turns false.
 */
package app.chars

import java.util.NoSuchElementException

// mode 0 walks chars, mode 1 walks ints.
class CharProgressionIterator : Iterator<Any> {

    @JvmField
    val mode: Int

    @JvmField
    val step: Int

    @JvmField
    val finalElement: Int

    @JvmField
    var hasNext: Boolean

    @JvmField
    var next: Int

    constructor(first: Char, last: Char, step: Int) {
        mode = 0
        var inRange = false
        this.step = step
        finalElement = last.code
        // A positive step needs first <= last and any other step needs first >= last; otherwise
        // next starts at last with hasNext false, so the first next() call throws
        // NoSuchElementException.
        if (if (step > 0) first <= last else first >= last) {
            inRange = true
        }
        hasNext = inRange
        next = if (!inRange) last.code else first.code
    }

    constructor(first: Int, last: Int, step: Int) {
        mode = 1
        this.step = step
        finalElement = last
        var inRange = false
        if (if (step > 0) first <= last else first >= last) {
            inRange = true
        }
        hasNext = inRange
        next = if (!inRange) last else first
    }

    override fun hasNext(): Boolean {
        return when (mode) {
            0 -> hasNext
            else -> hasNext
        }
    }

    override fun next(): Any {
        when (mode) {
            0 -> {
                val value = next
                // Iteration stops only when the value equals finalElement exactly: 'a'..'c' with
                // step 1 yields a, b, c, then hasNext is false and one more call throws.
                if (value == finalElement) {
                    if (!hasNext) {
                        throw NoSuchElementException()
                    }
                    hasNext = false
                } else {
                    next = step + value
                }
                return value.toChar()
            }
            else -> return nextInt()
        }
    }

    fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (!hasNext) {
                throw NoSuchElementException()
            }
            hasNext = false
            return value
        }
        next = step + value
        return value
    }
}
