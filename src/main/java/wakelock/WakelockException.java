/*
 * Checked wakelock exception; the no-argument form supplies a fixed message.
 */
package wakelock;

public final class WakelockException extends Exception {

    public WakelockException() {
        super("wakelock requires a foreground activity");
    }

    public WakelockException(String str) {
        super(str);
    }
}
