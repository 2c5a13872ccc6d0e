/*
 * Drives a connect and disconnect round trip through the engine test driver against a simulated
 * headset, checking both the shared RCSP manager's view of the link and the replies sent to the
 * engine side. The driver is bonded, wired and attached, in that order, before any request is
 * sent.
 */
package app.headphones;

import static app.headphones.JobMessages.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.rcsp.BluetoothRcspManager;
import response.ChipInfo;

import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 6, JieLi: reqAndroidConnect opens the RCSP link to the headset, passes its auth and reads its target info; reqAndroidDisconnect closes it; the engine side is told each state. */
@RunWith(RobolectricTestRunner.class)
public class JieliConnectJobTest {
    private static final String MAC = "00:11:22:33:44:66";

    @Test
    public void connectReadsTargetInfoAndDisconnectClosesTheLink() throws Exception {
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("JL-A1", MAC));
        engine.wire("JL-A1", MAC, "Jieli", null);
        engine.attach();

        assertTrue(engine.connectJieli("JL-A1", MAC));
        assertNotNull(engine.awaitReply("replyAndroidConnect", state("CONNECTED"), 2000));
        // The manager is read through its static instance only after the CONNECTED reply, so the
        // device it reports is the one this connect opened.
        BluetoothRcspManager manager = BluetoothRcspManager.instance;
        BluetoothDevice device = manager.getConnectedDevice();
        ChipInfo info = manager.getDeviceInfo(device);
        assertEquals(MAC, info.edrAddress);
        assertEquals(0x05D6, info.vid);

        engine.message(JobMessages.message("reqAndroidDisconnect", new LinkedHashMap<>()));
        // The disconnect completes asynchronously, so the test waits up to 5000 ms for the link to
        // drop before it checks the reply.
        assertTrue(engine.idleUntil(() -> !manager.getConnectionManager().isDeviceConnected(device), 5000));
        assertFalse(manager.getConnectionManager().isDeviceConnected(device));
        assertNotNull(engine.awaitReply("replyAndroidConnect", state("DISCONNECTED"), 2000));
    }
}
