/*
 * Binds the A2DP profile proxy and, where available, the LE Audio profile proxy, so callers can
 * list connected audio devices and test one device per profile. startSearch calls reset, takes the
 * system adapter, arms a 10-second timeout and requests the proxies. The LE Audio listener stores
 * its proxy, sets isLeAudioStarted and calls checkSearchComplete, which notifies searchCallback
 * once both started flags are set. Queries return empty or false until a proxy is bound.
 */
package app.audio

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothLeAudio
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import app.lorvevel.mmi.TimeoutTask
import app.bluetooth.connect.BluetoothProfileListener
import util.ByteUtils
import java.util.Timer

class AudioDeviceSearchPresenter(val context: Context) : h9.d_2
{
	var adapter: BluetoothAdapter? = null
	var a2dpProfile: BluetoothA2dp? = null
	var leAudioProfile: BluetoothLeAudio? = null

	val a2dpListener = BluetoothProfileListener(this,1)
	val leAudioListener = ProfileServiceListener(this, 0)

	var searchCallback: ScanResultListener? = null
	// Each flag marks one profile side as answered or skipped; checkSearchComplete waits for both.
	var isA2dpStarted = false
	var isLeAudioStarted = false
	var timeoutTimer: Timer? = null


	fun cancelTimer()
	{
		if (timeoutTimer != null)
		{
			timeoutTimer?.cancel()
			timeoutTimer = null
		}
	}

	// Nothing happens until both flags are true; then the timeout is cancelled and, with both
	// flags set, onProfilesReady is the callback reached.
	fun checkSearchComplete()
	{
		if (isA2dpStarted && isLeAudioStarted)
		{
			cancelTimer()
			if (!isA2dpStarted && !isLeAudioStarted)
			{
				searchCallback?.onSearchStopped(this)
			}
			else
			{
				searchCallback?.onProfilesReady(this)
			}
		}
	}

	// A2DP devices come first, then LE Audio devices on Android 13 and later; the lists are
	// concatenated, so a device connected on both appears twice.
	fun getConnectedDevices(): ArrayList<BluetoothDevice>
	{
		val connectedDevices = ArrayList<BluetoothDevice>()
		val classicDevices = a2dpProfile?.connectedDevices
		if (classicDevices != null)
		{
			connectedDevices.addAll(classicDevices)
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			val leDevices = leAudioProfile?.connectedDevices
			if (leDevices != null)
			{
				connectedDevices.addAll(leDevices)
			}
		}
		return connectedDevices
	}

	fun isA2dpConnected(device: BluetoothDevice): Boolean
	{
		if (a2dpProfile != null)
		{
			// Looks the device up by address on the adapter; a null adapter or an unbound proxy
			// gives false.
			val remoteDevice = adapter?.getRemoteDevice(device.address)
			return remoteDevice != null && a2dpProfile?.getConnectionState(remoteDevice) == BluetoothProfile.STATE_CONNECTED
		}
		return false
	}

	fun isLeAudioConnected(device: BluetoothDevice): Boolean
	{
		if (leAudioProfile != null)
		{
			val remoteDevice = adapter?.getRemoteDevice(device.address)
			return remoteDevice != null && leAudioProfile?.getConnectionState(remoteDevice) == BluetoothProfile.STATE_CONNECTED
		}
		return false
	}

	fun startSearch()
	{
		// reset nulls the adapter, so the check below always passes and a previous search's
		// proxies are closed first.
		reset()
		if (adapter == null)
		{
			adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
			cancelTimer()
			timeoutTimer = Timer()
			timeoutTimer!!.schedule(TimeoutTask(this, 4), 10000)
			adapter?.getProfileProxy(context, a2dpListener, BluetoothProfile.A2DP)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				// With LE Audio unsupported, or before Android 13 (below), that side counts as
				// done at once, so completion rests on the A2DP side alone.
				if (adapter == null || BluetoothStatusCodes.FEATURE_SUPPORTED != adapter?.isLeAudioSupported)
				{
					isLeAudioStarted = true
					checkSearchComplete()
					return
				}
				adapter?.getProfileProxy(context, leAudioListener, BluetoothProfile.LE_AUDIO)
				return
			}
			isLeAudioStarted = true
			checkSearchComplete()
		}
	}

	/* The connect step of a device manager: search the profiles, then the listener picks the device. */
	fun connect() = startSearch()

	/* The names the device managers use for the search's callback, devices and end. */
	var listener: ScanResultListener?
		get() = searchCallback
		set(value) { searchCallback = value }

	fun devices(): ArrayList<BluetoothDevice> = getConnectedDevices()

	// Checks the A2DP profile only.
	fun matches(device: BluetoothDevice) = isA2dpConnected(device)

	fun release() = reset()

	override fun e(): List<*> = getConnectedDevices()

	override fun f(device: BluetoothDevice) = isA2dpConnected(device)

	override fun g(device: BluetoothDevice) = isLeAudioConnected(device)

	override fun i() = reset()

	/* While a search runs it holds the adapter; a timed-out search reports what it has unless it was aborted or failed. */
	val session get() = adapter
	var aborted = false
	var failed = false

	// Cancelling the timer first discards a pending timeout; each proxy is closed before its
	// reference is dropped, and the flags are cleared even with no adapter.
	fun reset()
	{
		cancelTimer()
		if (adapter != null)
		{
			a2dpProfile?.let { adapter?.closeProfileProxy(BluetoothProfile.A2DP, it) }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				leAudioProfile?.let { adapter?.closeProfileProxy(BluetoothProfile.LE_AUDIO, it) }
			}
			adapter = null
			a2dpProfile = null
			leAudioProfile = null
		}
		isA2dpStarted = false
		isLeAudioStarted = false
	}

	companion object
	{
		/* A headset the JieLi connect path can take. */
		fun isSupported(device: BluetoothDevice) = isJlDevice(device)

		// True if any advertised UUID equals the fixed UUID below, either as its uppercase string
		// or, after its dash-free hex is converted with ByteUtils.byte2HerStrReverse and spaces
		// are stripped, as the fixed UUID without dashes. Null uuids throw inside the try and end
		// as false.
		fun isLorvevelDevice(device: BluetoothDevice): Boolean
		{
			try
			{
				device.uuids!!.forEach { parcelUuid: ParcelUuid ->
					val uuid = ByteUtils.byte2HerStrReverse(ByteUtils.hexStringToBytes(parcelUuid.uuid.toString().uppercase().replace("-", "")))
						.replace(" ", "")
					if (parcelUuid.uuid.toString().uppercase() == "00000000-0000-0000-0099-AABBCCDDEEFF" || uuid.equals("00000000-0000-0000-0099-AABBCCDDEEFF".replace("-", ""), true))
					{
						return true
					}
				}
			}
			catch (e: Exception)
			{
				e.message?.let {
					Log.d("AudioDeviceSearchPresenter", it)
				}
			}
			return false
		}

		fun isJlDevice(device: BluetoothDevice): Boolean
		{
			try
			{
				var uuidHead = false
				var uuidEnd = false
				// The flags persist across UUIDs, so SPP and A2DP sink may appear in any order,
				// and the else-if lets one UUID set at most one flag; empty or null uuids give
				// false.
				device.uuids!!.forEach { parcelUuid: ParcelUuid ->
					val uuid = ByteUtils.byte2HerStrReverse(ByteUtils.hexStringToBytes(parcelUuid.uuid.toString().uppercase().replace("-", "")))
						.replace(" ", "")
					// SPP service
					if (parcelUuid.uuid.toString().uppercase() == "00001101-0000-1000-8000-00805F9B34FB" ||
						uuid.equals("00001101-0000-1000-8000-00805F9B34FB".replace("-", ""), true))
					{
						uuidHead = true
					}
					// A2DP sink service
					else if (parcelUuid.uuid.toString().uppercase() == "0000110B-0000-1000-8000-00805F9B34FB" ||
						uuid.equals("0000110B-0000-1000-8000-00805F9B34FB".replace("-", ""), true))
					{
						uuidEnd = true
					}
					if (uuidHead && uuidEnd)
					{
						return true
					}
				}
			}
			catch (e: Exception)
			{
				e.message?.let {
					Log.d("AudioDeviceSearchPresenter", it)
				}
			}
			return false
		}
	}
}
