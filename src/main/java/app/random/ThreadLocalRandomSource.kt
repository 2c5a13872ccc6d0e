/*
 * Returns the Random held by randomHolder. A get() result that is not a Random throws
 * ClassCastException.
 */
package app.random

import com.google.android.gms.common.api.internal.x0_2
import java.util.Random

class ThreadLocalRandomSource : RandomSource() {
    @JvmField
    val randomHolder = x0_2(1)

    override fun getRandom(): Random {
        return randomHolder.get() as Random
    }
}
