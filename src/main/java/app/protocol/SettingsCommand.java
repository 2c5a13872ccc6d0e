/*
 * Defines a fixed response with code 214, named after this class, and a third argument of 3.
 */
package app.protocol;

import voice.SimpleResponse;

public final class SettingsCommand extends SimpleResponse {
    public SettingsCommand() {
        super(214, SettingsCommand.class.getSimpleName(), 3);
    }
}
