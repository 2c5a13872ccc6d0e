package app.bridge;

/**
 * The three events an update's listeners are told: done, failed and progress made.
 */
public interface OtaCallback {
    void onComplete();

    void onError();

    void onProgress();
}
