package app.lorvevel.control;

/**
 * An action a request carries; the control runs it instead of its own switch.
 */
public interface BisAction {
    void execute(FlowRequest request);
}
