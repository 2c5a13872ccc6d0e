/*
 * Checks ChannelHandler in the roles these tests give it: a singleton store of per-device state
 * keyed by address, a merger of advertised info and chip info into that store, a callback that
 * turns failed command responses into connect errors, a handler for content-sensitivity method
 * calls, and a holder whose current state is replaced only by certain updates. The store tests
 * share the static instance, and the target-info test installs a static history hook. setUp nulls
 * the instance before each test, and tearDown nulls both the instance and the hook afterwards, so
 * entries from one test never reach the next.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.model.DeviceState;
import m0.a1_2;
import m0.d_2;
import m0.q0_2;
import m0.s0_2;
import response.ChipInfo;
import voice.BaseCommand;
import voice.BluetoothError;

@RunWith(RobolectricTestRunner.class)
public class ChannelHandlerTest {

    private BluetoothDevice device;

    @Before
    public void setUp() {
        // Dropping the singleton makes the next getInstance build an empty store.
        ChannelHandler.instance = null;
        // Robolectric's default adapter gives a device object for any well-formed address, and the
        // store is later cleared by this address.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
    }

    @After
    public void tearDown() {
        ChannelHandler.instance = null;
        // Without clearing the hook, the stub history source installed by the target-info test
        // would keep answering lookups in later tests.
        m8.g_2.INSTANCE.set(null);
    }

    /**
     * Builds advertised info with only the three fields the merge test reads.
     */
    private static d8.c_2 adv(int leftId, int rightId, int d) {
        d8.c_2 info = new d8.c_2();
        info.leftId = leftId;
        info.rightId = rightId;
        info.d = d;
        return info;
    }

    @Test
    public void storeKeepsOneEntryPerDeviceUntilRemoved() {
        ChannelHandler store = ChannelHandler.getInstance();
        assertSame(store, ChannelHandler.getInstance());
        // The first rssi update creates the entry, and the test expects its maxMtu to hold the
        // passed value 247.
        store.updateRssi(device, 247);
        DeviceState state = store.getDeviceEntry(device);
        assertEquals(247, state.maxMtu);
        state.sendMtu = 100;
        store.putDevice(device, state);
        // A later update changes maxMtu on the existing entry without touching other fields: the
        // sendMtu of 100 set before survives, while maxMtu becomes 512.
        store.updateRssi(device, 512);
        assertEquals(100, store.getDeviceEntry(device).sendMtu);
        assertEquals(512, store.getDeviceEntry(device).maxMtu);
        // An address with no entry gives null rather than throwing, and removing the known address
        // returns the very object that was stored.
        assertNull(store.removeDevice(""));
        assertSame(state, store.removeDevice(device.getAddress()));
        assertNull(store.getDeviceEntry(device));
        // A null device is answered with null instead of an exception.
        assertNull(store.getDeviceEntry(null));
    }

    @Test
    public void advInfoMergesInPlaceAndKeepsUnreportedValues() {
        ChannelHandler store = ChannelHandler.getInstance();
        d8.c_2 first = adv(3, 0, 40);
        // After the first merge, with rightId 0, the entry is expected not to be TWS-connected.
        store.mergeDeviceInfo(device, first);
        assertFalse(store.getDeviceEntry(device).twsConnected);

        // -1 means not reported: d keeps 40 while the right side comes online.
        store.mergeDeviceInfo(device, adv(-1, 5, -1));
        DeviceState state = store.getDeviceEntry(device);
        // The merge writes into the first info object in place rather than swapping in the new
        // one: leftId stays 3, rightId becomes 5, and twsConnected turns true.
        assertSame(first, state.advInfo);
        assertEquals(3, first.leftId);
        assertEquals(5, first.rightId);
        assertEquals(40, first.d);
        assertTrue(state.twsConnected);

        // A null info is ignored and the stored object is kept.
        store.mergeDeviceInfo(device, null);
        assertSame(first, store.getDeviceEntry(device).advInfo);
    }

    @Test
    public void targetInfoSetsUpgradeFlagAndRefreshesHistory() {
        List<HistoryBluetoothDevice> saved = new ArrayList<>();
        HistoryBluetoothDevice history = new HistoryBluetoothDevice().setAddress(device.getAddress());
        // The stub stands in for the history store: a finds the saved entry only for this device's
        // address, and l records each save so the test can count them.
        m8.g_2.INSTANCE.set(new m8.g_2() {
            @Override
            public HistoryBluetoothDevice a(BluetoothDevice d) {
                return d.getAddress().equals(history.getAddress()) ? history : null;
            }

            @Override
            public void l(HistoryBluetoothDevice d) {
                saved.add(d);
            }
        });
        ChipInfo info = new ChipInfo();
        // Flag 1 is the value expected to set mandatoryUpgrade, and each chip field gets a
        // distinct value so it can be checked on the history entry afterwards.
        info.mandatoryUpgradeFlag = 1;
        info.chipType = 4;
        info.vid = 0x05D6;
        info.pid = 0x000C;
        info.uid = 2;

        ChannelHandler store = ChannelHandler.getInstance();
        // One call stores this same ChipInfo as the device config and copies chipType, vid, pid
        // and uid onto the history entry, which is saved exactly once.
        store.updateTargetInfo(device, info);
        assertTrue(store.getDeviceEntry(device).mandatoryUpgrade);
        assertSame(info, store.getDeviceConfig(device));
        assertEquals(1, saved.size());
        assertEquals(4, history.getChipType());
        assertEquals(0x05D6, history.getVid());
        assertEquals(0x000C, history.getPid());
        assertEquals(2, history.getUid());

        // Reusing the same ChipInfo with flag 2 clears mandatoryUpgrade again, so the flag is
        // re-read on each update.
        info.mandatoryUpgradeFlag = 2;
        store.updateTargetInfo(device, info);
        assertFalse(store.getDeviceEntry(device).mandatoryUpgrade);
    }

    @Test
    public void failedResponseReportsConnectErrorToManager() {
        List<BluetoothError> errors = new ArrayList<>();
        // The lambda collects every error the handler reports, so the list size counts the
        // reports.
        ChannelHandler callback = new ChannelHandler((app.bluetooth.connect.p) (d, error) -> errors.add(error), 4);
        BaseCommand response = new BaseCommand(11, "switch", 0);
        // Status 0 counts as success and reports nothing.
        callback.onCommandResponse(device, response);
        assertTrue(errors.isEmpty());

        // The same response with status 3 is treated as failed, giving one error with the fixed
        // code 12296 and the response's opCode 11.
        response.status = 3;
        callback.onCommandResponse(device, response);
        assertEquals(1, errors.size());
        assertEquals(12296, errors.get(0).code);
        assertEquals(11, errors.get(0).opCode);
    }

    /** Records the one answer a method call gets. */
    private static final class Answer extends fa.q_2 {
        /**
         * Answers are appended in call order, so one assertion checks the whole sequence of
         * replies.
         */
        final List<Object> answers = new ArrayList<>();

        Answer() {
            // The base is built with nulls, and the test only goes through the three overrides
            // below.
            super(null, null);
        }

        @Override
        public void a(Object details, String code, String message) {
            answers.add("error:" + message);
        }

        @Override
        public void b() {
            answers.add("notImplemented");
        }

        @Override
        public void c(Object result) {
            answers.add(result);
        }
    }

    @Test
    public void sensitiveContentChannelMapsSensitivityIndices() {
        // A one-element array lets the anonymous view read and write the value the test checks at
        // the end.
        int[] view = {5};
        ka.a_2 content = new ka.a_2() {
            @Override
            public int a() {
                return view[0];
            }

            @Override
            public void b(int sensitivity) {
                view[0] = sensitivity;
            }
        };
        ChannelHandler channel = new ChannelHandler(new w9.h_2(content), 8);
        Answer answer = new Answer();
        // Trace: the view holds 5, which get answers as 3. set with 1 stores 1 in the view and
        // answers null, and get then answers 1. set with 4 is rejected with an error message and
        // leaves the view at 1. isSupported answers true, and an unknown method answers
        // notImplemented.
        channel.onMethodCall(new ga.n_2("SensitiveContent.getContentSensitivity", null), answer);
        channel.onMethodCall(new ga.n_2("SensitiveContent.setContentSensitivity", 1), answer);
        channel.onMethodCall(new ga.n_2("SensitiveContent.getContentSensitivity", null), answer);
        channel.onMethodCall(new ga.n_2("SensitiveContent.setContentSensitivity", 4), answer);
        channel.onMethodCall(new ga.n_2("SensitiveContent.isSupported", null), answer);
        channel.onMethodCall(new ga.n_2("other", null), answer);
        assertEquals(Arrays.asList(3, null, 1,
                "error:contentSensitivityIndex 4 not known to the SensitiveContentChannel.", true,
                "notImplemented"), answer.answers);
        assertEquals(1, view[0]);
    }

    @Test
    public void stateMergeReplacesOnlyByItsRules() {
        ChannelHandler holder = new ChannelHandler(15);
        // A new holder starts at the shared a1_2.b instance.
        assertSame(a1_2.b, holder.getCurrentState());
        d_2 three = new d_2(3);
        holder.updateState(three);
        assertSame(three, holder.getCurrentState());
        // A second d_2(3) leaves the earlier instance in place, while d_2(5) replaces it.
        holder.updateState(new d_2(3));
        assertSame(three, holder.getCurrentState());
        d_2 five = new d_2(5);
        holder.updateState(five);
        assertSame(five, holder.getCurrentState());

        ChannelHandler kept = new ChannelHandler(15);
        q0_2 terminal = new q0_2(0);
        // Once the q0_2 update has been taken after s0_2, a later d_2 update no longer replaces
        // it.
        kept.updateState(new s0_2(0));
        kept.updateState(terminal);
        kept.updateState(new d_2(9));
        assertSame(terminal, kept.getCurrentState());
    }
}
