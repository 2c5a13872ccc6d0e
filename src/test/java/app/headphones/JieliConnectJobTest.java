package app.headphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.rcsp.BluetoothRcspManager;
import response.ChipInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 6, JieLi: reqAndroidConnect opens the RCSP link to the headset, passes its auth and reads its target info; reqAndroidDisconnect closes it. */
@RunWith(RobolectricTestRunner.class)
public class JieliConnectJobTest {
    private static final String MAC = "00:11:22:33:44:66";

    private static Map<String, Object> message(String method, Map<String, Object> payload) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("method", method);
        message.put("payload", payload);
        return message;
    }

    @Test
    public void connectReadsTargetInfoAndDisconnectClosesTheLink() throws Exception {
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("JL-A1", MAC));
        engine.wire("JL-A1", MAC, "Jieli", null);
        engine.attach();
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("name", "JL-A1");
        payload.put("mac", MAC);
        payload.put("modelName", "A1");
        payload.put("model", "1");
        payload.put("chipVenderType", "0");
        engine.message(message("reqAndroidConnect", payload));

        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance != null
                && BluetoothRcspManager.instance.getConnectedDevice() != null
                && MAC.equals(BluetoothRcspManager.instance.getConnectedDevice().getAddress())
                && BluetoothRcspManager.instance.getConnectionManager().isDeviceConnected(BluetoothRcspManager.instance.getConnectedDevice())
                && BluetoothRcspManager.instance.getDeviceInfo(BluetoothRcspManager.instance.getConnectedDevice()) != null
                && BluetoothRcspManager.instance.getConnectionManager().stateStore
                        .getDeviceEntry(BluetoothRcspManager.instance.getConnectedDevice()).connectionState == 1, 10000));
        BluetoothRcspManager manager = BluetoothRcspManager.instance;
        BluetoothDevice device = manager.getConnectedDevice();
        assertEquals(MAC, device.getAddress());
        ChipInfo info = manager.getDeviceInfo(device);
        assertEquals(MAC, info.edrAddress);
        assertEquals(0x05D6, info.vid);

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> !manager.getConnectionManager().isDeviceConnected(device), 5000));
        assertFalse(manager.getConnectionManager().isDeviceConnected(device));
    }
}
