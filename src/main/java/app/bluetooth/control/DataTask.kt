package app.bluetooth.control

import packet.DataPacket

/** Runs on the data processor's thread: kind 1 takes data received from the device, any other kind sends a command. */
class DataTask(private val processor: DataProcessor, private val packet: DataPacket, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            processor.receive(packet)
        } else {
            processor.send(packet)
        }
    }
}
