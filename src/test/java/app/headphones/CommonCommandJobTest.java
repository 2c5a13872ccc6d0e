package app.headphones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.bluetooth.DeviceSessionRegistry;
import app.bluetooth.rcsp.BluetoothRcspManager;
import headset.JieliHeadset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 8: reqCommonCommand frames the payload as a headset command frame, sends it and takes the answer. */
@RunWith(RobolectricTestRunner.class)
public class CommonCommandJobTest {
    private static final String JIELI_MAC = "00:11:22:33:44:77";
    /* Command 0x0301 (read the chip name), as the engine side sends it: the id, little-endian. */
    private static final byte[] COMMAND = {0x01, 0x03};
    /* The frame: head 05, type 5A, length 2 (LE), id 0x0301 (LE), no parameters. */
    private static final byte[] FRAME = {0x05, 0x5A, 0x02, 0x00, 0x01, 0x03};

    private static Map<String, Object> message(String method, Object payload) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("method", method);
        message.put("payload", payload);
        return message;
    }

    private static Map<String, Object> connect(String name, String mac, String vendor) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("name", name);
        payload.put("mac", mac);
        payload.put("modelName", "A1");
        payload.put("model", "1");
        payload.put("chipVenderType", vendor);
        return payload;
    }

    @Test
    public void jieliHeadsetGetsTheFrameInACustomCommandAndItsAnswerEndsTheWait() throws Exception {
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("JL-A1", JIELI_MAC));
        JieliHeadset headset = (JieliHeadset) engine.wire("JL-A1", JIELI_MAC, "Jieli", null);
        engine.attach();
        engine.message(message("reqAndroidConnect", connect("JL-A1", JIELI_MAC, "0")));
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance != null
                && BluetoothRcspManager.instance.getConnectedDevice() != null
                && BluetoothRcspManager.instance.getDeviceInfo(BluetoothRcspManager.instance.getConnectedDevice()) != null, 10000));

        engine.message(message("reqCommonCommand", COMMAND));

        assertTrue(engine.idleUntil(() -> !headset.customCommands.isEmpty()
                && DeviceSessionRegistry.getInstance().sessions.isEmpty(), 3000));
        byte[] tagAndFrame = new byte[FRAME.length + 1];
        System.arraycopy(FRAME, 0, tagAndFrame, 1, FRAME.length);
        assertArrayEquals(tagAndFrame, headset.customCommands.get(0));

        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance == null
                || BluetoothRcspManager.instance.getConnectedDevice() == null, 5000));
    }
}
