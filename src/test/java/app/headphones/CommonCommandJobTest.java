package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.bluetooth.DeviceSessionRegistry;
import app.bluetooth.rcsp.BluetoothRcspManager;
import app.lorvevel.control.SdkManager;
import headset.JieliHeadset;
import headset.LorvevelHeadset;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 8: reqCommonCommand frames the payload as a headset command frame, sends it and hands the answer to the engine side. */
@RunWith(RobolectricTestRunner.class)
public class CommonCommandJobTest {
    private static final String JIELI_MAC = "00:11:22:33:44:77";
    private static final String LORVEVEL_MAC = "00:11:22:33:44:88";
    /* Command 0x1C07 (read the firmware version), as the engine side sends it: the id, little-endian. */
    private static final byte[] COMMAND = {0x07, 0x1C};
    /* The frame: head 05, type 5A, length 2 (LE), id 0x1C07 (LE), no parameters. */
    private static final byte[] FRAME = {0x05, 0x5A, 0x02, 0x00, 0x07, 0x1C};

    @Test
    public void jieliHeadsetGetsTheFrameInACustomCommandAndItsAnswerReachesTheEngine() throws Exception {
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
        // The headset's answer frame, in a custom command of its own, is acknowledged and goes to
        // the engine side from its id on: id 0x1C07, status 0.
        assertTrue(engine.idleUntil(() -> headset.customAnswerStatuses.contains(0), 3000));
        assertArrayEquals(new byte[]{0x07, 0x1C, 0}, (byte[]) engine.awaitReply("replyCommonCommand", 3000).get("payload"));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance == null
                || BluetoothRcspManager.instance.getConnectedDevice() == null, 5000));
    }

    @Test
    public void lorvevelHeadsetAnswersTheFrameAndTheAnswerReachesTheEngine() throws Exception {
        EngineDriver engine = new EngineDriver();
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("LV-1", LORVEVEL_MAC, "Lorvevel", "AB1568");
        engine.attach();
        engine.message(connect("LV-1", LORVEVEL_MAC, "A1", "1", "1"));
        assertTrue(engine.idleUntil(() -> SdkManager.instance.connector != null
                && SdkManager.instance.connector.connectionManager.isConnected(LORVEVEL_MAC), 10000));
        headset.version = "1.2.3";
        engine.message(message("reqCommonCommand", COMMAND));

        // The headset answers the frame's id (0x1C07), which it reads only from the frame it got,
        // with status 0 and its version; the engine side gets the answer from the id on.
        byte[] answer = (byte[]) engine.awaitReply("replyCommonCommand", 3000).get("payload");
        assertArrayEquals(new byte[]{0x07, 0x1C, 0}, Arrays.copyOf(answer, 3));
        assertTrue(new String(answer, StandardCharsets.US_ASCII).contains("1.2.3"));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> !SdkManager.instance.connector.connectionManager.isConnected(LORVEVEL_MAC), 5000));
    }
}
