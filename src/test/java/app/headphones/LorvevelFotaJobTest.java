package app.headphones;

import static app.headphones.JobMessages.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.lorvevel.control.SdkManager;
import fota.stage.FotaStage;
import headset.LorvevelHeadset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Job 10, Lorvevel: startFwUpdate streams the firmware file to the connected earbuds and reports
 * status and progress to the engine side up to the reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvevelFotaJobTest {
    private static final String MAC = "00:11:22:33:44:66";

    /* The firmware image the tests stream: one whole 4 KB block and part of the next. */
    private static final byte[] FIRMWARE = new byte[4096 + 100];

    /* The image the cancel tests stream, long enough to be cancelled midway. */
    private static final byte[] LARGE_IMAGE = new byte[128 * 1024];

    static {
        for (int i = 0; i < FIRMWARE.length; i++) {
            FIRMWARE[i] = (byte) (i * 7);
        }
        for (int i = 0; i < LARGE_IMAGE.length; i++) {
            LARGE_IMAGE[i] = (byte) (i * 3);
        }
    }

    private EngineDriver engine;
    private LorvevelHeadset headset;

    /* A pair of earbuds with the given chip, connected, and the firmware file written. */
    private File connect(String chip) throws Exception {
        return connect(chip, MAC);
    }

    private File connect(String chip, String mac) throws Exception {
        engine = new EngineDriver();
        engine.lorvevelPartner = true;
        headset = (LorvevelHeadset) engine.wire("A10", mac, "Lorvevel", chip);
        headset.batteryLevel = 90;
        engine.attach();
        // The SDK manager is one for the process: what an earlier test left in it is not this link.
        SdkManager sdk = SdkManager.instance;
        Object earlier = sdk.connector;
        engine.message(JobMessages.connect("A10", mac, "A10", "10", "1"));
        assertTrue(engine.idleUntil(() -> sdk.connector != earlier && sdk.connector.currentStatus == 1012
                && sdk.getFotaControl() != null, 10000));
        File file = new File(engine.context.getFilesDir(), "FotaPackage.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(FIRMWARE);
        }
        return file;
    }

    private void startFwUpdate(File file) {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("leftFilePath", file.getPath());
        update.put("rightFilePath", file.getPath());
        update.put("firmVersion", "");
        engine.message(message("startFwUpdate", update));
    }

    /*
     * The update reaches the reboot at 100%, and the app then applies the new firmware (a second
     * later, in real time: awaited here so that it cannot land in a later test).
     */
    private void assertRebootAndApply() throws InterruptedException {
        assertEquals(100, engine.awaitFwUpdate("REBOOT", 60000).get("progress"));
        assertTrue(engine.idleUntil(() -> SdkManager.instance.fotaBusy, 10000));
    }

    private static void assertImageIn(LorvevelHeadset bud) {
        long block = bud.partitionAddress / 4096;
        assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 0, 4096), bud.flash.get(block));
        assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 4096, FIRMWARE.length), Arrays.copyOf(bud.flash.get(block + 1), 100));
    }

    @Test
    public void updateStreamsTheFileUpToTheReboot() throws Exception {
        startFwUpdate(connect("AB1568"));
        assertRebootAndApply();
        assertImageIn(headset);
        assertImageIn(headset.partner);
    }

    /*
     * AB158x earbuds: the control's LE Audio manager runs the update of both buds on the agent's
     * link, and commits it. At another address: the SDK manager would hand this control on to
     * AB1568 buds at the same one.
     */
    @Test
    public void ab158xUpdateStreamsTheFileToEachBudUpToTheReboot() throws Exception {
        startFwUpdate(connect("AB1585", "00:11:22:33:44:77"));
        assertRebootAndApply();
        assertImageIn(headset);
        assertImageIn(headset.partner);
    }

    /*
     * AB155x earbuds take the image in two passes, one per bud in the agent's role, with a role
     * handover between them that drops the link: the phone links again, to the other bud.
     */
    @Test
    public void ab155xUpdateStreamsTheFileToEachBudUpToTheReboot() throws Exception {
        File file = connect("AB1552");
        headset.onLinkDropped = () -> {
            try {
                engine.rewire();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
        startFwUpdate(file);
        assertRebootAndApply();
        assertImageIn(headset);
        assertImageIn(headset.partner);
    }

    /* AB1562 earbuds: another manager, a queue of tasks, the partner's sent as relayed commands. */
    @Test
    public void ab1562UpdateStreamsTheFileToEachBudUpToTheReboot() throws Exception {
        startFwUpdate(connect("AB1562"));
        assertRebootAndApply();
        assertImageIn(headset);
        assertImageIn(headset.partner);
    }

    /* Dual-chip buds: the relay manager streams the partner's image through the agent. */
    @Test
    public void dualChipUpdateStreamsTheFileToEachBudUpToTheReboot() throws Exception {
        startFwUpdate(connect("AB1568_DUAL_CHIP"));
        assertRebootAndApply();
        assertImageIn(headset);
        assertImageIn(headset.partner);
    }

    /*
     * A cancel during the stream stops it where it is (the commands already in flight aside: the
     * pre-polled ones and those each answer sent on) and reports the user's cancel.
     */
    @Test
    public void cancelStopsTheStreamAndReportsTheCancel() throws Exception {
        assertTrue(cancelledStream("AB1568") <= 2 * FotaStage.prePollSize);
    }

    /*
     * Dual-chip buds: another manager, whose cancel stops the stage at once and lets go of the
     * link before it sends the cancel, 2 s later: what the link holds by then still goes.
     */
    @Test
    public void dualChipCancelStopsTheStreamAndReportsTheCancel() throws Exception {
        cancelledStream("AB1568_DUAL_CHIP");
        assertTrue(writtenCommands(headset, LARGE_IMAGE) < LARGE_IMAGE.length / FotaStage.writeSize);
    }

    /*
     * Cancels an update of the large image once it has begun, and awaits the reported cancel;
     * answers how many writes landed after the cancel.
     */
    private int cancelledStream(String chip) throws Exception {
        File file = connect(chip);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(LARGE_IMAGE);
        }
        startFwUpdate(file);
        assertNotNull(engine.awaitReply("replyFwUpdate", payload -> (Integer) ((Map<?, ?>) payload).get("progress") > 0, 30000));
        engine.message(message("reqAndroidCancelFwUpdate", new LinkedHashMap<>()));
        int written = writtenCommands(headset, LARGE_IMAGE);
        assertNotNull(engine.awaitFwUpdate("USER_CANCELLED", 30000));
        return writtenCommands(headset, LARGE_IMAGE) - written;
    }

    /* How many of the image's write commands (FotaStage.writeSize bytes each) the bud's flash holds. */
    private static int writtenCommands(LorvevelHeadset bud, byte[] image) {
        int count = 0;
        for (int at = 0; at < image.length; at += FotaStage.writeSize) {
            long address = bud.partitionAddress + at;
            byte[] block = bud.flash.get(address / 4096);
            int offset = (int) (address % 4096);
            if (block != null && Arrays.equals(block, offset, offset + FotaStage.writeSize, image, at, at + FotaStage.writeSize)) {
                count++;
            }
        }
        return count;
    }
}
