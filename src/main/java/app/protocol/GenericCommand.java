/*
 * Passes a command code, an identifier and parameters unchanged to BaseCommand2 and adds no
 * behaviour.
 */
package app.protocol;

import voice.BaseCommand2;
import voice.CommandParam;

public final class GenericCommand extends BaseCommand2 {
    public GenericCommand(int code, String id, CommandParam params) {
        super(code, id, params);
    }
}
