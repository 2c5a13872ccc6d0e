package app.bluetooth.command;

/**
 * Sends the file-browse commands of the session manager through the RCSP dispatcher it was built
 * for.
 */
public final class CommandSender {
    public final Object control;

    public CommandSender(Object control) {
        this.control = control;
    }
}
