package app.compat;

/**
 * How often, and how far apart, the AB155x update manager resends an unanswered command.
 */
public final class RetryConfig {
    public int maxRetries;
    public int delayMs;
    public int attempts;
}
