package fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.connection.ConnectionManager;
import app.host.AbstractHost;
import app.host.TxPacket;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import com.lorvevel.liblogger.LorvevelLogger;
import config.ProgressConfig;
import headset.LorvevelHeadset;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * Job 10 on an AB1568 headset: the update manager, built as Ab1568FotaControl builds it, streams
 * a firmware file to the headset stand-in through a host that hands each frame to it, until
 * both buds report the image complete.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaTransferTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final int IMAGE_COMPLETE = 0x0311;

    /* A link to the stand-in: what the manager writes is answered on the main looper. */
    private static final class HeadsetHost extends AbstractHost {
        private final LorvevelHeadset headset;
        private final Handler main = new Handler(Looper.getMainLooper());

        HeadsetHost(LorvevelHeadset headset) {
            this.headset = headset;
            logger = LorvevelLogger.getInstance();
            stateListeners = listeners(5);
            dataListeners = listeners(6);
            opened = true;
        }

        private static ListenerManager listeners(int kind) {
            ListenerManager manager = new ListenerManager(kind);
            manager.logger = LorvevelLogger.getInstance();
            manager.listeners = new ConcurrentHashMap<>();
            return manager;
        }

        @Override public boolean openBus2() { return opened = true; }
        @Override public void closeBus2() { opened = false; }
        @Override public void reopen2() { opened = true; }
        @Override public boolean isOpened() { return opened; }
        @Override public void init2() { }
        @Override public void cancelTx(String key) { }
        @Override public void handleConnected() { }

        @Override
        public void scheduleTx(TxPacket packet) {
            byte[] data = packet.getData();
            if (data != null) {
                sendData(data);
            }
        }

        @Override
        public boolean sendData(byte[] data) {
            for (byte[] answer : headset.receive(data)) {
                main.post(() -> dataListeners.notifyHostPacketReceived(answer));
            }
            return true;
        }
    }

    @Test
    public void theImageGoesToFlashAndBothBudsEndComplete() throws Exception {
        LorvevelHeadset headset = new LorvevelHeadset("AB1568", "A10", true);
        headset.batteryLevel = 90;
        ConnectionManager connections = new ConnectionManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        connections.hosts.put(ADDRESS, new HeadsetHost(headset));

        FotaManager manager = new FotaManager();
        manager.mLogger = LorvevelLogger.getInstance();
        manager.context = RuntimeEnvironment.getApplication();
        manager.handler = new Handler(Looper.getMainLooper());
        manager.connectionFactory = connections;
        manager.listeners = new ArrayList();
        manager.listenerList = new LinkedList();
        manager.stageQueue = new ConcurrentLinkedQueue();
        manager.pingLock = new ReentrantLock();
        manager.respLock = new ReentrantLock();
        manager.longPacketLock = new ReentrantLock();
        manager.agentStage = new ProgressConfig(1);
        manager.partnerStage = new ProgressConfig(0);
        manager.retryLimit = 3;
        manager.retryDelay = 1000;
        manager.batteryThreshold = 50;
        manager.agentFotaState = 0xFFFF;
        manager.partnerFotaState = 0xFFFF;
        manager.disconnectCallback = new HostEventDispatcher(manager, 1);
        manager.connectCallback = new HostDataListener(manager, 1);
        manager.connectDevice(ADDRESS);

        byte[] image = new byte[4096 + 100];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("image", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        manager.filePath = file.getPath();
        manager.dualMode = false;
        manager.setFlashAllowed(true);
        manager.queryAfterConnected2();

        // The stages send from worker threads, so real time passes between the looper's turns.
        for (int i = 0; i < 3000 && (headset.fotaState != IMAGE_COMPLETE || headset.partner.fotaState != IMAGE_COMPLETE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        // The done update keeps pinging the headset; stop it, as a cancel or a new start would.
        manager.reinit();
        assertEquals(IMAGE_COMPLETE, headset.fotaState);
        assertEquals(IMAGE_COMPLETE, headset.partner.fotaState);
        long start = headset.partitionAddress / 4096;
        assertArrayEquals(Arrays.copyOfRange(image, 0, 4096), headset.flash.get(start));
        assertArrayEquals(Arrays.copyOfRange(image, 4096, image.length), Arrays.copyOf(headset.flash.get(start + 1), 100));
    }
}
