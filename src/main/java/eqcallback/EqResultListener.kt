package eqcallback

/* Takes the result of an EQ setting: its category id and whether the headset took it. */
interface EqResultListener {
    fun onEqResult(categoryId: Int, result: Boolean)
}
