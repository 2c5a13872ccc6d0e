package app.keymap;

/**
 * Runs once a BaseRequest has its answer, with the request and what the answer put in its extras.
 */
public interface ResponseTask {
    void execute(BaseRequest request);
}
