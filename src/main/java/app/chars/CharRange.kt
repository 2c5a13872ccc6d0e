/*
 * Represents a char range with value equality, in which every empty range (first > last) equals
 * every other empty range and hashes to -1.
 */
package app.chars

class CharRange(first: Char, last: Char) : CharProgression(first, last) {

    companion object {
        init {
            CharRange('\u0001', '\u0000')
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is CharRange) {
            if (first > last) {
                if (other.first > other.last) {
                    return true
                }
            }
            return first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        if (first > last) {
            return -1
        }
        // For 'a'..'c' this gives 97 * 31 + 99 = 3106.
        return first.code * 31 + last.code
    }

    override fun toString(): String {
        return "$first..$last"
    }
}
