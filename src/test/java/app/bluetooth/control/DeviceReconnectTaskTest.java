/*
 * Drives DeviceReconnectTask on a paused main looper, so its timed messages run only when the test
 * advances the clock. The Engine subclass of AudioSearchState records the connects it is asked for
 * and never connects, so the task's retry timer is what moves the reconnect info's state. The test
 * seeds the task's target, start time and both messages by hand. It then feeds scan results and
 * advances time: 1 s to start, 30 s to see a retry, and 35 s more to pass the 65 s limit.
 */
package app.bluetooth.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.audio.search.AudioSearchState;
import scan.ScanResult2;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceReconnectTaskTest {
    /** The engine's app side: records the connects it is asked for; nothing connects by itself. */
    static final class Engine extends AudioSearchState {
        /**
         * Each connect request is recorded, so the size counts how often the task asked.
         */
        final List<BluetoothDevice> connects = new ArrayList<>();

        Engine(Context context) {
            super(context);
        }

        @Override
        public BluetoothDevice findConnectedDevice() {
            return null;
        }

        @Override
        public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
            return true;
        }

        @Override
        public void connectBluetoothDevice(BluetoothDevice device) {
            connects.add(device);
        }

        @Override
        public void disconnectBluetoothDevice(BluetoothDevice device) {
        }

        @Override
        public BluetoothGatt getConnectedBluetoothGatt(BluetoothDevice device) {
            return null;
        }
    }

    @Test
    public void foundHeadsetIsConnectedOnceAndTheWaitEndsAfter65s() {
        Context context = RuntimeEnvironment.getApplication();
        // Bluetooth permissions are granted so the task's Bluetooth calls can run in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        Engine engine = new Engine(context);
        DeviceReconnectTask task = engine.reconnectTask;
        // The target is the headset's address, starting at state 0.
        ReconnectInfo info = new ReconnectInfo(headset.getAddress(), 0, false);
        task.reconnectInfo = info;
        // A start time of now goes with the delayed end message posted below.
        task.beginTime = Calendar.getInstance().getTimeInMillis();
        // Message 37974 is posted 65000 ms ahead; the final idle passes that point, and the test
        // expects the task to have stopped by then.
        task.handler.sendEmptyMessageDelayed(37974, 65000L);
        // Message 37973 runs once the looper is idled for 1 s, after which the task reports
        // running.
        task.handler.sendEmptyMessage(37973);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(task.isRunning());

        // A scan result for another address is ignored. The first headset result leads to one
        // connect and state 2, and a second result in that state adds no connect.
        task.onDeviceFound(other, new ScanResult2());
        task.onDeviceFound(headset, new ScanResult2());
        task.onDeviceFound(headset, new ScanResult2());
        assertEquals(1, engine.connects.size());
        assertEquals(headset, engine.connects.get(0));
        assertEquals(2, info.state);

        // No connection within 30 s: the step is retried and the headset may be connected again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, info.state);
        task.onDeviceFound(headset, new ScanResult2());
        assertEquals(2, engine.connects.size());

        // After 1 + 30 + 35 = 66 s, the 65 s end message has run: the task stops, drops its
        // reconnect info and leaves the info at state 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertFalse(task.isRunning());
        assertNull(task.reconnectInfo);
        assertEquals(0, info.state);
    }
}
