package f;

/**
 * Takes the result of an activity or permission request.
 */
public interface b_2 {
    void e(Object result);
}
