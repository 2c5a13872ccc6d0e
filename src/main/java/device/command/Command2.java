/*
 * SimpleResponse for opcode 2, named by its simple class name, with 3 as its third argument.
 */
package device.command;

import voice.SimpleResponse;

public final class Command2 extends SimpleResponse {

    public Command2() {
        super(2, Command2.class.getSimpleName(), 3);
    }

}
