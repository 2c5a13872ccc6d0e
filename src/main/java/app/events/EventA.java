package app.events;

/**
 * A device event's data, handed on as it came.
 */
public class EventA {
}
