/*
 * Receives profile proxy callbacks for one of three owners chosen by kind: 0 an
 * AudioDeviceSearchPresenter, 1 a ConnectionManager, any other value a GattClient. The owner is
 * cast without a check, so a mismatched owner throws ClassCastException. Only LE Audio events are
 * acted on. For the presenter it stores the proxy and advances the search; for the manager it
 * stores the proxy and logs addresses; for the client it finds the linked device among connected
 * LE Audio devices and schedules a notify. Disconnects clear the stored proxy for the first two
 * owners only.
 */
package app.audio

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.util.Log
import app.bluetooth.compat.ProfileCompat
import app.bluetooth.gatt.GattClient
import app.connection.ConnectionManager
import app.compat.PermissionCompat
import app.log.LogHelper
import app.log.LogUtil
import com.lorvevel.liblogger.LorvevelLogger

class ProfileServiceListener(val owner: Any, val kind: Int) : BluetoothProfile.ServiceListener
{
	override fun onServiceConnected(profileType: Int, proxy: BluetoothProfile)
	{
		when (kind)
		{
			0 ->
			{
				val presenter = owner as AudioDeviceSearchPresenter
				if (profileType == BluetoothProfile.LE_AUDIO)
				{
					presenter.leAudioProfile = ProfileCompat.toLeAudio(proxy)
					presenter.isLeAudioStarted = true
					presenter.checkSearchComplete()
				}
			}

			1 ->
			{
				val connectionManager = owner as ConnectionManager
				if (profileType == BluetoothProfile.LE_AUDIO)
				{
					// Without BLUETOOTH_CONNECT the proxy is dropped and leAudioProfile keeps its
					// old value.
					if (PermissionCompat.checkPermission(connectionManager.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
					{
						val leAudioProfile = ProfileCompat.toLeAudio(proxy)
						connectionManager.leAudioProfile = leAudioProfile
						val devices = leAudioProfile.connectedDevices
						repeat(devices.size) {
							connectionManager.logger.d("LorvevelLinker", "LEA_ADDR=" + (devices[it] as BluetoothDevice).address)
						}
					}
				}
			}

			else ->
			{
				val gattClient = owner as GattClient
				if (profileType == BluetoothProfile.LE_AUDIO)
				{
					if (PermissionCompat.checkPermission(gattClient.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
					{
						val leaDevices = ProfileCompat.toLeAudio(proxy).connectedDevices
						var i: Int
						i = leaDevices.size
						LogHelper.logSize("variable = mBluetoothProfileLEA.getConnectedDevices(): ", i, (gattClient.a as LorvevelLogger), gattClient.tag)
						val logger = (gattClient.a as LorvevelLogger)
						val tag = gattClient.tag
						LogUtil.logCount(StringBuilder("variable = mLeaReconnectCnt: "), gattClient.reconnectCount, logger, tag)
						// The parity of reconnectCount picks the scan direction: even scans from
						// the front, odd from the back. Each match increments the count, so with a
						// count of 0 the first pass scans forward and the next scans backward; a
						// pass without a match leaves the count and the direction unchanged.
						if (gattClient.reconnectCount % 2 == 0)
						{
							i = 0
							while (i < leaDevices.size)
							{
								logger.d(tag, "LEA_device = " + (leaDevices[i] as BluetoothDevice).name + ", LEA_address=" + (leaDevices[i] as BluetoothDevice).address)
								// The primary address must match exactly, while altAddress is
								// compared ignoring case; the first hit is scheduled and the loop
								// stops, so at most one device is notified per callback.
								if ((leaDevices[i] as BluetoothDevice).address == gattClient.linkParams.address)
								{
									gattClient.scheduleConnectableNotify(leaDevices[i] as BluetoothDevice)
									gattClient.reconnectCount = gattClient.reconnectCount + 1
									break
								}

								else if (gattClient.linkParams.altAddress != null && (leaDevices[i] as BluetoothDevice).address.equals(gattClient.linkParams.altAddress, ignoreCase = true))
								{
									gattClient.scheduleConnectableNotify(leaDevices[i] as BluetoothDevice)
									gattClient.reconnectCount = gattClient.reconnectCount + 1
									break
								}
								else
								{
									i++
								}
							}
						}
						else
						{
							i = leaDevices.size - 1
							while (i >= 0)
							{
								logger.d(tag, "LEA_device = " + (leaDevices[i] as BluetoothDevice).name + ", LEA_address=" + (leaDevices[i] as BluetoothDevice).address)
								if ((leaDevices[i] as BluetoothDevice).address == gattClient.linkParams.address)
								{
									gattClient.scheduleConnectableNotify(leaDevices[i] as BluetoothDevice)
									gattClient.reconnectCount = gattClient.reconnectCount + 1
									break
								}

								else if (gattClient.linkParams.altAddress != null && (leaDevices[i] as BluetoothDevice).address.equals(gattClient.linkParams.altAddress, ignoreCase = true))
								{
									gattClient.scheduleConnectableNotify(leaDevices[i] as BluetoothDevice)
									gattClient.reconnectCount = gattClient.reconnectCount + 1
									break
								}

								else
								{
									i -= 1
								}
							}
						}
					}
				}
			}
		}
	}

	override fun onServiceDisconnected(profileType: Int)
	{
		when (kind)
		{
			0 ->
			{
				// Clears only the proxy; isLeAudioStarted stays set until reset.
				if (profileType == BluetoothProfile.LE_AUDIO)
				{
					(owner as AudioDeviceSearchPresenter).leAudioProfile = null
					Log.d("AudioDeviceSearchPresenter", "mA2dpProfileServiceListener.onServiceDisconnected")
				}
			}

			1 ->
			{
				if (profileType == BluetoothProfile.LE_AUDIO)
				{
					(owner as ConnectionManager).leAudioProfile = null
				}
			}
		}
	}
}
