package app.bluetooth.control

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.audio.search.AudioSearchState
import app.bluetooth.CommandConverter
import app.text.TaskWorker
import bluetoothcontrol.PendingPackets
import java.io.ByteArrayOutputStream
import logging.AudioLogger
import packet.Ab155xDeviceControl
import packet.DataPacket
import reader.ReadCallback
import voice.BluetoothError
import voice.RcspPacket

/**
 * The OTA engine's command link to its device. Commands go out as RCSP frames and wait in
 * [pendingPackets] for their answer (a timeout, TaskWorker kind 6, resends them); data from the
 * device (DataTask kind 1) is cut into frames: answers go to the callback of their command,
 * commands of the device to the engine. Callbacks run on the main thread.
 */
class DataProcessor(@JvmField val searchState: AudioSearchState) {
    @JvmField
    val tag: String = "RcspCmdHandler"

    private val thread = HandlerThread(tag).apply { start() }

    @JvmField
    val handler = Handler(thread.looper)

    @JvmField
    val pendingPackets: PendingPackets = searchState.pendingCache

    private val mainHandler = Handler(Looper.getMainLooper())
    private val buffer = ByteArrayOutputStream()
    private var sequence = 0

    @JvmField
    var device: BluetoothDevice? = null

    /** Sends [command] to [device]; its answer, or an error, goes to [callback]. */
    fun sendCommand(device: BluetoothDevice, command: Ab155xDeviceControl, timeout: Int, callback: ReadCallback?) {
        val packet = DataPacket()
        packet.type = 0
        packet.device = device
        packet.command = command
        packet.session = callback
        packet.timeout = if (timeout > 0) timeout else 3000
        handler.post(DataTask(this, packet, 0))
    }

    /** Frames and writes a command; one that wants an answer waits for it. */
    fun send(packet: DataPacket) {
        val command = packet.command ?: return
        if (packet.resendCount == 0) {
            command.opCodeSn = sequence
            sequence = (sequence + 1) and 0xFF
        }
        packet.requestId = command.opCodeSn
        val frame = CommandConverter.toPacket(command, 1)
        if (frame == null) {
            fail(packet, common.MessageFactory.fromCodeAndMessage(4097, "Can not pack command: $command"))
            return
        }
        val wantsAnswer = frame.needResponse == 1
        if (wantsAnswer) {
            pendingPackets.add(packet)
            val timeoutTask = TaskWorker(this, packet)
            packet.timeoutTask = timeoutTask
            handler.postDelayed(timeoutTask, packet.timeout.toLong())
        }
        AudioLogger.d(tag, "send", "$command")
        if (!searchState.sendDataToDevice(packet.device, frame.toBytes())) {
            if (wantsAnswer) {
                pendingPackets.remove(packet)
                handler.removeCallbacks(packet.timeoutTask!!)
            }
            fail(packet, common.MessageFactory.fromCode(12294))
        } else if (!wantsAnswer) {
            val callback = packet.session
            if (callback != null) {
                mainHandler.post { callback.onSuccess(null) }
            }
        }
    }

    /** Answers a command of the device with its status and response. */
    fun reply(device: BluetoothDevice, command: Ab155xDeviceControl) {
        handler.post {
            val frame = CommandConverter.toPacket(command, 0)
            if (frame != null) {
                frame.type = 0
                searchState.sendDataToDevice(device, frame.toBytes())
            }
        }
    }

    /** Data from the device: each whole frame is an answer or a command of the device. */
    fun receive(packet: DataPacket) {
        val frames = synchronized(buffer) { RcspPacket.parse(buffer, packet.data) } ?: return
        val device = packet.device ?: return
        for (frame in frames) {
            if (frame.type == 0) {
                val pending = pendingPackets.take(frame.opCode, frame.sequence)
                if (pending == null) {
                    AudioLogger.d(tag, "receive", "No command waits for opCode ${frame.opCode}, sn ${frame.sequence}.")
                    continue
                }
                pending.timeoutTask?.let { handler.removeCallbacks(it) }
                val answer = CommandConverter.toOtaCommand(frame, pending.command) ?: continue
                mainHandler.post { searchState.onCommandResponse(answer, pending.session) }
            } else {
                val command = CommandConverter.toOtaCommand(frame, null) ?: continue
                val wantsAnswer = frame.needResponse == 1
                mainHandler.post { searchState.onDeviceCommand(device, command, wantsAnswer) }
            }
        }
    }

    /** A command that got no answer: its callback and the engine hear of the error. */
    fun fail(packet: DataPacket, error: BluetoothError) {
        mainHandler.post(TaskRunnable(this, packet, error, 0))
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        thread.quitSafely()
    }
}
