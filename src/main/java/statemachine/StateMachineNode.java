package statemachine;

/**
 * A state of the machine with its parent in the state tree and whether it is entered.
 */
public final class StateMachineNode {
    public final BusState state;
    public StateMachineNode parent;
    public boolean active;

    public StateMachineNode(BusState state) {
        this.state = state;
    }
}
