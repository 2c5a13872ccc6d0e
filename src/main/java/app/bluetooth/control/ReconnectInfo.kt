package app.bluetooth.control

/**
 * The headset a reconnect waits for: its address, the way to connect it (0 BLE, 1 classic),
 * whether BLE is forced, the step it is in (0 idle, 2 connecting) and the link it had (type, 1
 * classic).
 */
class ReconnectInfo(
    @JvmField val address: String?,
    @JvmField var connectWay: Int,
    @JvmField val isForceBle: Boolean
) {
    @JvmField var state = 0

    @JvmField var type = 0

    override fun toString(): String =
        "ReconnectInfo{address='$address', connectWay=$connectWay, isForceBle=$isForceBle, state=$state, type=$type}"
}
