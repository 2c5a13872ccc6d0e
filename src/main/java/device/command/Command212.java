/*
 * SimpleResponse for opcode 212, named by its simple class name, with 3 as its third argument.
 */
package device.command;

import voice.SimpleResponse;

public final class Command212 extends SimpleResponse {
    public Command212() {
        super(212, Command212.class.getSimpleName(), 3);
    }

}
