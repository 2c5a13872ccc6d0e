package statemachine;

/**
 * What the SPP client reports, turned into messages of the bus state machine; received bytes go
 * straight to the host's receive buffer.
 */
public final class SppEventListener {
    public final BusStateMachine machine;

    public SppEventListener(BusStateMachine machine) {
        this.machine = machine;
    }

    private void post(int what, int arg) {
        machine.handler.sendMessage(machine.handler.obtainMessage(what, arg, 0));
    }

    public void onConnected() {
        post(12, 0);
    }

    public void onDisconnected() {
        post(22, 0);
    }

    public void onFailed(int error) {
        post(42, error);
    }

    public void onInitialized() {
        post(32, 0);
    }

    public void onDataReceived(byte[] data) {
        machine.eventHandler.addData(data);
    }
}
