package statemachine;

import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.api.s_2;
import com.lorvevel.liblogger.LorvevelLogger;

import app.bluetooth.ChannelHandler;
import link.LinkAddress;

/**
 * The bus of one headset as a state machine on its own thread: it opens, initialises, writes to
 * and closes the physical bus (SPP client or GATT client) and reports to the host through the
 * event handler.
 */
public final class BusStateMachine {
    public static LorvevelLogger logger = LorvevelLogger.getInstance();

    public HandlerThread handlerThread;
    public String address;
    public StateMachineHandler handler;
    public String tag;
    public BusState initialState;
    public BusState connectingState;
    public BusState connectedState;
    public BusState disconnectingState;
    public BusState disconnectedState;
    public BusState reconnectingState;
    public int retryLimit;
    public int connectTries;
    public boolean linkUp;
    public volatile boolean busOpened;
    public s_2 physical;
    public ChannelHandler eventHandler;
    public LinkAddress linkAddress;

    public void addState(BusState state) {
        handler.addState(state);
    }

    public void transitionTo(BusState state) {
        handler.destState = state;
    }

    public void postMessage(Message message) {
        handler.sendMessage(message);
    }
}
