/*
 * Runs AudioSearchState's firmware update end to end against Headset, a simulated peer. The peer
 * parses the frames the engine sends through sendDataToDevice and answers by feeding frames back
 * through a CallbackDispatcher of kind 4 as received SPP data. Work the engine posts runs on
 * Robolectric's main looper, so each test pumps it with runUntil. The three cases cover a full
 * transfer ending in reboot, a reboot followed by a reconnect, and a refused check.
 */
package app.audio.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.connect.CallbackDispatcher;
import app.bluetooth2.UpgradeCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import ota.OtaCallback;
import voice.BluetoothError;
import voice.RcspPacket;

@RunWith(RobolectricTestRunner.class)
public class AudioSearchStateTest {
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    /**
     * Filled in engine() with i * 7 so that a block taken from the wrong offset would show in the
     * comparison.
     */
    private final byte[] firmware = new byte[100];

    /**
     * A headset in update mode as the engine's data path meets it: it answers the engine's
     * commands with the given E2 result and then asks for the firmware in blocks of 32 bytes.
     */
    private final class Headset {
        /**
         * Keeps a partial frame across onData calls, because RcspPacket.parse leaves an unfinished
         * tail in it.
         */
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * Collects the data of each E5 reply in arrival order, to be compared with the firmware.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        /**
         * Opcode of every command the engine sent, in order.
         */
        final List<Integer> opCodes = new ArrayList<>();
        byte[] checkData;
        int checkResult;
        /** The answer to the reboot command: 1 when the headset comes back after it. */
        int rebootAnswer;
        /**
         * Offset of the next block to ask for; -1 once the final zero-length request has gone out.
         */
        int next;
        /**
         * Sequence numbers for the peer's own requests, counted up independently of the engine's.
         */
        int sn = 100;
        AudioSearchState engine;

        void onData(byte[] data) {
            for (RcspPacket frame : RcspPacket.parse(buffer, data)) {
                // Type 1 frames are the engine's commands; of the replies, only E5 (a firmware
                // block) is used.
                if (frame.type == 1) {
                    opCodes.add(frame.opCode);
                    switch (frame.opCode) {
                        case 0xE1:
                            // As the checkData assertion shows, the engine reads these bytes as
                            // offset 4 and length 8 for the data it then sends with E2.
                            answer(frame, new byte[]{0, 0, 0, 4, 0, 8});
                            break;
                        case 0xE2:
                            checkData = frame.data;
                            // The single answer byte is checkResult: 0 lets the update go on, and
                            // the third test uses 3 to end it.
                            answer(frame, new byte[]{(byte) checkResult});
                            break;
                        case 0xE3:
                            answer(frame, new byte[]{0});
                            // After acknowledging E3 the peer starts pulling the firmware, one
                            // block at a time.
                            askBlock();
                            break;
                        case 0xE6:
                            answer(frame, new byte[]{0});
                            break;
                        case 0xE7:
                            answer(frame, new byte[]{(byte) rebootAnswer});
                            break;
                        default:
                            // Any other command, such as the opening opcode 3, gets an empty
                            // reply.
                            answer(frame, new byte[0]);
                    }
                } else if (frame.opCode == 0xE5) {
                    // Each block reply triggers the next request, so at most one request is ever
                    // pending.
                    received.write(frame.data, 0, frame.data.length);
                    askBlock();
                }
            }
        }

        /** The next block, or offset and length 0 once the whole file was received. */
        void askBlock() {
            if (next < 0) {
                return;
            }
            // With 100 bytes, the requests at offsets 0, 32 and 64 ask for 32 bytes each and the
            // one at 96 asks for 4; the next pass finds length 0.
            int length = Math.min(32, firmware.length - next);
            RcspPacket request = new RcspPacket();
            request.type = 1;
            request.needResponse = 1;
            request.opCode = 0xE5;
            request.sequence = sn++;
            // Offset and length each fit in one byte here; the end request is six zero bytes,
            // after which next becomes -1.
            request.data = length == 0 ? new byte[6] : new byte[]{0, 0, 0, (byte) next, 0, (byte) length};
            next = length == 0 ? -1 : next + length;
            deliver(request);
        }

        void answer(RcspPacket command, byte[] data) {
            RcspPacket reply = new RcspPacket();
            reply.opCode = command.opCode;
            // The reply keeps the command's opcode and sequence so the engine can match it; type
            // and status stay 0, which marks a reply with success.
            reply.sequence = command.sequence;
            reply.data = data;
            deliver(reply);
        }

        void deliver(RcspPacket frame) {
            // Runs synchronously inside the engine's sendDataToDevice call, so replies are handled
            // nested within the engine's own send.
            new CallbackDispatcher(engine, 4).onReceiveSppData(device, frame.toBytes());
        }
    }

    private final Headset peer = new Headset();
    /**
     * Decides whether findConnectedDevice sees the device; the reconnect test clears it to
     * simulate the link dropping.
     */
    private boolean linked = true;
    private final List<String> events = new ArrayList<>();

    private AudioSearchState engine() {
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        // The RCSP manager's init, which the link's listener needs, as the app runs it before an update.
        DeviceHistoryManager.appContext = RuntimeEnvironment.getApplication();
        // Replaces every link operation so no real Bluetooth is touched: sent data goes straight
        // to the peer, and any attempt to use GATT throws and fails the test.
        AudioSearchState engine = new AudioSearchState(RuntimeEnvironment.getApplication()) {
            @Override
            public BluetoothDevice findConnectedDevice() {
                return linked ? device : null;
            }

            @Override
            public boolean sendDataToDevice(BluetoothDevice target, byte[] data) {
                peer.onData(data);
                return true;
            }

            @Override
            public void connectBluetoothDevice(BluetoothDevice target) {
            }

            @Override
            public void disconnectBluetoothDevice(BluetoothDevice target) {
            }

            @Override
            public BluetoothGatt getConnectedBluetoothGatt(BluetoothDevice target) {
                throw new IllegalStateException("no GATT link");
            }
        };
        // The peer needs the engine before any frame is delivered.
        peer.engine = engine;
        engine.callbacks.queue.add(new OtaCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onNeedReconnect(String address, boolean ready) {
                events.add("reconnect");
            }

            public void onProgress(int stage, float progress) {
                events.add("progress " + (int) progress);
            }

            public void onReboot() {
                events.add("reboot");
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onError(BluetoothError error) {
                events.add("error " + error.code);
            }
        });
        // Connects and then sets otaInProgress directly, putting the engine in update mode before
        // the firmware arrives.
        engine.connect(device, true);
        engine.otaInProgress = true;
        return engine;
    }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass because the engine posts
     * its steps there; the final idle runs tasks posted after the condition was met.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firmwareIsStreamedInTheBlocksTheHeadsetAsksForThenItReboots() throws Exception {
        AudioSearchState engine = engine();
        peer.checkResult = 0;
        // Handing the firmware bytes to the upgrade callback starts the transfer.
        new UpgradeCallback(engine, device, 0).onSuccess(firmware);
        runUntil(() -> events.contains("reboot"));

        // The full command sequence: 3, then E1 to E3, E6 and finally E7, each sent exactly once.
        assertEquals(Arrays.asList(3, 0xE1, 0xE2, 0xE3, 0xE6, 0xE7), peer.opCodes);
        assertArrayEquals(Arrays.copyOfRange(firmware, 4, 12), peer.checkData);
        // Only the first firmware.length bytes of the received data are compared.
        assertArrayEquals(firmware, Arrays.copyOf(peer.received.toByteArray(), firmware.length));
        assertTrue(events.contains("progress 100"));
        assertEquals("reboot", events.get(events.size() - 1));
        // isOta may clear only after the reboot event, hence the second wait.
        runUntil(() -> !engine.isOta());
        assertFalse(engine.isOta());
    }

    @Test
    public void aHeadsetThatComesBackAfterItsRebootIsReconnectedAndEndsTheUpdate() throws Exception {
        AudioSearchState engine = engine();
        // With reboot answer 1, the engine stays in update mode after the reboot and waits for the
        // headset to return.
        peer.rebootAnswer = 1;
        new UpgradeCallback(engine, device, 0).onSuccess(firmware);
        runUntil(() -> events.contains("reboot"));
        assertTrue(engine.isOta());

        linked = false;
        // Status 0 with the link gone makes the engine report onNeedReconnect and wait for the
        // update to resume.
        new CallbackDispatcher(engine, 4).onConnection(device, 0);
        runUntil(() -> events.contains("reconnect"));
        assertTrue(engine.reconnectTask.isWaitingForUpdate());

        linked = true;
        peer.opCodes.clear();
        // Status 1 with the link back: the engine sends only opcode 3 and ends the update without
        // an error.
        new CallbackDispatcher(engine, 4).onConnection(device, 1);
        runUntil(() -> !engine.isOta());

        assertFalse(engine.isOta());
        assertEquals(Arrays.asList(3), peer.opCodes);
        assertFalse(events.stream().anyMatch(e -> e.startsWith("error")));
    }

    @Test
    public void aRefusedCheckEndsTheUpdateWithItsError() throws Exception {
        AudioSearchState engine = engine();
        // With check result 3 the events must be exactly "progress 0" then error 16396, and no E3
        // may be sent.
        peer.checkResult = 3;
        new UpgradeCallback(engine, device, 0).onSuccess(firmware);
        runUntil(() -> events.contains("error " + 16396));

        assertEquals(Arrays.asList("progress 0", "error " + 16396), events);
        assertFalse(engine.isOta());
        assertEquals(Arrays.asList(3, 0xE1, 0xE2), peer.opCodes);
    }
}
