package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bluetooth.rcsp.BluetoothRcspManager;
import headset.JieliHeadset;
import headset.LorvevelHeadset;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Job 9, both vendors: reqAllEqData reads the connected headset's EQ (replyAllEqData), reqEqSetting sets it (replyEqSetting). */
@RunWith(RobolectricTestRunner.class)
public class EqJobTest {
    /* The payload of the message with this method the plugin sent since the last request, waiting for it. */
    private static Map<?, ?> reply(EngineDriver engine, String method) throws InterruptedException {
        // awaitReply only looks at messages sent since the last message() call, so a reply to an
        // earlier request can never satisfy it. A 5 s timeout that runs out fails here, with the
        // method name as the assertion message.
        Map<?, ?> reply = engine.awaitReply(method, 5000);
        assertNotNull(method, reply);
        return (Map<?, ?>) reply.get("payload");
    }

    @Test
    public void jieliReadsAndSetsTheHeadsetGains() throws Exception {
        String mac = "00:11:22:33:44:99";
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("JL-A1", mac));
        JieliHeadset headset = (JieliHeadset) engine.wire("JL-A1", mac, "Jieli", null);
        headset.eqGains = new byte[]{3, -2, 0, 1, 0, 0, 0, 0, 5, -8};
        engine.attach();
        engine.message(connect("JL-A1", mac, "A1", "1", "0"));
        // The EQ request needs a connected device whose info has already been read. Sending it
        // earlier would find no device, so the test polls for up to 10 s.
        assertTrue(engine.idleUntil(() -> BluetoothRcspManager.instance != null
                && BluetoothRcspManager.instance.getConnectedDevice() != null
                && BluetoothRcspManager.instance.getDeviceInfo(BluetoothRcspManager.instance.getConnectedDevice()) != null, 10000));

        engine.message(message("reqAllEqData", new LinkedHashMap<>()));
        Map<?, ?> all = reply(engine, "replyAllEqData");
        assertEquals(true, all.get("result"));
        List<?> bands = (List<?>) ((Map<?, ?>) ((List<?>) all.get("eqDataList")).get(0)).get("iirParams");
        assertEquals(10, bands.size());
        assertEquals("-2", ((Map<?, ?>) bands.get(1)).get("gainValue"));
        assertEquals("-8", ((Map<?, ?>) bands.get(9)).get("gainValue"));

        // Only three gains are sent. After the setting, the headset holds just those three bytes
        // in place of its earlier ten. "-3.7" is stored as -3, so the fraction is dropped toward
        // zero.
        List<Object> set = new ArrayList<>();
        for (String gain : new String[]{"1", "2", "-3.7"}) {
            set.add(Collections.singletonMap("gainValue", gain));
        }
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("iirParams", set);
        engine.message(message("reqEqSetting", setting));
        Map<?, ?> result = reply(engine, "replyEqSetting");
        assertEquals(true, result.get("result"));
        assertEquals(102, result.get("categoryId"));
        assertArrayEquals(new byte[]{1, 2, -3}, headset.eqGains);

        BluetoothRcspManager manager = BluetoothRcspManager.instance;
        android.bluetooth.BluetoothDevice device = manager.getConnectedDevice();
        engine.message(message("reqAndroidDisconnect", new LinkedHashMap<>()));
        // The final disconnect is confirmed by the connection manager reporting the device as no
        // longer connected within 5 s.
        assertTrue(engine.idleUntil(() -> !manager.getConnectionManager().isDeviceConnected(device), 5000));
    }

    /* The reqEqSetting payload that saves three peaking bands in user slot 101. */
    private static Map<String, Object> userPreset() {
        // Each band is given as strings for type, frequency, gain and Q. For example, {"1000",
        // "-2"} becomes frequency "1000" and gainValue "-2", both with qValue "0.7".
        List<Object> bands = new ArrayList<>();
        for (String[] band : new String[][]{{"100", "3"}, {"1000", "-2"}, {"8000", "5"}}) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("bandType", "2");
            params.put("frequency", band[0]);
            params.put("gainValue", band[1]);
            params.put("qValue", "0.7");
            bands.add(params);
        }
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("categoryId", 101);
        setting.put("saveOrNot", true);
        setting.put("index", 0);
        setting.put("leftGain", "0");
        setting.put("rightGain", "0");
        setting.put("iirParams", bands);
        return setting;
    }

    /* Attaches, connects the Lorvevel headset at mac and reads its presets: none is listed. */
    private static void connectAndReadNoPresets(EngineDriver engine, String mac) throws InterruptedException {
        engine.attach();
        engine.message(connect("HA-A10", mac, "A1", "1", "1"));
        // EQ requests are only sent once the Lorvevel SDK reports its chip as initialized, waiting
        // up to 8 s.
        assertTrue(engine.idleUntil(() -> app.lorvevel.control.SdkManager.instance.chipInitialized, 8000));
        engine.message(message("reqAllEqData", new LinkedHashMap<>()));
        assertEquals(Collections.emptyList(), reply(engine, "replyAllEqData").get("eqDataList"));
    }

    @Test
    public void lorvevelSetsAPresetAndReadsItBack() throws Exception {
        String mac = "00:11:22:33:44:88";
        EngineDriver engine = new EngineDriver();
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("HA-A10", mac, "Lorvevel", "AB1568");
        // The app reads the presets first: the headset has only its built-in ones, which are not listed.
        connectAndReadNoPresets(engine, mac);

        engine.message(message("reqEqSetting", userPreset()));
        Map<?, ?> result = reply(engine, "replyEqSetting");
        assertEquals(true, result.get("result"));
        assertEquals(101, result.get("categoryId"));
        // One coefficient record (count, then b0 b1 b2 a1 a2 of each band) a rate, in the order of
        // the rate bitmap (44.1, 48, 88.2, 96 kHz): a boost's b0 shrinks as the rate grows.
        byte[] coefs = headset.nvKeys.values().stream().filter(value -> value.length == 4 * 61).findFirst().get();
        // Each record is 61 bytes: one count byte plus 3 bands × 5 coefficients × 4 bytes. Record
        // r therefore starts at r*61, and its first b0 sits at r*61+1. The previous record's first
        // b0 sits at (r-1)*61+1 = r*61-60. For r = 1, offsets 62 and 1 are compared.
        for (int record = 1; record < 4; record++) {
            assertTrue(ByteBuffer.wrap(coefs, record * 61 + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()
                    < ByteBuffer.wrap(coefs, record * 61 - 60, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        }

        engine.message(message("reqAllEqData", new LinkedHashMap<>()));
        Map<?, ?> all = reply(engine, "replyAllEqData");
        assertEquals(true, all.get("result"));
        Map<?, ?> preset = (Map<?, ?>) ((List<?>) all.get("eqDataList")).get(0);
        assertEquals(101, preset.get("categoryId"));
        List<?> read = (List<?>) preset.get("iirParams");
        assertEquals(3, read.size());
        // Values read back come from the headset's stored floats, so "1000" returns as "1000.0". Q
        // is compared with a tolerance because 0.7 is not exact as a float.
        assertEquals("1000.0", ((Map<?, ?>) read.get(1)).get("frequency"));
        assertEquals("-2.0", ((Map<?, ?>) read.get(1)).get("gainValue"));
        assertEquals(0.7f, Float.parseFloat((String) ((Map<?, ?>) read.get(1)).get("qValue")), 1e-4f);
    }

    @Test
    public void lorvevelSavesAPresetOnAHeadsetWithNoPresets() throws Exception {
        String mac = "00:11:22:33:44:77";
        EngineDriver engine = new EngineDriver();
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("HA-A10", mac, "Lorvevel", "AB1568");
        // Its subset table is all zero.
        headset.nvKeys.put(LorvevelHeadset.NV_PEQ_SUBSETS, new byte[14]);
        connectAndReadNoPresets(engine, mac);
        engine.message(message("reqEqSetting", userPreset()));
        // The save must succeed even though the subset table starts with no sets in it.
        assertEquals(true, reply(engine, "replyEqSetting").get("result"));

        // The table written back counts its one set.
        assertEquals(1, headset.nvKeys.get(LorvevelHeadset.NV_PEQ_SUBSETS)[0]);
        engine.message(message("reqAllEqData", new LinkedHashMap<>()));
        Map<?, ?> preset = (Map<?, ?>) ((List<?>) reply(engine, "replyAllEqData").get("eqDataList")).get(0);
        assertEquals(101, preset.get("categoryId"));
    }
}
