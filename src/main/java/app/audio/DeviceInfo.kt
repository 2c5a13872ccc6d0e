package app.audio

/* What a headset reports about itself when its device info is read; connected is false when the read failed. */
class DeviceInfo {
    var name: String = ""
    var mac: String = ""
    var firmwareVersion: String = ""
    var modelId: Int = 0
    var chipType: String = ""
    var chipVendor: ChipVendor = ChipVendor.Jieli
    var connected: Boolean = false
}
