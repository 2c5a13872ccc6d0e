/*
 * Drives BusStateMachine through connect, initialise, write, retry and close on Robolectric's main
 * looper. Bus counts the opens, inits and closes the machine asks for and keeps each written
 * frame. Host hands the machine one HostStateListener that records host events as strings. build
 * wires the handler, states, retry limit and bus by hand, then queues the init message ahead of
 * all others. post sends one message and idles the looper, so each message and everything it sets
 * off is handled before the next assertion, which reads the state name, the Bus counters or the
 * event order.
 */
package statemachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.s_2;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.ChannelHandler;
import app.host.HostStateListener;
import buffer.ByteListBuffer;
import link.SppAddress;

@RunWith(RobolectricTestRunner.class)
public class BusStateMachineTest {
    /** The physical bus: records what the machine asks of it; open fails while openResult != 0. */
    static final class Bus extends s_2 {
        int opens;
        int inits;
        int closes;
        /**
         * Returned by every open; the failed-open test sets 3001 and expects to see it again in
         * the error event.
         */
        int openResult;
        final List<byte[]> written = new ArrayList<>();

        Bus() {
            super(4);
        }

        @Override
        public int k(link.LinkAddress link) {
            opens++;
            return openResult;
        }

        @Override
        public int j() {
            inits++;
            return 0;
        }

        @Override
        public int n(byte[] data) {
            written.add(data);
            return 0;
        }

        @Override
        public int a() {
            closes++;
            return 0;
        }
    }

    /** The host as the event receiver sees it, with one state listener that records events. */
    static final class Host implements p3.d_2, p3.e_2 {
        /**
         * The map getC returns; build puts the one recording listener under "test".
         */
        final Map<String, Object> listeners = new ConcurrentHashMap<>();
        final ByteListBuffer rx = new ByteListBuffer(10);

        public LorvevelLogger getB() {
            return LorvevelLogger.getInstance();
        }

        public ByteListBuffer getG() {
            return rx;
        }

        public void h(String reason) {
        }

        /**
         * Returns itself, so this one object serves as both interfaces.
         */
        public p3.e_2 getJ() {
            return this;
        }

        public Map<String, ?> getC() {
            return listeners;
        }
    }

    final List<String> events = new ArrayList<>();
    Bus bus;
    Host host;
    BusStateMachine machine;

    /** Wires the machine as GeneralHost does, on the main looper. */
    @Before
    public void build() {
        bus = new Bus();
        host = new Host();
        host.listeners.put("test", new HostStateListener() {
            public void onHostError(int status) { events.add("error " + status); }
            public void onHostWaitingConnectable() { events.add("waiting"); }
            public void onHostConnected() { events.add("connected"); }
            public void onHostInitialized() { events.add("initialized"); }
            public void onHostDisconnected() { events.add("disconnected"); }
        });
        machine = new BusStateMachine();
        // Bound to the main looper, so the shadow looper's idle in post is what runs every
        // message.
        StateMachineHandler handler = new StateMachineHandler(Looper.getMainLooper());
        RecordBuffer records = new RecordBuffer(0);
        records.records = new Vector<>();
        records.maxSize = 20;
        handler.logRecords = records;
        // -1 marks the stack empty until pushTempStateStack moves the seeded initial state onto
        // it.
        handler.stateStackTopIndex = -1;
        handler.stateInfo = new HashMap<>();
        handler.deferredMessages = new ArrayList<>();
        handler.stateMachine = machine;
        machine.handler = handler;
        machine.tag = "test";
        machine.address = "00:11:22:33:44:55";
        machine.initialState = new BusState(machine, 3);
        machine.connectingState = new BusState(machine, 2);
        machine.connectedState = new BusState(machine, 1);
        machine.disconnectingState = new BusState(machine, 5);
        machine.disconnectedState = new BusState(machine, 0);
        machine.reconnectingState = new BusState(machine, 4);
        // With 2, a failing open is tried 1 + 2 = 3 times, as the failed-open test counts.
        machine.retryLimit = 2;
        machine.physical = bus;
        machine.eventHandler = new ChannelHandler(host, 19);
        machine.linkAddress = new SppAddress(machine.address);
        // The states are added before the temporary stack is seeded from stateInfo, which build
        // created empty.
        for (BusState state : new BusState[]{machine.initialState, machine.connectingState, machine.connectedState,
                machine.disconnectingState, machine.reconnectingState, machine.disconnectedState}) {
            machine.addState(state);
        }
        handler.initialState = machine.initialState;
        handler.stateStack = new StateMachineNode[1];
        handler.tempStateStack = new StateMachineNode[1];
        handler.tempStateStack[0] = handler.stateInfo.get(machine.initialState);
        handler.tempStateStackCount = 1;
        handler.pushTempStateStack();
        // Queued at the front, so the machine enters initialState on the first idle, before the
        // first posted test message.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(-2, StateMachineHandler.INIT_TOKEN));
    }

    private void post(int what, Object obj) {
        machine.postMessage(Message.obtain(machine.handler, what, obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String state() {
        // Names the state at the top of the active stack.
        return machine.handler.stateStack[machine.handler.stateStackTopIndex].state.getName();
    }

    /** Open, bus up, init, ready, write, drop: the host hears each step once, in order. */
    @Test
    public void connectsInitialisesWritesAndReportsTheDrop() {
        post(1, null);
        assertEquals(1, bus.opens);
        assertEquals("ConnectingState", state());
        post(12, null);
        post(3, null);
        assertEquals(1, bus.inits);
        // busOpened stays false after the bus init; only message 32 sets it.
        assertFalse(machine.busOpened);
        post(32, null);
        assertTrue(machine.busOpened);
        // The payload of message 4 is expected to reach the bus unchanged as its first write.
        post(4, new byte[]{5, 0x5A, 2, 0, 1, 0x2C});
        assertArrayEquals(new byte[]{5, 0x5A, 2, 0, 1, 0x2C}, bus.written.get(0));
        post(22, null);
        // Message 22 clears busOpened and ends in DisconnectedState.
        assertFalse(machine.busOpened);
        assertEquals("DisconnectedState", state());
        // Each host event is heard once and in this order.
        assertEquals(List.of("connected", "initialized", "disconnected"), events);
    }

    /** An open that keeps failing is tried retryLimit more times, then reported as an error only. */
    @Test
    public void failedOpenRetriesThenReportsTheError() {
        bus.openResult = 3001;
        post(1, null);
        assertEquals(3, bus.opens);
        assertEquals("DisconnectedState", state());
        // A connection that never opened sends no connected or disconnected event; the only event
        // carries the open's result code.
        assertEquals(List.of("error 3001"), events);
    }

    /** A close asked for by the app ends in the disconnected state once the bus reports it. */
    @Test
    public void closeWaitsForTheBus() {
        post(1, null);
        post(12, null);
        post(2, null);
        // Message 2 closes the bus once, but the machine waits in DisconnectingState until the bus
        // reports the drop with 22.
        assertEquals(1, bus.closes);
        assertEquals("DisconnectingState", state());
        post(22, null);
        assertEquals("DisconnectedState", state());
        // Without messages 3 and 32 the host never hears "initialized".
        assertEquals(List.of("connected", "disconnected"), events);
    }
}
