package app.headphones;

import static app.headphones.JobMessages.connect;
import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.lorvevel.control.SdkManager;
import app.status.FotaUpdateStatus;
import bridge.PluginCallbacks;
import headset.LorvevelHeadset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Job 10, Lorvevel: startFwUpdate streams the firmware file to the connected earbuds and reports
 * status and progress to the bridge's OTA listener up to the reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvevelFotaJobTest {
    private static final String MAC = "00:11:22:33:44:66";

    @Test
    public void updateStreamsTheFileUpToTheReboot() throws Exception {
        EngineDriver engine = new EngineDriver();
        engine.lorvevelPartner = true;
        LorvevelHeadset headset = (LorvevelHeadset) engine.wire("A10", MAC, "Lorvevel", "AB1568");
        headset.batteryLevel = 90;
        engine.attach();
        engine.message(connect("A10", MAC, "A10", "10", "1"));
        assertTrue(engine.idleUntil(() -> SdkManager.instance.getFotaControl() != null, 10000));

        byte[] firmware = new byte[4096 + 100];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        File file = new File(engine.context.getFilesDir(), "FotaPackage.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("leftFilePath", file.getPath());
        update.put("rightFilePath", file.getPath());
        update.put("firmVersion", "");
        PluginCallbacks listener = engine.plugin.messageChannel.getOtaListener();

        engine.message(message("startFwUpdate", update));
        assertTrue(engine.idleUntil(() -> listener.status == FotaUpdateStatus.REBOOT, 60000));
        assertEquals(100, listener.progress);
        long block = headset.partitionAddress / 4096;
        assertArrayEquals(Arrays.copyOfRange(firmware, 0, 4096), headset.flash.get(block));
        assertArrayEquals(Arrays.copyOfRange(firmware, 4096, firmware.length), Arrays.copyOf(headset.flash.get(block + 1), 100));
    }
}
