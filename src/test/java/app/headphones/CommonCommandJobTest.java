package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.bluetooth.DeviceSessionRegistry;
import app.bluetooth.rcsp.BluetoothRcspManager;
import app.host.HostDataListener;
import app.host.TxPacket;
import app.lorvevel.control.SdkManager;
import headset.JieliHeadset;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 8: reqCommonCommand frames the payload as a headset command frame, sends it and takes the answer. */
@RunWith(RobolectricTestRunner.class)
public class CommonCommandJobTest {
    private static final String JIELI_MAC = "00:11:22:33:44:77";
    private static final String LORVEVEL_MAC = "00:11:22:33:44:88";
    /* Command 0x1C07 (read the firmware version), as the engine side sends it: the id, little-endian. */
    private static final byte[] COMMAND = {0x07, 0x1C};
    /* The frame: head 05, type 5A, length 2 (LE), id 0x1C07 (LE), no parameters. */
    private static final byte[] FRAME = {0x05, 0x5A, 0x02, 0x00, 0x07, 0x1C};

    @Test
    public void jieliHeadsetGetsTheFrameInACustomCommandAndItsAnswerEndsTheWait() throws Exception {
        EngineDriver engine = new EngineDriver();
        JieliHeadset headset = (JieliHeadset) engine.wire("JL-A1", JIELI_MAC, "Jieli", null);
        engine.attach();
        engine.message(connect("JL-A1", JIELI_MAC, "A1", "1", "0"));
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance != null
                && BluetoothRcspManager.instance.getConnectedDevice() != null
                && BluetoothRcspManager.instance.getDeviceInfo(BluetoothRcspManager.instance.getConnectedDevice()) != null, 10000));

        engine.message(message("reqCommonCommand", COMMAND));

        assertTrue(engine.idleUntil(() -> !headset.customCommands.isEmpty()
                && DeviceSessionRegistry.getInstance().sessions.isEmpty(), 3000));
        byte[] tagAndFrame = new byte[FRAME.length + 1];
        System.arraycopy(FRAME, 0, tagAndFrame, 1, FRAME.length);
        assertArrayEquals(tagAndFrame, headset.customCommands.get(0));
        // The headset's answer frame, in a custom command of its own, is taken and acknowledged.
        assertTrue(engine.idleUntil(() -> headset.customAnswerStatuses.contains(0), 3000));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance == null
                || BluetoothRcspManager.instance.getConnectedDevice() == null, 5000));
    }

    @Test
    public void lorvevelHeadsetAnswersTheFrameAndTheLinkTakesTheAnswer() throws Exception {
        EngineDriver engine = new EngineDriver();
        engine.wire("LV-1", LORVEVEL_MAC, "Lorvevel", "AB1568");
        engine.attach();
        engine.message(connect("LV-1", LORVEVEL_MAC, "A1", "1", "1"));
        assertTrue(engine.idleUntil(() -> SdkManager.instance.connector != null
                && SdkManager.instance.connector.connectionManager.isConnected(LORVEVEL_MAC), 10000));
        List<byte[]> answers = new CopyOnWriteArrayList<>();
        SdkManager.instance.connector.connectionManager.getHost(LORVEVEL_MAC).addDataListener("test", new HostDataListener() {
            @Override
            public boolean onHostPacketReceived(byte[] rxData) {
                answers.add(rxData);
                return false;
            }

            @Override
            public void onHostScheduleTimeout(TxPacket txPacket) {
            }
        });

        engine.message(message("reqCommonCommand", COMMAND));

        // The headset answers the frame's id (0x1C07), which it reads only from the frame it got.
        assertTrue(engine.idleUntil(() -> answers.stream().anyMatch(a -> a.length > 5 && a[4] == 0x07 && a[5] == 0x1C), 3000));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> !SdkManager.instance.connector.connectionManager.isConnected(LORVEVEL_MAC), 5000));
    }
}
