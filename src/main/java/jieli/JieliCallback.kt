package jieli

/**
 * Merged callback class; kind selects the role and target what it works on. Kind 12 carries the
 * listener that a JieLi EQ request reports its result to; kind 11 is the device search's callback,
 * with the scanner as target.
 */
class JieliCallback {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    @JvmField
    var listener: Any? = null

    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }
}
