package control;

/**
 * One event that its dispatcher hands to each callback in turn.
 */
public interface EventDispatcher {
    void dispatch(Object callback);
}
