/*
 * Checks the plugin's lifecycle and its simpler requests under Robolectric. Each test builds a
 * fresh EngineDriver and sets up the phone before attach(), either by writing history.json into
 * the app's files directory or by bonding headsets. It then inspects what the plugin sent back
 * through engine.sent, or the value a bluetooth_comm call returned.
 */
package app.headphones;

import static app.headphones.JobMessages.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import app.audio.HistoryStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadphonesSettingsPluginTest {

    /**
     * Overwrites any earlier history file. The history is read at attach, so content written later
     * only counts after an explicit HistoryStore reload.
     */
    private static void history(EngineDriver engine, String content) throws IOException {
        try (FileWriter writer = new FileWriter(new File(engine.context.getFilesDir(), "history.json"))) {
            writer.write(content);
        }
    }

    @Test
    public void attachLoadsHistoryAndDetachClearsTheMessageHandler() throws IOException {
        EngineDriver engine = new EngineDriver();
        history(engine, "[{\"bleDeviceName\":\"HA\",\"lastConnectionDate\":1,\"identifier\":\"id\","
                + "\"chipType\":null,\"modelName\":\"M\",\"modelId\":1}]");
        engine.attach();
        // The message channel's name is resolved during attach(). A handler is registered on it
        // while attached and removed on detach.
        assertTrue(engine.messenger.hasMessageHandler(engine.messageChannel));
        assertEquals(1, HistoryStore.INSTANCE.getHistory().size());
        engine.detach();
        assertFalse(engine.messenger.hasMessageHandler(engine.messageChannel));
    }

    @Test
    public void bluetoothCommAnswersPlatformVersionAndNothingElse() {
        EngineDriver engine = new EngineDriver();
        engine.attach();
        assertEquals("Android " + Build.VERSION.RELEASE, engine.call("getPlatformVersion", null));
        // A method the plugin does not handle gets a null reply, which EngineDriver turns into
        // NOT_IMPLEMENTED.
        assertEquals(EngineDriver.NOT_IMPLEMENTED, engine.call("getBatteryLevel", null));
    }

    @Test
    public void pairingDevicesAnswersTheBondedHeadsets() {
        Map<String, String> headsets = new LinkedHashMap<>();
        headsets.put("HA-A10", "00:11:22:33:44:55");
        headsets.put("HA-B20", "66:77:88:99:AA:BB");
        EngineDriver engine = new EngineDriver().bond(headsets);
        engine.attach();
        engine.message(request("reqAndroidPairingDevices"));
        // The reply is already in engine.sent when message() returns, so no awaitReply is needed.
        // Exactly one message means nothing else was sent.
        assertEquals(1, engine.sent.size());
        Map<?, ?> reply = (Map<?, ?>) engine.sent.get(0);
        assertEquals("replyAndroidPairingDevices", reply.get("method"));
        // Comparing a set of "name=mac" strings makes the check independent of the order in which
        // bonded devices are reported.
        Set<String> answered = new HashSet<>();
        for (Object device : (List<?>) reply.get("payload")) {
            answered.add(((Map<?, ?>) device).get("name") + "=" + ((Map<?, ?>) device).get("mac"));
        }
        assertEquals(new HashSet<>(List.of("HA-A10=00:11:22:33:44:55", "HA-B20=66:77:88:99:AA:BB")), answered);
    }

    @Test
    public void deviceListAnswersTheHistoryAndNoneWhenItIsMalformed() throws IOException {
        EngineDriver engine = new EngineDriver();
        history(engine, "[{\"bleDeviceName\":\"HA-A10\",\"lastConnectionDate\":1700000000,"
                + "\"identifier\":\"00:11:22:33:44:55\",\"chipType\":\"Lorvevel\",\"modelName\":\"A10\",\"modelId\":10}]");
        engine.attach();
        engine.message(request("reqDeviceList"));
        Map<?, ?> reply = (Map<?, ?>) engine.sent.get(0);
        assertEquals("replyDeviceList", reply.get("method"));
        List<?> devices = (List<?>) ((Map<?, ?>) reply.get("payload")).get("devices");
        assertEquals(1, devices.size());
        Map<?, ?> device = (Map<?, ?>) devices.get(0);
        assertEquals("HA-A10", device.get("deviceName"));
        assertEquals("00:11:22:33:44:55", device.get("identifier"));
        assertEquals("A10", device.get("modelName"));
        // modelId comes back as the integer 10, not as a string.
        assertEquals(10, device.get("modelId"));

        history(engine, "{broken");
        HistoryStore.INSTANCE.loadHistory(engine.context);
        engine.message(request("reqDeviceList"));
        // After a malformed history is reloaded, the second reply (index 1) still arrives,
        // carrying an empty device list rather than an error.
        assertEquals(Collections.emptyList(), ((Map<?, ?>) ((Map<?, ?>) engine.sent.get(1)).get("payload")).get("devices"));
    }
}
