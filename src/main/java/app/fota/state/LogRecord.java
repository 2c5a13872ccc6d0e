package app.fota.state;

import statemachine.CommandTable;

/**
 * One processed message of the state machine: when it came, its what, the state that handled it
 * (null when none did) and the state it was in.
 */
public final class LogRecord {
    public final long time;
    public final int what;
    public final CommandTable handledBy;
    public final CommandTable current;

    public LogRecord(int what, CommandTable handledBy, CommandTable current) {
        this.time = System.currentTimeMillis();
        this.what = what;
        this.handledBy = handledBy;
        this.current = current;
    }

    @Override
    public final String toString() {
        return "time=" + time + " processed=" + (handledBy == null ? "<null>" : handledBy.getName())
                + " org=" + (current == null ? "<null>" : current.getName()) + " what=" + what;
    }
}
