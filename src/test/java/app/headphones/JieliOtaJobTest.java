/*
 * Runs a firmware update over a connected simulated headset twice: first cancelled at once, then
 * to the reboot. It then checks that the bytes the headset collected match the file written to the
 * app's files directory. Both runs send the same payload map, so the second start follows a cancel
 * on the same link.
 */
package app.headphones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import headset.JieliHeadset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Job 10, JieLi: startFwUpdate streams the firmware file to the connected headset in the blocks it
 * asks for and the engine side is told each status and progress up to the reboot;
 * reqAndroidCancelFwUpdate stops a running update.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliOtaJobTest {
    private static final String MAC = "00:11:22:33:44:77";

    @Test
    public void updateStreamsTheFileUpToTheRebootAndCancelStopsIt() throws Exception {
        EngineDriver engine = new EngineDriver().bond(Collections.singletonMap("JL-A1", MAC));
        JieliHeadset headset = (JieliHeadset) engine.wire("JL-A1", MAC, "Jieli", null);
        engine.attach();
        assertTrue(engine.connectJieli("JL-A1", MAC));

        // Three whole blocks plus a 100-byte tail, so the headset asks for blocks at offsets 0, L,
        // 2L and a short one of 100 bytes at 3L.
        byte[] firmware = new byte[3 * JieliHeadset.OTA_BLOCK_LEN + 100];
        for (int i = 0; i < firmware.length; i++) {
            // A varying pattern (i * 31 cut to a byte) makes a misplaced or repeated block fail
            // the array comparison.
            firmware[i] = (byte) (i * 31);
        }
        File file = new File(engine.context.getFilesDir(), "update.ufw");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("leftFilePath", file.getPath());
        update.put("rightFilePath", "");
        update.put("firmVersion", "1.3");

        engine.message(JobMessages.message("startFwUpdate", update));
        // The cancel follows the start with no wait in between.
        engine.message(JobMessages.message("reqAndroidCancelFwUpdate", new LinkedHashMap<>()));
        assertNotNull(engine.awaitFwUpdate("USER_CANCELLED", 5000));

        engine.message(JobMessages.message("startFwUpdate", update));
        Map<?, ?> reboot = engine.awaitFwUpdate("REBOOT", 20000);
        // Equality needs the buffer to hold exactly one copy of the file after both runs, whatever
        // the cancelled run streamed.
        assertArrayEquals(firmware, headset.firmware.toByteArray());
        // Progress arrives boxed as the Integer 100 with the reboot status.
        assertEquals(100, reboot.get("progress"));
    }
}
