package app.activity;

/**
 * The device's window extension, as the registry holds it.
 */
public interface Controller {
}
