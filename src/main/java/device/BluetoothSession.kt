package device

import android.content.Context
import androidx.lifecycle.g0_2
import app.audio.AudioDeviceSearchPresenter
import app.audio.ChipVendor
import app.audio.DeviceInfo
import app.audio.EdrConnector
import app.audio.LorvevelConnector
import app.audio.ResultSink
import app.audio.ScanResultListener
import app.audio.ScannedDevice
import app.audio.q_2
import app.lorvevel.control.SdkManager

/**
 * The plugin's device search (reqAndroidDeviceSearch). start() runs the classic-Bluetooth search of
 * app.audio.LorvevelConnector from the phase in holder: the bonded headsets, the ones connected on
 * the audio profiles (observer follows the profile search), then each one's device info (callback
 * is told each headset's state and info and works through this search as h9.j_2); the headsets
 * found go to listener as replyAndroidDeviceSearch. cancel() stops the search. The profile search
 * reports to it through observer (androidx.lifecycle.g0_2 kind 9).
 */
class BluetoothSession : h9.j_2, ScanResultListener {

    var context: Context? = null
    var holder: Any? = null
    var foundDevices: ArrayList<ScannedDevice>? = null
    var observer: g0_2? = null
    var callback: m9.c_2? = null
    var listener: ResultSink? = null
    private var search: LorvevelConnector? = null
    private var info: DeviceInfo? = null

    fun start() {
        val search = LorvevelConnector(SdkManager.instance, context!!)
        search.phase = holder as EdrConnector
        search.foundDevices = foundDevices
        search.audioDeviceObserver = observer
        search.firmwareVersionListener = callback
        search.deviceSearchListener = listener
        this.search = search
        search.nextPhase()
    }

    /* The headsets connected on the audio profiles that either SDK serves are the ones to read. */
    override fun onProfilesReady(presenter: AudioDeviceSearchPresenter) {
        for (device in presenter.getConnectedDevices()) {
            if (AudioDeviceSearchPresenter.isLorvevelDevice(device) || AudioDeviceSearchPresenter.isJlDevice(device)) {
                foundDevices?.add(ScannedDevice(device))
            }
        }
        presenter.release()
        search?.notifyOnMainThread()
    }

    override fun onSearchStopped(presenter: AudioDeviceSearchPresenter) {
        presenter.release()
        search?.phase = EdrConnector.NoDevice
        search?.notifyOnMainThread()
    }

    /* Stops the search where it is; a read still under way no longer leads to an answer. */
    fun cancel() {
        search?.phase = EdrConnector.Cancel
        search?.deviceSearchListener = null
    }

    /* The info read from the headset in hand; before it is read, what the search knows of it. */
    override fun getL(): DeviceInfo? = info ?: search?.getNextDevice()?.let { found ->
        DeviceInfo().also {
            it.name = found.bluetoothDevice.name ?: ""
            it.mac = found.bluetoothDevice.address
            it.chipVendor = if (AudioDeviceSearchPresenter.isLorvevelDevice(found.bluetoothDevice)) ChipVendor.Lorvevel else ChipVendor.Jieli
        }
    }

    /* The search reads each headset through the connector's readers: Lorvevel's session, JieLi's controller. */
    override fun getB(): m9.f_2? = search?.deviceSession

    override fun getJ(): q_2? = search?.firmwareVersionReader

    override fun getD(): EdrConnector = search?.phase ?: holder as EdrConnector

    override fun setD(phase: EdrConnector) {
        search?.phase = phase
    }

    /* Keeps the info read from the current headset (null clears it) and moves to the next one. */
    override fun c(info: DeviceInfo?) {
        this.info = info
        search?.addDeviceInfo(info)
    }

    override fun d() {
        search?.notifyOnMainThread()
    }

    override fun f() {
        info = null
        search?.checkFirmwareVersion()
    }
}
