package webview;

/*
 * Stand-in for the webview plugin's SSL error kinds as the engine side names them.
 */
public enum SslErrorType {
    DATE_INVALID,
    EXPIRED,
    ID_MISMATCH,
    INVALID,
    NOT_YET_VALID,
    UNTRUSTED,
    UNKNOWN
}
