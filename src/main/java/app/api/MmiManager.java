package app.api;

/**
 * The MMI manager as the device controls hold it.
 */
public interface MmiManager {
}
