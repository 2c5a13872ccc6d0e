/*
 * Drives one headset's bus link through its connection states and keeps the shared counters and
 * flags on the machine (connectTries, linkUp, busOpened) in step with them. enter runs the
 * physical-bus call that belongs to the state, and processMessage maps each message code to a
 * transition or a host notification. transitionTo only records the target; the handler exits and
 * enters states after the current call returns, so a transition asked for inside enter is taken
 * straight after it.
 */
package statemachine;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import app.host.HostStateListener;

/**
 * One state of the bus: 0 disconnected, 1 connected, 2 connecting, 3 initial, 4 reconnecting,
 * 5 disconnecting, 6 halting, 7 quitting. Messages: 1 connect, 2 disconnect, 3 init, 4 write the
 * chunk in obj, 5 reconnect; from the bus 12 connected, 22 disconnected, 32 ready to exchange data,
 * 42 failed (arg1 the error).
 */
public class BusState {
    public final BusStateMachine machine;
    /**
     * Selects the behaviour in every method; getName calls any kind outside 0 to 6 QuittingState.
     */
    public final int kind;

    public BusState(BusStateMachine machine, int kind) {
        this.machine = machine;
        this.kind = kind;
    }

    public String getName() {
        switch (kind) {
            case 0:
                return "DisconnectedState";
            case 1:
                return "ConnectedState";
            case 2:
                return "ConnectingState";
            case 3:
                return "InitialState";
            case 4:
                return "ReconnectingState";
            case 5:
                return "DisconnectingState";
            case 6:
                return "HaltingState";
            default:
                return "QuittingState";
        }
    }

    private LorvevelLogger logger() {
        return BusStateMachine.logger;
    }

    /**
     * Tells the host's state listeners: 0 disconnected, 1 initialized, 2 an error (code).
     */
    private void notifyHost(int event, int code) {
        p3.e_2 listeners = ((p3.d_2) machine.eventHandler.target).getJ();
        // The listener collection's monitor is held while the callbacks run, so it cannot change
        // during the loop.
        synchronized (listeners) {
            for (Object value : listeners.getC().values()) {
                HostStateListener listener = (HostStateListener) value;
                if (event == 0) {
                    listener.onHostDisconnected();
                } else if (event == 1) {
                    listener.onHostInitialized();
                } else {
                    listener.onHostError(code);
                }
            }
        }
    }

    public void enter() {
        logger().d(machine.tag, "state = enter " + getName());
        switch (kind) {
            case 0: {
                machine.busOpened = false;
                // Each connect sequence starts counting its attempts from zero again.
                machine.connectTries = 0;
                // Only a link that was up is reported as lost.
                if (machine.linkUp) {
                    machine.linkUp = false;
                    notifyHost(0, 0);
                }
                break;
            }
            case 1:
                machine.connectTries = 0;
                machine.linkUp = true;
                machine.eventHandler.notifyHostConnected();
                break;
            case 2:
            case 4:
                // Each entry counts as one attempt and makes one open call on the physical bus.
                machine.connectTries++;
                int result = machine.physical.k(machine.linkAddress);
                // A nonzero open result is posted as message 42 with the code in arg1, so it takes
                // the same retry path as a failure the bus reports.
                if (result != 0) {
                    machine.handler.sendMessage(machine.handler.obtainMessage(42, result, 0));
                }
                break;
            case 5:
                machine.busOpened = false;
                // When the close call returns nonzero, the state goes straight to disconnected
                // instead of waiting for message 22.
                if (machine.physical.a() != 0) {
                    machine.transitionTo(machine.disconnectedState);
                }
                break;
            default:
                break;
        }
    }

    public void exit() {
    }

    /**
     * Returns false for a message this state does not handle.
     */
    public boolean processMessage(Message msg) {
        switch (kind) {
            case 0:
            case 3:
                if (msg.what == 1) {
                    machine.transitionTo(machine.connectingState);
                } else if (msg.what == 5) {
                    machine.transitionTo(machine.reconnectingState);
                } else if (msg.what == 22 || msg.what == 2) {
                    return true;
                } else {
                    return false;
                }
                return true;
            case 2:
            case 4:
                if (msg.what == 12) {
                    machine.transitionTo(machine.connectedState);
                } else if (msg.what == 42 || msg.what == 22) {
                    // Attempts alternate between connecting and reconnecting, because a transition
                    // to the already active state enters nothing and so would not call open again.
                    // With retryLimit 2, the third failure finds connectTries 3 > 2 and reports an
                    // error, so retryLimit + 1 attempts are made in all.
                    if (machine.connectTries <= machine.retryLimit) {
                        machine.transitionTo(kind == 2 ? machine.reconnectingState : machine.connectingState);
                    } else {
                        // A bus failure passes on its own error code; a disconnect during
                        // connecting is reported as 2003.
                        notifyHost(2, msg.what == 42 ? msg.arg1 : 2003);
                        machine.transitionTo(machine.disconnectedState);
                    }
                } else if (msg.what == 2) {
                    machine.transitionTo(machine.disconnectingState);
                } else {
                    return false;
                }
                return true;
            case 1:
                switch (msg.what) {
                    case 2:
                        machine.transitionTo(machine.disconnectingState);
                        return true;
                    case 3:
                        // A failed init is reported as error 3002, but the state stays connected.
                        if (machine.physical.j() != 0) {
                            notifyHost(2, 3002);
                        }
                        return true;
                    case 32:
                        // The bus counts as open only once it reports ready with message 32, not
                        // when it first connects.
                        machine.busOpened = true;
                        notifyHost(1, 0);
                        return true;
                    case 4:
                        if (msg.obj != null) {
                            machine.physical.n((byte[]) msg.obj);
                        }
                        return true;
                    case 22:
                        machine.transitionTo(machine.disconnectedState);
                        return true;
                    default:
                        return false;
                }
            case 5:
                if (msg.what == 22) {
                    machine.transitionTo(machine.disconnectedState);
                    return true;
                }
                // A repeated disconnect request is consumed here; any other message returns false
                // and goes on to the parent state.
                return msg.what == 2;
            default:
                return false;
        }
    }
}
