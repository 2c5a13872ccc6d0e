package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.DeviceInfo;
import app.connection.ConnectionState;
import app.host.AbstractHost;
import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.SdkManager;
import headset.LorvevelHeadset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Jobs 6 and 7, Lorvevel: reqAndroidConnect opens the SPP link, reads the chip name and picks the
 * device control it names; reqAndroidDeviceInfo reads both buds through it; reqAndroidDisconnect
 * closes the link, and reqAndroidA2dpDevices opens it again for the headset A2DP has connected.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvevelConnectJobTest {
    private static final String MAC = "00:11:22:33:44:77";

    /* The session hands the info it read to its listener, here the engine's side of it. */
    private static List<DeviceInfo> infos(EngineDriver engine) {
        List<DeviceInfo> infos = new ArrayList<>();
        engine.plugin.messageChannel.getSession().setListener(new m9.c_2() {
            public void b(int value) { }
            public void d(m9.b_2 error) { }
            public void g(ConnectionState state) { }
            public void j(byte[] data) { }
            public void l(int value) { }
            public void m(DeviceInfo info) { infos.add(info); }
            public void n(int position, float offset) { }
        });
        return infos;
    }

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

        List<DeviceInfo> infos = infos(engine);
        headset.version = "2.1.0";
        engine.message(message("reqAndroidDeviceInfo", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> !infos.isEmpty(), 10000));
        DeviceInfo info = infos.get(0);
        assertEquals("2.1.0", info.getFirmwareVersion());
        assertEquals("AB1568", info.getChipType());
        assertTrue(info.getConnected());

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        // Closed, reported, and the managers on the link let go of it.
        assertTrue(engine.idleUntil(() -> !host.isOpened() && sdk.connector.currentStatus == 1022
                && host.dataListeners.listeners.isEmpty(), 5000));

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

        List<DeviceInfo> infos = infos(engine);
        engine.message(message("reqAndroidDeviceInfo", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> !infos.isEmpty(), 10000));
        assertEquals("3.0.2", infos.get(0).getFirmwareVersion());
        assertEquals("AB158x", infos.get(0).getChipType());
    }
}
