package command;

import auth.PluginException;
import pigeon.PigeonErrors;

/**
 * The errors the auth plugin's calls answer with: no signed-in user, or an exception as the
 * engine side reads it.
 */
public final class CommandTable {
    private CommandTable() {
    }

    public static PluginException noUserError() {
        return new PluginException("NO_CURRENT_USER", "No user currently signed in.");
    }

    public static PluginException toError(Exception e) {
        return PigeonErrors.wrap(e);
    }
}
