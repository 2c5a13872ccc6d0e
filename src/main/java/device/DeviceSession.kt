package device

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.audio.AudioDeviceSearchPresenter
import app.audio.LorvevelConnector
import app.audio.ScanResultListener
import app.bluetooth.ChannelHandler
import app.connection.ConnectionState
import app.device.ConnectionListener
import app.fota.LorvevelCallbackListener
import app.host.HostDataListener
import app.host.TxPacket
import app.lorvevel.control.SdkManager
import app.util.BaseController
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import packet.Packet

/**
 * The Lorvevel device session of the plugin: the bonded devices the bridge knows, the headset
 * picked for connecting (device, address), the profile search that connects it (connectHandler:
 * once the audio profiles answer, the headset is connected over the classic link (I) or LE audio
 * (J) through the Lorvevel connector), the listener told of its connection states, device info and
 * the answers to raw commands, and the listener that reads its device info.
 */
class DeviceSession : m9.f_2, HostDataListener {

    var context: Context? = null
    var devices: ArrayList<BluetoothDevice> = ArrayList()
    var device: BluetoothDevice? = null
        set(value) {
            field = value
            address = value?.address
        }
    var address: String? = null
    var connectHandler: AudioDeviceSearchPresenter? = null
    var connector: LorvevelConnector? = null
    var listener: m9.c_2? = null
    val infoCallback get() = listener
    val deviceInfoListener = LorvevelCallbackListener(this, 2)
    /* The id of the raw command whose answer the listener waits for; -1 for none. */
    @Volatile
    private var commandId = -1

    /* The connector's statuses as connection states for the listener. */
    private val statusListener = object : ConnectionListener {
        override fun onConnectionStatusChanged(status: Int) {
            val state = when (status) {
                1012 -> ConnectionState.CONNECTED
                1022 -> ConnectionState.DISCONNECTED
                1031, 1032, 1033 -> ConnectionState.ERROR
                else -> return
            }
            listener?.g(state)
        }
    }

    fun attach(context: Context) {
        this.context = context
        val connector = LorvevelConnector(SdkManager.instance, context)
        connector.registerConnectionListener(statusListener)
        this.connector = connector
        val check = ChannelHandler(this, 10)
        connectHandler = AudioDeviceSearchPresenter(context).also {
            it.listener = object : ScanResultListener {
                override fun onProfilesReady(presenter: AudioDeviceSearchPresenter) = check.a(presenter)

                override fun onSearchStopped(presenter: AudioDeviceSearchPresenter) = check.s(presenter)
            }
        }
    }

    fun init(context: Context) = attach(context)

    /* Waits on the headset's host for the answer to the raw command frame about to be sent. */
    fun awaitAnswer(frame: ByteArray) {
        commandId = Packet.readId(frame)
        SdkManager.instance.connector.connectionManager.getHost(address)?.addDataListener("DeviceSession", this)
    }

    /* The frame with the command's id is its answer: the listener gets it as data, from the id on. */
    override fun onHostPacketReceived(rxData: ByteArray): Boolean {
        if (rxData.size < 6 || Packet.readId(rxData) != commandId) {
            return false
        }
        commandId = -1
        BaseController.parseOnlyCommand(rxData)?.let { listener?.j(it) }
        return true
    }

    override fun onHostScheduleTimeout(txPacket: TxPacket) {}

    override fun getB(): m9.c_2? = listener

    override fun getC(): BluetoothDevice? = device

    override fun getE(): String? = address

    override fun getH() = deviceInfoListener

    override fun I(name: String?, address: String?) = connect(name, address, null)

    override fun J(name: String?, address: String?) = connect(name, address, ConnectionProtocol.PROTOCOL_LEA)

    private fun connect(name: String?, address: String?, protocol: ConnectionProtocol?) {
        val target = LorvevelDevice()
        target.setTargetAddr(address)
        target.setDeviceName(name)
        target.setDeviceMAC(address)
        target.setPreferredProtocol(protocol)
        connector?.connect(target)
    }
}
