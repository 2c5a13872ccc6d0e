/*
 * SimpleResponse for opcode 6, named by its simple class name, with 3 as its third argument.
 */
package device.command;

import voice.SimpleResponse;

public final class Command6 extends SimpleResponse {
    public Command6() {
        super(6, Command6.class.getSimpleName(), 3);
    }

}
