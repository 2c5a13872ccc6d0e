package fota.stage;

/**
 * A stage as the update managers poll it: done, or stopped by an error.
 */
public interface PacketSource {
    boolean isCompleted();

    boolean isErrorOccurred();
}
