/*
 * Checks how DeviceHistoryManager ties a BLE address to an EDR address in shared preferences and
 * keeps the history list in step. mapDeviceAddress answers with an AddrResult code: 0 for an
 * invalid pair, 1 for a first mapping, and 2 when the EDR address was already mapped to another
 * BLE address. With code 2, the history entry is moved to the new address. Mappings are stored
 * both ways, so getStringPref finds each address from the other, and removeMappedAddress drops
 * both directions.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryManagerTest {
    private static final String OLD_BLE = "11:22:33:44:55:01";
    private static final String NEW_BLE = "11:22:33:44:55:02";
    private static final String EDR = "AA:BB:CC:DD:EE:01";
    /* Kept reachable: a manager's finalizer clears the shared history context, which must not happen in a later test. */
    private static final List<DeviceHistoryManager> MANAGERS = new ArrayList<>();

    /**
     * Every manager is built on the Robolectric application context and kept in MANAGERS.
     */
    private static DeviceHistoryManager manager() {
        DeviceHistoryManager manager = new DeviceHistoryManager(RuntimeEnvironment.getApplication());
        MANAGERS.add(manager);
        return manager;
    }

    @Test
    public void remappingAnEdrAddressMovesTheHistoryEntryToTheNewBleAddress() {
        DeviceHistoryManager manager = manager();
        HistoryBluetoothDevice history = new HistoryBluetoothDevice();
        history.setAddress(OLD_BLE);
        // The history entry starts under the old BLE address, so the remap below has something to
        // move.
        manager.addHistoryDevice(history);

        assertEquals(1, manager.mapDeviceAddress(OLD_BLE, EDR).code);
        // Remapping the EDR address to a new BLE address returns code 2 with the replaced old
        // address as label, rewrites the history entry to the new address, and updates both
        // preference directions.
        AddrResult result = manager.mapDeviceAddress(NEW_BLE, EDR);

        assertEquals(2, result.code);
        assertEquals(OLD_BLE, result.label);
        assertEquals(NEW_BLE, ((HistoryBluetoothDevice) manager.getHistoryList().get(0)).getAddress());
        assertEquals(NEW_BLE, DeviceHistoryManager.getStringPref(EDR));
        assertEquals(EDR, DeviceHistoryManager.getStringPref(NEW_BLE));
    }

    @Test
    public void removingOneAddressDropsBothDirectionsAndAnInvalidPairMapsNothing() {
        DeviceHistoryManager manager = manager();
        // An invalid address gives code 0 and leaves the EDR key unset, which reads back as an
        // empty string.
        assertEquals(0, manager.mapDeviceAddress("not an address", EDR).code);
        assertEquals("", DeviceHistoryManager.getStringPref(EDR));

        manager.mapDeviceAddress(NEW_BLE, EDR);
        // Removing by the BLE side alone is expected to clear the EDR key as well.
        manager.removeMappedAddress(NEW_BLE);

        assertEquals("", DeviceHistoryManager.getStringPref(NEW_BLE));
        assertEquals("", DeviceHistoryManager.getStringPref(EDR));
    }
}
