/*
 * Checks that a connection status reported through BluetoothRcspManager's connection manager
 * reaches the callbacks held in the manager's session registry. The manager is a singleton with a
 * static application context, and RcspDispatcher has its own static instance. The test sets these
 * up itself, and the After method clears all three so no later test sees this manager.
 */
package app.bluetooth.rcsp;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.bluetooth.connect.RcspDispatcher;
import app.callback2.BtCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RcspEventsTest {

    @After
    public void forgetTheManager() {
        // Clearing the singletons and the context keeps later tests from reusing this manager and
        // its listeners.
        BluetoothRcspManager.instance = null;
        BluetoothRcspManager.appContext = null;
        RcspDispatcher.instance = null;
    }

    @Test
    public void connectedStatusReachesTheSessionListeners() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The static context is set before the first getInstance call.
        BluetoothRcspManager.appContext = RuntimeEnvironment.getApplication();
        BluetoothRcspManager manager = BluetoothRcspManager.getInstance();
        List<String> heard = new ArrayList<>();
        // The listener goes straight into the registry's queue and records each status as the
        // address plus the state.
        manager.sessionRegistry.queue.add(new BtCallbackAdapter() {
            @Override
            public void onConnectionState(BluetoothDevice dev, int state) {
                heard.add(dev.getAddress() + " " + state);
            }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");

        // The link to the headset is being opened when its status comes in.
        manager.getConnectionManager().connectingDevice = device;
        // Status 1 is sent for the device being connected.
        manager.getConnectionManager().notifyConnectionStatus(device, 1);
        // Idling the main looper runs any callback posted there before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback is expected, carrying the address and state 1.
        assertEquals(List.of("11:22:33:44:55:66 1"), heard);
    }
}
