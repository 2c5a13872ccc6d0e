package statemachine;

/**
 * The bus state machine as a listener of the GATT client; connect, data and ready events come in
 * through the client's listener manager, failures and disconnects here.
 */
public final class DisconnectState {
    public final BusStateMachine session;

    public DisconnectState(BusStateMachine session) {
        this.session = session;
    }

    public void onFailed(int error) {
        session.handler.sendMessage(session.handler.obtainMessage(42, error, 0));
    }

    public void onDisconnected(String address) {
        if (address == null || address.equalsIgnoreCase(session.address)) {
            session.handler.sendMessage(session.handler.obtainMessage(22));
        }
    }
}
