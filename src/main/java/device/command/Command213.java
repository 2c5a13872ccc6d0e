/*
 * SimpleResponse for opcode 213, named by its simple class name, with 3 as its third argument.
 */
package device.command;

import voice.SimpleResponse;

public final class Command213 extends SimpleResponse {
    public Command213() {
        super(213, Command213.class.getSimpleName(), 3);
    }

}
