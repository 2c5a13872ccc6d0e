package app.runner

/** Settings of a JieLi firmware update: the update mode, the command timeout and the interval between steps (ms), and the firmware file. */
class OtaConfig {
    var mode: Int = 0
    var timeout: Int = 0
    var interval: Int = 0
    var firmwareFilePath: String? = null

    override fun toString(): String =
        "OtaConfig(mode=$mode, timeout=$timeout, interval=$interval, firmwareFilePath=$firmwareFilePath)"

    companion object {
        @JvmStatic
        fun createDefault() = OtaConfig()
    }
}
