package webview;

/*
 * Stand-in for the webview plugin's Pigeon error: an error with a code and details that goes back
 * to the engine side as [code, message, details].
 */
public class PigeonError extends RuntimeException {
    public final String code;
    public final String errorMessage;
    public final Object details;

    public PigeonError(String code, String errorMessage, Object details) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
        this.details = details;
    }
}
