package eqcallback

/* Takes the results of the EQ requests: a setting (its category id and whether the headset took it), and all EQ data read. */
interface EqResultListener {
    fun onEqResult(categoryId: Int, result: Boolean)

    fun onAllEqData(eqDataList: List<*>?, result: Boolean)
}
