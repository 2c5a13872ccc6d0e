/*
 * Links a state to its parent and an active flag; toString prints the state names, using null when
 * there is no parent.
 */
package app.fota.state;

import statemachine.CommandTable;

public final class StateInfo {
    public CommandTable state;
    public StateInfo parent;
    public boolean active;

    @Override
    public final String toString() {
        return "state=" + state.getName() + ",active=" + active + ",parent=" + (parent
            == null? "null" : parent.state.getName());
    }
}
