/*
 * Holds one fixed reference to an update state machine.
 */
package app.fota.state;

public final class MachineRef {
    public final FotaStateMachine machine;
    public MachineRef(FotaStateMachine machine) {
        super();
        this.machine = machine;
    }
}
