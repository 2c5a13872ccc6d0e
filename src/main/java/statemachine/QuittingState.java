package statemachine;

import android.os.Message;

/**
 * Where a machine goes to stop: it handles no message.
 */
public final class QuittingState extends BusState {

    public QuittingState() {
        super(null, 7);
    }

    @Override
    public boolean processMessage(Message msg) {
        return false;
    }
}
