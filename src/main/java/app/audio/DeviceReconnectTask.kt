package app.audio

/*
 * The RCSP listener OtaConnectController queues while it holds a device is the headset's custom
 * command handler, DeviceAdvertisementHandler, under the name the controller gives it.
 */
typealias DeviceReconnectTask = DeviceAdvertisementHandler
