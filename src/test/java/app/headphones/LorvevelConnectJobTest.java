package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static app.headphones.JobMessages.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.host.AbstractHost;
import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.SdkManager;
import headset.LorvevelHeadset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Jobs 6 and 7, Lorvevel: reqAndroidConnect opens the SPP link, reads the chip name and picks the
 * device control it names; reqAndroidDeviceInfo reads both buds through it; reqAndroidDisconnect
 * closes the link, and reqAndroidA2dpDevices opens it again for the headset A2DP has connected.
 * The engine side is told each state and the info.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvevelConnectJobTest {
    private static final String MAC = "00:11:22:33:44:77";

    @Test
    public void connectPicksTheChipsControlReadsTheInfoAndDisconnectCloses() throws Exception {
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("HA-B20", MAC));
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("HA-B20", MAC, "Lorvevel", "AB1568");
        engine.attach();
        engine.message(connect("HA-B20", MAC, "B20", "20", "1"));

        SdkManager sdk = SdkManager.instance;
        // The app asks for the control as the read thread, right after 1012, makes it: one control.
        assertTrue(engine.idleUntil(() -> sdk.connector != null && sdk.connector.currentStatus == 1012, 10000));
        assertTrue(sdk.getDeviceControl() instanceof Ab1568DeviceControl);
        AbstractHost host = sdk.connector.connectionManager.getHost(MAC);
        assertTrue(host.isOpened());

        assertNotNull(engine.awaitReply("replyAndroidConnect", state("CONNECTED"), 2000));

        headset.version = "2.1.0";
        engine.message(message("reqAndroidDeviceInfo", new LinkedHashMap<>()));
        Map<?, ?> info = (Map<?, ?>) engine.awaitReply("replyAndroidDeviceInfo", 10000).get("payload");
        assertEquals("2.1.0", info.get("version"));
        assertEquals("AB1568", info.get("chipType"));
        assertEquals(MAC, info.get("mac"));
        assertEquals(1, info.get("chipVenderType"));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        // Closed, reported, and the managers on the link let go of it.
        assertTrue(engine.idleUntil(() -> !host.isOpened() && sdk.connector.currentStatus == 1022
                && host.dataListeners.listeners.isEmpty(), 5000));
        assertNotNull(engine.awaitReply("replyAndroidConnect", state("DISCONNECTED"), 2000));

        // reqAndroidA2dpDevices connects the session's headset again once A2DP lists it (wired anew:
        // the phone's one RFCOMM socket is closed).
        engine.rewire();
        engine.message(message("reqAndroidA2dpDevices", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> sdk.connector.currentStatus == 1012
                && sdk.connector.connectionManager.getHost(MAC).isOpened(), 10000));
    }

    /* An AB158x headset goes through DeviceControlImpl: its names, its version, then its info. */
    @Test
    public void ab158xHeadsetReportsItsVersion() throws Exception {
        String mac = "00:11:22:33:44:78";
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("HA-C30", mac));
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("HA-C30", mac, "Lorvevel", "AB1585");
        headset.version = "3.0.2";
        engine.attach();
        engine.message(connect("HA-C30", mac, "C30", "30", "1"));
        SdkManager sdk = SdkManager.instance;
        assertTrue(engine.idleUntil(() -> sdk.ab158xControl != null && sdk.connector.currentStatus == 1012, 10000));

        engine.message(message("reqAndroidDeviceInfo", new LinkedHashMap<>()));
        Map<?, ?> info = (Map<?, ?>) engine.awaitReply("replyAndroidDeviceInfo", 10000).get("payload");
        assertEquals("3.0.2", info.get("version"));
        assertEquals("AB158x", info.get("chipType"));
    }
}
