package app.bluetooth.model;

/**
 * Options of a reported connection: whether the system, not this app, made it.
 */
public class ConnectOptions {
    public boolean connectedBySystem;
}
